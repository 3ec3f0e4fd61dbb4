package pico.orange.basic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Intermediate code for a small stack machine: an opcode byte, followed for PUSH to LINE by a
 * 2-byte operand, high byte first.
 */
public class Generator {

	/**
	 * The order is relied on: PUSH to LINE have operands, EQ to DIV follow Parser.OPERATORS, and
	 * NAMES is indexed by opcode.
	 */
	public static final int PUSH = 0, LOAD = 1, STORE = 2, JMP = 3, JNZ = 4, LINE = 5, EQ = 6,
			NE = 7, LT = 8, GT = 9, LE = 10, GE = 11, ADD = 12, SUB = 13, MUL = 14, DIV = 15,
			PRINT = 16, HALT = 17;
	private static final String[] NAMES = { "PUSH", "LOAD", "STORE", "JMP", "JNZ", "LINE", "EQ",
			"NE", "LT", "GT", "LE", "GE", "ADD", "SUB", "MUL", "DIV", "PRINT", "HALT" };
	/** Variables A to Z are the words from here on, beyond the code. */
	public static final int VARS = 0xF00;

	/**
	 * Code may fill only the bytes below VARS, so it never overlaps the variables; emitting past
	 * them throws ArrayIndexOutOfBoundsException.
	 */
	private byte[] code = new byte[VARS];
	private int size;
	private Map<Integer, Integer> lineAddress = new HashMap<>();
	/** Line that each jump's operand (by its address) goes to. */
	private Map<Integer, Integer> jumps = new HashMap<>();

	/** Starts the code of source line n with its marker. */
	public void line(int n) {
		// A repeated line number keeps only its last address.
		lineAddress.put(n, size);
		emit(LINE, n);
	}

	public void emit(int op) {
		code[size++] = (byte) op;
	}

	public void emit(int op, int operand) {
		emit(op);
		// The operand is cut to 16 bits, e.g. 40000 is stored as 9C 40 and read back as -25536.
		put(code, size, operand);
		size += 2;
	}

	public void jump(int op, int line) {
		// size + 1 is the address of the operand, just after the opcode byte; it holds the line
		// number until end() patches it.
		jumps.put(size + 1, line);
		emit(op, line);
	}

	/** Ends the code with HALT and points each jump at its line, or at HALT past the last line. */
	public void end() {
		// At this point size is where HALT goes, so a jump to a missing line, such as THEN 20 in a
		// 9-line program, stops the program.
		jumps.forEach((at, line) -> put(code, at, lineAddress.getOrDefault(line, size)));
		emit(HALT);
	}

	/** Writes the word at address at, high byte first. */
	public static void put(byte[] mem, int at, int value) {
		mem[at] = (byte) (value >> 8);
		mem[at + 1] = (byte) value;
	}

	/** The signed word at address a, high byte first. */
	public static short word(byte[] mem, int a) {
		// The high byte keeps its sign and the low byte is masked, e.g. FF 38 gives -200.
		return (short) ((mem[a] << 8) | (mem[a + 1] & 0xFF));
	}

	public static int length(int op) {
		return op <= LINE ? 3 : 1;
	}

	public byte[] getCode() {
		return Arrays.copyOf(code, size);
	}

	/** The .int text: the program's name, then each instruction's address and bytes in hex. */
	public String getIntCodeList(String fileName) {
		StringBuilder buffer = new StringBuilder(fileName + "\n");
		// Each step moves by the instruction's length, 3 or 1, so operand bytes are never read as
		// opcodes.
		for (int a = 0; a < size; a += length(code[a])) {
			buffer.append(String.format("%04X:", a));
			for (int i = a; i < a + length(code[a]); i++) {
				buffer.append(String.format(" %02X", code[i]));
			}
			buffer.append("\n");
		}
		return buffer.toString();
	}

	/** Each source line's instructions: address, ": ", then a new line, a tab and the words. */
	public Map<Integer, List<String>> getList() {
		Map<Integer, List<String>> map = new TreeMap<>();
		int line = 0;
		for (int a = 0; a < size; a += length(code[a])) {
			int op = code[a];
			int v = op <= LINE ? word(code, a + 1) : 0;
			if (op == LINE) {
				line = v;
			}
			// A variable's letter is recovered from its address, e.g. 0xF24 gives (0x24) / 2 = 18,
			// 'S'.
			String words = NAMES[op] + (op == LOAD || op == STORE ? " " + (char) ('A' + (v - VARS) / 2)
					: op == JMP || op == JNZ ? String.format(" %04X", v) : op <= LINE ? " " + v : "");
			map.computeIfAbsent(line, k -> new ArrayList<>()).add(String.format("%04X: \n\t%s", a, words));
		}
		return map;
	}
}
