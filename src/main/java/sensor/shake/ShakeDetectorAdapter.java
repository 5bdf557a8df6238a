/*
 * Forwards each detected shake to the manager's current listener and then vibrates for 300 ms,
 * skipping either step when its target is null.
 */
package sensor.shake;

class ShakeDetectorAdapter implements ShakeDetector.Listener {

    final ShakeManager manager;

    ShakeDetectorAdapter(ShakeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onShake() {
        if (manager.listener != null) {
            manager.listener.onShake();
        }
        if (manager.vibrator != null) {
            manager.vibrator.vibrate(300);
        }
    }
}
