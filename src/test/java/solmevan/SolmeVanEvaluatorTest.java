/*
 * Checks the network-quality evaluation in two ways: through SolmeVanEvaluator, which collects
 * reports one at a time, and through QualityEvaluator.evaluate, given a time and a list. The ping
 * and http reports come from the helpers below, with their fields set directly.
 */
package solmevan;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import solmevan.label.QualityLabel;
import solmevan.report.HttpRttReport;
import solmevan.report.PingRttReport;
import solmevan.report.RttReport;
import solmevan.report.SolmeVanReport;
import solmevan.report.TcpRttReport;
import solmevan.util.QualityEvaluator;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The network-quality rules as a caller feeds them: tcp, ping and http samples give the score and
 * the report (delay, stability, overall label).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class SolmeVanEvaluatorTest {

    @Test
    public void samplesOfEachTypeGiveScoreAndReport() {
        SolmeVanEvaluator evaluator = SolmeVanEvaluator.getInstance();
        evaluator.setContext(RuntimeEnvironment.getApplication());
        // The arguments are size in KB, rtt and wait time, so this sample is 150 KB taking 1000
        // ms, with a 300 ms wait.
        evaluator.addReport(http(150, 1000, 300));
        evaluator.addReport(new TcpRttReport(50));
        evaluator.addReport(ping(300));
        evaluator.addReport(new TcpRttReport(60));
        evaluator.addReport(ping(300));

        // The http wait time of 300 ms scores 62.
        assertEquals(62, evaluator.getScore());
        // Ping over 200 ms is a bad state between good ones: three changes make it unstable,
        // while the weighted delay stays good.
        SolmeVanReport report = evaluator.getResult();
        assertEquals("defective", report.getSolmeVan());
        assertEquals(25, report.stabilityScore);
        assertEquals("good", QualityLabel.toLabel(report.delayEvaluation));
    }

    @Test
    public void largeHttpBodiesAreJudgedBySizeNotByTheOneSecondTimeout() {
        SolmeVanEvaluator.getInstance().setContext(RuntimeEnvironment.getApplication());
        // evaluate is given the time and its own list, not the reports added to the evaluator.
        long now = System.currentTimeMillis();
        LinkedList<RttReport> reports = new LinkedList<>(Arrays.asList(
                new TcpRttReport(50), http(150, 1500, 0), new TcpRttReport(60), http(150, 1500, 0)));

        SolmeVanReport report = QualityEvaluator.evaluate(now, reports);

        assertEquals("good", report.getSolmeVan());
        assertEquals(100, report.stabilityScore);
    }

    private static PingRttReport ping(double rtt) {
        // An empty anonymous subclass gives an instance whose fields are then set directly.
        PingRttReport report = new PingRttReport() { };
        report.rtt = rtt;
        return report;
    }

    private static HttpRttReport http(double sizeInKB, double rtt, double waitTime) {
        HttpRttReport report = new HttpRttReport() { };
        report.sizeInKB = sizeInKB;
        report.rtt = rtt;
        report.waitTime = waitTime;
        return report;
    }
}
