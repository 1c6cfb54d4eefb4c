/*
 * Splits a CLDR date-time pattern into tokens: runs of one repeated ASCII letter become Symbols,
 * and everything else, quoted or not, becomes LiteralString text; format writes tokens back out.
 * parse drives a state machine in which every character yields a fresh State. All states share one
 * token list and pass along a StringBuffer of pending literal text, and a state appends a finished
 * token when the kind of input changes. end() flushes the last token or throws if a quote is still
 * open.
 */
package org.evdevia.sketch.pdf.entities.helpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CldrPatternParser {
	private static final Logger log = LoggerFactory.getLogger(CldrPatternParser.class);

	/**
	 * Only ASCII letters form symbols; digits, spaces and punctuation are literal text.
	 */
	private static boolean isSymbol(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	/**
	 * The tokens found parsing a pattern
	 */
	public static abstract class Token {
		/**
		 * The private constructor lets only classes inside CldrPatternParser extend Token.
		 */
		private Token() {
		}

		/**
		 * A symbol with its length.
		 *
		 */
		public static final class Symbol extends Token {
			/**
			 * The character representing the symbol.
			 */
			public char character;
			/**
			 * The length of the symbol. E.g. {@code aa} is length 2.
			 */
			public int length;

			@Override
			public int hashCode() {
				return Objects.hash(character, length);
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;
				Symbol other = (Symbol) obj;
				return character == other.character && length == other.length;
			}

			/**
			 * Repeats character length times, so y with length 4 gives "yyyy".
			 */
			public String getString() {
				char[] text = new char[length];
				Arrays.fill(text, character);
				return new String(text);
			}

			@Override
			public String toString() {
				return "Symbol[" + getString() + "]";
			}

		}

		/**
		 * A literal string.
		 *
		 */
		public static final class LiteralString extends Token {
			/**
			 * The string content.
			 */
			public String content;

			@Override
			public int hashCode() {
				return Objects.hash(content);
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;
				LiteralString other = (LiteralString) obj;
				return Objects.equals(content, other.content);
			}

			@Override
			public String toString() {
				return "LiteralString[" + content + "]";
			}
		}
	}

	/**
	 * This class is thrown as exception, when a pattern could not be parsed.
	 */
	public static class DateTimePatternParseError extends RuntimeException {

		public DateTimePatternParseError(String message) {
			super(message);
		}

		public DateTimePatternParseError(Throwable cause) {
			super(cause);
		}

		public DateTimePatternParseError(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Each state is used once: next returns the state for the following character, and the only
	 * growing data are the token list and the literal buffer passed on.
	 */
	private static abstract class State {
		public List<Token> tokens;

		public abstract State next(char c) throws DateTimePatternParseError;

		public abstract void end() throws DateTimePatternParseError;

		public State(List<Token> tokens) {
			this.tokens = tokens;
		}

		public static class SymbolState extends State {
			public char character;
			public int length;

			public SymbolState(List<Token> tokens) {
				super(tokens);
			}

			private void push() {
				Token.Symbol tk = new Token.Symbol();
				tk.character = character;
				tk.length = length;
				tokens.add(tk);
			}

			/**
			 * A repeat of the same letter yields a new state with length + 1, so "yyyyMM" gives
			 * y×4 then M×2. Any other character first appends the finished symbol; a quote opens a
			 * Quote with an empty buffer, and other characters start literal text.
			 */
			@Override
			public State next(char c) {
				assert isSymbol(character) : "the character of this symbol state cannot be a part of a symbol.";

				if (isSymbol(c)) {
					SymbolState ret;
					if (character == c) {
						ret = new SymbolState(tokens);
						ret.character = character;
						ret.length = length + 1;

					} else {
						push();

						ret = new SymbolState(tokens);
						ret.character = c;
						ret.length = 1;
					}
					return ret;
				} else if (c == '\'') {
					push();
					return new Quote(tokens, new StringBuffer());
				} else {
					{
						push();
						return new LiteralChar(tokens, new StringBuffer().append(c));
					}
				}
			}

			@Override
			public void end() {
				push();
			}

		}

		public static abstract class StringState extends State {
			public StringBuffer content;

			public StringState(List<Token> tokens, StringBuffer content) {
				super(tokens);
				this.content = content;
			}

			/**
			 * Empty buffers add nothing, so the token list never holds an empty LiteralString.
			 */
			private void push() {
				if (content.length() > 0) {
					Token.LiteralString tk = new Token.LiteralString();
					tk.content = content.toString();
					tokens.add(tk);
				}
			}

			@Override
			public void end() throws DateTimePatternParseError {
				push();
			}

			protected State toSymbol(char c) {
				push();

				SymbolState ret = new SymbolState(tokens);
				ret.character = c;
				ret.length = 1;
				return ret;
			}
		}

		/**
		 * State just after an opening quote. A second quote right away is a literal quote outside
		 * quotes ("''" becomes the text "'") and returns to LiteralChar; any other character
		 * starts quoted text. The buffer is kept, so text before and inside quotes merges into one
		 * token.
		 */
		public static class Quote extends StringState {
			public Quote(List<Token> tokens, StringBuffer content) {
				super(tokens, content);
			}

			@Override
			public State next(char c) {
				if (c == '\'') {
					return new LiteralChar(tokens, content.append('\''));
				} else {
					return new QuotedChar(tokens, content.append(c));
				}
			}

			@Override
			public void end() throws DateTimePatternParseError {
				throw new DateTimePatternParseError("unbalanced quotes.");
			}

		}

		/**
		 * Unquoted literal text, and also the start state, where the empty buffer is harmless
		 * because push skips it. A letter ends the text and starts a symbol.
		 */
		public static class LiteralChar extends StringState {
			public LiteralChar(List<Token> tokens, StringBuffer content) {
				super(tokens, content);
			}

			@Override
			public State next(char c) {
				if (c == '\'') {
					return new Quote(tokens, content);
				} else if (isSymbol(c)) {
					return toSymbol(c);
				} else {
					return new LiteralChar(tokens, content.append(c));
				}
			}

			@Override
			public void end() throws DateTimePatternParseError {
				super.end();
			}
		}

		/**
		 * Inside quotes letters are text too; only a quote leads on, to EndQuote.
		 */
		public static class QuotedChar extends StringState {
			public QuotedChar(List<Token> tokens, StringBuffer content) {
				super(tokens, content);
			}

			@Override
			public State next(char c) {
				if (c == '\'') {
					return new EndQuote(tokens, content);
				} else {
					return new QuotedChar(tokens, content.append(c));
				}
			}

			@Override
			public void end() throws DateTimePatternParseError {
				throw new DateTimePatternParseError("unbalanced quotes.");
			}
		}

		/**
		 * State after a quote that may close quoted text. A second quote is a doubled quote inside
		 * the text and continues it, a letter closes it and starts a symbol, and anything else
		 * continues as unquoted text in the same buffer.
		 */
		public static class EndQuote extends StringState {
			public EndQuote(List<Token> tokens, StringBuffer content) {
				super(tokens, content);
			}

			@Override
			public State next(char c) {
				if (c == '\'') {
					return new QuotedChar(tokens, content.append('\''));
				} else if (isSymbol(c)) {
					return toSymbol(c);
				} else {
					return new LiteralChar(tokens, content.append(c));
				}
			}

			@Override
			public void end() throws DateTimePatternParseError {
				super.end();
			}

		}

	}

	/**
	 * Parses a cldr pattern to a list of {@link Token}s.
	 * 
	 * @param pattern the pattern to parse.
	 * @return A (modifiable) list of the tokens parsed from the pattern.
	 * @throws DateTimePatternParseError if {@code pattern} could not be parsed.
	 */
	public static List<Token> parse(String pattern) throws DateTimePatternParseError {
		// Example: "h 'o''clock' a" gives Symbol h, LiteralString " o'clock ", Symbol a. An empty
		// pattern gives an empty list; a pattern ending inside quotes or right after an opening
		// quote throws from end().
		State state = new State.LiteralChar(new ArrayList<>(), new StringBuffer());
		for (char c : pattern.toCharArray()) {
			state = state.next(c);
		}
		state.end();
		return state.tokens;
	}

	private static boolean isOnlyQuotes(String content) {
		for (char c : content.toCharArray()) {
			if (c != '\'')
				return false;
		}
		return true;

	}

	/**
	 * Creates a string from a list of tokens such that {@link #parse(String)} will
	 * provide an equivalent list if passed the result.
	 * 
	 * @param tokens
	 * @return A string representing the {@code tokens}
	 */
	public static String format(List<Token> tokens) {
		StringBuffer ret = new StringBuffer();

		for (Token tk : tokens) {
			if (tk instanceof Token.LiteralString) {
				String content = ((Token.LiteralString) tk).content;
				String inner = content.replace("'", "''");
				// Literals made only of quotes are written as bare doubled quotes, since "''"
				// parses back to a single quote. All others are quoted with inner quotes doubled,
				// so " o'clock " becomes "' o''clock '".
				ret.append(isOnlyQuotes(content) ? inner : "'" + inner + "'");
			} else if (tk instanceof Token.Symbol) {
				ret.append(((Token.Symbol) tk).getString());
			} else {
				assert false : "Unknown token class, Somebody external to this class probably derived Token.";
			}
		}

		return ret.toString();
	}

	/**
	 * Returns a normalized version of a pattern. Differences e.g. count of quotes
	 * that actually mean the same are removed.
	 * 
	 * @param pattern
	 * @return A normalized pattern for {@code pattern}.
	 * @throws DateTimePatternParseError if {@code pattern} could not be parsed.
	 */
	public static String normalize(String pattern) throws DateTimePatternParseError {
		// Example: "h 'o''clock' a" becomes "h' o''clock 'a", with the quotes now enclosing
		// exactly the literal token.
		String ret = format(parse(pattern));
		assert (ret.length() >= pattern.length()) : "pattern is shorter after normalization";
		return ret;
	}
}
