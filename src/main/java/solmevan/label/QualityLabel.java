/*
 * Integer quality codes shared by the reports and the evaluator, plus a mapping to lowercase
 * labels. QUALITY_MIDDLE has no case and, like any unlisted value, prints "unknown".
 */
package solmevan.label;

public class QualityLabel {
    public static final int QUALITY_GOOD = 1;
    public static final int QUALITY_BAD = 2;
    public static final int QUALITY_MIDDLE = 3;
    public static final int QUALITY_DEFECTIVE = 4;
    public static final int QUALITY_OFFLINE = 5;
    public static String toLabel(int quality) {
        switch (quality) {
            case QUALITY_GOOD: return "good";
            case QUALITY_BAD: return "bad";
            case QUALITY_DEFECTIVE: return "defective";
            case QUALITY_OFFLINE: return "offline";
            default: return "unknown";
        }
    }
}
