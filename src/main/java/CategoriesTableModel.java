/*
 * Drives a two-column table that shows every known category as a checkbox row for the current
 * paper. Column 0 reads and writes the paper's membership in each category, and column 1 shows the
 * category name. The row list is a sorted snapshot of the shared CategoryMap, which is taken again
 * whenever that map reports a new category.
 */
import javax.swing.table.AbstractTableModel;

public class CategoriesTableModel extends AbstractTableModel implements CategoryMapListener  {
    private Paper paper;
    /**
     * A sorted snapshot, so row indices stay fixed until categoriesChanged replaces it.
     */
    private String[] categories = CategoryMap.defaultCategoryMap().categoriesArray();

    public CategoriesTableModel() {
        super();
        // Registering with the shared map lets categories created anywhere show up here as new
        // rows.
        CategoryMap.defaultCategoryMap().addListener( this );
    }

    public void setPaper(Paper aPaper) {
        paper = aPaper;
        fireTableDataChanged();
    }
    public int getColumnCount() { return 2; }
    public int getRowCount() { return categories.length; }

    public String getColumnName(int column) {
        if (column == 0) {
            return " ";
        } else {
            return "Category";
        }
    }

    public Class getColumnClass(int column) {
        if (column == 0) {
            // Returning Boolean makes JTable draw column 0 as checkboxes.
            return Boolean.class;
        } else {
            return String.class;
        }
    }
    
    public Object getValueAt(int row, int column) {
        if (column == 1) return categories[row];
        // With no paper every box reads unchecked, and isCellEditable keeps such boxes read-only.
        if (paper == null) return Boolean.FALSE;
        return paper.isInCategory(categories[row]);
    }
    
    public boolean isCellEditable(int row, int column) {
        if (column == 1) return false;
        return paper != null;
    }

    public void setValueAt(Object value, int row, int column) {
        // Any value other than Boolean.TRUE, including null, clears the membership.
        paper.setIsInCategory( categories[row], Boolean.TRUE.equals(value) );
    }


    public void categoriesChanged(CategoryMap aMap) {
        categories = CategoryMap.defaultCategoryMap().categoriesArray();
        fireTableDataChanged();
    }    
}
