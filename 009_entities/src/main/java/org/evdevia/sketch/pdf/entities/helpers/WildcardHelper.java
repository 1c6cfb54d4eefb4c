package org.evdevia.sketch.pdf.entities.helpers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WildcardHelper {

	protected static Pattern DIGIT_PATTERN = Pattern.compile("\\d+");

	protected static Pattern NON_DIGIT_PATTERN = Pattern.compile("[^\\d]");

	private static List<String> getListTokens(String s) {
		return getListTokens(s, ",");
	}

	/**
	 * Splits and trims: "a, b" gives [a, b], "a,,b" keeps an empty middle token, a trailing
	 * separator adds none, and an empty string gives an empty list.
	 */
	private static List<String> getListTokens(String s, String separator) {
		List<String> tokens = new ArrayList<>();

		int nextSeparatorIndex;
		for (int currStartIndex = 0; currStartIndex < s.length(); currStartIndex = nextSeparatorIndex + 1) {
			nextSeparatorIndex = s.indexOf(separator, currStartIndex);

			String token = s.substring(currStartIndex, nextSeparatorIndex != -1 ? nextSeparatorIndex : s.length());
			token = token.trim();
			tokens.add(token);

			if (nextSeparatorIndex == -1) {
				break;
			}
		}

		return tokens;
	}

	/**
	 * Parses wildcard based on pattern for numbered wildcards. Numbered wildcards consists of a string literal
	 * (wildcard name), optionally followed by an number literal and optionally followed by parameter list.
	 * Parameter list is a set of arbitrary strings in round braces speparated with commas, e.g.
	 * <code>wildcard(param1, param2)</code>
	 * 
	 * @param wildcard wildcard to be parsed
	 * @param wildcardName wildcard name string literal to be parsed for
	 * @param numberMandatory if set, digits that do not directly follow the wildcard name yield an error
	 * 
	 * @return wildcard info, containing individual parts of a parsed wildcard.
	 */
	public static WildcardInfo parseNumberedWildcard(String wildcard, String wildcardName, boolean numberMandatory) {
		// wildcard must start with wildcardName; a shorter wildcard makes substring throw
		// StringIndexOutOfBoundsException.
		String postfix = wildcard.substring(wildcardName.length());

		Matcher postfixMatcher = DIGIT_PATTERN.matcher(postfix);
		// Digits later in the postfix, not right after the name, are an error only when
		// numberMandatory is set.
		if (postfixMatcher.find() && postfixMatcher.start() != 0 && numberMandatory) {
			// NUMBER expected: implies an invalid string was passed after [wildcard name]
			return new WildcardInfo(wildcard, wildcardName, "TODO");
		}

		Matcher nonDigitMatcher = NON_DIGIT_PATTERN.matcher(postfix);

		// Leading digits form the number: postfix "12(x)" gives 12 and detail "(x)"; too many
		// digits for an int make parseInt throw.
		int numberParseEndIndex = nonDigitMatcher.find() ? nonDigitMatcher.start() : -1;
		String numberString = postfix.substring(0, numberParseEndIndex != -1 ? numberParseEndIndex : postfix.length());
		Integer constraintNumber = numberString.length() > 0 ? Integer.parseInt(numberString) : null;

		List<String> parameterTokens;
		if (numberParseEndIndex == -1) {
			parameterTokens = new ArrayList<>();
		} else {
			String detailString = postfix.substring(numberParseEndIndex);
			// The rest must start with "(" and its first ")" must be last, so "(a)b" and "(a))"
			// are errors; "()" gives no parameters.
			if (detailString.indexOf("(") != 0 || detailString.indexOf(")") != detailString.length() - 1) {
				return new WildcardInfo(wildcard, wildcardName, "TODO"); // optional string occured in postfix, but
																			// incorrect or no list specifier found
			}
			detailString = detailString.substring(1, detailString.length() - 1);
			parameterTokens = getListTokens(detailString);
		}

		return new WildcardInfo(wildcard, wildcardName, constraintNumber, parameterTokens);
	}
}
