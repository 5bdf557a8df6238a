/*
 * Report for an HTTP probe. It adds response size, wait time, status code and URL to the base
 * round-trip time, and tags itself "http".
 */
package solmevan.report;

import solmevan.util.NetUtils;

public class HttpRttReport extends RttReport {
    /**
     * Chooses the scoring band in scoreHttp: a negative size or a size above 200 KB gives no
     * score.
     */
    public double sizeInKB;
    /**
     * Scored on its own by averageWaitTime, not mixed into the rtt score.
     */
    public double waitTime;
    public int statusCode;
    public String url;
    @Override
    public String toString() {
        return "HttpRttReport{" +
                "sizeInKB=" + NetUtils.formatDouble(sizeInKB) +
                ", waitTime=" + NetUtils.formatDouble(waitTime) +
                ", statusCode=" + statusCode +
                ", url='" + url + '\'' +
                ", rtt=" + NetUtils.formatDouble(rtt) +
                ", time=" + time +
                '}';
    }
    /**
     * Leaves rtt at 0; every scorer rejects rtt 0 until it is set.
     */
    protected HttpRttReport() {
        super(0);
        type = "http";
    }
}
