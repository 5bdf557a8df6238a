/*
 * Feeds ShakeDetector synthetic accelerometer events stamped by a test clock, and counts how often
 * its callback fires.
 */
package sensor.shake;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import com.wellara.webuy.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The shake rule: at least 75% of the samples above 13 m/s^2 over a window of at least 0.25 s. */
@RunWith(AppTestRunner.class)
public class ShakeDetectorTest {
    private int shakes;
    private final ShakeDetector detector = new ShakeDetector(() -> shakes++);
    private final Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private long clock;

    /** count samples 10 ms apart, every strongEvery-th of them of magnitude strong, the others gravity. */
    private void feed(int count, float strong, int strongEvery) {
        for (int i = 0; i < count; i++) {
            float x = i % strongEvery == 0 ? strong : 0f;
            float z = i % strongEvery == 0 ? 0f : 9.8f;
            // Timestamps are in nanoseconds, so each step adds 10 ms.
            clock += 10_000_000L;
            detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setValues(new float[]{x, 0f, z}).setTimestamp(clock).build());
        }
    }

    @Test
    public void shakeNeedsQuarterSecondOfStrongSamples() {
        // The first 25 samples span 240 ms from first to last; the 26th brings that to 250 ms and
        // gives exactly one shake.
        feed(25, 13.5f, 1);
        assertEquals(0, shakes);
        feed(1, 13.5f, 1);
        assertEquals(1, shakes);
    }

    @Test
    public void samplesAtThresholdOrTooFewStrongOnesAreNoShake() {
        // 13 is not above the threshold, and after that only every second sample is 20, so half
        // the samples are strong, under 75%.
        feed(60, 13f, 1);
        feed(60, 20f, 2);
        assertEquals(0, shakes);
    }
}
