/*
 * Result of one evaluation: an overall code plus delay and stability verdicts. Each stays
 * QUALITY_MIDDLE when the data is too sparse.
 */
package solmevan.report;

import solmevan.label.QualityLabel;

public class SolmeVanReport {
    public int stabilityEvaluation = QualityLabel.QUALITY_MIDDLE;
    public int delayEvaluation = QualityLabel.QUALITY_MIDDLE;
    /**
     * -1 until the evaluator has enough states to compute a stability score.
     */
    public int stabilityScore = -1;
    /**
     * Holds the weighted 0–100 delay score, not milliseconds; -1 when no sample could be scored.
     */
    public int averageRtt = -1;
    public int solmeVan;
    public SolmeVanReport(int quality) {
        solmeVan = quality;
    }
    public String getSolmeVan() {
        return QualityLabel.toLabel(solmeVan);
    }
    @Override
    public String toString() {
        return "SolmeVanReport{" +
                "solmeVan=" + QualityLabel.toLabel(solmeVan) +
                ", stabilityEvaluation=" + QualityLabel.toLabel(stabilityEvaluation) +
                ", delayEvaluation=" + QualityLabel.toLabel(delayEvaluation) +
                '}';
    }
}
