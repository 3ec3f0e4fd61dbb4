package pico.orange.ide.editor;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JTextPane;
import javax.swing.plaf.basic.BasicTextPaneUI;
import javax.swing.text.BadLocationException;

import pico.orange.ide.Config;

/** Text pane UI that paints the caret's line with a light background. */
public class LineHighlighter extends BasicTextPaneUI {

	private JTextPane textPane;

	public LineHighlighter(JTextPane textPane) {
		this.textPane = textPane;
		textPane.addCaretListener(e -> textPane.repaint());
	}

	@Override
	protected void paintBackground(Graphics g) {
		super.paintBackground(g);
		try {
			Rectangle r = textPane.modelToView2D(textPane.getCaretPosition()).getBounds();
			g.setColor(Config.CARET_LINE_COLOR);
			g.fillRect(0, r.y, textPane.getWidth(), r.height);
		} catch (BadLocationException e) {
		}
	}
}
