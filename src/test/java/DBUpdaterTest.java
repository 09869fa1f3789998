/*
 * JUnit 4 tests that run against one DBUpdater, started once for the whole class. Each test sees
 * the state left by the earlier ones, and name ordering fixes the run order from a through f. A
 * handler on the root logger captures every log message for later checks. The tests cover start-up
 * files and downloads, the Import tab's select menu, importing, trashing and restoring, saving,
 * and downloads from a local HTTP server.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * DBUpdater started on a fresh folder against a copy of stubs/archive, and its Import tab.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DBUpdaterTest {
    /**
     * Shared by all tests and never cleared, so a message logged in one test can be found in a
     * later one.
     */
    static List messages = new ArrayList();
    static ImportPanel importPanel;
    static EditPanel editPanel;

    @BeforeClass
    public static void startUp() throws Exception {
        // Added before GuiHelper.start, so messages logged during start-up are captured.
        // getMessage gives the unformatted message.
        Util.getLogger("").addHandler(new Handler() {
            public void publish(LogRecord r) { messages.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        });
        GuiHelper.start();
        importPanel = GuiHelper.find(GuiHelper.frame(), ImportPanel.class);
        editPanel = GuiHelper.find(GuiHelper.frame(), EditPanel.class);
    }

    /**
     * A linear search by exact title. It returns null when no paper matches, which the tests use
     * to assert absence.
     */
    static Paper paper(PapersDB db, String title) {
        for (int i = 0; i < db.size(); i++) {
            Paper p = (Paper) db.papers().get(i);
            if (p.getTitle().equals(title)) return p;
        }
        return null;
    }

    static List titles(PapersTableModel model) {
        List titles = new ArrayList();
        for (int row = 0; row < model.getRowCount(); row++) titles.add(model.getPaper(row).getTitle());
        return titles;
    }

    static List selectColumn() {
        List values = new ArrayList();
        // Column 0 is the select check box column, so this lists each row's selected flag in row
        // order.
        for (int row = 0; row < importPanel.model.getRowCount(); row++) values.add(importPanel.model.getValueAt(row, 0));
        return values;
    }

    @Test
    public void a_startInstallsLoadsAndUpdates() throws Exception {
        File folder = GuiHelper.folder;
        assertTrue(new File(folder, "PDFs").isDirectory());
        assertTrue(new File(folder, "html").isDirectory());
        assertTrue(new File(folder, "papers.xml").isFile());
        assertTrue(new File(folder, "newpapers.xml").isFile());
        assertTrue(messages.contains("new papers: 3  current papers: 3*"));

        // After start-up, the current database holds this paper with 14 cites and a first print
        // under PDFs/, which is fetched in the background.
        Paper repeated = paper(importPanel.currentPapersDB, "Cusp energetic ions and the bow shock");
        assertEquals(14, repeated.getNumCites());
        assertEquals("PDFs/2001JGR___106_1234A.pdf", repeated.getFirstPrint());
        File fetched = new File(folder, "PDFs/2001JGR___106_1234A.pdf");
        // The download runs on another thread, so the test polls until the file has bytes, then
        // compares its length with the server copy.
        GuiHelper.waitFor(() -> fetched.length() > 0);
        assertEquals(new File(GuiHelper.server, "PDFs/2001JGR___106_1234A.pdf").length(), fetched.length());

        assertEquals(List.of("Magnetopause reconnection at high latitudes", "Ion heating in the plasma sheet",
                             "Wave activity in the magnetosheath"), titles(importPanel.model));
        assertEquals(3, editPanel.model.getRowCount());

        LoggerPanel logger = GuiHelper.find(GuiHelper.frame(), LoggerPanel.class);
        Util.getLogger("").info("latest message");
        // An empty task run on the event thread acts as a barrier, so the label update from the
        // log message is done before the check.
        GuiHelper.onEdt(() -> { });
        assertEquals("latest message", logger.label.getText());
    }

    @Test
    public void b_selectMenu() throws Exception {
        javax.swing.JMenuBar bar = importPanel.menuBar();
        GuiHelper.clickMenu(bar, "Select None");
        assertEquals(List.of(false, false, false), selectColumn());
        GuiHelper.clickMenu(bar, "Select All");
        assertEquals(List.of(true, true, true), selectColumn());
        // Giving the third paper a print makes Select No E-Copy select only the first two, which
        // have none.
        importPanel.model.getPaper(2).setPrint("PDFs/wave.pdf");
        GuiHelper.clickMenu(bar, "Select No E-Copy");
        assertEquals(List.of(true, true, false), selectColumn());
        // The answer is queued before the click because the menu item opens a modal dialog that
        // asks for the surname. Only the third paper matches garcia.
        GuiHelper.typeInNextDialog("garcia");
        GuiHelper.clickMenu(bar, "Select Author...");
        assertEquals(List.of(false, false, true), selectColumn());
        // Row 0 is highlighted, so Selected Highlighted Rows adds its paper while row 2 keeps its
        // flag, giving true, false, true.
        GuiHelper.onEdt(() -> importPanel.table.setRowSelectionInterval(0, 0));
        GuiHelper.clickMenu(bar, "Selected Highlighted Rows");
        assertEquals(List.of(true, false, true), selectColumn());
        // Each flag flips, so true, false, true becomes false, true, false.
        GuiHelper.clickMenu(bar, "Invert Selection");
        assertEquals(List.of(false, true, false), selectColumn());
        // the Select check box
        GuiHelper.onEdt(() -> importPanel.table.setValueAt(Boolean.TRUE, 2, 0));
        assertEquals(List.of(false, true, true), selectColumn());
    }

    @Test
    public void c_importSelected() throws Exception {
        // Clears the flags left by b_selectMenu, so only row 0's paper is imported.
        GuiHelper.clickMenu(importPanel.menuBar(), "Select None");
        GuiHelper.onEdt(() -> importPanel.table.setValueAt(Boolean.TRUE, 0, 0));
        GuiHelper.clickMenu(importPanel.menuBar(), "Import Selected");

        Paper imported = paper(importPanel.currentPapersDB, "Magnetopause reconnection at high latitudes");
        assertNotNull(imported);
        // The imported paper is found in the current database marked changed, is gone from the new
        // database, and shows in the Edit table.
        assertTrue(imported.isChanged());
        assertNull(paper(importPanel.newPapersDB, "Magnetopause reconnection at high latitudes"));
        assertEquals(List.of("Ion heating in the plasma sheet", "Wave activity in the magnetosheath"), titles(importPanel.model));
        assertTrue(titles(editPanel.model).contains("Magnetopause reconnection at high latitudes"));
    }

    @Test
    public void d_deleteAndUndelete() throws Exception {
        // After the import, row 1 holds Wave activity in the magnetosheath, the second of the two
        // remaining rows.
        GuiHelper.onEdt(() -> importPanel.table.setRowSelectionInterval(1, 1));
        GuiHelper.clickMenu(importPanel.menuBar(), "Delete Highlited");
        Paper trashed = paper(importPanel.currentPapersDB, "Wave activity in the magnetosheath");
        assertTrue(trashed.isTrash());
        // While trashed, the paper is not found by title in the new database and drops out of the
        // table. Undelete clears the flag and brings it back to the table, but not into the
        // current database.
        assertNull(paper(importPanel.newPapersDB, "Wave activity in the magnetosheath"));
        assertEquals(List.of("Ion heating in the plasma sheet"), titles(importPanel.model));

        GuiHelper.clickMenu(importPanel.menuBar(), "Undelete");
        assertFalse(trashed.isTrash());
        assertNull(paper(importPanel.currentPapersDB, "Wave activity in the magnetosheath"));
        assertEquals(List.of("Ion heating in the plasma sheet", "Wave activity in the magnetosheath"), titles(importPanel.model));
    }

    @Test
    public void e_save() throws Exception {
        // Saving keeps the previous papers.xml as papers.xml~ and writes 4 papers: the 3 from
        // start-up plus the one imported in c_importSelected.
        GuiHelper.clickMenu(importPanel.menuBar(), "Save");
        File saved = new File(GuiHelper.folder, "papers.xml");
        assertTrue(new File(GuiHelper.folder, "papers.xml~").isFile());
        PapersDB reloaded = new PapersDB(saved.getPath());
        assertEquals(4, reloaded.size());
        assertEquals(14, paper(reloaded, "Cusp energetic ions and the bow shock").getNumCites());
        assertNotNull(paper(reloaded, "Magnetopause reconnection at high latitudes"));
        // After the save, neither the database nor the imported paper reports unsaved changes.
        assertFalse(importPanel.currentPapersDB.isChanged());
        assertFalse(paper(importPanel.currentPapersDB, "Magnetopause reconnection at high latitudes").isChanged());
        assertTrue(messages.contains("new papers: 2  current papers: 4"));
    }

    @Test
    public void f_failedTransferLeavesNoFileAndLaterFilesArrive() throws Exception {
        // Binding to port 0 picks a free port, which is read back below to build the root URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/PDFs/", exchange -> {
            // Length 0 means a chunked body of unknown length. Every file gets 10 zero bytes, and
            // for cut.pdf the handler throws before the exchange is closed.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            // a cut connection part way through cut.pdf
            if (exchange.getRequestURI().getPath().endsWith("cut.pdf")) throw new RuntimeException("cut");
            exchange.close();
        });
        server.start();
        try {
            PaperDownloader downloader = DBUpdater.getInstance().getDownloader();
            // From here on, the shared downloader fetches from this server.
            downloader.remoteRoot = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            downloader.add("PDFs/cut.pdf");
            downloader.add("PDFs/whole.pdf");
            File whole = new File(GuiHelper.folder, "PDFs/whole.pdf");
            // whole.pdf is queued after cut.pdf, so its arrival shows the failed transfer did not
            // stop later downloads. cut.pdf must leave no file behind.
            GuiHelper.waitFor(() -> whole.length() == 10);
            assertEquals(10, whole.length());
            assertFalse(new File(GuiHelper.folder, "PDFs/cut.pdf").exists());
        } finally {
            // The server is stopped without delay even when an assertion fails.
            server.stop(0);
        }
    }
}
