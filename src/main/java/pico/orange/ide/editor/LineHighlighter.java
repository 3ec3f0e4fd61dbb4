package pico.orange.ide.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JTextPane;
import javax.swing.plaf.basic.BasicTextPaneUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import pico.orange.ide.Config;

/** Text pane UI that paints the caret's line with a light background. */
public class LineHighlighter extends BasicTextPaneUI {

	private JTextPane textPane;

	public LineHighlighter(JTextPane textPane) {
		this.textPane = textPane;
		// The whole pane is repainted, so the old line's highlight is cleared when the caret
		// moves.
		textPane.addCaretListener(e -> textPane.repaint());
	}

	@Override
	protected void paintBackground(Graphics g) {
		super.paintBackground(g);
		// Painted over the background but before the text, so the text stays readable.
		paintLine(g, textPane, textPane.getCaretPosition(), Config.CARET_LINE_COLOR);
	}

	/** Fills the whole width of the line at offset. */
	static void paintLine(Graphics g, JTextComponent c, int offset, Color color) {
		try {
			Rectangle r = c.modelToView2D(offset).getBounds();
			g.setColor(color);
			// Fills the component's full width, not just the text on that line.
			g.fillRect(0, r.y, c.getWidth(), r.height);
		} catch (BadLocationException e) {
		}
	}
}
