/*
 * Copies an input stream into an in-memory buffer on a background thread started by startGobbling.
 * A caller joins that thread and then reads the buffer as text.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream to its end on its own thread; join it before reading contents().
 */
public class StreamGobbler extends Thread {
    private InputStream in;
    private ByteArrayOutputStream contents = new ByteArrayOutputStream();

    private StreamGobbler(InputStream in) {
        this.in = in;
    }

    public static StreamGobbler startGobbling(InputStream in) {
        StreamGobbler gobbler = new StreamGobbler(in);
        gobbler.start();
        return gobbler;
    }

    public void run() {
        try {
            // transferTo reads until the end of the stream. On an IOException, the bytes read so
            // far stay in the buffer and the failure is only logged.
            in.transferTo(contents);
        } catch (IOException ioe) {
            Util.getLogger("").warning("reading stream: " + ioe);
        }
    }

    public String contents() {
        // The bytes are decoded with the platform default charset.
        return contents.toString();
    }
}
