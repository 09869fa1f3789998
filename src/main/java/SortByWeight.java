/*
 * A shared, stateless comparator that orders papers by larger priority first and breaks ties with
 * SortByDate.
 */
import java.util.Comparator;

/**
 * Highest priority first; papers of equal priority newest first.
 */
public class SortByWeight implements Comparator {
    private static final SortByWeight instance = new SortByWeight();

    private SortByWeight() {
    }

    public static Comparator instance() { return instance; }

    public int compare(Object o1, Object o2) {
        int byPriority = Integer.compare(((Paper) o2).getPriority(), ((Paper) o1).getPriority());
        if (byPriority != 0) {
            return byPriority;
        }
        // The arguments are passed in the same order, because SortByDate already reverses them
        // itself.
        return SortByDate.instance().compare(o1, o2);
    }
}
