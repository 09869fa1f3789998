import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class OsUtil {

    /**
     * Opens up a web page in a given browser. If the browser is not installed,
     * then openWebPage will fail. OS packages have different characteristics:
     * OS X - all is managed (that is, the OS will try to provide a default
     * browser) PC - some is managed (Windows 95, Windows 98), some is not
     * (Windows 2000, Windows XP)
     *
     * @param url
     *                     A relative or absolute URL which points to a web page.
     * @return A boolean indicating whether the command was executed
     *         successfully. If true, then the web page might have opened. If
     *         false, it definitely did not.
     */
    public static boolean openWebPage(String url) {
        // The name must match exactly; any other value, such as a Linux name or a later Windows
        // name, leaves args null and returns false.
        String osName = System.getProperty("os.name");
        String[] args = null;

        // The Windows shells get the URL in quotes; open takes it as it is, since no shell parses
        // its argument.
        String quotedUrl = "\"" + url + "\"";

        if ("Mac OS X".equals(osName))
            args = new String[] { "open", url };
        else if ("Windows 95".equals(osName) || "Windows 98".equals(osName)) {
            // start hands the URL to a new process and returns at once, so success only means the
            // command was launched.
            args = new String[] { "command.com", "/C", "start", "iexplore",
                    quotedUrl };
        } else if ("Windows NT".equals(osName) || "Windows XP".equals(osName) || "Windows 2000".equals(osName)) {
            args = new String[] { "cmd.exe", "/c", "start", "iexplore", quotedUrl };
        }

        if (args != null) {
            try {
                // exec does not wait for the child process, and its output streams are never read.
                Runtime.getRuntime().exec(args);
                return true;
            } catch (IOException ioe) {
                // The failure is reported to the user before returning false.
                WTools.warnUserOf(ioe);
                return false;
            }
        } else
            return false; // Couldn't open it.
    }

    public static boolean openPdf(String filename){
        String osName = System.getProperty("os.name");
        Util.getLogger("").info("start  "+filename);
        String[] args = null;
        // Same platform table as openWebPage, but the filename is passed without added quotes.
        if ("Mac OS X".equals(osName))
            args = new String[] { "open", filename };
        else if ("Windows 95".equals(osName) || "Windows 98".equals(osName)) {
            args = new String[] { "command.com", "/C", "start", "acrord32",filename };
        } else if ("Windows NT".equals(osName) || "Windows XP".equals(osName) || "Windows 2000".equals(osName)) {
            args = new String[] { "cmd.exe", "/c", "start", "acrord32", filename };
        }

        if (args != null) {
            try {
                Runtime.getRuntime().exec(args);
                return true;
            } catch (IOException ioe) {
                WTools.warnUserOf(ioe);
                return false;
            }
        } else
            return false; // Couldn't open it.
    }

    /**
     * Grabs a file from the network. It writes the result to the given file.
     */
    public static void wget(URL url, File file) throws IOException {
        int bytesRead = 0;

        byte buff[] = new byte[2048];

        // The target file is created or truncated as soon as the stream opens, before any bytes
        // arrive.
        try (InputStream in = url.openConnection().getInputStream();
             FileOutputStream out = new FileOutputStream(file)) {
            for (bytesRead = in.read(buff, 0, 2048); bytesRead != -1; bytesRead = in
                    .read(buff, 0, 2048)) {
                // Writes only the bytesRead bytes filled by this read; a read of -1 ends the loop.
                out.write(buff, 0, bytesRead);
            }
        }
    }

    public static void main(String[] args) throws Exception {

        openWebPage("http://adsabs.harvard.edu/cgi-bin/nph-data_query?bibcode=2003JGRA.108j.SMP4K&link_type=ARTICLE&db_key=AST");

    }

}
