/*
 * Wraps shake detection for a Context by looking up the sensor and vibrator services. start and
 * stop register and unregister the detector, whose shakes reach the listener set here through the
 * adapter.
 */
package sensor.shake;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Vibrator;

public class ShakeManager {

    public interface OnShakeListener {
        void onShake();
    }

    private SensorManager sensorManager = null;
    final Vibrator vibrator;
    OnShakeListener listener = null;

    private ShakeDetector detector;

    public ShakeManager(final Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        detector = new ShakeDetector(new ShakeDetectorAdapter(this));
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Without a sensor service, start does nothing and no shakes are reported.
        if (sensorManager != null) {
            detector.register(sensorManager);
        }
    }

    public void stop() {
        detector.unregister();
    }

}
