/*
 * Checks a CLDR date-time pattern symbol by symbol and rewrites it as a pattern string with every
 * literal quoted. transformPattern parses with CldrPatternParser and passes each token through
 * transformToken, which sends symbols to transformSymbol for checking and returns literals as they
 * are. formatForDateTimeFormatter then joins the results, and the first rejected symbol aborts the
 * whole conversion.
 */
package org.evdevia.sketch.pdf.entities.helpers;

import java.util.List;
import java.util.stream.Collectors;

public class CldrPatternConverter {
	
	/**
	 * Accepted letters are returned as the same object whatever their length, except V, which must
	 * appear exactly twice. Any other letter, listed or not, throws DateTimePatternParseError
	 * naming the symbol as written, e.g. "LLL".
	 */
	public static CldrPatternParser.Token.Symbol transformSymbol(CldrPatternParser.Token.Symbol symbol) throws CldrPatternParser.DateTimePatternParseError {
		CldrPatternParser.Token.Symbol ret;
		
		switch (symbol.character) {
		
		// Supported symbols
		case 'G':
		case 'y':
		case 'M':
		case 'w':
		case 'W':
		case 'd':
		case 'D':
		case 'E':
		case 'h':
		case 'H':
		case 'k':
		case 'K':
		case 'm':
		case 's':
		case 'S':
		case 'z':
		case 'Z':
		case 'O':
		case 'X':
		case 'x':
		case 'u':
		case 'a':
		case 'Q':
		case 'e':
		case 'Y':
		case 'A':
			ret = symbol;
			break;
			
		// unsupported symbols
		case 'B':
		case 'F':
		case 'b':
		case 'g':
		case 'v':
			throw new CldrPatternParser.DateTimePatternParseError("Unsupported symbol " + symbol.getString());

			
		// standalone
		case 'q':
		case 'c':
		case 'L':
			throw new CldrPatternParser.DateTimePatternParseError("Unsupported symbol " + symbol.getString() + ", Standalone symbols are unsupported");
			
		// non-gregorian calendars
		case 'r':
		case 'U':
			throw new CldrPatternParser.DateTimePatternParseError("Unsupported symbol " + symbol.getString() + ", non-Gregorian calendars are unsupported.");
			
		// only supported with a length of 2
		case 'V':
			if (symbol.length != 2)
				throw new CldrPatternParser.DateTimePatternParseError("The V pattern letter is only supported with a length of 2.");
			ret = symbol;
			break;
		default:
			throw new CldrPatternParser.DateTimePatternParseError("Unrecognized symbol " +symbol.getString());
		}
		
		return ret;
		
	}
	
	public static CldrPatternParser.Token transformToken(CldrPatternParser.Token token) throws CldrPatternParser.DateTimePatternParseError {
		if (token instanceof CldrPatternParser.Token.Symbol)
			return transformSymbol((CldrPatternParser.Token.Symbol)token);
		else
			// Pass everything but symbols, i.e. literal strings, unchanged.
			return token;
	}
	
	/**
	 * Unlike CldrPatternParser.format, every literal is wrapped in quotes, including one made only
	 * of quotes. Example: Symbol d, literal " o'clock", Symbol MMM gives "d' o''clock'MMM".
	 */
	public static String formatForDateTimeFormatter(List<CldrPatternParser.Token> tokens) {
		StringBuffer ret = new StringBuffer();
		
		for (CldrPatternParser.Token tk : tokens) {
			if (tk instanceof CldrPatternParser.Token.LiteralString) {
				ret.append("'" + ((CldrPatternParser.Token.LiteralString)tk).content.replace("'", "''") + "'");
			}
			else if (tk instanceof CldrPatternParser.Token.Symbol) {
				ret.append(((CldrPatternParser.Token.Symbol)tk).getString());
			}
			else {
				assert false : "Unknown token class, Somebody external to this class probably derived Token.";
			}
		}
		
		return ret.toString();
	}
	
	public static String transformPattern(String cldrPattern) throws CldrPatternParser.DateTimePatternParseError {
		// DateTimePatternParseError is unchecked, so transformToken works as a stream mapper and
		// its error leaves this method directly.
		return formatForDateTimeFormatter(CldrPatternParser.parse(cldrPattern).stream().map(CldrPatternConverter::transformToken).collect(Collectors.toList()));
	}
}
