import java.util.logging.Logger;

public final class Util {
    private Util() {
    }

    /**
     * The java.util.logging logger of that name; "" is the root logger.
     */
    public static Logger getLogger(String name) {
        return Logger.getLogger(name);
    }
}
