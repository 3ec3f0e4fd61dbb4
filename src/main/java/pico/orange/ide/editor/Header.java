/*
 * Ticks start at the left margin and step one charWidth per column. setEditorFontInfo must be
 * called before the first paint, because painting reads margin.
 */
package pico.orange.ide.editor;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;

/** Column ruler over the editor's text: a tick a column, its number every 10 columns. */
@SuppressWarnings("serial")
public class Header extends JPanel {

	private int charWidth;
	private Insets margin;

	public void setEditorFontInfo(int charWidth, Insets margin) {
		this.charWidth = charWidth;
		this.margin = margin;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setFont(getFont().deriveFont(9f));
		// With charWidth 8 and margin.left 3, for example, column 10 sits at x 83.
		for (int col = 0, x = margin.left; x < getWidth(); col++, x += charWidth) {
			if (col % 10 == 0) {
				g.drawLine(x, 2, x, 12);
				g.drawString(String.valueOf(col), x + 2, 9);
			} else {
				g.drawLine(x, 9, x, 12);
			}
		}
	}
}
