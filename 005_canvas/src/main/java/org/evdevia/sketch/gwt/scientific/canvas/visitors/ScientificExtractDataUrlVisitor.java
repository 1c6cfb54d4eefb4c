/*
 * Collects data URLs from scientific shapes by delegating to an EntitiesExtractDataUrlsVisitor, to
 * which it registers itself as an extension. Data sets, rich-text URL cells and data URL cells
 * each hand one named property and a type key to addUrl. Graphs and tables are containers and send
 * each of their data sets or cells to the base visitor's accept path. All other shape kinds
 * contribute nothing.
 */
package org.evdevia.sketch.gwt.scientific.canvas.visitors;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesExtractDataUrlsVisitor;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrTableCell;
import org.evdevia.sketch.gwt.scientific.entities.JsAxis;
import org.evdevia.sketch.gwt.scientific.entities.JsCaption;
import org.evdevia.sketch.gwt.scientific.entities.JsCellBorder;
import org.evdevia.sketch.gwt.scientific.entities.JsDataSet;
import org.evdevia.sketch.gwt.scientific.entities.JsDataUrlCell;
import org.evdevia.sketch.gwt.scientific.entities.JsGraph;
import org.evdevia.sketch.gwt.scientific.entities.JsGridMetric;
import org.evdevia.sketch.gwt.scientific.entities.JsRichtextCell;
import org.evdevia.sketch.gwt.scientific.entities.JsRichtextUrlCell;
import org.evdevia.sketch.gwt.scientific.entities.JsTable;
import org.evdevia.sketch.gwt.scientific.entities.JsTimeKeyCell;
import org.evdevia.sketch.gwt.scientific.visitors.JsScientificShapesVisitor;

public class ScientificExtractDataUrlVisitor implements JsScientificShapesVisitor {

	private final EntitiesExtractDataUrlsVisitor baseVisitor;
	
	/**
	 * The given base visitor is stored and also receives this instance under the key
	 * "scientificShapesVisitor".
	 */
	public ScientificExtractDataUrlVisitor(EntitiesExtractDataUrlsVisitor baseVisitor) {
		this.baseVisitor = baseVisitor;
		this.baseVisitor.setExtension("scientificShapesVisitor", this);
	}
	
	@Override
	public JsExtensibleShapeVisitor getExtensibleVisitor() {
		return baseVisitor;
	}

	@Override
	public void visitAxis(JsAxis axis) {
		// Noop
	}

	@Override
	public void visitCaption(JsCaption caption) {
		// No-op
	}

	@Override
	public void visitDataSet(JsDataSet dataset) {
		// A data set's URL is read from its "dataUrl" property and tagged with the scientific
		// DataSetUrl type key.
		baseVisitor.addUrl(dataset, "dataUrl", "org.evdevia.sketch.scientific::DataSetUrl");
	}

	@Override
	public void visitGraph(JsGraph graph) {
		// Passes baseVisitor rather than this to each data set, so a null data-set array simply
		// skips the graph.
		final JsArray<JsDataSet> datasets = graph.getDataSets();
		if (datasets != null) {
			for (int i=0; i<datasets.length(); ++i)
				datasets.get(i).accept(baseVisitor);
		}
	}

	@Override
	public void visitGridMetric(JsGridMetric gridMetric) {
		// Noop
	}

	@Override
	public void visitTable(JsTable table) {
		// Each cell is accepted with the base visitor, so a table contributes only what its cells
		// yield, and a null cell array yields nothing.
		final JsArray<JsAbstrTableCell> cells = table.getCells();
		if (cells != null) {
			for (int i=0; i<cells.length(); ++i)
				cells.get(i).accept(baseVisitor);
		}
	}

	@Override
	public void visitCellBorder(JsCellBorder cellBorder) {
		// No-op
	}

	@Override
	public void visitRichtextCell(JsRichtextCell cell) {
		// No-op
	}

	@Override
	public void visitRichtextUrlCell(JsRichtextUrlCell cell) {
		// The URL is taken from the cell's "content" property and tagged with the rich-text URL
		// type key.
		baseVisitor.addUrl(cell, "content", "org.evdevia.sketch.richtext::RichTextUrl");
	}

	@Override
	public void visitDataUrlCell(JsDataUrlCell cell) {
		// Data URL cells use the same "content" property and the same rich-text URL type key as
		// rich-text URL cells.
		baseVisitor.addUrl(cell, "content", "org.evdevia.sketch.richtext::RichTextUrl");
	}

	@Override
	public void visitTimeKeyCell(JsTimeKeyCell cell) {
		// No-op
	}

}
