package th.co.solvero.security.utils;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Lays out the components of a SpringLayout container as a grid.
 */
public class SpringUtils {
	/**
	 * Puts the parent's components in rows and cols, row by row. Each column is as wide as its
	 * widest cell and each row as high as its tallest; the parent is sized to hold them all.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols,
			int initialX, int initialY, int xPad, int yPad) {
		// Throws ClassCastException unless the parent uses a SpringLayout.
		SpringLayout layout = (SpringLayout) parent.getLayout();
		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++) {
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++)
				width = Spring.max(width, getCell(layout, parent, r, c, cols).getWidth());
			for (int r = 0; r < rows; r++) {
				SpringLayout.Constraints cell = getCell(layout, parent, r, c, cols);
				cell.setX(x);
				cell.setWidth(width);
			}
			// Each column adds its width plus xPad. The EAST edge is initialX plus all widths plus
			// cols times xPad, which includes a trailing pad.
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}
		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++)
				height = Spring.max(height, getCell(layout, parent, r, c, cols).getHeight());
			for (int c = 0; c < cols; c++) {
				SpringLayout.Constraints cell = getCell(layout, parent, r, c, cols);
				cell.setY(y);
				cell.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}
		SpringLayout.Constraints all = layout.getConstraints(parent);
		// Setting SOUTH and EAST on the parent makes its size cover every cell.
		all.setConstraint(SpringLayout.SOUTH, y);
		all.setConstraint(SpringLayout.EAST, x);
	}

	private static SpringLayout.Constraints getCell(SpringLayout layout, Container parent, int row, int col, int cols) {
		// Components are taken row by row. With 3 columns, row 1 column 2 is index 5. The parent
		// needs at least rows times cols components, or getComponent throws.
		Component c = parent.getComponent(row * cols + col);
		return layout.getConstraints(c);
	}
}
