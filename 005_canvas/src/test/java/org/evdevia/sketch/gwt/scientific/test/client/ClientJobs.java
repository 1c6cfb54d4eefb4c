/*
 * Publishes browser-side jobs on a window object, so a test can revive, serialize, refresh, draw
 * and edit scientific drawings and read the results back as plain strings. onModuleLoad sizes the
 * canvas and installs the JavaScript entry points, each of which calls one package-private method
 * here. The revive and serialize jobs keep no state: each parses its JSON argument and reports on
 * the result. The other jobs share the drawing field. refresh or edit must run first; after that,
 * loaded, loadedSets, saved and draw read the drawing, and select uses the workbench that edit
 * builds. Jobs that wait on data return null until loading ends, so the caller polls them.
 */
package org.evdevia.sketch.gwt.scientific.test.client;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.ImageData;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.RootPanel;

import java.util.HashMap;

import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraintRef;
import org.evdevia.sketch.gwt.entities.base.JsAbstrIdEntity;
import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.canvas.context.DashCanvasContextImpl;
import org.evdevia.sketch.gwt.entities.canvas.helpers.TextMetric;
import org.evdevia.sketch.gwt.entities.canvas.tools.SelectTool;
import org.evdevia.sketch.gwt.entities.canvas.tools.base.IPluggableTool;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesRefreshVisitor;
import org.evdevia.sketch.gwt.entities.canvas.workbench.Scenery;
import org.evdevia.sketch.gwt.entities.canvas.workbench.Workbench;
import org.evdevia.sketch.gwt.entities.constraints.JsRangeConstraintRef;
import org.evdevia.sketch.gwt.entities.containers.JsDrawing;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.parsers.ModularJsonParser;
import org.evdevia.sketch.gwt.entities.revivers.EntityReviver;
import org.evdevia.sketch.gwt.entities.serializers.EntitiesSerializer;
import org.evdevia.sketch.gwt.entities.visitors.AbstrJsExtensibleShapeVisitorSupport;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.richtext.base.JsAbstrTextEntity;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrScientificShape;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrTableCell;
import org.evdevia.sketch.gwt.scientific.canvas.toolbox.ScientificToolbox;
import org.evdevia.sketch.gwt.scientific.canvas.visitors.ScientificRefreshVisitor;
import org.evdevia.sketch.gwt.scientific.canvas.visitors.factory.ScientificShapeVisitorFactory;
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
import org.evdevia.sketch.gwt.scientific.entities.data.JsDataPoint;
import org.evdevia.sketch.gwt.scientific.entities.data.JsResultSet;
import org.evdevia.sketch.gwt.scientific.entities.data.JsTimeKeyedRichtextSet;
import org.evdevia.sketch.gwt.scientific.revivers.ScientificShapeReviver;
import org.evdevia.sketch.gwt.scientific.serializers.ScientificShapeSerializer;
import org.evdevia.sketch.gwt.scientific.visitors.JsScientificShapesVisitor;

/**
 * Runs the scientific client's jobs for BrowserJobsTest, which calls them through window.sciJobs.
 */
public class ClientJobs implements EntryPoint {
	/**
	 * Only draw paints on this canvas and reads its pixels back; onModuleLoad sets its coordinate
	 * space to 400 by 500.
	 */
	private final Canvas canvas = Canvas.createIfSupported();

	/**
	 * Wraps the canvas's 2D context. draw hands it to the draw visitor and uses it to clear, flip
	 * and restore, while the pixel read goes straight to the canvas.
	 */
	private final DashCanvasContextImpl ctx = new DashCanvasContextImpl(canvas.getContext2d());

	/**
	 * Set by refresh and by edit, and read by loaded, loadedSets, saved and draw; until one of the
	 * first two runs it is null.
	 */
	private JsDrawing drawing;

	/**
	 * Built by edit; select and the toolbox's selection handler act on it, so select needs edit to
	 * have run first.
	 */
	private Workbench workbench;

	@Override
	public void onModuleLoad() {
		// draw clears exactly this 400 by 500 area and flips y about the height 500, so changing
		// the size here means changing both there.
		canvas.setCoordinateSpaceWidth(400);
		canvas.setCoordinateSpaceHeight(500);
		RootPanel.get().add(canvas);
		// The jobs are installed only after the canvas is on the page, so a caller that waits for
		// the exported object also finds the canvas in place.
		export();
	}

	/**
	 * $entry routes each call through GWT's entry handling, so uncaught exceptions reach GWT's
	 * handler. Each JSNI signature must match its Java method exactly: draw takes two ints, the
	 * others a String or nothing, and refresh, edit and select return nothing to JavaScript.
	 */
	private native void export() /*-{
		var self = this;
		$wnd.sciJobs = {
			revive : $entry(function(json) {
				return self.@org.evdevia.sketch.gwt.scientific.test.client.ClientJobs::revive(Ljava/lang/String;)(json);
			}),
			serialize : $entry(function(json) {
				return self.@org.evdevia.sketch.gwt.scientific.test.client.ClientJobs::serialize(Ljava/lang/String;)(json);
			}),
			refresh : $entry(function(json) {
				self.@org.evdevia.sketch.gwt.scientific.test.client.ClientJobs::refresh(Ljava/lang/String;)(json);
			}),
			loaded : $entry(function() {
				return self.@org.evdevia.sketch.gwt.scientific.test.client.ClientJobs::loaded()();
			}),
			draw : $entry(function(x, y) {
				return self.@org.evdevia.sketch.gwt.scientific.test.client.ClientJobs::draw(II)(x, y);
			}),
			edit : $entry(function(json) {
				self.@org.evdevia.sketch.gwt.scientific.test.client.ClientJobs::edit(Ljava/lang/String;)(json);
			}),
			select : $entry(function() {
				self.@org.evdevia.sketch.gwt.scientific.test.client.ClientJobs::select()();
			}),
			loadedSets : $entry(function() {
				return self.@org.evdevia.sketch.gwt.scientific.test.client.ClientJobs::loadedSets()();
			}),
			saved : $entry(function() {
				return self.@org.evdevia.sketch.gwt.scientific.test.client.ClientJobs::saved()();
			})
		};
	}-*/;

	/**
	 * Adds the scientific shape reviver to the entity reviver, so scientific shape types come back
	 * as their overlay types; the cast assumes the JSON's root is a drawing.
	 */
	private static JsDrawing parse(String json) {
		final EntityReviver reviver = new EntityReviver();
		reviver.addExtension(new ScientificShapeReviver());
		return (JsDrawing) new ModularJsonParser(reviver).parse(json);
	}

	/**
	 * Only the first layer is read, and every job addresses shapes by their position in it, so the
	 * JSON must hold the shapes in the order the jobs expect.
	 */
	private static JsArray<JsAbstrShape> shapes(JsDrawing d) {
		return d.getLayers().get(0).getShapes().getShapes();
	}

	/**
	 * Formats a point as (x,y) with no space, the form the recorded lines use.
	 */
	private static String pt(JsPoint p) {
		return "(" + p.getX() + "," + p.getY() + ")";
	}

	/**
	 * An absent entity gives null, which the string concatenations then print as the word null.
	 */
	private static String id(JsAbstrIdEntity e) {
		return e == null ? null : e.getId();
	}

	/**
	 * The plain text of a rich text.
	 */
	private static native String text(JsAbstrTextEntity t) /*-{
		if (t == null)
			return null;
		if (t.text != null)
			return t.text;
		var s = "";
		for (var i = 0; t.content != null && i < t.content.length; i++)
			s += @org.evdevia.sketch.gwt.scientific.test.client.ClientJobs::text(*)(t.content[i]);
		return s;
	}-*/;

	/**
	 * The parent and the constraint refs of the shape.
	 */
	private static String context(JsAbstrShape shape) {
		// The output begins with a space so it can follow a shape's own fields directly; a missing
		// parent prints parent=null.
		String s = " parent=" + id(shape.getParent());
		final JsArray<JsAbstrConstraintRef> refs = shape.getConstraintRefs();
		// Each ref is written as ref=<constraint id>@<shape id>+<offset> and is read as a range
		// ref to get that offset; a null refs array writes no refs.
		for (int i = 0; refs != null && i < refs.length(); i++)
			s += " ref=" + refs.get(i).getConstraint().getId() + "@" + refs.get(i).getShape().getId() + "+"
					+ ((JsRangeConstraintRef) refs.get(i)).getOffset();
		return s;
	}

	/**
	 * Writes a cell's span as colsxrows, its colours by id, and its padding in
	 * top/right/bottom/left order. The inner border is written as stroke@parent, or null when the
	 * cell has none, and the cell's parent and refs come last.
	 */
	private static String cell(JsAbstrTableCell c) {
		return c.getId() + " " + c.getColSpan() + "x" + c.getRowSpan() + " bg=" + id(c.getBackgroundColor()) + " text=" + id(c.getTextColor()) + " "
				+ c.getAlignment() + " " + c.getAngle() + " " + c.getFont() + " " + c.getFontSize() + " " + c.getLineSkip() + " " + c.getPaddingTop()
				+ "/" + c.getPaddingRight() + "/" + c.getPaddingBottom() + "/" + c.getPaddingLeft() + " inner="
				+ (c.getInnerBorder() == null ? null : id(c.getInnerBorder().getStroke()) + "@" + id(c.getInnerBorder().getParent())) + context(c);
	}

	/**
	 * Writes what the getters of each shape give and what the visitor visits.
	 */
	private static class Recorder extends AbstrJsExtensibleShapeVisitorSupport implements JsScientificShapesVisitor {
		/**
		 * Holds one newline-terminated line per visited entity, in visit order; revive returns the
		 * whole text.
		 */
		private final StringBuilder out = new StringBuilder();

		Recorder() {
			// Registers the recorder as its own extension under the key, so scientific shapes
			// dispatched through this visitor reach the visit methods below.
			setExtension(EXTENSION_KEY, this);
		}

		private void line(String s) {
			out.append(s).append('\n');
		}

		@Override
		public JsExtensibleShapeVisitor getExtensibleVisitor() {
			return this;
		}

		@Override
		public void visitTable(JsTable t) {
			// Writes the column widths and row heights joined with commas, and the number of
			// border rows, ahead of the cell lines.
			line("table " + t.getId() + pt(t.getP1()) + pt(t.getP2()) + " " + t.getFoldoutDirection() + " " + t.getDataOrder() + " "
					+ t.getHeaderLines() + " cols=" + t.getColWidths().join() + " rows=" + t.getRowHeights().join() + " borders="
					+ t.getCellBorders().length() + context(t));
			// Cells are visited in array order, and each adds its own line after the table line.
			for (int i = 0; i < t.getCells().length(); i++)
				t.getCells().get(i).accept(this);
			// Only the border at [1][1] is recorded, so the table needs at least two border rows
			// with at least two entries in the second.
			t.getCellBorders().get(1).get(1).accept(this);
		}

		@Override
		public void visitCellBorder(JsCellBorder b) {
			line("border " + b.getOrientation() + " " + id(b.getStroke()) + context(b));
		}

		@Override
		public void visitRichtextCell(JsRichtextCell c) {
			line("richtext " + cell(c) + " " + text(c.getContent()));
		}

		@Override
		public void visitRichtextUrlCell(JsRichtextUrlCell c) {
			line("richtexturl " + cell(c) + " " + c.getContent());
		}

		@Override
		public void visitDataUrlCell(JsDataUrlCell c) {
			line("dataurl " + cell(c) + " " + c.getContent() + " " + c.getMin() + ".." + c.getMax() + " " + c.getTimezone() + " "
					+ c.getDisposition());
		}

		@Override
		public void visitTimeKeyCell(JsTimeKeyCell c) {
			line("timekey " + cell(c) + " " + c.getContent() + " " + c.getPrecision());
		}

		@Override
		public void visitGraph(JsGraph g) {
			line("graph " + g.getId() + pt(g.getP1()) + pt(g.getP2()) + " legend=" + g.isShowLegends() + pt(g.getLegendPoint()) + " "
					+ g.getLegendWidth() + " " + g.getLegendHeader() + " " + g.getLegendFont() + " " + g.getLegendFontSize() + " "
					+ g.getLegendLineSkip() + context(g));
			// Child lines follow in a fixed order: the abscissa, then the ordinates, captions and
			// data sets, each group in array order.
			g.getAbscissa().accept(this);
			for (int i = 0; i < g.getOrdinates().length(); i++)
				g.getOrdinates().get(i).accept(this);
			for (int i = 0; i < g.getCaptions().length(); i++)
				g.getCaptions().get(i).accept(this);
			for (int i = 0; i < g.getDataSets().length(); i++)
				g.getDataSets().get(i).accept(this);
		}

		@Override
		public void visitAxis(JsAxis a) {
			line("axis " + a.getId() + " " + a.getMin() + ".." + a.getMax() + " " + a.getNTicks() + " " + a.getSubticks() + " " + a.getTickSize()
					+ " " + a.getTickLineWidth() + " autoscale=" + a.isAutoscale() + " " + a.getType() + " " + a.getTimezone() + " "
					+ a.getScaleFont() + " " + a.getScaleFontSize() + " " + a.getVisibility() + " " + a.getRotateText() + " " + a.getDateStyle()
					+ context(a));
			// The grid metric is optional; without one the axis writes only its own line.
			if (a.getGridMetric() != null)
				a.getGridMetric().accept(this);
		}

		@Override
		public void visitGridMetric(JsGridMetric m) {
			line("grid " + m.getId() + " " + m.isShow() + " " + m.isHighlightZero() + " " + id(m.getRegularStroke()) + " " + id(m.getZeroStroke())
					+ " " + id(m.getSubtickLineStyle()) + context(m));
		}

		@Override
		public void visitCaption(JsCaption c) {
			line("caption " + c.getId() + " " + c.getFont() + " " + c.getFontSize() + " " + c.getLineSkip() + " " + c.getPosition() + " "
					+ c.getDistance() + " " + text(c.getLabel()) + context(c));
		}

		@Override
		public void visitDataSet(JsDataSet d) {
			line("dataset " + d.getId() + " " + d.getDataUrl() + " " + d.getLabel() + " " + d.getGraphStyle() + " " + d.getDataMapping() + " "
					+ d.getPrevNext() + " " + d.getMin() + ".." + d.getMax() + " " + d.getTimezone() + " to=" + d.getTargetOrdinates() + " "
					+ id(d.getLineStyle()) + " " + id(d.getFillStyle()) + " " + d.getSymbol() + " " + d.getSymbolSize() + " " + d.isShowMinmax()
					+ " " + d.getMinmaxPrecision() + " " + d.getAnnotationFont() + " " + d.getAnnotationFontSize() + " "
					+ d.getAnnotationAlignment() + " " + d.getAnnotationAngle() + " " + d.getAnnotationXlabelspace() + " "
					+ d.getAnnotationYlabelspace() + context(d));
		}
	}

	/**
	 * Job 1: revives the drawing and reports the getters and the visits of each shape.
	 */
	String revive(String json) {
		// A single recorder serves every shape, so the lines of all shapes build up in layer
		// order.
		final Recorder r = new Recorder();
		final JsDrawing d = parse(json);
		for (int i = 0; i < shapes(d).length(); i++)
			shapes(d).get(i).accept(r);
		return r.out.toString();
	}

	/**
	 * Job 2: revives the drawing and writes it back to JSON.
	 */
	String serialize(String json) {
		final EntitiesSerializer s = new EntitiesSerializer();
		// The scientific serializer is built on s and not kept here; only s is used after this
		// line.
		new ScientificShapeSerializer(s);
		// reset comes before serializeDrawing, and popCurObject then takes the written drawing off
		// s.
		s.reset();
		s.serializeDrawing(parse(json));
		return s.popCurObject().toString();
	}

	/**
	 * Job 3: revives the drawing and loads the data of its shapes.
	 */
	void refresh(String json) {
		// The drawing is stored in the field so that loaded can later inspect the same objects
		// whose loads start below.
		drawing = parse(json);
		final EntitiesRefreshVisitor refresh = new EntitiesRefreshVisitor();
		new ScientificRefreshVisitor(refresh);
		// Accepting the refresh visitor starts each shape's data load. Loads may still be running
		// when this returns, which is why loaded checks isLoading.
		for (int i = 0; i < shapes(drawing).length(); i++)
			shapes(drawing).get(i).accept(refresh);
	}

	/**
	 * Absent components print as -. For example, a point of size 3 with only components 0 and 2
	 * set prints (v0,-,v2), with each value as String.valueOf gives it.
	 */
	private static String point(JsDataPoint p) {
		String s = "(";
		for (int i = 0; i < p.getSize(); i++)
			s += (i > 0 ? "," : "") + (p.hasV(i) ? String.valueOf(p.getV(i)) : "-");
		return s + ")";
	}

	private static String loaded(JsAbstrScientificShape shape, String data) {
		// A failed shape s1 with data x gives "s1 failed: x" followed by a newline; a loaded one
		// gives "s1: x".
		return shape.getId() + (shape.isFailedToLoad() ? " failed" : "") + ": " + data + "\n";
	}

	/**
	 * Job 3: null while data are loading, then what the shapes loaded.
	 */
	String loaded() {
		// The positions are fixed. Shape 0 is a table whose cells 2 and 3 are a data URL cell and
		// a rich text URL cell, and shapes 1 and 2 are graphs whose first data sets are read.
		// cast() does not check types, so the JSON must match this layout.
		final JsTable table = shapes(drawing).get(0).cast();
		final JsDataUrlCell data = table.getCells().get(2).cast();
		final JsRichtextUrlCell remark = table.getCells().get(3).cast();
		final JsDataSet a = shapes(drawing).get(1).<JsGraph> cast().getDataSets().get(0);
		final JsDataSet xy = shapes(drawing).get(2).<JsGraph> cast().getDataSets().get(0);
		// Returns null while any of the four is still loading, so the caller keeps polling; a load
		// that finished but failed is reported, not waited on.
		if (data.isLoading() || remark.isLoading() || a.isLoading() || xy.isLoading())
			return null;
		final JsTimeKeyedRichtextSet texts = data.getResultSet();
		String s = "";
		// Each entry prints as timestamp=text followed by a space; a null result set prints
		// nothing.
		for (int i = 0; texts != null && i < texts.length(); i++)
			s += texts.get(i).getTimestamp() + "=" + text(texts.get(i).getText()) + " ";
		String out = loaded(data, s) + loaded(remark, text(remark.getText()));
		// Both data sets report the same way: their points, then for each result component its
		// min..max range, or - when the range is not valid.
		for (JsDataSet ds : new JsDataSet[] { a, xy }) {
			final JsResultSet rs = ds.getResultSet();
			s = "";
			for (int i = 0; rs != null && i < rs.getData().length(); i++)
				s += point(rs.getData().get(i));
			for (int i = 0; rs != null && i < rs.getResultInfo().getComponents().length(); i++)
				s += " " + (rs.getResultInfo().getComponent(i).hasValidRange() ? rs.getResultInfo().getComponent(i).getMin() + ".."
						+ rs.getResultInfo().getComponent(i).getMax() : "-");
			// A data set with no result set prints null followed by a space and then nothing, so
			// it still gets a line.
			out += loaded(ds, (rs == null ? null : rs.getResultInfo().getInterpolationType()) + " " + s);
		}
		return out;
	}

	/**
	 * Editor jobs: the drawing on a workbench beside the scientific toolbox, as the sketch editor
	 * shows it, with its data loaded; the tool picked in the toolbox becomes the active one.
	 */
	void edit(String json) {
		final ScientificShapeVisitorFactory vf = ScientificShapeVisitorFactory.INSTANCE;
		// This job revives through the factory's reviver rather than parse; the same factory also
		// supplies the refresh visitor, the serializer and the draw visitor used by the later
		// jobs.
		drawing = (JsDrawing) new ModularJsonParser(vf.getReviver()).parse(json);
		// The workbench is 500 by 500 and holds the drawing in a scenery.
		workbench = new Workbench(new Scenery(drawing), vf, 500, 500);
		final ScientificToolbox toolbox = new ScientificToolbox(vf);
		toolbox.setWorkbench(workbench);
		// A tool picked in the toolbox becomes the workbench's active tool.
		toolbox.addSelectionHandler(new SelectionHandler<IPluggableTool>() {
			@Override
			public void onSelection(SelectionEvent<IPluggableTool> event) {
				workbench.setActiveTool(event.getSelectedItem());
			}
		});
		final HorizontalPanel panel = new HorizontalPanel();
		panel.add(toolbox);
		panel.add(workbench);
		// The panel is added after the canvas that onModuleLoad placed, and both stay on the page.
		RootPanel.get().add(panel);
		// Data loads start here as they do in refresh, and loadedSets and draw see the results
		// once the loads finish.
		final EntitiesRefreshVisitor refresh = vf.getRefreshVisitor();
		for (int i = 0; i < shapes(drawing).length(); i++)
			shapes(drawing).get(i).accept(refresh);
	}

	/**
	 * Editor jobs: activates the select tool, which opens the editor of the shape clicked.
	 */
	void select() {
		// Each call builds a fresh select tool, which replaces whatever tool was active.
		workbench.setActiveTool(new SelectTool(workbench, ScientificShapeVisitorFactory.INSTANCE));
	}

	/**
	 * Editor jobs: loads the data of the drawing's shapes again, as after an edit; gives the
	 * number of data points of each data set of the time graph, once all are loaded.
	 */
	String loadedSets() {
		// Shape 1 must be a graph; its data sets are checked in order.
		final JsArray<JsDataSet> sets = shapes(drawing).get(1).<JsGraph> cast().getDataSets();
		String s = "";
		for (int i = 0; i < sets.length(); i++) {
			// The first set without a result stops the scan. A refresh starts only if no load is
			// already running, so repeated polling does not restart loads, and null tells the
			// caller to call again. For example, set A loaded with 12 points and set B not yet
			// loaded give null; once B has 5 points the result is "A=12 B=5 ".
			if (sets.get(i).getResultSet() == null) {
				if (!sets.get(i).isLoading())
					sets.get(i).refresh();
				return null;
			}
			s += sets.get(i).getLabel() + "=" + sets.get(i).getResultSet().getData().length() + " ";
		}
		return s;
	}

	/**
	 * Editor jobs: the edited drawing as JSON.
	 */
	String saved() {
		final EntitiesSerializer s = ScientificShapeVisitorFactory.INSTANCE.getJsonSerializer();
		// reset precedes each save, and popCurObject takes the written drawing off the serializer.
		s.reset();
		s.serializeDrawing(drawing);
		return s.popCurObject().toString();
	}

	/**
	 * Job 4: draws the loaded drawing with y upwards, as the workbench does, and gives the colour
	 * at the pixel.
	 */
	String draw(int x, int y) {
		final EntitiesDrawVisitor dv = ScientificShapeVisitorFactory.INSTANCE.getDrawVisitor();
		dv.setCanvas(ctx);
		// A new text metric cache is created on each call, so no measurements carry over from one
		// draw to the next.
		dv.setTextMetricCache(new HashMap<String, TextMetric>());
		dv.setLocale("en");
		// Clears the whole 400 by 500 area, so no pixels remain from an earlier draw.
		ctx.clearRect(0, 0, 400, 500);
		ctx.save();
		// Flips y: the matrix maps (x, y) to (x, 500 - y), so drawing coordinates grow upwards
		// from the bottom of the canvas. save and restore keep the flip from stacking up over
		// repeated calls.
		ctx.transform(1, 0, 0, -1, 0, 500);
		for (int i = 0; i < shapes(drawing).length(); i++)
			shapes(drawing).get(i).accept(dv);
		ctx.restore();
		// getImageData ignores the transform, so the pixel is read at the flipped row; for
		// example, y = 100 reads canvas row 400.
		final ImageData pixel = canvas.getContext2d().getImageData(x, 500 - y, 1, 1);
		// Returns the pixel's r,g,b,a values and whether graph shape 1 has a positive legend
		// height after drawing.
		return pixel.getRedAt(0, 0) + "," + pixel.getGreenAt(0, 0) + "," + pixel.getBlueAt(0, 0) + "," + pixel.getAlphaAt(0, 0) + " legend height "
				+ (shapes(drawing).get(1).<JsGraph> cast().getLegendHeight() > 0);
	}
}
