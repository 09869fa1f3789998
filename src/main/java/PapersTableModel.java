/*
 * A Swing table model that shows the papers of a PapersDB as rows, with one PaperTransform per
 * column. Each transform supplies its column's name, class, width, editability and cell values.
 * The model registers as a database listener at construction. Every database change, selection
 * action or sort rebuilds the rows from papers(), drops trashed papers and sorts by the last
 * clicked column. Subclasses choose the source list by overriding papers(). Rows hold the Paper
 * objects themselves, so setValueAt edits the papers in the database.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * One row per paper of the database that is not trash, in the database's order or sorted by a
 * column; one column per PaperTransform. Rows are re-read whenever the database changes.
 */
public class PapersTableModel extends AbstractTableModel implements PapersDBListener {
    protected PapersDB database;
    private PaperTransform[] transforms;
    /**
     * A snapshot of the visible papers; refresh replaces it whole and never edits it in place.
     */
    private List rows = new ArrayList();
    /**
     * Null until a header is clicked; after that, every refresh keeps the rows sorted by that
     * column.
     */
    private PaperTransform sortTransform;

    public PapersTableModel(PapersDB aPapersDB, PaperTransform[] someTransforms) {
        database = aPapersDB;
        transforms = someTransforms;
        database.addPapersDBListener(this);
        // refresh calls the overridable papers(), so a subclass override runs before that
        // subclass's constructor body; database is already set at this point.
        refresh();
    }

    /**
     * The papers the rows are drawn from.
     */
    protected List papers() {
        return database.papers();
    }

    public void databaseChanged(PapersDB aPapersDB) {
        refresh();
    }

    private void refresh() {
        List newRows = new ArrayList();
        for (Iterator iter = papers().iterator(); iter.hasNext(); ) {
            Paper p = (Paper) iter.next();
            if (!p.isTrash()) {
                newRows.add(p);
            }
        }
        if (sortTransform != null) {
            // Collections.sort is stable, so papers with equal comparables keep their source
            // order. Each comparison calls comparableFor once for each of the two papers.
            Collections.sort(newRows, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return sortTransform.comparableFor((Paper) o1).compareTo(sortTransform.comparableFor((Paper) o2));
                }
            });
        }
        rows = newRows;
        // Tells the JTable that any row may have changed, so it re-reads the row count and every
        // cell.
        fireTableDataChanged();
    }

    public void sortByColumn(int column) {
        // Sorting is always ascending by the transform's comparables, so clicking the same column
        // twice gives the same order. For example, column 2 sets transforms[2] and re-sorts.
        sortTransform = transforms[column];
        refresh();
    }

    public PapersDB getDatabase() { return database; }

    public int preferredWidth(int column) { return transforms[column].preferredWidth(); }

    public int getRowCount() { return rows.size(); }

    public int getColumnCount() { return transforms.length; }

    public String getColumnName(int column) { return transforms[column].name(); }

    public Class getColumnClass(int column) { return transforms[column].valueClass(); }

    public boolean isCellEditable(int row, int column) { return transforms[column].isEditable(); }

    public Object getValueAt(int row, int column) {
        // row indexes the current snapshot, so it is valid only until the next refresh.
        return transforms[column].valueFor(getPaper(row));
    }

    public void setValueAt(Object value, int row, int column) {
        transforms[column].setValueFor(getPaper(row), value);
        // Only that cell is redrawn. The rows are not re-sorted or re-filtered after an edit, even
        // if the edited column is the sort column.
        fireTableCellUpdated(row, column);
    }

    public Paper getPaper(int row) {
        return (Paper) rows.get(row);
    }

    /**
     * The papers of the rows that are selected.
     */
    public List selectedPapers() {
        // Filters the visible rows by each paper's own selected flag, so trashed papers are never
        // included. This flag is not the table's highlight.
        List selected = new ArrayList();
        for (Iterator iter = rows.iterator(); iter.hasNext(); ) {
            Paper p = (Paper) iter.next();
            if (p.isSelected()) {
                selected.add(p);
            }
        }
        return selected;
    }

    public void selectAll() {
        for (int i = 0; i < rows.size(); i++) getPaper(i).setIsSelected(true);
        // The flags change on the papers themselves; refresh fires a data change so the select
        // column redraws.
        refresh();
    }

    public void selectNone() {
        for (int i = 0; i < rows.size(); i++) getPaper(i).setIsSelected(false);
        refresh();
    }

    public void selectNoECopy() {
        for (int i = 0; i < rows.size(); i++) getPaper(i).selectIffNoECopy();
        refresh();
    }

    public void selectWithSurname(String surname) {
        for (int i = 0; i < rows.size(); i++) getPaper(i).selectIffHasAuthor(surname);
        refresh();
    }

    /**
     * Selects the papers of these rows; the others keep their selection.
     */
    public void select(int[] someRows) {
        // someRows index the current snapshot, so all flags are set before the single refresh that
        // may reorder it.
        for (int i = 0; i < someRows.length; i++) getPaper(someRows[i]).setIsSelected(true);
        refresh();
    }

    public void invertSelection() {
        for (int i = 0; i < rows.size(); i++) getPaper(i).invertIsSelected();
        refresh();
    }

    /**
     * Marks the papers of these rows trash, which takes them out of the table.
     */
    public void trash(int[] someRows) {
        // All rows are marked before one refresh. Refreshing after each row would remove trashed
        // rows and shift the later indices.
        for (int i = 0; i < someRows.length; i++) getPaper(someRows[i]).setTrash(true);
        refresh();
    }

    /**
     * Clears trash on every trashed paper of the database.
     */
    public void untrash() {
        // Walks database.papers() rather than papers(), so trashed papers outside a narrower
        // subclass source are restored too.
        for (Iterator iter = database.papers().iterator(); iter.hasNext(); ) {
            ((Paper) iter.next()).setTrash(false);
        }
        refresh();
    }
}
