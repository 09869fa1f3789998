/*
 * Drives the Edit tab of a running DBUpdater window through its table, editor fields, buttons and
 * menus, and checks the Paper objects behind them. All tests share one window started once in
 * startUp and run in name order, each depending on what earlier tests did. b adds "A brand new
 * paper", which d gives a chosen file and h trashes; c and d change "Bow shock ripples" before f
 * saves it and g sorts the table. Each dialog is answered by a GuiHelper thread armed before the
 * click that opens it.
 */
import static org.junit.Assert.*;

import java.awt.FileDialog;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The Edit tab of DBUpdater, started on a fresh folder against a copy of stubs/archive.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EditPanelTest {
    /**
     * Set once in startUp and shared by every test.
     */
    static EditPanel editPanel;
    static PaperEditorPanel editor;

    @BeforeClass
    public static void startUp() throws Exception {
        GuiHelper.start();
        editPanel = GuiHelper.find(GuiHelper.frame(), EditPanel.class);
        editor = GuiHelper.find(editPanel, PaperEditorPanel.class);
    }

    /**
     * Searches the table's model, so a paper missing from the table, such as a trashed one, gives
     * -1; with repeated titles the first row wins.
     */
    static int rowOf(String title) {
        for (int row = 0; row < editPanel.model.getRowCount(); row++) {
            if (editPanel.model.getPaper(row).getTitle().equals(title)) return row;
        }
        return -1;
    }

    /**
     * Replaces the selection on the event thread with the rows of the given titles and returns the
     * paper of the first title.
     */
    static Paper highlight(String... titles) throws Exception {
        GuiHelper.onEdt(() -> {
            editPanel.table.clearSelection();
            for (String title : titles) editPanel.table.addRowSelectionInterval(rowOf(title), rowOf(title));
        });
        return editPanel.model.getPaper(rowOf(titles[0]));
    }

    /**
     * Picks the categories table by its model type, since the editor also holds the authors table;
     * null if none is found.
     */
    static JTable categoriesTable() {
        for (JTable t : GuiHelper.findAll(editor, JTable.class)) if (t.getModel() instanceof CategoriesTableModel) return t;
        return null;
    }

    @Test
    public void a_highlightShowsPaperInEditor() throws Exception {
        Paper paper = highlight("Polar rain electrons");
        List<JTextField> fields = GuiHelper.findAll(editor, JTextField.class);
        // Text fields come in component order: title, bibcode, print and citation journal here,
        // then volume, date and submission journal at 4 to 6 as used in c_.
        assertEquals("Polar rain electrons", fields.get(0).getText());
        assertEquals("2003GeoRL..30.5678B", fields.get(1).getText());
        assertEquals("PDFs/2003GeoRL__30_5678B.pdf", fields.get(2).getText());
        assertEquals("Geophys. Res. Lett.", fields.get(3).getText());
        // Showing a paper in the editor must not mark it changed.
        assertFalse(paper.isChanged());
    }

    @Test
    public void b_addPaper() throws Exception {
        // Armed before the click, because the click shows an input dialog and does not return
        // until that dialog is answered.
        GuiHelper.typeInNextDialog("A brand new paper");
        GuiHelper.clickButton(editPanel, "Add Paper...");
        assertEquals("A brand new paper", editPanel.table.firstHighlightedPaper().getTitle());
        assertEquals(4, editPanel.database.size());
    }

    @Test
    public void c_editorEditsThePaper() throws Exception {
        Paper paper = highlight("Bow shock ripples");
        List<JTextField> fields = GuiHelper.findAll(editor, JTextField.class);
        // The asserts that follow read the Paper directly, so each field edit reaches the paper
        // with no separate save step.
        GuiHelper.onEdt(() -> {
            fields.get(3).setText("Ann. Geophys.");
            fields.get(4).setText("25");
            fields.get(5).setText("May 2007");
            fields.get(6).setText("Geophys. Res. Lett.");
            // The authors cell takes "surname, first name", so this sets surname Browne.
            GuiHelper.find(GuiHelper.find(editor, AuthorsPanel.class), JTable.class).setValueAt("Browne, Kenneth", 0, 0);
        });
        assertEquals("Ann. Geophys.", paper.getCitation().getJournal());
        assertEquals("25", paper.getCitation().getVolume());
        assertEquals("May 2007", paper.getCitation().getDate().toString());
        assertEquals("Geophys. Res. Lett.", paper.getSubmission().getJournal());
        assertEquals("Browne", paper.getAuthors().getAuthor(0).getSurname());

        JTable categories = categoriesTable();
        int rows = categories.getRowCount();
        // Add Category... adds one row to the categories table; column 0 is the tick and column 1
        // the category name.
        GuiHelper.typeInNextDialog("Shocks");
        GuiHelper.clickButton(editor, "Add Category...");
        assertEquals(rows + 1, categories.getRowCount());
        GuiHelper.onEdt(() -> {
            for (int row = 0; row < categories.getRowCount(); row++) {
                // Ticking Shocks and unticking Cusp through setValueAt is what puts the paper in
                // and out of those categories.
                if ("Shocks".equals(categories.getValueAt(row, 1))) categories.setValueAt(Boolean.TRUE, row, 0);
                if ("Cusp".equals(categories.getValueAt(row, 1))) categories.setValueAt(Boolean.FALSE, row, 0);
            }
        });
        assertTrue(paper.isInCategory("Shocks"));
        assertFalse(paper.isInCategory("Cusp"));
    }

    @Test
    public void d_chosenOrTypedECopyBecomesThePrint() throws Exception {
        Paper paper = highlight("Bow shock ripples");
        // Typing in the print field replaces the paper's first print and marks the paper changed.
        GuiHelper.onEdt(() -> GuiHelper.findAll(editor, JTextField.class).get(2).setText("PDFs/ripples.pdf"));
        assertEquals("PDFs/ripples.pdf", paper.getFirstPrint());
        assertTrue(paper.isChanged());

        // a chosen file is stored relative to the folder, where displayPdf looks for prints
        Paper chosen = highlight("A brand new paper");
        File pdf = new File("chosen.pdf").getAbsoluteFile();
        // The AWT FileDialog is answered by setting its directory and file and then hiding it,
        // which ends the modal show with that choice.
        GuiHelper.answerNextDialog(d -> {
            ((FileDialog) d).setDirectory(pdf.getParent());
            ((FileDialog) d).setFile(pdf.getName());
            d.setVisible(false);
        });
        GuiHelper.clickButton(editor, "Choose File...");
        // chosen.pdf sits in the working directory; resolving the stored print against the
        // database folder and normalizing must give that file back, so the print is kept relative
        // to the folder.
        assertEquals(pdf.toPath(), new File(GuiHelper.folder, chosen.getFirstPrint()).toPath().normalize());
    }

    @Test
    public void e_deleteAndUndelete() throws Exception {
        Paper paper = highlight("Polar rain electrons");
        // Delete Highlited only marks the paper as trash and drops it from the table; Undelete
        // brings the same object back.
        GuiHelper.clickMenu(editPanel.menuBar(), "Delete Highlited");
        assertTrue(paper.isTrash());
        assertEquals(-1, rowOf("Polar rain electrons"));
        GuiHelper.clickMenu(editPanel.menuBar(), "Undelete");
        assertFalse(paper.isTrash());
        assertTrue(rowOf("Polar rain electrons") >= 0);
    }

    /**
     * Arms an answer that selects file in the save dialog's JFileChooser and approves it, then
     * clicks the menu item that opens that dialog.
     */
    static void saveAs(String menuItem, File file) throws Exception {
        GuiHelper.answerNextDialog(d -> {
            JFileChooser chooser = GuiHelper.find(d, JFileChooser.class);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        GuiHelper.clickMenu(editPanel.menuBar(), menuItem);
    }

    @Test
    public void f_saveHighlightedAsXmlAndBibTeX() throws Exception {
        highlight("Polar rain electrons", "Bow shock ripples");
        File xml = new File(GuiHelper.folder, "highlighted.xml");
        saveAs("Save Highlighted As XML...", xml);
        PapersDB saved = new PapersDB(xml.getPath());
        // Only the two highlighted papers are written; index 1 is Bow shock ripples, carrying the
        // print typed in d_.
        assertEquals(2, saved.size());
        assertEquals("PDFs/ripples.pdf", ((Paper) saved.papers().get(1)).getFirstPrint());

        File bib = new File(GuiHelper.folder, "highlighted.bib");
        saveAs("Save Highlighted As BibTeX...", bib);
        String bibtex = Files.readString(bib.toPath());
        assertTrue(bibtex.contains("title = {Polar rain electrons}"));
        assertTrue(bibtex.contains("title = {Bow shock ripples}"));
        // The paper that was not highlighted stays out of the BibTeX.
        assertFalse(bibtex.contains("Cusp energetic ions"));
    }

    @Test
    public void g_headerClickSorts() throws Exception {
        // Sends a single click to the header on the event thread, five pixels inside the rectangle
        // of column 1.
        GuiHelper.onEdt(() -> {
            JTableHeader header = editPanel.table.getTableHeader();
            java.awt.Rectangle title = header.getHeaderRect(1);
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, title.x + 5, title.y + 5, 1, false));
        });
        // The checked rows fit a sort by title in ascending order, with Polar rain electrons at
        // row 3.
        assertEquals("A brand new paper", editPanel.model.getPaper(0).getTitle());
        assertEquals("Bow shock ripples", editPanel.model.getPaper(1).getTitle());
        assertEquals("Polar rain electrons", editPanel.model.getPaper(3).getTitle());
    }

    @Test
    public void h_createHtml() throws Exception {
        File html = new File(GuiHelper.folder, "html");
        // Create HTML uses these three templates from the html folder inside the database folder.
        for (String template : new String[] { "general_template.html", "index_template.html", "ids.dtd" }) {
            Files.copy(new File(System.getProperty("basedir"), "html/" + template).toPath(), new File(html, template).toPath());
        }
        // Two papers are kept off the pages: the new paper gets Cusp but is then trashed, and Bow
        // shock ripples is unselected.
        highlight("A brand new paper").addCategory("Cusp");
        GuiHelper.clickMenu(editPanel.menuBar(), "Delete Highlited");
        highlight("Bow shock ripples").setIsSelected(false);

        GuiHelper.clickMenu(editPanel.menuBar(), "Create HTML");
        // Waits, polling for up to about ten seconds, until Create HTML has enabled its menu item
        // again before reading the pages.
        GuiHelper.waitFor(() -> editPanel.createHtmlMenuItem.isEnabled());

        String cusp = Files.readString(new File(html, "cusp.html").toPath());
        // Pages must name ids.dtd as an external DTD, with no internal subset ending in "]>".
        assertTrue(cusp.contains("<!DOCTYPE html SYSTEM \"ids.dtd\">"));
        assertFalse(cusp.contains("]>"));
        assertTrue(cusp.contains("Cusp energetic ions and the bow shock"));
        // Print links are written relative to the html folder, so they go up one level into PDFs.
        assertTrue(cusp.contains("href=\"../PDFs/2001JGR___106_1234A.pdf\""));
        assertFalse(cusp.contains("Bow shock ripples"));
        assertFalse(cusp.contains("A brand new paper"));
        String polarRain = Files.readString(new File(html, "polar_rain.html").toPath());
        assertTrue(polarRain.contains("Polar rain electrons"));
        assertFalse(polarRain.contains("Bow shock ripples"));
        String recent = Files.readString(new File(html, "ten_most_recent.html").toPath());
        assertTrue(recent.contains("Polar rain electrons"));
        assertFalse(recent.contains("Bow shock ripples"));

        String index = Files.readString(new File(html, "index.html").toPath());
        assertFalse(index.contains("]>"));
        // Every href in index.html must name a file that exists under html, and there must be four
        // such links.
        Matcher links = Pattern.compile("href=\"([^\"]+)\"").matcher(index);
        int count = 0;
        while (links.find()) {
            assertTrue(links.group(1), new File(html, links.group(1)).isFile());
            count++;
        }
        assertEquals(4, count);
    }
}
