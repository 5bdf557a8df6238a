/*
 * Base round-trip sample, stamped with its creation time in epoch milliseconds.
 */
package solmevan.report;

import solmevan.label.QualityLabel;

public class RttReport {
    public String type = "unknown";
    /**
     * MIDDLE here means "not yet classified" to the evaluator.
     */
    public int evaluation = QualityLabel.QUALITY_MIDDLE;
    public double rtt;
    public long time;
    protected RttReport(double _rtt) {
        rtt = _rtt;
        time = System.currentTimeMillis();
    }
}
