package pico.orange.ide;

import java.awt.Color;
import java.awt.Font;

/** Fonts and colours of the IDE. */
public class Config {
	public static final Font EDITOR_FONT = new Font(Font.MONOSPACED, Font.PLAIN, 14);
	public static final Color EDITOR_BG_COLOR = Color.WHITE;
	public static final Color CARET_LINE_COLOR = new Color(0xE8, 0xF0, 0xFF);
	/**
	 * Marks a breakpoint line; the colour below marks the line where a run is paused.
	 */
	public static final Color BREAK_POINT_COLOR = new Color(0xFF, 0xC8, 0xC8);
	public static final Color BREAK_LINE_COLOR = Color.YELLOW;
	/** Transparent: a line given this colour shows no colour of its own. */
	public static final Color CLEAR_COLOR = new Color(0, true);
}
