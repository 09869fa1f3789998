/*
 * A shared, stateless comparator that puts higher cite counts first. It reverses the order by
 * comparing o2 to o1; equal counts compare as 0.
 */
import java.util.Comparator;

/**
 * Most cites first.
 */
public class SortByCites implements Comparator {
    private static final SortByCites instance = new SortByCites();

    private SortByCites() {
    }

    public static Comparator instance() { return instance; }

    public int compare(Object o1, Object o2) {
        return Integer.compare(((Paper) o2).getNumCites(), ((Paper) o1).getNumCites());
    }
}
