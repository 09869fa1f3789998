/*
 * A Swing table over a PapersTableModel that sizes its columns from the model and sorts when a
 * header is clicked. It acts on the rows the user has highlighted: adding a paper, and saving the
 * highlighted papers as XML or BibTeX through a save dialog. Highlighting is the table's own row
 * selection, which is separate from each paper's selected flag in the model. Sorting is done by
 * the model reordering its own rows, and selected view rows are passed to it directly as model
 * rows.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * A table of papers; a click on a column header sorts the rows by that column.
 */
public class PapersTable extends JTable {
    private PapersTableModel papersModel;

    public PapersTable(PapersTableModel aModel) {
        super(aModel);
        papersModel = aModel;
        for (int i = 0; i < aModel.getColumnCount(); i++) {
            getColumnModel().getColumn(i).setPreferredWidth(aModel.preferredWidth(i));
        }
        getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // columnAtPoint gives a view column, which can differ from the model column after
                // columns are dragged. It is -1 for a click outside any column, and the check
                // below skips that case.
                int column = convertColumnIndexToModel(getTableHeader().columnAtPoint(e.getPoint()));
                if (column >= 0) {
                    papersModel.sortByColumn(column);
                }
            }
        });
    }

    /**
     * The first highlighted row's paper, or null when no row is highlighted.
     */
    public Paper firstHighlightedPaper() {
        int row = getSelectedRow();
        if (row == -1) return null;
        return papersModel.getPaper(row);
    }

    private List highlightedPapers() {
        // Papers come in the order getSelectedRows gives them; the list is empty when nothing is
        // highlighted.
        List papers = new ArrayList();
        int[] rows = getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            papers.add(papersModel.getPaper(rows[i]));
        }
        return papers;
    }

    /**
     * Asks for a title and adds a new paper of that title, highlighted. Cancel adds nothing.
     */
    public void addNewPaper() {
        String title = JOptionPane.showInputDialog(this, "Enter The New Paper's Title", "Add Paper", JOptionPane.PLAIN_MESSAGE);
        // showInputDialog returns null on Cancel, but an empty title is still accepted and added.
        if (title == null) return;
        Paper paper = new Paper(title);
        papersModel.getDatabase().addPaperQuietly(paper);
        // This model is told of the change directly, so its rows are re-read and include the new
        // paper before the search below.
        papersModel.databaseChanged(papersModel.getDatabase());
        // The paper is found by identity because its row depends on the current sort.
        // setRowSelectionInterval replaces any existing highlight with that single row.
        for (int row = 0; row < papersModel.getRowCount(); row++) {
            if (papersModel.getPaper(row) == paper) {
                setRowSelectionInterval(row, row);
                scrollRectToVisible(getCellRect(row, 0, true));
            }
        }
    }

    private File chooseFile(String title) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        // Cancelling or closing the dialog returns null, which the callers treat as nothing to do.
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        }
        return null;
    }

    public void saveHighlightedPapersAsXml() {
        File file = chooseFile("Save Highlighted As XML");
        if (file == null) return;
        try {
            // The highlighted papers are wrapped in a new PapersDB only to use its serialization;
            // any IOException is logged and shown.
            new PapersDB(highlightedPapers()).serializeTo(file.toString());
        } catch (IOException ioe) {
            WTools.warnUserOf(ioe);
        }
    }

    public void saveHighlightedPapersAsBibTeX() {
        File file = chooseFile("Save Highlighted As BibTeX");
        if (file == null) return;
        try {
            FileWriter out = new FileWriter(file);
            try {
                out.write(new PapersDB(highlightedPapers()).toBibTeX());
            } finally {
                out.close();
            }
        } catch (IOException ioe) {
            WTools.warnUserOf(ioe);
        }
    }
}
