/*
 * Report for a ping probe, tagged "ping"; it carries only the base rtt and timestamp.
 */
package solmevan.report;

import solmevan.util.NetUtils;

public class PingRttReport extends RttReport {
    @Override
    public String toString() {
        return "PingRttReport{" +
                "rtt=" + NetUtils.formatDouble(rtt) +
                ", time=" + time +
                '}';
    }
    protected PingRttReport() {
        super(0);
        type = "ping";
    }
}
