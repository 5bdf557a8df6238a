/*
 * Holds the upload config and a set of log paths in a process-wide singleton, and arms shake
 * detection so that a shake uploads those paths. init must run before upload, otherwise upload
 * throws. Each upload call stops and replaces any earlier ShakeManager together with its listener
 * and callback. cancel clears this class's handler queue, stops detection and drops the manager.
 */
package app.log.upload;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArraySet;

import sensor.shake.ShakeManager;

public class LogUploader {
    private static final LogUploader instance = new LogUploader();

    public static LogUploader getInstance() {
        return instance;
    }

    private LogUploader() {
    }

    private Handler handler = new Handler(Looper.getMainLooper());

    LogUploadConfig config;

    /**
     * A set, so adding the same path twice keeps one entry; it is safe to add paths while an
     * upload iterates over them.
     */
    CopyOnWriteArraySet<String> logPaths = new CopyOnWriteArraySet<>();

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        if (shakeManager != null) {
            shakeManager.stop();
            shakeManager = null;
        }
    }

    ShakeManager shakeManager;


    public void init(LogUploadConfig config) {
        if(config == null) {
            throw new RuntimeException("LogUploadConfig is NULL!!!");
        }
        this.config = config;
    }

    /**
     * 添加日志路径
     */
    public void addPath(String logPath) {
        logPaths.add(logPath);
    }

    public void upload(LogUploadCallback callback) {
        if (config == null || config.getContext() == null) {
            throw new RuntimeException("You should init loguploader First!!!");
        }
        // With no paths, upload returns without arming detection and without calling the callback.
        if (logPaths.size() <= 0)
            return;
        if (shakeManager != null) {
            shakeManager.stop();
        }
        shakeManager = new ShakeManager(config.getContext());
        shakeManager.start();
        // The listener is set after start, so a shake detected before this line would reach no
        // listener.
        shakeManager.setOnShakeListener(new ShakeUploadListener(this, callback));
    }
}
