/**
 * Wraps a boolean so that true sorts before false: TRUE returns -1 against FALSE, FALSE returns 1
 * against TRUE, and an instance returns 0 only against itself. The private constructor leaves
 * valueOf's two shared instances as the only values, so identity comparison is enough.
 */
public final class ComparableBoolean implements Comparable {
    private final Boolean value;
    private final int notEqualValue;
    
    private static final ComparableBoolean FALSE = new ComparableBoolean(Boolean.FALSE, 1);
    private static final ComparableBoolean TRUE = new ComparableBoolean(Boolean.TRUE, -1);

    private ComparableBoolean(Boolean value, int notEqualValue) {
        this.value = value;
        this.notEqualValue = notEqualValue;
    }

    public static ComparableBoolean valueOf(boolean b) {
        if (b) {
            return TRUE;
        } else {
            return FALSE;
        }
    }
    
    public int compareTo(Object o) {
        ComparableBoolean b = (ComparableBoolean)o;

        if (this == b) {
            return 0;
        } else {
            return notEqualValue;
        }
    }
}
