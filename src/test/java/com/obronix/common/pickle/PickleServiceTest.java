/*
 * Checks that PickleService round-trips an object through a file that NameStrategy locates under
 * Pickles.DEFAULT_PICKLE_DIR. It also checks that the file shows neither field names nor values as
 * plain text, that a one-bit change makes deserialize return null, and that clear deletes the
 * file. All steps share one key, so their order matters: tampering comes after the good read, and
 * the object is serialized again before clear.
 */
package com.obronix.common.pickle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.obronix.common.pickle.api.PickleService;
import com.obronix.common.pickle.impl.Pickles;
import com.quavatro.ingkee.base.utils.pickle.strategy.NameStrategy;
import com.wellara.core.framework.ComponentFramework;
import com.wellara.webuy.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(AppTestRunner.class)
public class PickleServiceTest {

    public static class Profile {
        public String nick;
        public int age;
    }

    @Test
    public void roundTripsAnObjectThroughAnEncryptedFile() throws Exception {
        PickleService pickles = ComponentFramework.getInstance().getService(PickleService.class);
        Profile profile = new Profile();
        profile.nick = "plain-nick-42";
        profile.age = 31;

        // This writes the file that fileOf locates below, so the read of raw bytes depends on this
        // call coming first.
        pickles.serialize("profile_cache", profile);
        File file = new NameStrategy(Pickles.DEFAULT_PICKLE_DIR).fileOf("profile_cache");
        byte[] bytes = Files.readAllBytes(file.toPath());
        Profile back = (Profile) pickles.deserialize("profile_cache", Profile.class);

        // ISO_8859_1 maps every byte to exactly one char, so the contains checks scan the raw
        // bytes without any decoding errors.
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        assertFalse(text, text.contains("plain-nick-42") || text.contains("nick") || text.contains("31"));
        assertEquals("plain-nick-42", back.nick);
        assertEquals(31, back.age);

        // A changed file is refused, not misread.
        bytes[bytes.length - 1] ^= 1;
        // The altered bytes replace the file, so the next read sees the one-bit change.
        Files.write(file.toPath(), bytes);
        assertNull(pickles.deserialize("profile_cache", Profile.class));

        // A valid file is written again, so clear has something to delete and exists() tests the
        // deletion itself.
        pickles.serialize("profile_cache", profile);
        pickles.clear("profile_cache");
        assertFalse(file.exists());
        assertNull(pickles.deserialize("profile_cache", Profile.class));
    }
}
