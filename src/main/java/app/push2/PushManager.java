/*
 * Process-wide singleton that holds the foreground flag and the queue of notifications waiting for
 * Dart, plus static helpers that find and start the launcher activity. registerMessageListener
 * must be called for MessageCacheListener to fill the queue. FlutterPushPlugin sets the flag
 * during init and drains the queue on sync.
 */
package app.push2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

import push.core.PushFacade;

public class PushManager {
    private static final PushManager instance = new PushManager();

    private PushManager() {
    }

    /**
     * Package-visible LinkedList. MessageCacheListener appends to it and the plugin's sync removes
     * from it through an iterator. getPendingMessages returns this same list, not a copy.
     */
    List<JSONObject> pendingMessages = new LinkedList<>();


    static void launchMainActivity(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        // Uses the class of the launch intent's component, falling back to <package>.MainActivity
        // when the package has no launch intent.
        String className = intent != null ? intent.getComponent().getClassName() : context.getApplicationContext().getPackageName() + ".MainActivity";

        try {
            Intent start = new Intent(context, Class.forName(className));
            // NEW_TASK is added because the context may not be an Activity. SINGLE_TOP keeps an
            // instance already on top from being recreated. A missing class or a failed start is
            // logged, not thrown.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(start);
        } catch (Exception e) {
            Log.e("InkePushManager", "startLauncherActivity error: " + e.getMessage());
        }
    }

    public void registerMessageListener() {
        PushFacade.getInstance().addListener(new MessageCacheListener(this));
    }

    /**
     * Starts false and is set to true by the plugin's init.
     */
    private boolean inForeground = false;

    public boolean isInForeground() {
        return inForeground;
    }

    public static PushManager getInstance() {
        return instance;
    }


    /**
     * Same lookup as launchMainActivity: the launch intent's component class, or else
     * <package>.MainActivity.
     */
    private static String getMainActivityName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        return intent != null ? intent.getComponent().getClassName() : context.getApplicationContext().getPackageName() + ".MainActivity";
    }

    static boolean isMainActivityRunning(Context context) {
        String activityName = getMainActivityName(context);
        return isTaskRunning(context, activityName);
    }

    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }


    public List<JSONObject> getPendingMessages() {
        return pendingMessages;
    }


    /**
     * Scans up to 100 running tasks and returns true at the first one whose top or base activity
     * class equals activityName. It returns false once the list runs out, including when the list
     * is empty.
     */
    private static boolean isTaskRunning(Context context, String activityName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(100);
        Iterator<ActivityManager.RunningTaskInfo> iterator = tasks.iterator();

        ActivityManager.RunningTaskInfo taskInfo;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            taskInfo = iterator.next();
        } while (!taskInfo.topActivity.getClassName().equals(activityName) && !taskInfo.baseActivity.getClassName().equals(activityName));

        // Logged only on a match, with both package names.
        Log.i("InkePushManager", "" + taskInfo.topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + taskInfo.baseActivity.getPackageName());
        return true;
    }


}
