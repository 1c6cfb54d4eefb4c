/*
 * Builds the property tree for scientific shapes by extending a base EntitiesTreeWidgetVisitor,
 * through which every node start, row and node end is written. Each visit opens an entity node
 * with startIdEntity and adds labelled text rows built from localized messages and the base
 * visitor's static decimal and integer formats. It then visits child shapes and closes the node
 * with endEntity. Children are visited through accept(baseVisitor), between the start and the end
 * of their parent, so their nodes nest under the parent's node. Tables and cells add nothing.
 */
package org.evdevia.sketch.gwt.scientific.canvas.visitors;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.canvas.i18n.EntitiesMessages;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesTreeWidgetVisitor;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrScientificShape;
import org.evdevia.sketch.gwt.scientific.canvas.i18n.ScientificMessages;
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

public class ScientificTreeWidgetVisitorImpl implements JsScientificShapesVisitor {
	/**
	 * All tree output goes through this visitor, so the order of calls below is the order of rows
	 * and nodes.
	 */
	private final EntitiesTreeWidgetVisitor baseVisitor;

	public ScientificTreeWidgetVisitorImpl(EntitiesTreeWidgetVisitor baseVisitor) {
		this.baseVisitor = baseVisitor;
		// Registers under the same key that the transform visitor uses, so the base visitor holds
		// this object as its scientific extension.
		this.baseVisitor.setExtension("scientificShapesVisitor", this);
	}

	/**
	 * Opens a node using the base visitor's id-entity handling. Every non-empty visit pairs this
	 * call with exactly one endEntity.
	 */
	public void startScientificShape(JsAbstrScientificShape entity) {
		baseVisitor.startIdEntity(entity);
	}

	@Override
	public JsExtensibleShapeVisitor getExtensibleVisitor() {
		return baseVisitor;
	}

	@Override
	public void visitAxis(JsAxis axis) {
		startScientificShape(axis);
		// Rows are added in call order. Strings are passed through as they are, booleans are
		// turned into text by trueFalse, and numbers use the static formats on
		// EntitiesTreeWidgetVisitor.
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.font(), axis.getScaleFont());
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.timezone(), axis.getTimezone());
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.type(), axis.getType());
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.visibility(), axis.getVisibility());
		baseVisitor
				.addTextProperty(ScientificMessages.INSTANCE.autoscale(), EntitiesMessages.INSTANCE.trueFalse(axis.isAutoscale()));
		// min, max, font size, tick width and tick size use the decimal format, while the tick
		// count at nticks uses the integer format.
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.min(), EntitiesTreeWidgetVisitor.decimalFormat.format(axis.getMin()));
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.max(), EntitiesTreeWidgetVisitor.decimalFormat.format(axis.getMax()));
		baseVisitor.addTextProperty(ScientificMessages.INSTANCE.nticks(), EntitiesTreeWidgetVisitor.integerFormat.format(axis.getNTicks()));
		baseVisitor.addTextProperty(ScientificMessages.INSTANCE.rotateText(), EntitiesMessages.INSTANCE.trueFalse(axis.getRotateText()));
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.fontsize(),
				EntitiesTreeWidgetVisitor.decimalFormat.format(axis.getScaleFontSize()));
		baseVisitor.addTextProperty(ScientificMessages.INSTANCE.showSubticks(), EntitiesMessages.INSTANCE.trueFalse(axis.getSubticks()));
		baseVisitor.addTextProperty(ScientificMessages.INSTANCE.tickLineWidth(),
				EntitiesTreeWidgetVisitor.decimalFormat.format(axis.getTickLineWidth()));
		baseVisitor.addTextProperty(ScientificMessages.INSTANCE.tickSize(),
				EntitiesTreeWidgetVisitor.decimalFormat.format(axis.getTickSize()));
		// The grid metric is visited before endEntity, so its node becomes a child of the axis
		// node.
		axis.getGridMetric().accept(baseVisitor);
		baseVisitor.endEntity();
	}

	@Override
	public void visitCaption(JsCaption caption) {
		startScientificShape(caption);
		// The label is handed to processText instead of being added as a labelled row like the
		// other caption fields.
		baseVisitor.processText(caption.getLabel());
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.position(), caption.getPosition());
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.font(), caption.getFont());
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.fontsize(),
				EntitiesTreeWidgetVisitor.decimalFormat.format(caption.getFontSize()));
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.lineskip(),
				EntitiesTreeWidgetVisitor.decimalFormat.format(caption.getLineSkip()));
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.distance(),
				EntitiesTreeWidgetVisitor.decimalFormat.format(caption.getDistance()));
		baseVisitor.endEntity();
	}

	@Override
	public void visitDataSet(JsDataSet dataset) {
		startScientificShape(dataset);
		// The annotation fields come first, followed by data source, style and range rows. Minmax
		// precision is the only count here and uses the integer format.
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.alignment(), dataset.getAnnotationAlignment());
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.angle(),
				EntitiesTreeWidgetVisitor.decimalFormat.format(dataset.getAnnotationAngle()));
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.font(), dataset.getAnnotationFont());
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.fontsize(),
				EntitiesTreeWidgetVisitor.decimalFormat.format(dataset.getAnnotationFontSize()));
		baseVisitor.addTextProperty(ScientificMessages.INSTANCE.annotationXlabelspace(),
				EntitiesTreeWidgetVisitor.decimalFormat.format(dataset.getAnnotationXlabelspace()));
		baseVisitor.addTextProperty(ScientificMessages.INSTANCE.annotationYlabelspace(),
				EntitiesTreeWidgetVisitor.decimalFormat.format(dataset.getAnnotationYlabelspace()));
		baseVisitor.addTextProperty(ScientificMessages.INSTANCE.datamapping(), dataset.getDataMapping());
		baseVisitor.addTextProperty(ScientificMessages.INSTANCE.dataUrl(), dataset.getDataUrl());
		baseVisitor.addTextProperty(ScientificMessages.INSTANCE.graphStyle(), dataset.getGraphStyle());
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.label(), dataset.getLabel());
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.min(), EntitiesTreeWidgetVisitor.decimalFormat.format(dataset.getMin()));
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.max(), EntitiesTreeWidgetVisitor.decimalFormat.format(dataset.getMax()));
		baseVisitor.addTextProperty(ScientificMessages.INSTANCE.minmaxPrecision(),
				EntitiesTreeWidgetVisitor.integerFormat.format(dataset.getMinmaxPrecision()));
		baseVisitor.addTextProperty(ScientificMessages.INSTANCE.prevNext(), dataset.getPrevNext());
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.symbol(), dataset.getSymbol());
		// The line style is expanded by the base visitor's stroke handling after all text rows,
		// just before the node closes.
		baseVisitor.processStrokeStyle(dataset.getLineStyle());
		baseVisitor.endEntity();
	}

	@Override
	public void visitGraph(JsGraph graph) {
		startScientificShape(graph);
		// The legend settings are listed as rows of the graph node before any child nodes.
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.font(), graph.getLegendFont());
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.fontsize(),
				EntitiesTreeWidgetVisitor.decimalFormat.format(graph.getLegendFontSize()));
		baseVisitor.addTextProperty(ScientificMessages.INSTANCE.legendHeader(), graph.getLegendHeader());
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.lineskip(),
				EntitiesTreeWidgetVisitor.decimalFormat.format(graph.getLegendLineSkip()));
		baseVisitor.addTextProperty(ScientificMessages.INSTANCE.legendWidth(),
				EntitiesTreeWidgetVisitor.decimalFormat.format(graph.getLegendWidth()));
		// Children are visited in a fixed order: the abscissa, then each ordinate, each caption
		// and each dataset in array order. All of them nest inside the graph's node. An empty
		// array adds nothing.
		graph.getAbscissa().accept(baseVisitor);
		JsArray<JsAxis> ordinates = graph.getOrdinates();
		for (int i = 0; i < ordinates.length(); ++i) {
			ordinates.get(i).accept(baseVisitor);
		}
		JsArray<JsCaption> captions = graph.getCaptions();
		for (int i = 0; i < captions.length(); ++i) {
			captions.get(i).accept(baseVisitor);
		}
		JsArray<JsDataSet> datasets = graph.getDataSets();
		for (int i = 0; i < datasets.length(); ++i) {
			datasets.get(i).accept(baseVisitor);
		}
		// The legend position and the two corner points are processed after the children, while
		// the graph node is still open.
		baseVisitor.processPoint(graph.getLegendPoint());
		baseVisitor.processPoint(graph.getP1());
		baseVisitor.processPoint(graph.getP2());
		baseVisitor.endEntity();
	}

	@Override
	public void visitGridMetric(JsGridMetric gridMetric) {
		startScientificShape(gridMetric);
		// The zero-highlight flag is written as text through trueFalse.
		baseVisitor.addTextProperty(ScientificMessages.INSTANCE.highlightZero(),
				EntitiesMessages.INSTANCE.trueFalse(gridMetric.isHighlightZero()));
		// The regular stroke comes before the zero stroke, giving two stroke entries in that order
		// under the grid metric node.
		baseVisitor.processStrokeStyle(gridMetric.getRegularStroke());
		baseVisitor.processStrokeStyle(gridMetric.getZeroStroke());
		baseVisitor.endEntity();
	}

	/**
	 * Tables, borders and cells produce no tree node from this visitor.
	 */
	@Override
	public void visitTable(JsTable table) {
	}

	@Override
	public void visitCellBorder(JsCellBorder cellBorder) {
	}

	@Override
	public void visitRichtextCell(JsRichtextCell cell) {
	}

	@Override
	public void visitRichtextUrlCell(JsRichtextUrlCell cell) {
	}

	@Override
	public void visitDataUrlCell(JsDataUrlCell cell) {
	}

	@Override
	public void visitTimeKeyCell(JsTimeKeyCell cell) {
	}
}
