/*
 * Report for a TCP probe, tagged "tcp". Unlike the ping and HTTP reports, it is built publicly
 * with its measured rtt.
 */
package solmevan.report;

import solmevan.util.NetUtils;

public class TcpRttReport extends RttReport {
    public TcpRttReport(double _rtt) {
        super(_rtt);
        type = "tcp";
    }

    @Override
    public String toString() {
        return "TcpRttReport{" +
                "rtt=" + NetUtils.formatDouble(rtt) +
                ", time=" + time +
                '}';
    }
}
