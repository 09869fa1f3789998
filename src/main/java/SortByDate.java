/*
 * A shared, stateless comparator that puts larger getSortDate values first by comparing o2 to o1.
 * Equal dates compare as 0.
 */
import java.util.Comparator;

/**
 * Newest getSortDate first.
 */
public class SortByDate implements Comparator {
    private static final SortByDate instance = new SortByDate();

    private SortByDate() {
    }

    public static Comparator instance() { return instance; }

    public int compare(Object o1, Object o2) {
        return Long.compare(((Paper) o2).getSortDate(), ((Paper) o1).getSortDate());
    }
}
