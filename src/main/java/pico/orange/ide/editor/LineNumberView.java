/*
 * Row header for the editor's text pane that draws each line's number level with its line and owns
 * the breakpoint map. A mouse press becomes a document offset at the pressed height, then a line
 * index, and toggles that line: either a highlight with the breakpoint painter is added and its
 * tag stored, or the stored tag's highlight is removed. setMarkable switches clicking off, and
 * getBreakPointMap hands out the map itself.
 */
package pico.orange.ide.editor;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;

import pico.orange.ide.Config;

/**
 * Row header with each line's number. While markable, a click on a number toggles a breakpoint:
 * the line is highlighted and its number (from 1) maps to the highlight's tag.
 */
@SuppressWarnings("serial")
public class LineNumberView extends JComponent {

	private JTextPane textPane;
	private boolean isMarkable = true;
	private Map<Integer, Object> breakPointMap = new HashMap<>();

	/**
	 * Fills the whole width of the highlighted line in the breakpoint colour, using only the
	 * highlight's start offset.
	 */
	private Highlighter.HighlightPainter painter = (g, p0, p1, bounds, c) -> LineHighlighter.paintLine(g, c,
			p0, Config.BREAK_POINT_COLOR);

	public LineNumberView(JTextPane textPane) {
		this.textPane = textPane;
		setFont(textPane.getFont());
		// The pane's height follows its number of lines.
		textPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				revalidate();
				repaint();
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (isMarkable) {
					// x 0 picks the line at the click's height whatever the column.
					toggle(textPane.viewToModel2D(new Point(0, e.getY())));
				}
			}
		});
	}

	private void toggle(int offset) {
		Element root = textPane.getDocument().getDefaultRootElement();
		int index = root.getElementIndex(offset);
		Highlighter highlighter = textPane.getHighlighter();
		// Keys count lines from 1, as the LINE operands do, so the element index is shifted by
		// one.
		Object tag = breakPointMap.remove(index + 1);
		if (tag != null) {
			highlighter.removeHighlight(tag);
			return;
		}
		Element line = root.getElement(index);
		try {
			breakPointMap.put(index + 1,
					highlighter.addHighlight(line.getStartOffset(), line.getEndOffset(), painter));
		} catch (BadLocationException e) {
		}
	}

	public Map<Integer, Object> getBreakPointMap() {
		return breakPointMap;
	}

	public void setMarkable(boolean isMarkable) {
		this.isMarkable = isMarkable;
	}

	@Override
	public Dimension getPreferredSize() {
		int lines = textPane.getDocument().getDefaultRootElement().getElementCount();
		// The width fits the largest number plus two spaces, and the height follows the pane.
		return new Dimension(getFontMetrics(getFont()).stringWidth(lines + "  "), textPane.getHeight());
	}

	@Override
	protected void paintComponent(Graphics g) {
		Element root = textPane.getDocument().getDefaultRootElement();
		FontMetrics fm = g.getFontMetrics(getFont());
		g.setFont(getFont());
		for (int i = 0; i < root.getElementCount(); i++) {
			try {
				Rectangle r = textPane.modelToView2D(root.getElement(i).getStartOffset()).getBounds();
				String number = String.valueOf(i + 1);
				// Numbers are right-aligned 4 pixels from the edge, with the baseline at the
				// line's top plus the font ascent.
				g.drawString(number, getWidth() - fm.stringWidth(number) - 4, r.y + fm.getAscent());
			} catch (BadLocationException e) {
			}
		}
	}
}
