/*
 * Compiles the source in one pass. For each source line, parse emits a LINE marker, parses one
 * statement into generator calls and then requires an end of line. token always holds the current
 * token, the one that has been read but not yet consumed. Errors are IllegalStateExceptions from
 * the lexer or the parser, caught once in parse, which records the lexer's line in errorLine and
 * prints the message; generator.end is then skipped, so the jumps stay unresolved.
 */
package pico.orange.basic;

import java.util.List;

/** Recursive descent over the lexer's tokens, generating code as it goes. */
public class Parser {

	/** Operators in the order of their opcodes from Generator.EQ: comparisons, + -, * /. */
	private static final List<String> OPERATORS = List.of("=", "<>", "<", ">", "<=", ">=", "+", "-",
			"*", "/");
	/**
	 * Static and so shared by all parsers; each parse resets it to 0 before it starts.
	 */
	private static int errorLine;

	private Lexer lexer;
	private Generator generator;
	private String token;

	public Parser(Lexer lexer, Generator generator) {
		this.lexer = lexer;
		this.generator = generator;
	}

	/** The line (from 1) of the last parse's error, 0 where it had none. */
	public static int getErrorLine() {
		return errorLine;
	}

	/** Parses line by line; the first error is printed and stops the parse. */
	public void parse() {
		errorLine = 0;
		try {
			token = lexer.next();
			while (!token.equals(Lexer.EOF)) {
				// The marker takes the line of the statement's first token, so blank lines get a
				// marker too.
				generator.line(lexer.getLine());
				statement();
				// The last line may end the text without a newline.
				if (!token.equals(Lexer.EOF)) {
					expect(Lexer.EOL);
				}
			}
			generator.end();
		} catch (IllegalStateException e) {
			errorLine = lexer.getLine();
			System.out.println("line " + errorLine + ": " + e.getMessage());
		}
	}

	private void statement() {
		switch (token) {
		case Lexer.EOL:
		case Lexer.EOF:
			return;
		case "REM":
			next();
			return;
		case "PRINT":
			next();
			expression(0);
			generator.emit(Generator.PRINT);
			return;
		case "GOTO":
			next();
			generator.jump(Generator.JMP, lineNumber());
			return;
		case "IF":
			next();
			expression(0);
			expect("THEN");
			// JNZ jumps when the condition's value is non-zero; otherwise execution falls through
			// to the next line.
			generator.jump(Generator.JNZ, lineNumber());
			return;
		case "END":
			next();
			generator.emit(Generator.HALT);
			return;
		case Lexer.VARIABLE:
			// Taken before next(), while the lexer's text is still the variable's letter.
			int address = address();
			next();
			expect("=");
			expression(0);
			generator.emit(Generator.STORE, address);
			return;
		default:
			throw unexpected();
		}
	}

	/** Level 0: comparisons, 1: + -, 2: * /, 3: a number, a variable or parentheses. */
	private void expression(int level) {
		if (level == 3) {
			primary();
			return;
		}
		expression(level + 1);
		int op = OPERATORS.indexOf(token);
		// An operator's index gives its level: 0 to 5 are comparisons at level 0, 6 and 7 are at
		// level 1, and 8 and 9 are at level 2. Looping at the same level makes operators
		// left-associative: 10 - 3 - 2 emits 10, 3, SUB, 2, SUB, which gives 5.
		while (op >= 0 && (op < 6 ? 0 : op < 8 ? 1 : 2) == level) {
			next();
			expression(level + 1);
			// The index is an offset from EQ: "+" at index 6 becomes opcode 12, ADD.
			generator.emit(Generator.EQ + op);
			op = OPERATORS.indexOf(token);
		}
	}

	private void primary() {
		if (token.equals(Lexer.NUMBER)) {
			generator.emit(Generator.PUSH, Integer.parseInt(lexer.getText()));
		} else if (token.equals(Lexer.VARIABLE)) {
			generator.emit(Generator.LOAD, address());
		} else if (token.equals("(")) {
			next();
			expression(0);
			expect(")");
			return;
		} else {
			throw unexpected();
		}
		next();
	}

	private int lineNumber() {
		if (!token.equals(Lexer.NUMBER)) {
			throw new IllegalStateException("line number expected");
		}
		int n = Integer.parseInt(lexer.getText());
		next();
		return n;
	}

	private int address() {
		// Each variable is one 2-byte word: A at VARS, B at VARS + 2, Z at VARS + 50.
		return Generator.VARS + (lexer.getText().charAt(0) - 'A') * 2;
	}

	private void expect(String kind) {
		if (!token.equals(kind)) {
			throw new IllegalStateException(kind + " expected");
		}
		next();
	}

	private IllegalStateException unexpected() {
		return new IllegalStateException("unexpected " + token);
	}

	private void next() {
		token = lexer.next();
	}
}
