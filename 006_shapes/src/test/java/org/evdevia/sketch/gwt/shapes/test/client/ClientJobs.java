/*
 * GWT entry point that builds a small page with a rich-text toolbar and editor, then publishes
 * window.clientJobs, whose functions call the Java job methods so a browser-driven test can run
 * them and read plain strings back. The revive and serialize jobs parse JSON drawings with the
 * entity reviver extended by the shape reviver. revive walks the result with the Recorder visitor,
 * and serialize writes it back through the entity serializer. The commands job builds its own
 * shapes and runs commands and their undos on them. showText and editedText share one editor
 * field, and tile keeps one image tile across calls.
 */
package org.evdevia.sketch.gwt.shapes.test.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsonUtils;
import com.google.gwt.user.client.ui.RootPanel;

import org.evdevia.gwt.extras.layout.ResizeVerticalPanel;
import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraint;
import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraintRef;
import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.cmd.ChangeConstraintRefCmd;
import org.evdevia.sketch.gwt.entities.cmd.ChangeDoublePropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.ChangeObjectPropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.ChangeStringPropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.CompoundShapeCommand;
import org.evdevia.sketch.gwt.entities.cmd.DeleteShapeCmd;
import org.evdevia.sketch.gwt.entities.cmd.InsertShapeCmd;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.entities.constraints.JsRangeConstraint;
import org.evdevia.sketch.gwt.entities.constraints.JsRangeConstraintRef;
import org.evdevia.sketch.gwt.entities.containers.JsDrawing;
import org.evdevia.sketch.gwt.entities.containers.JsGroup;
import org.evdevia.sketch.gwt.entities.containers.JsLayer;
import org.evdevia.sketch.gwt.entities.containers.JsPage;
import org.evdevia.sketch.gwt.entities.containers.JsShapeList;
import org.evdevia.sketch.gwt.entities.events.ShapeEvent;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.entities.parsers.ModularJsonParser;
import org.evdevia.sketch.gwt.entities.revivers.EntityReviver;
import org.evdevia.sketch.gwt.entities.serializers.EntitiesSerializer;
import org.evdevia.sketch.gwt.entities.visitors.AbstrJsExtensibleShapeVisitorSupport;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.richtext.editor.TextEntityArea;
import org.evdevia.sketch.gwt.richtext.editor.TextEntityToolbar;
import org.evdevia.sketch.gwt.richtext.entities.JsSimpleText;
import org.evdevia.sketch.gwt.richtext.revivers.RichtextReviver;
import org.evdevia.sketch.gwt.richtext.serializers.RichtextSerializer;
import org.evdevia.sketch.gwt.shapes.entities.JsArc;
import org.evdevia.sketch.gwt.shapes.entities.JsArrow;
import org.evdevia.sketch.gwt.shapes.entities.JsArrowPoint;
import org.evdevia.sketch.gwt.shapes.entities.JsEllipse;
import org.evdevia.sketch.gwt.shapes.entities.JsImage;
import org.evdevia.sketch.gwt.shapes.entities.JsImageTile;
import org.evdevia.sketch.gwt.shapes.entities.JsLine;
import org.evdevia.sketch.gwt.shapes.entities.JsPolyLine;
import org.evdevia.sketch.gwt.shapes.entities.JsPolypoint;
import org.evdevia.sketch.gwt.shapes.entities.JsRectangle;
import org.evdevia.sketch.gwt.shapes.entities.JsStyledPoint;
import org.evdevia.sketch.gwt.shapes.entities.JsText;
import org.evdevia.sketch.gwt.shapes.revivers.ShapeReviver;
import org.evdevia.sketch.gwt.shapes.serializers.ShapeSerializer;
import org.evdevia.sketch.gwt.shapes.visitors.JsVisibleShapesVisitor;

/**
 * Runs the client's jobs for BrowserJobsTest, which calls them through window.clientJobs.
 */
public class ClientJobs implements EntryPoint {
	/**
	 * One editor serves both the page and the text jobs: showText puts an entity into it, and
	 * editedText reads back whatever it holds after editing.
	 */
	private final TextEntityArea area = new TextEntityArea();

	/**
	 * Null until tile is first called with a non-null url; after that, every call works on this
	 * same tile.
	 */
	private JsImageTile tile;

	@Override
	public void onModuleLoad() {
		final ResizeVerticalPanel panel = new ResizeVerticalPanel();
		panel.setPixelSize(500, 300);
		panel.add(new TextEntityToolbar(area), 1);
		panel.add(area, 3);
		RootPanel.get().add(panel);
		// export runs last, so window.clientJobs only appears once the toolbar and editor are
		// attached to the page.
		export();
	}

	/**
	 * self keeps the Java instance, because this inside the JavaScript functions is not the
	 * ClientJobs object. Each function goes through $entry so that calls made from outside GWT get
	 * GWT's uncaught-exception handling. The type signatures pick which Java method is called, and
	 * showText alone returns nothing.
	 */
	private native void export() /*-{
		var self = this;
		$wnd.clientJobs = {
			revive : $entry(function(json) {
				return self.@org.evdevia.sketch.gwt.shapes.test.client.ClientJobs::revive(Ljava/lang/String;)(json);
			}),
			serialize : $entry(function(json) {
				return self.@org.evdevia.sketch.gwt.shapes.test.client.ClientJobs::serialize(Ljava/lang/String;)(json);
			}),
			commands : $entry(function() {
				return self.@org.evdevia.sketch.gwt.shapes.test.client.ClientJobs::commands()();
			}),
			showText : $entry(function(json) {
				self.@org.evdevia.sketch.gwt.shapes.test.client.ClientJobs::showText(Ljava/lang/String;)(json);
			}),
			editedText : $entry(function() {
				return self.@org.evdevia.sketch.gwt.shapes.test.client.ClientJobs::editedText()();
			}),
			tile : $entry(function(url) {
				return self.@org.evdevia.sketch.gwt.shapes.test.client.ClientJobs::tile(Ljava/lang/String;)(url);
			})
		};
	}-*/;

	/**
	 * The base EntityReviver handles the common entities and the ShapeReviver extension adds the
	 * shape types, so shapes in the JSON come back as their shape classes. The root of the JSON is
	 * expected to be a drawing, since the result is cast to JsDrawing.
	 */
	private static JsDrawing parse(String json) {
		final EntityReviver reviver = new EntityReviver();
		reviver.addExtension(new ShapeReviver());
		return (JsDrawing) new ModularJsonParser(reviver).parse(json);
	}

	/**
	 * Writes a point as (x,y) with no spaces, so points placed side by side read as
	 * (x1,y1)(x2,y2).
	 */
	private static String pt(JsPoint p) {
		return "(" + p.getX() + "," + p.getY() + ")";
	}

	/**
	 * Builds the id, then the fill and stroke ids (null for each absent style), then one
	 * ref=label@shapeId part per constraint reference. A shape whose reference array is null adds
	 * no ref parts.
	 */
	private static String styles(JsAbstrShape shape, JsFillStyle fill, JsStrokeStyle stroke) {
		String s = shape.getId() + " fill=" + (fill == null ? null : fill.getId()) + " stroke=" + (stroke == null ? null : stroke.getId());
		final JsArray<JsAbstrConstraintRef> refs = shape.getConstraintRefs();
		for (int i = 0; refs != null && i < refs.length(); i++)
			s += " ref=" + refs.get(i).getConstraint().getLabel() + "@" + refs.get(i).getShape().getId();
		return s;
	}

	/**
	 * Writes what the getters of each entity give and what the visitor visits.
	 */
	private static class Recorder extends AbstrJsExtensibleShapeVisitorSupport implements JsVisibleShapesVisitor {
		/**
		 * Gets one newline-ended line per call of line; revive returns its contents.
		 */
		private final StringBuilder out = new StringBuilder();

		/**
		 * Registers this recorder as its own extension under EXTENSION_KEY, so shapes that
		 * dispatch through the extension reach the visit methods below.
		 */
		Recorder() {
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
		public void processGroup(JsGroup group) {
			// The group's line is written before the inherited handling runs, so it precedes
			// anything recorded for the group's contents.
			line("group " + group.getId() + " dx=" + group.getTransformationMatrix().getDx() + " shapes=" + group.getShapes().getShapeCount());
			super.processGroup(group);
		}

		@Override
		public void visitArc(JsArc arc) {
			line("arc " + styles(arc, arc.getFillStyle(), arc.getStrokeStyle()) + " " + pt(arc.getP1()) + pt(arc.getP2()) + pt(arc.getP3()));
		}

		@Override
		public void visitRectangle(JsRectangle rect) {
			// Null when the rectangle has no range constraint reference, which shows as
			// range=null.
			final JsRangeConstraintRef r = rect.getRangeConstraintRef();
			line("rectangle " + styles(rect, rect.getFillStyle(), rect.getStrokeStyle()) + " " + pt(rect.getP1()) + pt(rect.getP2())
					+ " range=" + (r == null ? null : r.getOffset()));
		}

		@Override
		public void visitEllipse(JsEllipse e) {
			line("ellipse " + styles(e, e.getFillStyle(), e.getStrokeStyle()) + " " + pt(e.getP1()) + " " + e.getMxx() + " " + e.getMxy()
					+ " " + e.getMyx() + " " + e.getMyy());
		}

		@Override
		public void visitLine(JsLine l) {
			line("line " + styles(l, l.getFillStyle(), l.getStrokeStyle()) + " " + pt(l.getP1()) + pt(l.getP2()));
		}

		@Override
		public void visitImage(JsImage image) {
			line("image " + image.getId() + " " + pt(image.getP1()) + pt(image.getP2()) + " " + image.getMimeType() + " " + image.getAlpha() + " "
					+ image.isKeepAspectRatio() + " " + image.getImageUrl());
		}

		@Override
		public void visitText(JsText text) {
			// A fresh, reset serializer per text, so the serialized form holds only this text's
			// rich content.
			final RichtextSerializer rs = new RichtextSerializer();
			rs.reset();
			text.getText().accept(rs);
			line("text " + text.getId() + " " + pt(text.getP1()) + " color=" + text.getColor().getId() + " " + text.getFont() + " "
					+ text.getFontSize() + " " + text.getAlignment() + " " + text.getAngle() + " " + text.getLineSkip() + " " + text.getAlpha()
					+ " " + rs.getSerializedForm());
		}

		@Override
		public void visitArrow(JsArrow arrow) {
			line("arrow " + styles(arrow, arrow.getFillStyle(), arrow.getStrokeStyle()));
			// The arrow's line comes first, then its two end points are visited in order, so their
			// lines follow it directly.
			arrow.getP1().accept(this);
			arrow.getP2().accept(this);
		}

		@Override
		public void visitPolypoint(JsPolypoint p) {
			line("polypoint " + p.getPointStyle() + " " + pt(p.getPoint()));
		}

		@Override
		public void visitStyledPoint(JsStyledPoint p) {
			line("styledpoint " + styles(p, p.getFillStyle(), p.getStrokeStyle()) + " " + p.getPointStyle() + " " + p.getSymbolSize() + " "
					+ pt(p.getPoint()));
		}

		@Override
		public void visitArrowPoint(JsArrowPoint p) {
			line("arrowpoint " + p.getPointStyle() + " " + p.getSize() + " " + pt(p.getPoint()));
		}

		@Override
		public void visitPolyLine(JsPolyLine pl) {
			line("polyline " + styles(pl, pl.getFillStyle(), pl.getStrokeStyle()));
			// Points are visited in array order, each adding its own line after the polyline's.
			for (int i = 0; i < pl.getPoints().length(); i++)
				pl.getPoints().get(i).accept(this);
		}
	}

	/**
	 * Job 1: revives the drawing and reports its getters and the visits of each shape.
	 */
	String revive(String json) {
		// The lines come in a fixed order: drawing, one colour, first fill, default stroke, each
		// constraint, first page, then every layer followed by its shapes. The JSON must define a
		// colour with the id orange, at least one fill and one page, and a shape in every layer,
		// since these are read by id or index directly.
		final JsDrawing d = parse(json);
		final Recorder r = new Recorder();
		r.line("drawing " + d.getId() + " " + d.getWidth() + "x" + d.getHeight() + " " + d.getLocale() + " layerIds=" + d.getLayerIds().join(","));
		final JsColor orange = d.getColors().getElementById("orange");
		r.line("color " + orange.getId() + " " + orange.getCssColor() + " default=" + d.getColors().getDefaultElement().getId());
		final JsFillStyle fill = d.getFills().getPalette().get(0);
		r.line("fill " + fill.getId() + " " + fill.getColor().getId() + " " + fill.getFillAlgorithm());
		final JsStrokeStyle stroke = d.getStrokes().getDefaultElement();
		r.line("stroke " + stroke.getId() + " " + stroke.getColor().getId() + " " + stroke.getThickness() + " " + stroke.getDashStyle());
		// getSize bounds the loop while each constraint is taken by index from the palette; refs
		// counts the references held by that constraint.
		for (int i = 0; i < d.getConstraints().getSize(); i++) {
			final JsAbstrConstraint c = d.getConstraints().getPalette().get(i);
			r.line("constraint " + c.getId() + " " + c.getLabel() + " refs=" + c.getReferences().length());
		}
		final JsPage page = d.getPages().get(0);
		r.line("page " + page.getId() + " " + page.getLabel() + " default=" + page.getDefaultLayerId() + " layers=" + page.getLayerIds().join(","));
		for (int i = 0; i < d.getLayers().length(); i++) {
			final JsLayer l = d.getLayers().get(i);
			final JsShapeList shapes = l.getShapes();
			// first looks up, by id, the shape whose id sits at index 0, so the line shows whether
			// the id list and the lookup agree.
			r.line("layer " + l.getId() + " " + l.getLabel() + " visible=" + l.isVisible() + " empty=" + shapes.isEmpty() + " first="
					+ shapes.getShapeById(shapes.getShapeId(0)).getId());
			// Each shape of the layer is passed to the recorder, whose visit methods add the shape
			// lines after the layer line.
			shapes.acceptForAll(r);
		}
		return r.out.toString();
	}

	/**
	 * Job 2: revives the drawing and writes it back to JSON.
	 */
	String serialize(String json) {
		// The ShapeSerializer is made with s and not stored, so any part it plays comes through s.
		// reset precedes serializeDrawing, and popCurObject then takes the object the drawing was
		// written to; its string form is the returned JSON.
		final EntitiesSerializer s = new EntitiesSerializer();
		new ShapeSerializer(s);
		s.reset();
		s.serializeDrawing(parse(json));
		return s.popCurObject().toString();
	}

	/**
	 * Job 3: performs commands on shapes built in code and undoes them, reporting the state after
	 * each step.
	 */
	String commands() {
		// Each step appends one line with the state it changed, so a line after an undo can be
		// compared with the line before it.
		final StringBuilder out = new StringBuilder();
		final JsLayer layer = JsLayer.newInstance("l1", true, "Layer", "en");
		final JsColor black = JsColor.newInstance("black", 0, 0, 0, 1);
		final JsFillStyle fill = JsFillStyle.newInstance("f1", black, "nonzero");
		final JsRangeConstraint range = JsRangeConstraint.newInstance("rc1", "Range", 0, 10, 2, "UTC");
		// Offset 1.5 is what the undo unref line later reads back through the rectangle.
		final JsRangeConstraintRef ref = JsRangeConstraintRef.newInstance(range, 1.5);
		final JsRectangle rect = JsRectangle.newInstance("r1", fill, null, JsPoint.newInstance(0, 0), JsPoint.newInstance(4, 3));
		// The reference is on the rectangle before insertion; the insert line then shows the range
		// constraint's reference count and the id of the shape its first reference points to.
		rect.addConstraintRef(ref);
		final JsText text = JsText.newInstance("t1", JsPoint.newInstance(1, 1), black, JsSimpleText.newInstance("Hi"), "Helvetica", 12,
				"top-left", 0, 1.2, 1);
		final JsShapeList shapes = layer.getShapes();

		// The text is inserted without the extra argument and the rectangle with 0; the joined id
		// list on the insert line shows the resulting order.
		final ShapeCmd insertText = new InsertShapeCmd(shapes, text);
		insertText.perform();
		final ShapeCmd insertRect = new InsertShapeCmd(shapes, rect, 0);
		insertRect.perform();
		// fillRefs, colorRefs and rangeRefs show how many uses the insertions registered with the
		// fill, with black and with the range constraint.
		out.append("insert: ").append(shapes.getShapesIds().join(",")).append(" fillRefs=").append(fill.getShapeRefCount())
				.append(" colorRefs=").append(black.getShapeRefCount()).append(" rangeRefs=").append(range.getReferences().length())
				.append(" shape=").append(range.getReferences().get(0).getShape().getId()).append('\n');

		// The four changes run as one command over string, double and object properties named as
		// the shape stores them, so a single undo must restore all four.
		final ShapeCmd change = new CompoundShapeCommand(new ShapeCmd[] { new ChangeStringPropertyCmd(text, "alignment", "center-center"),
				new ChangeDoublePropertyCmd(text, "fontSize", 20), new ChangeDoublePropertyCmd(text, "a", 0.5),
				new ChangeObjectPropertyCmd(text, "p1", JsPoint.newInstance(5, 6)) });
		change.perform();
		out.append("change: ").append(text.getAlignment()).append(" ").append(text.getFontSize()).append(" ").append(text.getAlpha())
				.append(" ").append(pt(text.getP1())).append('\n');
		// The undo line can be checked against the values passed to JsText.newInstance, with
		// alignment top-left, size 12 and point (1,1).
		change.getUndoCmd().perform();
		out.append("undo change: ").append(text.getAlignment()).append(" ").append(text.getFontSize()).append(" ").append(text.getAlpha())
				.append(" ").append(pt(text.getP1())).append('\n');

		// Replacing the reference with null detaches it. The unref line prints the rectangle's
		// range reference (null if detached) and the constraint's remaining reference count.
		final ShapeCmd unref = new ChangeConstraintRefCmd(rect, ref, null);
		unref.perform();
		out.append("unref: ").append(rect.getRangeConstraintRef()).append(" ").append(range.getReferences().length()).append('\n');
		// Undo puts the same reference back, so its offset 1.5 can be read from the rectangle
		// again.
		unref.getUndoCmd().perform();
		out.append("undo unref: ").append(rect.getRangeConstraintRef().getOffset()).append(" ").append(range.getReferences().length())
				.append('\n');

		// Deletes by id; the delete line shows whether removing r1 also dropped its fill use and
		// range reference. The undo line shows whether both came back along with the id.
		final ShapeCmd delete = new DeleteShapeCmd(shapes, "r1");
		delete.perform();
		out.append("delete: ").append(shapes.getShapesIds().join(",")).append(" fillRefs=").append(fill.getShapeRefCount())
				.append(" rangeRefs=").append(range.getReferences().length()).append('\n');
		delete.getUndoCmd().perform();
		out.append("undo delete: ").append(shapes.getShapesIds().join(",")).append(" fillRefs=").append(fill.getShapeRefCount())
				.append(" rangeRefs=").append(range.getReferences().length()).append('\n');

		// The == test checks that the event carries this very command object, not an equal copy.
		out.append("event carries command: ").append(ShapeEvent.newInstance(change).getCommand() == change).append('\n');
		return out.toString();
	}

	/**
	 * Job 4: shows a rich text in the editor.
	 */
	void showText(String json) {
		// safeEval parses the string as JSON into a JavaScript object, which the reviver instance
		// turns into a text entity for the editor.
		area.setTextEntity(RichtextReviver.getInstance().revive(JsonUtils.<JavaScriptObject> safeEval(json)));
	}

	/**
	 * Job 4: the edited rich text as JSON.
	 */
	String editedText() {
		// Uses the same reset-then-accept serializer steps as visitText, on whatever the editor
		// holds now.
		final RichtextSerializer rs = new RichtextSerializer();
		rs.reset();
		area.getTextEntity().accept(rs);
		return rs.getSerializedForm();
	}

	/**
	 * Loads the tile's image from url (a null url loads nothing), as a tiled image does when the
	 * tile comes into view; gives whether it failed and whether its image is complete.
	 */
	String tile(String url) {
		// The first non-null url creates the tile with that url, and later non-null urls change
		// the url of that same tile. A null url changes nothing and only reports. The answer is
		// failed or loaded followed by the completeness flag, as in loaded true.
		if (url != null && tile == null)
			tile = JsImageTile.newInstance(0, 0, 1, 1, url, null);
		else if (url != null)
			JsImageTile.setUrl(tile, url);
		return (tile.isFailedToLoad() ? "failed " : "loaded ") + tile.isImageComplete();
	}
}
