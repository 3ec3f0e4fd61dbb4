/*
 * Compiles the editor's source text off the Swing event thread and then either runs it or prints
 * the generated code. The constructor disables the run button and builds a Lexer → Parser →
 * Generator chain, plus an Executor that shares the same Generator and the editor's breakpoint
 * map. doInBackground parses, writes ".int" and ".lst" files next to the program name, and acts
 * only when the parser reports no error line. done re-enables the button and moves the editor to
 * any error line.
 */
package pico.orange.ide;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.SwingWorker;

import pico.orange.basic.Executor;
import pico.orange.basic.Generator;
import pico.orange.basic.Lexer;
import pico.orange.basic.Parser;
import pico.orange.ide.console.Console;
import pico.orange.ide.editor.Editor;

public class RunWorker extends SwingWorker<Object, Object>{

	private JButton button;
	private String src;
	private Generator generator;
	private Parser parser;
	private Executor executor;
	private Editor editor;
	private int errorLine;
	private boolean isExec;
	private Console console;
	private Frame frame;
	
	public RunWorker(String src, Frame frame, boolean isExec){
		super();
		this.frame = frame;
		this.isExec = isExec;
		this.console = frame.getConsole();
		this.editor = frame.getEditor();
		this.button = frame.getRunButton();
		// Re-enabled only in done, so another run cannot start while this worker is still pending.
		button.setEnabled(false);
		this.src = src;
		Lexer lexer = new Lexer(src);
		generator = new Generator();
		parser = new Parser(lexer, generator);
		executor = new Executor(generator, frame, editor.getBreakPointMap());
	}

	@Override
	protected Object doInBackground() throws Exception {
		// Empty source skips parsing and all output, but done still runs and re-enables the
		// button, since errorLine stays 0.
		if (src.equals("")) {
			return null;
		}
		// Fills the generator, so it must come before getIntCodeList and getList are read below.
		parser.parse();

		String programName = frame.getProgramName(true);
		String fileName = frame.getProgramName(false);
		// INT
		try (FileWriter fileWriter = new FileWriter(
				new File(programName + ".int"), false)) {
			// A write failure is swallowed, and the listing and the run go ahead regardless.
			fileWriter.write(generator.getIntCodeList(fileName));
		} catch (IOException e) {
		}

		// LST
		Map<Integer, List<String>> map = generator.getList();
		// The pieces from split never contain "\n", so the last one always gets a newline appended
		// when there is at least one piece.
		String[] srcList = src.split("\n");
		if (srcList.length > 0 && !srcList[srcList.length - 1].endsWith("\n")) {
			srcList[srcList.length - 1] = srcList[srcList.length - 1] + "\n";
		}
		try (FileWriter fileWriter = new FileWriter(
				new File(programName + ".lst"), false)) {
			StringBuilder buffer = new StringBuilder();
			// The index is 1-based to match the generator's line keys. Each row is "; " plus the
			// source line, then the text after the first ": " of each generated entry for that
			// line. An entry without ": " has indexOf return -1, so only its first character is
			// dropped.
			for (int i = 1; i <= srcList.length; i++) {
				buffer.append("; " + srcList[i - 1]);
				if (map.containsKey(i)) {
					for (String s : map.get(i)) {
						buffer.append(s.substring(s.indexOf(": ") + 2));
					}
				}
				buffer.append("\n");
			}
			fileWriter.write(buffer.toString());
		} catch (IOException e) {
		}

		// The error line is read from static Parser state, and 0 means the parse succeeded.
		errorLine = Parser.getErrorLine();
		if (errorLine == 0) {
			if (isExec) {
				executor.execute();
			} else {
				// Without execution, the console is cleared and the intermediate code goes to
				// standard output.
				console.cls();
				System.out.print(generator.getIntCodeList(fileName));
			}
		}
		return null;
	}

	@Override
	protected void done() {
		// get rethrows any exception from doInBackground wrapped in an ExecutionException, and
		// only its cause is printed.
		try {
			get();
		} catch (Exception e) {
			System.out.println(e.getCause());
		}
		// done runs on the event dispatch thread after the background work ends, so the caret move
		// and the button change happen there.
		if (errorLine != 0) {
			editor.locate(errorLine);
		}
		button.setEnabled(true);
	}
	
}
