/*
 * Checks that Downloader.updateDBFile, run in the working directory, fetches a PDF only for papers
 * that have no print, saves each fetched file as that paper's first print and logs the papers it
 * could not fetch. The test lays out download.pl, a PDFs folder holding one local file and a
 * four-paper database. It captures standard error around the call, then checks the log, the PDFs
 * folder and the database read back from disk.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/**
 * Downloader in the working directory, with stubs/download.pl copying from stubs/archive/PDFs
 * (PAPERS_MIRROR, set in the pom).
 */
public class DownloaderTest {
    /**
     * Builds one paper element whose ecopyAvailable URL ends in the bibcode; more goes in before
     * the date, so a test can add a prints element.
     */
    static String paper(String title, String bibcode, String more) {
        return "<paper><title>" + title + "</title><bibcode>" + bibcode + "</bibcode><authors/>"
            + "<ecopyAvailable>http://articles.example/" + bibcode + "</ecopyAvailable>" + more
            + "<date><month>May</month><year>2006</year></date></paper>";
    }

    @Test
    public void downloadsMissingPrintsAndSavesTheFile() throws Exception {
        System.setProperty("downloader.perl", "perl");
        Files.copy(new File(System.getProperty("basedir"), "stubs/download.pl").toPath(), new File("download.pl").toPath(),
                   StandardCopyOption.REPLACE_EXISTING);
        File pdfs = new File("PDFs");
        pdfs.mkdir();
        // Emptying PDFs keeps files from an earlier run out of the result; only LOCAL_1.pdf is
        // written back.
        for (File f : pdfs.listFiles()) f.delete();
        Files.writeString(new File(pdfs, "LOCAL_1.pdf").toPath(), "local");
        File xml = new File("downloads.xml");
        Files.writeString(xml.toPath(), "<papers>"
            + paper("Mirrored", "2006GeoRL..33.1111L", "")
            + paper("Missing", "1999XX...1.1Z", "")
            + paper("Local", "LOCAL.1", "")
            + paper("Printed", "2006AnGeo..24.3333G", "<prints><print>PDFs/other.pdf</print></prints>")
            + "</papers>");

        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error goes to a buffer so the log can be searched; the finally puts the old
        // stream back even if the call throws.
        System.setErr(new PrintStream(log, true));
        try {
            assertTrue(Downloader.updateDBFile(xml.getPath()));
        } finally {
            System.setErr(err);
        }

        assertTrue(log.toString().contains("fails for 1999XX...1.1Z"));
        assertTrue(log.toString().contains("no PDF for 1999XX...1.1Z"));
        // Two matches Mirrored and Missing, the papers with no print: Local finds its file in PDFs
        // and Printed already lists one.
        assertTrue(log.toString().contains("Attempting downloads for 2 papers"));
        // The file name is the bibcode with each dot made an underscore, so 2006GeoRL..33.1111L
        // becomes 2006GeoRL__33_1111L.pdf.
        assertTrue(new File(pdfs, "2006GeoRL__33_1111L.pdf").length() > 0);
        assertFalse(new File(pdfs, "2006AnGeo__24_3333G.pdf").exists());

        // Reading the file again shows that updateDBFile wrote the prints to disk.
        PapersDB saved = new PapersDB(xml.getPath());
        assertEquals("PDFs/2006GeoRL__33_1111L.pdf", ((Paper) saved.papers().get(0)).getFirstPrint());
        // A failed download leaves the first print empty.
        assertEquals("", ((Paper) saved.papers().get(1)).getFirstPrint());
        // Bibcode LOCAL.1 maps by the same rule to LOCAL_1.pdf, which already exists, so it
        // becomes the print without a download.
        assertEquals("PDFs/LOCAL_1.pdf", ((Paper) saved.papers().get(2)).getFirstPrint());
        assertEquals("PDFs/other.pdf", ((Paper) saved.papers().get(3)).getFirstPrint());
    }
}
