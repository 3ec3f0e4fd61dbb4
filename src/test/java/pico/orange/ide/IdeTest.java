/*
 * Drives the whole IDE through Swing. start writes a program that sums 1 to 10 into a temporary
 * directory, opens it with Frame.main and finds the Frame among the application's frames. Each
 * test then runs or compiles text, waits until the Run button is enabled again and checks the
 * console, memory table, written .int and .lst files, editor state or breakpoint dialog. All tests
 * share that one frame and its file name, sum.
 */
package pico.orange.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.BeforeClass;
import org.junit.Test;

import pico.orange.basic.Parser;
import pico.orange.ide.editor.Editor;

public class IdeTest {

	private static File dir;
	private static Frame frame;

	@BeforeClass
	public static void start() throws Exception {
		dir = Files.createTempDirectory("pico").toFile();
		Files.writeString(new File(dir, "sum.bas").toPath(),
				"S = 0\nI = 1\nS = S + I\nI = I + 1\nIF I <= 10 THEN 3\nPRINT S\n");
		Frame.main(new String[] { dir + "/sum.bas" });
		for (java.awt.Frame f : Frame.getFrames()) {
			if (f instanceof Frame) {
				frame = (Frame) f;
			}
		}
		// Waiting on an empty task lets the tasks queued earlier run first.
		SwingUtilities.invokeAndWait(() -> {});
	}

	private static void waitDone() throws Exception {
		// Polls until the Run button is enabled again, then drains the event queue so that console
		// appends queued by the run have landed.
		while (!frame.getRunButton().isEnabled()) {
			Thread.sleep(10);
		}
		SwingUtilities.invokeAndWait(() -> {});
	}

	private static String run(String src, boolean isExec) throws Exception {
		SwingUtilities.invokeAndWait(() -> new RunWorker(src, frame, isExec).execute());
		waitDone();
		return frame.getConsole().getText();
	}

	@Test
	public void runShowsOutputMemoryAndFiles() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.getRunButton().doClick());
		waitDone();
		assertEquals("55\n", frame.getConsole().getText());
		JTable table = (JTable) ((JScrollPane) frame.getMemTable().getComponent(0)).getViewport().getView();
		assertEquals(" 0500", table.getValueAt(0, 1));
		assertEquals(" 0100", table.getValueAt(0, 2));
		// 0037 is 55, the final value of S.
		assertEquals(" 0037", table.getValueAt(0x79, 3));
		assertTrue(Files.readString(new File(dir, "sum.int").toPath()).startsWith("sum\n0000: 05 00 01\n"));
		assertTrue(Files.readString(new File(dir, "sum.lst").toPath())
				.startsWith("; S = 0\n\tLINE 1\n\tPUSH 0\n\tSTORE S\n; I = 1\n"));
	}

	@Test
	public void compilePrintsCode() throws Exception {
		assertEquals("sum\n0000: 05 00 01\n0003: 00 00 07\n0006: 10\n0007: 11\n", run("PRINT 7", false));
	}

	@Test
	public void syntaxErrorPrintsLineAndMovesCaret() throws Exception {
		assertTrue(run("A = 1\nB = (2", true).endsWith("line 2: ) expected\n"));
		JTextPane pane = frame.getEditor().getTextPane();
		assertEquals(pane.getDocument().getDefaultRootElement().getElement(1).getStartOffset(),
				pane.getCaretPosition());
		// A lowercase letter matches no token, so the lexer's catch-all group reports it.
		assertTrue(run("PRINT 1\nPRINT a", true).endsWith("line 2: unknown character 'a'\n"));
		assertTrue(run("IF 1 GOTO 2\nREM a\nEND", true).endsWith("line 1: THEN expected\n"));
		// The listing still holds every source line of the failed parse, REM and END included.
		assertTrue(Files.readString(new File(dir, "sum.lst").toPath()).contains("; REM a\n; END"));
		assertTrue(run("GOTO X", true).endsWith("line 1: line number expected\n"));
		assertEquals("1\n", run("PRINT 1", true));
		assertEquals("", run("\n", true));
		// A lone newline gives one blank line, no output and no error.
		assertEquals(0, Parser.getErrorLine());
	}

	@Test(timeout = 20000)
	public void breakpointPausesRunAtItsLine() throws Exception {
		JTextPane pane = frame.getEditor().getTextPane();
		JComponent view = (JComponent) ((JScrollPane) frame.getEditor().getComponent(0)).getRowHeader().getView();
		int line6 = pane.getDocument().getDefaultRootElement().getElement(5).getStartOffset();
		Runnable click = () -> {
			try {
				int y = (int) pane.modelToView2D(line6).getCenterY();
				// A press at x 5 and at the line's centre height, dispatched straight to the row
				// header.
				view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, 5, y, 1, false));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		};
		SwingUtilities.invokeAndWait(click);
		assertTrue(frame.getEditor().getBreakPointMap().containsKey(6));
		SwingUtilities.invokeAndWait(() -> frame.getRunButton().doClick());
		JDialog dialog = null;
		// Polls for the breakpoint dialog, shown while the executor waits.
		while (dialog == null) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					dialog = (JDialog) w;
				}
			}
			Thread.sleep(10);
		}
		StyledDocument doc = pane.getStyledDocument();
		assertEquals("break at line 6", ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage());
		assertEquals(Config.BREAK_LINE_COLOR, StyleConstants.getBackground(doc.getCharacterElement(line6).getAttributes()));
		assertEquals("", frame.getConsole().getText());
		// Not markable during the run: this click leaves the breakpoint.
		SwingUtilities.invokeAndWait(click);
		assertEquals(1, frame.getEditor().getBreakPointMap().size());
		// Closing the dialog lets the run go on and print 55.
		SwingUtilities.invokeAndWait(dialog::dispose);
		waitDone();
		assertEquals("55\n", frame.getConsole().getText());
		// After the run the view is markable again, so the same click removes the breakpoint.
		SwingUtilities.invokeAndWait(click);
		assertTrue(frame.getEditor().getBreakPointMap().isEmpty());
	}

	@Test
	public void undoAndRedoTypedText() {
		Editor editor = new Editor(null);
		JTextPane pane = editor.getTextPane();
		pane.replaceSelection("A = 1");
		// Ctrl+Z must undo the typed text and Ctrl+Y restore it; each event goes straight to every
		// key listener of the pane.
		for (int key : new int[] { KeyEvent.VK_Z, KeyEvent.VK_Y }) {
			for (KeyListener l : pane.getKeyListeners()) {
				l.keyPressed(new KeyEvent(pane, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, key, 'z'));
			}
			assertEquals(key == KeyEvent.VK_Z ? "" : "A = 1", editor.getText());
		}
	}

	@Test
	public void precedenceAndComparisons() throws Exception {
		// 2 + 3 * 4 - 6 / 4 is 2 + 12 - 1 = 13, since 6 / 4 truncates to 1; 10 - 3 - 2 is 5 by
		// left association; 3 < 1 + 1 is 0 because + binds tighter than a comparison.
		assertEquals("13\n20\n5\n1\n0\n0\n0\n1\n0\n", run("PRINT 2 + 3 * 4 - 6 / 4\nPRINT (2 + 3) * 4\n"
				+ "PRINT 10 - 3 - 2\nPRINT 1 + 1 = 2\nPRINT 1 <> 1\nPRINT 3 < 1 + 1\nPRINT 1 > 2\nPRINT 2 <= 2\nPRINT 1 >= 2", true));
	}

	@Test
	public void gotoIfAndEnd() throws Exception {
		assertEquals("3\n", run("I = 0\nI = I + 1\nIF I < 3 THEN 2\nGOTO 6\nPRINT 99\nPRINT I\n"
				+ "IF 0 THEN 5\nIF I THEN 20\nPRINT 5", true));
		// END emits a HALT in the middle of the program.
		assertEquals("1\n", run("PRINT 1\nEND\nPRINT 2", true));
	}

	@Test
	public void wrapsTo16BitsAndStopsAtDivisionByZero() throws Exception {
		assertEquals("-32768\n-25536\nline 4: division by zero\n",
				run("A = 32767 + 1\nPRINT A\nPRINT 200 * 200\nPRINT 1 / 0\nPRINT 7", true));
		// The editor is editable again after a run that ended in an error.
		assertTrue(frame.getEditor().getTextPane().isEditable());
	}
}
