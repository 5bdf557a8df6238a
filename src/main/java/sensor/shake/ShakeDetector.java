package sensor.shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测类
 */
public class ShakeDetector implements SensorEventListener {

    /**
     * A listener to be notified when shaking is detected
     */
    public interface Listener {
        /**
         * Called when device is shaked
         */
        void onShake();
    }

    /**
     * The minimum acceleration needed to consider a single point as being shaked
     */
    private int threshold = 13;

    private final Listener listener;
    private final SampleQueue queue = new SampleQueue();

    private SensorManager sensorManager;
    private Sensor sensor;

    public ShakeDetector(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts listening for shaking on devices with appropriate hardware
     *
     * @return true if the device supports the shaking detect, false otherwise
     */
    public boolean register(SensorManager sensorManager) {
        // Calling again while registered returns true and ignores the passed manager.
        if (sensor != null) {
            // already started
            return true;
        }
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            this.sensorManager = sensorManager;
            // The fastest rate gives dense samples, so the 0.25 s minimum window fills quickly.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
        return sensor != null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean accelerating = isShakeEvent(event);
        long timeStamp = event.timestamp;

        // event.timestamp is in nanoseconds, the same unit as the window constants.
        queue.add(timeStamp, accelerating);
        if (queue.isShakeDetected()) {
            // Clearing after a shake means the same burst can't fire again until a new span of at
            // least 0.25 s builds up.
            queue.clear();
            listener.onShake();
        }
    }

    /**
     * Stops listening for shaking
     */
    public void unregister() {
        // Does nothing when not registered. The queue is cleared so old samples don't mix with a
        // later session.
        if (sensor != null) {
            queue.clear();
            sensorManager.unregisterListener(this, sensor);
            sensorManager = null;
            sensor = null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private boolean isShakeEvent(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // Comparing squared magnitude with the squared threshold avoids a sqrt: 13 gives 169.
        // Gravity alone, about 9.8² ≈ 96, stays below it.
        double acceleration = x * x + y * y + z * z;

        return acceleration > threshold * threshold;
    }

    /**
     * Maintains a queue of Samples within a time window.
     */
    static class SampleQueue {
        /**
         * The window size in ns
         */
        private static final long MAX_WINDOW_SIZE = 500000000; // 0.5s 500ms
        /**
         * 250,000,000 ns = 0.25 s.
         */
        private static final long MIN_WINDOW_SIZE = MAX_WINDOW_SIZE >> 1;

        private final SamplePool pool = new SamplePool();
        private Sample head;
        private Sample tail;
        private int size;
        private int shakeCount;

        /**
         * Add a sample to the queue.
         * If there were older pushed samples (based on the sample timestamp) then they are removed.
         *
         * @param timestamp my timestamp
         * @param accelerating accelerating
         */
        void add(long timestamp, boolean accelerating) {
            // Purge samples
            trimOld(timestamp - MAX_WINDOW_SIZE);

            Sample added = pool.obtain();
            added.timestamp = timestamp;
            added.shaking = accelerating;
            added.next = null;

            if (tail != null) {
                tail.next = added;
            }
            tail = added;
            if (head == null) {
                head = added;
            }
            size++;

            if (accelerating) {
                shakeCount++;
            }
        }

        /**
         * Remove old samples.
         *
         * @param minTimestamp timestamp
         */
        void trimOld(long minTimestamp) {
            // Leaves at least 3 samples even when they are older than the window, and drops only
            // samples strictly older than minTimestamp.
            while (size >= 4 && head != null && minTimestamp - head.timestamp > 0) {
                if (head.shaking) {
                    shakeCount--;
                }
                size--;

                Sample removed = head;
                head = removed.next;
                if (head == null) {
                    tail = null;
                }
                pool.recycle(removed);
            }
        }

        /**
         * Clear queue.
         */
        void clear() {
            // Every sample goes back to the pool.
            while (head != null) {
                Sample removed = head;
                head = removed.next;
                pool.recycle(removed);
            }
            tail = null;
            size = 0;
            shakeCount = 0;
        }

        /**
         * Check if a shake is detected.
         *
         * @return true if a shake is detected
         */
        boolean isShakeDetected() {
            // We need to have sufficient samples to consider a shake
            if (tail != null && head != null) {
                // Window size
                long timeStampSpan = tail.timestamp - head.timestamp;
                if (timeStampSpan >= MIN_WINDOW_SIZE) {
                    // Integer shifts round down. Size 10 gives 5+2 = 7 (70%); size 3 gives 1+0 =
                    // 1.
                    return shakeCount >= (size >> 1) + (size >> 2); // 75%
                }
            }
            return false;
        }
    }

    /**
     * Object is a event sample.
     */
    static class Sample {
        long timestamp;
        boolean shaking;

        Sample next;
    }

    /**
     * Maintains a pool of recycled Samples.
     */
    static class SamplePool {
        private Sample head;

        Sample obtain() {
            Sample result = head;
            if (result == null) {
                result = new Sample();
            } else {
                head = result.next;
            }
            return result;
        }

        /**
         * Recycled samples are reused by obtain instead of allocating one per sensor event. add
         * overwrites their fields.
         */
        void recycle(Sample sample) {
            sample.next = head;
            head = sample;
        }
    }
}
