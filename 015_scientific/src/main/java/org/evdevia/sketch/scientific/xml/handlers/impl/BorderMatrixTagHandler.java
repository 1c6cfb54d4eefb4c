/*
 * Builds a matrix of table cell borders from nested elements. Each row child gets a new inner row
 * handler, and that handler creates one TableCellBorderTagHandler per tablecell-border child,
 * keeping document order. When a row closes, the row handler turns its border handlers into a list
 * and appends it to the shared matrix. getBorderMatrix returns the result.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.scientific.entities.TableCellBorder;
import org.evdevia.sketch.scientific.voc.ScientificTagName;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a border matrix into rows of table cell borders.
 */
public class BorderMatrixTagHandler implements SAXTagHandler {

	/**
	 * Created on the first child element, so it stays null if the element had no children at all.
	 */
	private List<List<TableCellBorder>> matrix;

	/**
	 * An inner class, so it can append finished rows directly to the outer handler's matrix.
	 */
	private class BorderRowTagHandler implements SAXTagHandler {
		private List<TableCellBorderTagHandler> th;

		@Override
		public void processCharacters(char[] ch, int start, int length) throws SAXException {
			// Ignores
		}

		@Override
		public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts)
				throws SAXException {
			// The list is created for any child element, including ones that are not
			// tablecell-border and get null back.
			if (th == null)
				th = new ArrayList<TableCellBorderTagHandler>();
			if (ScientificTagName.TABLECELL_BORDER.getLocalName().equals(localName)) {
				TableCellBorderTagHandler tcbth = new TableCellBorderTagHandler();
				th.add(tcbth);
				tcbth.startEntity(uri, atts);
				return tcbth;
			}
			return null;
		}

		@Override
		public void closeTag(String uri, String localName, String name) throws SAXException {
			// A row with no border children still adds an empty list. For example, rows with 3
			// borders and then 0 borders give [[b, b, b], []].
			List<TableCellBorder> row = new ArrayList<TableCellBorder>();
			if (th != null) {
				for (TableCellBorderTagHandler tcbth : th) {
					row.add((TableCellBorder) tcbth.getParsedEntity());
				}
			}
			matrix.add(row);
		}

	}

	@Override
	public void processCharacters(char[] ch, int start, int length) throws SAXException {
		// Ignores
	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts)
			throws SAXException {
		// Creating the matrix here ensures it exists before any row handler appends to it in its
		// closeTag.
		if (this.matrix == null)
			this.matrix = new ArrayList<List<TableCellBorder>>();
		if (ScientificTagName.ROW.getLocalName().equals(localName)) {
			return new BorderRowTagHandler();
		}
		return null;
	}

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
		// Ignore
	}

	/**
	 * Returns the list as stored, not a copy, and returns null when no child element was ever
	 * started.
	 */
	public List<List<TableCellBorder>> getBorderMatrix() {
		return matrix;
	}

}
