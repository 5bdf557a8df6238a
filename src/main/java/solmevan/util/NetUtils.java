/*
 * Static helpers for the evaluator and the reports: an append to a bounded queue, a connectivity
 * check that decides the offline verdict, and two-decimal formatting used by the report toString
 * methods.
 */
package solmevan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.text.DecimalFormat;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NetUtils {
    /**
     * Evicts the oldest element at the head once the size reaches maxSize. Example: with maxSize 3
     * and [a,b,c], adding d gives [b,c,d]. A null item, a null queue or a maxSize of zero or less
     * is ignored.
     */
    public static <T> void addBounded(T t, ConcurrentLinkedQueue<T> l, final int maxSize) {
        if (t==null || l==null || maxSize<=0)
            return;
        if (l.size()>=maxSize)
            l.poll();
        l.add(t);
    }
    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            throw new IllegalArgumentException("context can not be null.");
        ConnectivityManager cManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cManager == null) {
            NetLog.logError("connectivityManager is null.");
            // A missing service counts as available, so it can never produce an offline verdict.
            return true;
        }
        // On API 23 and above, the network counts as available only if the active network has the
        // VALIDATED capability; no active network returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Network nw = cManager.getActiveNetwork();
            NetworkCapabilities nc = null;
            if (nw != null)
                nc = cManager.getNetworkCapabilities(nw);
            return nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        NetworkInfo ni = cManager.getActiveNetworkInfo();
        // On older APIs, no active network info counts as available.
        if (ni == null)
            return true;
        return ni.isConnected() && ni.isAvailable();
    }
    private static DecimalFormat decimalFormat;
    public static String formatDouble(double v) {
        String ret;
        try {
            // The pattern "#0.00" always prints two decimals and at least one integer digit, e.g.
            // 0.5 → "0.50".
            if (decimalFormat == null)
                decimalFormat = new DecimalFormat("#0.00");
            ret = decimalFormat.format(v);
        } catch (Exception ignore) {
            ret = String.valueOf(v);
        }
        return ret;
    }
}
