/*
 * Computes the MD5 digest of a file by streaming it through a 4096-byte buffer, and renders a
 * digest as hex. A failure yields null, which toHex passes through unchanged.
 */
package file.md5;

import android.util.Log;

import com.quavatro.ingkee.base.utils.io.IoUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {

    public static byte[] computeFileMd5(File file) {
        BufferedInputStream inputStream = null;
        try {
            int size = 4096;
            byte[] buffer = new byte[size];
            inputStream = new BufferedInputStream(new FileInputStream(file), size);
            MessageDigest md5 = MessageDigest.getInstance("md5");
            updateDigest(buffer, md5, inputStream);
            return md5.digest();
        } catch (Exception ex) {
            Log.e("IKLog", "获取大文件的md5出错");
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        // Any failure, such as a missing file or an unavailable algorithm, is logged and ends here
        // with null.
        return null;
    }

    public static String toHex(byte[] bytes) {
        return bytes == null?null:HexUtil.bytesToHex(bytes);
    }


    private static MessageDigest updateDigest(final byte[] buffer, final MessageDigest digest, final InputStream inputStream) throws IOException {
        // Reads until read returns -1 at end of stream, and feeds only the bytesRead filled bytes,
        // so a short last chunk adds no stale buffer bytes.
        for (int bytesRead = inputStream.read(buffer, 0, buffer.length); bytesRead > -1; bytesRead = inputStream.read(buffer, 0, buffer.length)) {
            digest.update(buffer, 0, bytesRead);
        }
        return digest;
    }
}
