/*
 * Main IDE window. It holds the edited file, the editor, a console that takes over System.out and
 * a memory table built on 0x1000 bytes. The Run and Compile buttons both start a RunWorker on the
 * editor's current text and differ only in its last flag; the getters give the worker and the
 * tests the parts they need. main builds the window on the event thread from the first argument,
 * or from noname.bas when there is none.
 */
package pico.orange.ide;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import pico.orange.ide.console.Console;
import pico.orange.ide.editor.Editor;
import pico.orange.ide.table.MemWTablePanel;

/** Main window: tool bar, editor over console, memory table on the right. */
@SuppressWarnings("serial")
public class Frame extends JFrame {

	private File file;
	private Editor editor = new Editor(null);
	private Console console = new Console();
	private MemWTablePanel memTable = new MemWTablePanel(new byte[0x1000]);
	private JButton runButton = new JButton("Run");

	public Frame(File file) throws IOException {
		super(file.getName());
		this.file = file;
		// A file that does not exist yet opens as an empty editor.
		if (file.exists()) {
			editor.setText(Files.readString(file.toPath()));
		}
		editor.setLineHighlighter();

		JButton compileButton = new JButton("Compile");
		// The text is read at click time, so unsaved edits are what runs.
		runButton.addActionListener(e -> new RunWorker(editor.getText(), this, true).execute());
		compileButton.addActionListener(e -> new RunWorker(editor.getText(), this, false).execute());
		JToolBar toolBar = new JToolBar();
		toolBar.add(runButton);
		toolBar.add(compileButton);

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, editor, new JScrollPane(console));
		// The editor gets 70% of any extra height and the console the rest.
		split.setResizeWeight(0.7);
		add(toolBar, BorderLayout.NORTH);
		add(split);
		add(memTable, BorderLayout.EAST);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(1280, 720);
	}

	/** Builds the window on the event thread, where the editor also loads its text. */
	public static void main(String[] args) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				new Frame(new File(args.length > 0 ? args[0] : "noname.bas")).setVisible(true);
			} catch (IOException e) {
				// A checked exception cannot leave the Runnable, so the IOException is wrapped.
				throw new UncheckedIOException(e);
			}
		});
	}

	public Console getConsole() {
		return console;
	}

	public Editor getEditor() {
		return editor;
	}

	public JButton getRunButton() {
		return runButton;
	}

	public MemWTablePanel getMemTable() {
		return memTable;
	}

	/** The source file's name without extension, with its path where withPath is true. */
	public String getProgramName(boolean withPath) {
		// Only the last extension is dropped: sum.bas gives sum, a.b.bas gives a.b.
		String name = file.getName().replaceFirst("\\.[^.]*$", "");
		return withPath ? new File(file.getParentFile(), name).getPath() : name;
	}
}
