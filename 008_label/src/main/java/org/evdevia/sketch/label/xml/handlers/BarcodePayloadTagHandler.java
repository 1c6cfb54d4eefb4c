/*
 * Turns the character content of a payload element into a bit array: each digit becomes one
 * boolean, '1' true and any other digit false, and all other characters are skipped.
 */
package org.evdevia.sketch.label.xml.handlers;

import java.util.Arrays;

import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BarcodePayloadTagHandler implements SAXTagHandler {
	private boolean[] payload = null;
	
	@Override
	public void processCharacters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text node into several chunks, so each call appends after the bits
		// already gathered, with ps as the write position.
		int ps = 0;
		if (payload != null) {
			ps = payload.length;
			payload = Arrays.copyOf(payload, ps + length);
		} else {
			payload = new boolean[length];
		}
		// For "1 0 2x" (length 6) the array grows by six, true, false and false are written, and
		// ps ends at 3.
		for (int i = start; i < start + length; i++) {
			if (!Character.isWhitespace(ch[i]) && Character.isDigit(ch[i])) {
				payload[ps] = ch[i] == '1';
				ps++;
			}
		}
		// drop the slots reserved for skipped non-digit characters
		payload = Arrays.copyOf(payload, ps);
	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		return null;
	}

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
	}
	
	public boolean[] getPayload() {
		return payload;
	}
}
