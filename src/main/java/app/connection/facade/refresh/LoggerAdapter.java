/*
 * Routes the connection Logger interface to IKLog for error, warn and info, and to Android's Log
 * for debug. Errors include the throwable's stack trace formatted into the message.
 */
package app.connection.facade.refresh;

import android.util.Log;

import com.wellara.conn.core.util.Logger;
import com.quavatro.ingkee.logger.IKLog;

public class LoggerAdapter implements Logger {

    @Override
    public void error(String TAG, String msg, Throwable t) {
        IKLog.e(TAG, "%s, exception: %s", msg, Log.getStackTraceString(t));
    }

    @Override
    public void debug(String TAG, String msg) {
        Log.d(TAG, msg);
    }

    @Override
    public void warn(String TAG, String msg) {
        IKLog.w(TAG, msg);
    }

    @Override
    public void info(String TAG, String msg) {
        IKLog.i(TAG, msg);
    }
}
