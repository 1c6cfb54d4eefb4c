/*
 * Maps numeric interpolation codes to constants that each carry their own code; getFromWiski
 * reduces the input modulo 100 before matching it.
 */
package org.evdevia.sketch.scientific.voc;

public enum InterpolationType {
	LINEAR(2),
	CONST_UNTIL_NEXT(3),
	CONST_SINCE_PREV(4),
	NONE(1),
	UNKNOWN(99),
	CONST_IN_INTERVAL(98);

	private final Integer value;

	private InterpolationType(int v) {
		value = v;
	}
	
	public static InterpolationType getFromWiski(int value) {
		// Only the last two decimal digits count, so 104 % 100 = 4 gives CONST_SINCE_PREV. A
		// negative input keeps its sign under % (for example -4), matches no case and yields
		// UNKNOWN.
		switch(value % 100) {
		case 1: return  NONE;
		case 2: return LINEAR;
		case 3: return CONST_UNTIL_NEXT;
		case 4: return CONST_SINCE_PREV;
		case 99: return UNKNOWN;
		default:
			return UNKNOWN;
		}
	}

	public Integer getValue() {
		return value;
	}
}
