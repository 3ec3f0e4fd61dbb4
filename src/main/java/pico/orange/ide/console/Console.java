/*
 * Read-only text area that becomes the program's standard output.
 */
package pico.orange.ide.console;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import pico.orange.ide.Config;

/** Output pane that takes System.out over. */
@SuppressWarnings("serial")
public class Console extends JTextArea {

	public Console() {
		super(10, 60);
		setEditable(false);
		setFont(Config.EDITOR_FONT);
		// Auto-flush flushes on each println; the buffered text is taken, cleared and appended on
		// the event thread, so output from any thread reaches the area.
		System.setOut(new PrintStream(new ByteArrayOutputStream() {
			@Override
			public synchronized void flush() {
				String s = toString();
				reset();
				SwingUtilities.invokeLater(() -> append(s));
			}
		}, true));
	}

	public void cls() {
		SwingUtilities.invokeLater(() -> setText(""));
	}
}
