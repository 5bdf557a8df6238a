/*
 * Collects network round-trip reports in one shared instance and turns them into a score or a full
 * report through QualityEvaluator. addReport drops null reports, near-zero rtt values and HTTP
 * reports without a positive size. It then calls enqueue, which files each report into its type
 * queue with limit 50 and into allReports with limit 150. getScore and getResult each reuse their
 * last value for 500 ms, and otherwise evaluate a copy of the matching queue. setContext supplies
 * the Context that getContext returns and marks the instance initialized.
 */
package solmevan;

import android.content.Context;

import solmevan.report.SolmeVanReport;
import solmevan.report.PingRttReport;
import solmevan.report.RttReport;
import solmevan.report.TcpRttReport;
import solmevan.report.HttpRttReport;

import solmevan.util.NetLog;
import solmevan.util.NetUtils;
import solmevan.util.QualityEvaluator;

import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SolmeVanEvaluator {
    private Context context;
    public static final String TAG = "IkSolmeVanEvaluator";

    private volatile int lastScore;
    private volatile SolmeVanReport lastResult;
    private volatile long lastScoreTime;
    private volatile long lastResultTime;

    /**
     * The instance is built eagerly when the class loads, so getInstance needs no locking.
     */
    private static SolmeVanEvaluator instance = new SolmeVanEvaluator();

    public static SolmeVanEvaluator getInstance() {
        return instance;
    }

    /**
     * Only setContext sets this to true, and isInitialized reads it.
     */
    private boolean initialized = false;
    // 有效的大小报告
    private final ConcurrentLinkedQueue<HttpRttReport> sizedReports = new ConcurrentLinkedQueue<>();
    // 有效的ping结果
    private final ConcurrentLinkedQueue<TcpRttReport> pingReports = new ConcurrentLinkedQueue<>();
    // 有效的connect结果
    private final ConcurrentLinkedQueue<PingRttReport> connectReports = new ConcurrentLinkedQueue<>();
    // 所有有效Report
    private final ConcurrentLinkedQueue<RttReport> allReports = new ConcurrentLinkedQueue<>();


    private SolmeVanEvaluator() {
    }

    public void addReport(RttReport rttReport) {
        if (rttReport == null) {
            NetLog.logWarn("rttReport can not be null.");
        } else if (rttReport.rtt < 1e-4) {
            NetLog.logWarn("rtt is close to or below zero ms, just drop it as invalid data.");
        } else if (!(rttReport instanceof HttpRttReport) ||
                !(((HttpRttReport)rttReport).sizeInKB <= 0.0)) {
            // 只有size值大于零的HttpRttReport是有效数据
            enqueue(rttReport);

            // The log runs after enqueue, so it reports every report that passed the checks,
            // whichever queue it reached.
            if (rttReport instanceof HttpRttReport) {
                NetLog.logDebug(String.format(Locale.US,
                        "add %s report, rtt: %.3fms  size: %.2fkb, waitTime: %.3fms",
                        rttReport.type, rttReport.rtt,
                        ((HttpRttReport)rttReport).sizeInKB,
                        ((HttpRttReport)rttReport).waitTime));
            } else {
                NetLog.logDebug(String.format(Locale.US, "add %s report, rtt: %.3fms",
                        rttReport.type, rttReport.rtt));
            }
        } else {
            // Reached only for an HttpRttReport whose sizeInKB is zero or negative.
            NetLog.logWarn("sizeInKB is below zero, just drop it as invalid data.");
        }
    }

    /**
     * 返回 sizedReports 的副本
     */
    public LinkedList<HttpRttReport> getSizedReports() {
        // The copy gives QualityEvaluator a snapshot that later concurrent adds cannot change.
        return new LinkedList<>(sizedReports);
    }


    /**
     * 获取分数，500ms 内复用上次结果
     */
    public int getScore() {
        long now = System.currentTimeMillis();
        // lastScoreTime starts at 0, so the first call always computes; after computing at t=1000,
        // a call at t=1400 reuses the score and a call at t=1500 recomputes.
        if (now - lastScoreTime < 500) {
            NetLog.logDebug("use last score.");
            return lastScore;
        }

        // The score uses only the HTTP reports, through their wait times.
        lastScore = QualityEvaluator.averageWaitTime(now, getSizedReports());
        lastScoreTime = now;
        return lastScore;
    }

    public SolmeVanReport getResult() {
        long now = System.currentTimeMillis();
        if (now - lastResultTime < 500) {
            NetLog.logDebug("use last result.");
            return lastResult;
        }

        // Unlike getScore, the full result is evaluated over the combined queue of all report
        // types.
        lastResult = QualityEvaluator.evaluate(now, getAllReports());
        lastResultTime = now;
        return lastResult;
    }

    /**
     * 返回 allReports 的副本
     */
    public LinkedList<RttReport> getAllReports() {
        return new LinkedList<>(allReports);
    }

    public boolean isInitialized() {
        return initialized;
    }

    private void enqueue(RttReport rttReport) {
        // TcpRttReport goes to pingReports and PingRttReport to connectReports; any other
        // RttReport subtype returns early and lands in no queue.
        if (rttReport instanceof TcpRttReport) {
            NetUtils.addBounded(((TcpRttReport)rttReport), pingReports, 50);
        } else if (rttReport instanceof PingRttReport) {
            NetUtils.addBounded(((PingRttReport)rttReport), connectReports, 50);
        } else if (rttReport instanceof HttpRttReport) {
            NetUtils.addBounded(((HttpRttReport)rttReport), sizedReports, 50);
        } else {
            return;
        }

        // The combined limit of 150 equals three type queues of 50 each.
        NetUtils.addBounded(rttReport, allReports, 150);
    }

    public Context getContext() {
        if (this.context == null) {
            // Only logs, so an uninitialized instance still returns null and callers must handle
            // that.
            NetLog.logError("need init first to use this lib.");
        }

        return context;
    }

    public void setContext(Context context) {
        if (context == null) {
            // Rejecting null keeps initialized from becoming true without a usable Context.
            throw new IllegalArgumentException("context can not be null.");
        } else {
            this.context = context;
            initialized = true;
        }
    }
}
