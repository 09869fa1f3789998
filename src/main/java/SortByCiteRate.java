import java.util.Comparator;

/**
 * Most cites per year since getSortDate first. A paper less than a month old counts as a month
 * old.
 */
public class SortByCiteRate implements Comparator {
    private static final SortByCiteRate instance = new SortByCiteRate();
    private static final double MILLIS_PER_YEAR = 365.25 * 24 * 60 * 60 * 1000;

    private SortByCiteRate() {
    }

    public static Comparator instance() { return instance; }

    private static double citeRate(Paper p) {
        double years = (System.currentTimeMillis() - p.getSortDate()) / MILLIS_PER_YEAR;
        return p.getNumCites() / Math.max(years, 1.0 / 12);
    }

    public int compare(Object o1, Object o2) {
        return Double.compare(citeRate((Paper) o2), citeRate((Paper) o1));
    }
}
