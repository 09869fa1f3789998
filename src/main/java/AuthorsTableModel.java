/*
 * Adapts an Authors object to a one-column Swing table whose single column holds one Author per
 * row. Adds, removals and cell edits are passed to Authors, and the matching table events are
 * fired. Text that cannot be parsed as "Surname, Firstname" is silently ignored.
 */
import javax.swing.table.AbstractTableModel;

public class AuthorsTableModel extends AbstractTableModel {
    private Authors authors;

    public void setAuthors(Authors anAuthors) {
        // Setting the same object again fires no event, so the table is refreshed only when a
        // different Authors is supplied.
        if (authors != anAuthors) {
            authors = anAuthors;
            fireTableDataChanged();
        }
    }

    public String getColumnName(int column) {
        return "Author";
    }

    public int getColumnCount() {
        return 1;
    }

    public int getRowCount() {
        if (authors != null) {
            return authors.size();
        } else {
            return 0;
        }
    }

    public void addAuthor(String author) {
        try {
            authors.addAuthor(author);
            // New authors are always appended, so the inserted row is the last index.
            int end = authors.size() - 1;
            fireTableRowsInserted(end, end);
        } catch (IllegalArgumentException iae) {
        }
    }

    public void remove(int[] indeces) {
        authors.remove(indeces);
        fireTableDataChanged();
    }

    public Object getValueAt(int row, int column) {
        // Returns the Author itself, and the table shows its toString text, "Surname, Firstname".
        return authors.getAuthor(row);
    }

    public boolean isCellEditable(int row, int column) {
        return authors != null;
    }

    public void setValueAt(Object value, int row, int column) {
        try {
            // The edited text is parsed again, so an edit without a comma leaves the author
            // unchanged.
            authors.setAuthor(row, value.toString());
        } catch (IllegalArgumentException iae) {
        }
    }
}
