/*
 * Turns a history of RTT reports into one SolmeVanReport verdict. evaluate walks the list from its
 * end backwards, so the list must be ordered oldest first. Samples up to 5 s old feed a weighted
 * 0–100 delay score. Samples up to 15 s old are classified good or bad, and each flip between
 * those states lowers stability. Per-protocol scorers map times to scores through piecewise linear
 * bands, and averageWaitTime reuses the 5-second weighting for HTTP wait times.
 */
package solmevan.util;

import android.content.Context;

import solmevan.SolmeVanEvaluator;
import solmevan.label.QualityLabel;
import solmevan.report.HttpRttReport;
import solmevan.report.SolmeVanReport;
import solmevan.report.PingRttReport;
import solmevan.report.RttReport;
import solmevan.report.TcpRttReport;

import java.util.LinkedList;
import java.util.ListIterator;

public class QualityEvaluator {
    public static SolmeVanReport evaluate(long now, LinkedList<RttReport> list) {
        final Context context = SolmeVanEvaluator.getInstance().getContext();
        boolean isNetworkUnavailable = false;
        // The null check matters because isNetworkAvailable throws on a null context; without a
        // context, the network counts as available.
        if (context != null && (!NetUtils.isNetworkAvailable(context)))
            isNetworkUnavailable = true;
        // 当前网络状况无法维持连接体验回馈offline
        if (list == null) {
            if (isNetworkUnavailable)
                return new SolmeVanReport(QualityLabel.QUALITY_OFFLINE);
            else
                return new SolmeVanReport(QualityLabel.QUALITY_MIDDLE);
        }
        SolmeVanReport ret = new SolmeVanReport(QualityLabel.QUALITY_MIDDLE);
        ListIterator<RttReport> it = list.listIterator(list.size());
        double numerator = 0; // 评分数列分子
        double denominator = 0; // 评分数列分母
        // 过去5秒延迟评估
        boolean hasValidRttData = false;
        // 过去15秒稳定性评估
        int num = 0; // 质量状态的数量
        double failRate = 0; // 质量状态转换的时间过于短暂的概率
        RttReport preData = null; // 前一个report数据
        while (it.hasPrevious()) {
            final RttReport data = it.previous();
            if (data == null)
                continue;
            final long dt = now - data.time;
            if (dt <= 5000) { // 满足5秒延迟评估
                // Skipping here also bypasses the stability step below, so a sample with rtt 0
                // never counts as a state.
                if (data.rtt <= 0) // 检查是否有效的RTT
                    continue;
                final int score = scoreReport(data);
                if (score != -1) {
                    // Example: a TCP sample 500 ms old weighs 1000/500*1.75 = 3.5, and a ping
                    // sample of the same age weighs 1.28, so fresh TCP data dominates the mean.
                    double w = adjustForProtocol(data.type, now, data.time);
                    numerator += score * w;
                    denominator += w;
                    hasValidRttData = true;
                }
            }
            if (dt <= 15000) {
                // The state is cached on the report, which modifies the caller's list. MIDDLE
                // doubles as "not computed", so a report that classifies as MIDDLE is recomputed
                // on every call.
                if (data.evaluation == QualityLabel.QUALITY_MIDDLE)
                    data.evaluation = qualityState(data);
                final int eval = data.evaluation;
                if (eval == QualityLabel.QUALITY_MIDDLE) // 跳过不确定的数据
                    continue;
                num++;
                // preData holds the newest state seen so far. Each older sample with a different
                // state adds its decayWeight to failRate and becomes the new reference.
                if (preData == null) {
                    preData = data;
                } else if (preData.evaluation != eval){
                    failRate += decayWeight(now, data.time);
                    preData = data;
                }
                continue;
            }
            // The list is in time order, so every report before the first one older than 15 s is
            // older still.
            break;
        }
        if (hasValidRttData) { // 对延迟进行评估
            // denominator is positive because every accepted sample adds a positive weight. The
            // cast truncates, so a mean of 49.9 rates BAD.
            double scoreInLast5Sec = numerator / denominator;
            ret.averageRtt = (int)scoreInLast5Sec;
            if (ret.averageRtt >= 50)
                ret.delayEvaluation = QualityLabel.QUALITY_GOOD;
            else
                ret.delayEvaluation = QualityLabel.QUALITY_BAD;
        }
        if (num >= 3) { // 对稳定性进行评估
            // Each transition weighs at most 1, and there are at most num-1 of them, so the score
            // stays between 0 and 100. Example: good, bad, good within 5 s gives failRate 2 and
            // 100 - 200/2 = 0, which rates BAD.
            int stability = 100 - (int)(failRate * 100 / (num - 1));
            ret.stabilityScore = stability;
            if (stability >= 33)
                ret.stabilityEvaluation = QualityLabel.QUALITY_GOOD;
            else
                ret.stabilityEvaluation = QualityLabel.QUALITY_BAD;
        } else if (num >= 2 && failRate == 0){ // 数据过少直接判为稳定
            ret.stabilityScore = 90;
            ret.stabilityEvaluation = QualityLabel.QUALITY_GOOD;
        }
        // Offline needs both a failed network check and no plausible sample in the last 15 s.
        // Otherwise, bad delay wins outright, and good delay needs a stability verdict. Any other
        // mix, including no delay data, stays MIDDLE.
        if (isNetworkUnavailable && (!hasRecentSample(now, list, 15000)))
            ret.solmeVan = QualityLabel.QUALITY_OFFLINE;
        else if (ret.delayEvaluation == QualityLabel.QUALITY_BAD)
            ret.solmeVan = QualityLabel.QUALITY_BAD;
        else if (ret.delayEvaluation == QualityLabel.QUALITY_GOOD &&
                ret.stabilityEvaluation == QualityLabel.QUALITY_GOOD)
            ret.solmeVan = QualityLabel.QUALITY_GOOD;
        else if (ret.delayEvaluation == QualityLabel.QUALITY_GOOD &&
                ret.stabilityEvaluation == QualityLabel.QUALITY_BAD)
            ret.solmeVan = QualityLabel.QUALITY_DEFECTIVE;
        return ret;
    }

    /**
     * HTTP is good at a scoreHttp score of at least 30, so an unscorable response (-1) counts as
     * bad. Other types are good when rtt is within timeoutFor. The cast depends on only
     * HttpRttReport carrying the "http" tag.
     */
    private static int qualityState(RttReport report) {
        if (report == null || report.rtt < 1e-4)
            return QualityLabel.QUALITY_MIDDLE;
        final long expectedRtt = timeoutFor(report.type);
        boolean qualified;
        if (report.type.equals("http")) {
            final int score = scoreHttp((HttpRttReport) report);
            qualified = score >= 30;
        } else {
            qualified = report.rtt <= expectedRtt;
        }
        return qualified ? QualityLabel.QUALITY_GOOD : QualityLabel.QUALITY_BAD;
    }
    /**
     * Weight by age: 1 within 5 s, 0.6 within 10 s, 0.36 within 15 s, 0 beyond. A negative age
     * gets 1.
     */
    private static double decayWeight(long now, long t) {
        long dt = now - t;
        final double R = 0.6;
        double ret = 0;
        final long BUCKET_INTERVAL = 5000;
        for (int i=1; i<=3; i++) {
            if (dt <= i * BUCKET_INTERVAL) {
                ret = Math.pow(R, i-1);
                break;
            }
        }
        return ret;
    }
    /**
     * Returns -1 for a null or empty list or when no scorable sample is from the last 5 s. Only a
     * negative waitTime is rejected, so a wait of 0 scores 100.
     */
    public static int averageWaitTime(long now, LinkedList<HttpRttReport> list) {
        if (list == null || list.size()==0)
            return -1;
        ListIterator<HttpRttReport> it = list.listIterator(list.size());
        double numerator = 0; // 评分数列分子
        double denominator = 0; // 评分数列分母
        boolean hasValidWaitTimeData = false;
        while (it.hasPrevious()) {
            final HttpRttReport data = it.previous();
            if (data == null)
                continue;
            final long dt = now - data.time;
            if (dt <= 5000) {
                // 检查是否有效的waitTime
                final int score = scoreRtt(data.waitTime);
                if (score != -1) {
                    hasValidWaitTimeData = true;
                    double w = adjustForProtocol(data.type, now, data.time);
                    numerator += score * w;
                    denominator += w;
                }
            } else {
                break;
            }
        }
        if (hasValidWaitTimeData) {
            double scoreInLast5Sec = numerator / denominator;
            return (int)scoreInLast5Sec;
        }
        return -1;
    }
    /**
     * True if any report within maxAge has an rtt strictly between 1e-4 and 10000; the walk stops
     * at the first older report.
     */
    private static boolean hasRecentSample(long now, LinkedList<RttReport> list, long maxAge) {
        if (list == null || list.size()==0)
            return false;
        ListIterator<RttReport> it = list.listIterator(list.size());
        while (it.hasPrevious()) {
            final RttReport data = it.previous();
            if (data == null)
                continue;
            if (now - data.time <= maxAge) {
                final double rtt = data.rtt;
                if (1e-4 < rtt && rtt < 10000)
                    return true;
            } else {
                break;
            }
        }
        return false;
    }
    /**
     * Dispatches on the runtime class, not the type tag.
     */
    private static int scoreReport(RttReport data) {
        int score;
        if (data instanceof TcpRttReport) { // TCP
            score = scoreTcp((TcpRttReport) data);
        } else if (data instanceof PingRttReport) { // Ping
            score = scorePing((PingRttReport) data);
        } else if (data instanceof HttpRttReport) { // Http
            score = scoreHttp((HttpRttReport) data);
        } else {
            score = -1; // 不支持其它数据类型计分
        }
        return score;
    }
    /**
     * The bands meet at their edges: 90 at 30 ms, 80 at 130, 60 at 240, 20 at 1000 and 0 at 2000.
     * Example: 100 ms gives 90 - 10*70/100 = 83.
     */
    private static int scorePing(PingRttReport data) {
        if (data == null)
            return -1;
        final double rtt = data.rtt;
        if (rtt <= 1e-4)
            return -1;
        int score;
        if (rtt < 30) {
            score = (int)interpolate(100, 10, rtt, 0, 30);
        } else if (rtt < 130) {
            score = (int)interpolate(90, 10, rtt, 30, 130);
        } else if (rtt < 240){
            score = (int)interpolate(80, 20, rtt, 130, 240);
        } else if (rtt < 1000) {
            score = (int)interpolate(60, 40, rtt, 240, 1000);
        } else if (rtt < 2000) {
            score = (int)interpolate(20, 20, rtt, 1000, 2000);
        } else {
            score = 0;
        }
        return score;
    }
    private static int scoreTcp(TcpRttReport data) {
        if (data == null)
            return -1;
        final double rtt = data.rtt;
        if (rtt <= 1e-4)
            return -1;
        int score;
        if (rtt < 30) {
            score = (int)interpolate(100, 10, rtt, 0, 30);
        } else if (rtt < 140) {
            score = (int)interpolate(90, 10, rtt, 30, 140);
        } else if (rtt < 230){
            score = (int)interpolate(80, 20, rtt, 140, 230);
        } else if (rtt < 880) {
            score = (int)interpolate(60, 40, rtt, 230, 880);
        } else if (rtt < 2000) {
            score = (int)interpolate(20, 20, rtt, 880, 2000);
        } else {
            score = 0;
        }
        return score;
    }
    /**
     * Larger bodies get looser thresholds. Example: 5 KB in 300 ms falls between 150 and 450 and
     * scores 90 - 40*150/300 = 70.
     */
    private static int scoreHttp(HttpRttReport data) {
        if (data == null)
            return -1;
        final double sizeInKB = data.sizeInKB;
        if (sizeInKB < 0)
            return -1;
        int score = -1;
        if (sizeInKB <= 10) {
            score = scoreInRange(data.rtt, 50, 150, 450, 10000);
        } else if (sizeInKB <= 50) {
            score = scoreInRange(data.rtt, 80, 400, 800, 10000);
        } else if (sizeInKB <= 100) {
            score = scoreInRange(data.rtt, 150, 550, 1500, 10000);
        } else if (sizeInKB <= 200) {
            score = scoreInRange(data.rtt, 300, 800, 5000, 10000);
        }
        return score;
    }
    /**
     * The bands meet at 40, 120, 240, 400, 1000 and 2000 ms, scoring 90, 80, 70, 50, 10 and 0
     * there.
     */
    private static int scoreRtt(double rtt) {
        if (rtt < 0)
            return -1;
        int score;
        if (rtt < 40) {
            score = (int)interpolate(100, 10, rtt, 0, 40);
        } else if (rtt < 120) {
            score = (int)interpolate(90, 10, rtt, 40, 120);
        } else if (rtt < 240){
            score = (int)interpolate(80, 10, rtt, 120, 240);
        } else if (rtt < 400) {
            score = (int)interpolate(70, 20, rtt, 240, 400);
        } else if (rtt < 1000) {
            score = (int)interpolate(50, 40, rtt, 400, 1000);
        } else if (rtt < 2000) {
            score = (int)interpolate(10, 10, rtt, 1000, 2000);
        } else {
            score = 0;
        }
        return score;
    }
    /**
     * Below ll the score is 100. It then falls linearly 100→90 up to l, 90→50 up to t and 50→5 up
     * to h, and stays 5 from h on.
     */
    private static int scoreInRange(double rtt, long ll, long l, long t, long h) {
        int score;
        if (rtt <= 0) {
            score = -1;
        } else if (rtt< ll) {
            score = 100;
        } else if (rtt < l) {
            score = (int)interpolate(100, 10, rtt, ll, l);
        } else if (rtt < t) {
            score = (int)interpolate(90, 40, rtt, l, t);
        } else if (rtt < h) {
            score = (int)interpolate(50, 45, rtt, t, h);
        } else {
            score = 5;
        }
        return score;
    }
    private static double interpolate(int start /* Inclusive */, int delta, double rtt, long a, long b) {
        // Math.max floors the result at start-delta, so an rtt at or past b scores exactly
        // start-delta.
        return Math.max(start - delta, start - (delta * (rtt - a) / (b-a)));
    }
    private static double adjustForProtocol(String type, long now, long t) {
        // Age is floored at 10 ms, so a sample from now or the future weighs at most 100 before
        // the protocol factor.
        final double timeFactor = 1000.0 / Math.max(now - t, 10);
        switch (type) {
            case "http": return timeFactor;
            case "tcp": return timeFactor * 1.75;
            case "ping": return timeFactor * 0.64;
            default:
                return timeFactor;
        }
    }
    /**
     * Ceiling under which a non-HTTP sample counts as good in qualityState.
     */
    private static long timeoutFor(String type) {
        switch (type) {
            case "http": return 1000;
            case "tcp": return 1000;
            case "ping": return 200;
            default:
                return 1000;
        }
    }
}
