package pico.orange.basic;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Splits the source into numbers, variables, keywords, operators and line ends. */
public class Lexer {

	public static final String NUMBER = "number", VARIABLE = "variable", EOL = "end of line",
			EOF = "end of text";
	// REM takes the rest of its line.
	private static final Pattern TOKEN = Pattern.compile(
			"[ \t\r]*(?:([0-9]+)|(REM[^\n]*|[A-Z]+)|(<>|<=|>=|[-+*/=<>()])|(\n)|(.)|\\z)");

	private Matcher matcher;
	private String token = "";
	private int line = 1;

	public Lexer(String src) {
		matcher = TOKEN.matcher(src);
	}

	/** Moves to the next token and returns its kind; a keyword or operator is its own kind. */
	public String next() {
		// The line number is raised only on the call after an EOL, so the EOL token still reports
		// its own line.
		if (token == EOL) {
			line++;
		}
		matcher.find();
		String word = matcher.group(2);
		if (matcher.group(5) != null) {
			throw new IllegalStateException("unknown character '" + matcher.group(5) + "'");
		}
		// A single letter is a variable; any longer word, known or not, becomes its own kind.
		token = matcher.group(1) != null ? NUMBER
				: word != null ? (word.startsWith("REM") ? "REM" : word.length() == 1 ? VARIABLE : word)
				: matcher.group(3) != null ? matcher.group(3) : matcher.group(4) != null ? EOL : EOF;
		return token;
	}

	/** The text of the token: a number's digits or a variable's letter. */
	public String getText() {
		// The match includes the leading blanks, so they are trimmed off.
		return matcher.group().trim();
	}

	/** The current token's line, from 1. */
	public int getLine() {
		return line;
	}
}
