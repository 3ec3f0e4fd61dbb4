/*
 * Interprets the generator's bytecode directly in the memory table's byte array, so variable
 * stores show in the table while the program runs. execute clears that memory, copies the code to
 * address 0, then loops: it fetches an opcode and, where it has one, its operand, and dispatches
 * on it, with an int stack holding operands. The editor is locked for the run and unlocked in the
 * finally block however the run ends, whether by HALT, by division by zero or by another
 * exception.
 */
package pico.orange.basic;

import static pico.orange.basic.Generator.*;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import pico.orange.ide.Config;
import pico.orange.ide.Frame;
import pico.orange.ide.editor.Editor;
import pico.orange.ide.table.MemWTablePanel;

/** Runs the generator's code in the frame's memory, pausing at the lines of the breakpoint map. */
public class Executor {

	private Generator generator;
	private Frame frame;
	private Map<Integer, Object> breakPointMap;

	public Executor(Generator generator, Frame frame, Map<Integer, Object> breakPointMap) {
		this.generator = generator;
		this.frame = frame;
		this.breakPointMap = breakPointMap;
	}

	public void execute() throws Exception {
		MemWTablePanel table = frame.getMemTable();
		Editor editor = frame.getEditor();
		byte[] mem = table.getVmem();
		byte[] code = generator.getCode();
		// Zeroing first makes every variable start at 0, since variables live at Generator.VARS,
		// beyond the code.
		Arrays.fill(mem, (byte) 0);
		System.arraycopy(code, 0, mem, 0, code.length);
		SwingUtilities.invokeLater(table::updateMemTable);
		frame.getConsole().cls();
		editor.setEditable(false);
		editor.setMarkable(false);
		Deque<Integer> stack = new ArrayDeque<>();
		int pc = 0;
		int line = 0;
		try {
			while (true) {
				int op = mem[pc];
				// Only opcodes up to LINE carry a 2-byte operand, so the others read none.
				int v = op <= LINE ? word(mem, pc + 1) : 0;
				// pc moves past the whole instruction before dispatch, so JMP and JNZ just
				// overwrite it with the absolute target address.
				pc += length(op);
				switch (op) {
				case PUSH:
					stack.push(v);
					break;
				case LOAD:
					stack.push((int) word(mem, v));
					break;
				case STORE:
					put(mem, v, stack.pop());
					SwingUtilities.invokeLater(() -> table.update(v));
					break;
				case JMP:
					pc = v;
					break;
				case JNZ:
					if (stack.pop() != 0) {
						pc = v;
					}
					break;
				case LINE:
					// The current line is kept for the division-by-zero message as well as for
					// breakpoints.
					line = v;
					if (breakPointMap.containsKey(line)) {
						pause(editor, line);
					}
					break;
				case PRINT:
					System.out.println(stack.pop());
					break;
				case HALT:
					return;
				default:
					// The right operand is on top, so it is popped first: for 10 - 3, b is 3 and a
					// is 10.
					int b = stack.pop();
					int a = stack.pop();
					// The cast to short wraps every result to 16 bits: 200 * 200 = 40000 becomes
					// 40000 - 65536 = -25536.
					stack.push((int) (short) switch (op) {
					case EQ -> a == b ? 1 : 0;
					case NE -> a != b ? 1 : 0;
					case LT -> a < b ? 1 : 0;
					case GT -> a > b ? 1 : 0;
					case LE -> a <= b ? 1 : 0;
					case GE -> a >= b ? 1 : 0;
					case ADD -> a + b;
					case SUB -> a - b;
					case MUL -> a * b;
					default -> a / b;
					});
				}
			}
		} catch (ArithmeticException e) {
			System.out.println("line " + line + ": division by zero");
		} finally {
			editor.setEditable(true);
			editor.setMarkable(true);
		}
	}

	/** Colours the line and waits until the modal message over the frame is closed. */
	private void pause(Editor editor, int line) throws Exception {
		editor.setLineColor(line, Config.BREAK_LINE_COLOR);
		// invokeAndWait blocks the running thread until the dialog, shown on the event thread,
		// returns.
		SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(frame, "break at line " + line));
		editor.setLineColor(line, Config.CLEAR_COLOR);
	}
}
