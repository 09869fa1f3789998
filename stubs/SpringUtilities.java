/*
 * Stand-in for SpringUtilities, the layout helper of the Swing tutorial, which no package serves.
 * Written here from its one caller (CitationPanel): makeCompactGrid only.
 */
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

public class SpringUtilities {
    /**
     * Lays the first rows * cols children of parent, a SpringLayout container, out in a grid, row
     * by row. Each column is as wide as its widest cell and each row as tall as its tallest; the
     * grid starts at (initialX, initialY) with xPad and yPad between and after the cells.
     */
    public static void makeCompactGrid(Container parent, int rows, int cols,
                                       int initialX, int initialY, int xPad, int yPad) {
        SpringLayout layout = (SpringLayout) parent.getLayout();

        Spring x = Spring.constant(initialX);
        for (int c = 0; c < cols; c++) {
            Spring width = Spring.constant(0);
            for (int r = 0; r < rows; r++) {
                width = Spring.max(width, cell(layout, parent, r, c, cols).getWidth());
            }
            for (int r = 0; r < rows; r++) {
                SpringLayout.Constraints cell = cell(layout, parent, r, c, cols);
                cell.setX(x);
                cell.setWidth(width);
            }
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        Spring y = Spring.constant(initialY);
        for (int r = 0; r < rows; r++) {
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++) {
                height = Spring.max(height, cell(layout, parent, r, c, cols).getHeight());
            }
            for (int c = 0; c < cols; c++) {
                SpringLayout.Constraints cell = cell(layout, parent, r, c, cols);
                cell.setY(y);
                cell.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
        parentConstraints.setConstraint(SpringLayout.EAST, x);
        parentConstraints.setConstraint(SpringLayout.SOUTH, y);
    }

    private static SpringLayout.Constraints cell(SpringLayout layout, Container parent, int row, int col, int cols) {
        return layout.getConstraints(parent.getComponent(row * cols + col));
    }
}
