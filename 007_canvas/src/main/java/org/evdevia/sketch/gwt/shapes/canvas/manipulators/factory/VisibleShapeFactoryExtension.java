/*
 * Turns finished handle sets into shape entities for the extensible factory. createShape is the
 * entry point: it matches a shape type name and the handle set's class, then calls the private
 * builder for that shape. Each builder reads handles by index and passes their points, with the
 * new id, to the entity's newInstance. A type name without a builder, or a handle set of the wrong
 * class, yields null. The rectangle and image builders reorder corner coordinates in the handles
 * themselves before building.
 */
package org.evdevia.sketch.gwt.shapes.canvas.manipulators.factory;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;

import java.util.List;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.LineHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.RectangleHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.AbstrHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.ShapeHandle;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IExtensibleShapeFactory;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IShapeFactoryExtension;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.ArcHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.ArrowHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.EllipseHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.ImageHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.PolylineHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.StyledPointHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.TextHandleSet;
import org.evdevia.sketch.gwt.shapes.entities.JsArc;
import org.evdevia.sketch.gwt.shapes.entities.JsArrow;
import org.evdevia.sketch.gwt.shapes.entities.JsArrowPoint;
import org.evdevia.sketch.gwt.shapes.entities.JsEllipse;
import org.evdevia.sketch.gwt.shapes.entities.JsImage;
import org.evdevia.sketch.gwt.shapes.entities.JsLine;
import org.evdevia.sketch.gwt.shapes.entities.JsPolyLine;
import org.evdevia.sketch.gwt.shapes.entities.JsPolypoint;
import org.evdevia.sketch.gwt.shapes.entities.JsRectangle;
import org.evdevia.sketch.gwt.shapes.entities.JsStyledPoint;
import org.evdevia.sketch.gwt.shapes.entities.JsText;

/**
 * Extension to provide the {@link IExtensibleShapeFactory} with creation of
 * visible shapes from handle sets.
 * 
 */
public class VisibleShapeFactoryExtension implements IShapeFactoryExtension {
	private IExtensibleShapeFactory baseFactory;

	/**
	 * Passes the three handle points in the same order ArcHandleSet.addHandle stored them.
	 */
	private JsArc createArc(String newId, ArcHandleSet handleSet) {
		ShapeHandle sh1 = handleSet.getHandle(0);
		ShapeHandle sh2 = handleSet.getHandle(1);
		ShapeHandle sh3 = handleSet.getHandle(2);

		return JsArc.newInstance(newId, null, null, sh1.getPoint(), sh2.getPoint(), sh3.getPoint());
	}

	/**
	 * Both ends get a JsArrowPoint with the style from the handle set and the fixed value 7; with
	 * the default ArrowHandleSet this gives "none" at the start and "single" at the end.
	 */
	private JsArrow createArrow(String newId, ArrowHandleSet handleSet) {
		ShapeHandle sh1 = handleSet.getHandle(0);
		ShapeHandle sh2 = handleSet.getHandle(1);

		JsArrowPoint ap1 = JsArrowPoint.newInstance(sh1.getPoint(), handleSet.getP1Style(), 7);
		JsArrowPoint ap2 = JsArrowPoint.newInstance(sh2.getPoint(), handleSet.getP2Style(), 7);

		return JsArrow.newInstance(newId, null, null, ap1, ap2);
	}

	private JsLine createLine(String newId, LineHandleSet handleSet) {
		ShapeHandle sh1 = handleSet.getHandle(0);
		ShapeHandle sh2 = handleSet.getHandle(1);

		return JsLine.newInstance(newId, null, null, sh1.getPoint(), sh2.getPoint());
	}

	/**
	 * The first handle's point is passed unchanged, and the other two handles become offsets from
	 * it. Example: handles (10,10), (30,10) and (10,25) give mxx=20, mxy=0, myx=0 and myy=15.
	 */
	private JsEllipse createEllipse(String newId, EllipseHandleSet handleSet) {
		ShapeHandle sh1 = handleSet.getHandle(0);
		ShapeHandle sh2 = handleSet.getHandle(1);
		ShapeHandle sh3 = handleSet.getHandle(2);

		double mxx = sh2.getX() - sh1.getX();
		double mxy = sh2.getY() - sh1.getY();
		double myx = sh3.getX() - sh1.getX();
		double myy = sh3.getY() - sh1.getY();

		return JsEllipse.newInstance(newId, null, null, sh1.getPoint(), mxx, mxy, myx, myy);
	}

	private JsImage createImage(String newId, ImageHandleSet handleSet) {
		ShapeHandle sh1 = handleSet.getHandle(0);
		ShapeHandle sh2 = handleSet.getHandle(1);

		// Swaps coordinates on the handle objects themselves, so sh1 ends with the smaller x and y
		// and sh2 with the larger, and the handle set keeps these values afterwards. Example:
		// (40,5) and (10,30) become (10,5) and (40,30).
		if (sh1.getX() > sh2.getX()) {
			double tmpX = sh1.getX();
			sh1.setX(sh2.getX());
			sh2.setX(tmpX);
		}
		if (sh1.getY() > sh2.getY()) {
			double tmpY = sh1.getY();
			sh1.setY(sh2.getY());
			sh2.setY(tmpY);
		}

		// The URL and MIME type come from the handle set; 1 and false are passed as fixed values.
		return JsImage.newInstance(newId, sh1.getPoint(), sh2.getPoint(), handleSet.getImageUrl(),
				handleSet.getMimeType(), 1, false);
	}

	private JsPolyLine createPolyline(String newId, PolylineHandleSet handleSet) {
		List<ShapeHandle> handles = handleSet.getHandles();
		// With no points this returns null instead of an empty polyline, and createShape passes
		// that null on.
		if (null == handles || handles.size() == 0) {
			return null;
		}

		JsArray<JsPolypoint> points = JavaScriptObject.createArray().cast();
		int last = handles.size() - 1;
		// Every point but the last is tagged "mid". With one handle the loop is skipped and only
		// the final tag is written. Example: three handles on a closed set give mid, mid, close.
		for (int i = 0; i < last; ++i) {
			points.push(JsPolypoint.newInstance(handles.get(i).getPoint(), "mid"));
		}
		points.push(JsPolypoint.newInstance(handles.get(last).getPoint(), (handleSet.isClosed() ? "close" : "end")));

		return JsPolyLine.newInstance(newId, null, null, points);
	}

	private JsRectangle createRectangle(String newId, RectangleHandleSet handleSet) {
		ShapeHandle sh1 = handleSet.getHandle(0);
		ShapeHandle sh2 = handleSet.getHandle(1);

		// Applies the same in-place normalization as createImage: afterwards sh1 holds the minimum
		// x and y and sh2 the maximum, whichever corners the handles started at.
		if (sh1.getX() > sh2.getX()) {
			double tmpX = sh1.getX();
			sh1.setX(sh2.getX());
			sh2.setX(tmpX);
		}
		if (sh1.getY() > sh2.getY()) {
			double tmpY = sh1.getY();
			sh1.setY(sh2.getY());
			sh2.setY(tmpY);
		}

		return JsRectangle.newInstance(newId, null, null, sh1.getPoint(), sh2.getPoint());
	}

	private JsStyledPoint createStyledPoint(String newId, StyledPointHandleSet handleSet) {
		ShapeHandle sh1 = handleSet.getHandle(0);

		// The point style comes from the handle set, and 6 is passed as a fixed value.
		return JsStyledPoint.newInstance(newId, null, null, sh1.getPoint(), handleSet.getPointStyle(), 6);
	}

	private JsText createText(String newId, TextHandleSet handleSet) {
		ShapeHandle sh1 = handleSet.getHandle(0);

		// Passes null as the third argument and 1.0 as the last one; the formatting values come
		// straight from the TextHandleSet fields.
		return JsText.newInstance(newId, sh1.getPoint(), null, handleSet.getText(), handleSet.getFont(),
				handleSet.getFontSize(), handleSet.getAlign(), handleSet.getAngle(), handleSet.getLineSkip(), 1.0);
	}

	/**
	 * Both checks must pass: the type name picks the branch and the instanceof test guards the
	 * cast. ArrowHandleSet extends LineHandleSet, so an arrow set passed with the Line type name
	 * builds a plain JsLine with no arrow points.
	 */
	public JsAbstrShape createShape(String newId, AbstrHandleSet handleSet, String shapeType) {
		if ("org.evdevia.sketch.shapes.entities.Arc".equals(shapeType)) {
			if (handleSet instanceof ArcHandleSet) {
				return createArc(newId, (ArcHandleSet) handleSet);
			}
		} else if ("org.evdevia.sketch.shapes.entities.Arrow".equals(shapeType)) {
			if (handleSet instanceof ArrowHandleSet) {
				return createArrow(newId, (ArrowHandleSet) handleSet);
			}
		} else if ("org.evdevia.sketch.shapes.entities.Ellipse".equals(shapeType)) {
			if (handleSet instanceof EllipseHandleSet) {
				return createEllipse(newId, (EllipseHandleSet) handleSet);
			}
		} else if ("org.evdevia.sketch.shapes.entities.Image".equals(shapeType)) {
			if (handleSet instanceof ImageHandleSet) {
				return createImage(newId, (ImageHandleSet) handleSet);
			}
		} else if ("org.evdevia.sketch.shapes.entities.Line".equals(shapeType)) {
			if (handleSet instanceof LineHandleSet) {
				return createLine(newId, (LineHandleSet) handleSet);
			}
		} else if ("org.evdevia.sketch.shapes.entities.Polyline".equals(shapeType)) {
			if (handleSet instanceof PolylineHandleSet) {
				return createPolyline(newId, (PolylineHandleSet) handleSet);
			}
		} else if ("org.evdevia.sketch.shapes.entities.Rectangle".equals(shapeType)) {
			if (handleSet instanceof RectangleHandleSet) {
				return createRectangle(newId, (RectangleHandleSet) handleSet);
			}
		} else if ("org.evdevia.sketch.shapes.entities.StyledPoint".equals(shapeType)) {
			if (handleSet instanceof StyledPointHandleSet) {
				return createStyledPoint(newId, (StyledPointHandleSet) handleSet);
			}
		} else if ("org.evdevia.sketch.shapes.entities.Text".equals(shapeType)) {
			if (handleSet instanceof TextHandleSet) {
				return createText(newId, (TextHandleSet) handleSet);
			}
		}
		// Reached for any unknown type name, and for a known name whose handle set has the wrong
		// class.
		return null;
	}

	public void setExtensibleShapeFactory(IExtensibleShapeFactory baseFactory) {
		this.baseFactory = baseFactory;
	}

	public IExtensibleShapeFactory getExtensibleShapeFactory() {
		return baseFactory;
	}
}
