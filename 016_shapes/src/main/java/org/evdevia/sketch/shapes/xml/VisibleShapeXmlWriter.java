/*
 * Serializes visible shapes to XML as a visitor registered on the shape writer of a shared
 * EntitiesXmlWriter. The visits share one pattern. They open the element and write attributes
 * through startAbstrVisibleShape or startAbstrShape, then let helpAbstrShape write the common
 * child content, then write the shape's own points or children and close the element. Attributes
 * have to be written before helpAbstrShape, because once child content is written the open start
 * tag can no longer take attributes. In most visits the current namespace is set to the shapes
 * namespace both before and after the common content, so the points are written in it.
 */
package org.evdevia.sketch.shapes.xml;

import javax.xml.stream.XMLStreamWriter;

import org.evdevia.sketch.entities.geom.TransformationMatrix;
import org.evdevia.sketch.entities.voc.IEntityNamespaceDescription;
import org.evdevia.sketch.entities.xml.serializers.EntitiesXmlWriter;
import org.evdevia.sketch.entities.xml.serializers.ShapeXmlWriter;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.richtext.entities.TextBody;
import org.evdevia.sketch.richtext.xml.RichtextXmlWriter;
import org.evdevia.sketch.shapes.base.AbstrVisibleShape;
import org.evdevia.sketch.shapes.entities.Arc;
import org.evdevia.sketch.shapes.entities.Arrow;
import org.evdevia.sketch.shapes.entities.ArrowPoint;
import org.evdevia.sketch.shapes.entities.Ellipse;
import org.evdevia.sketch.shapes.entities.Image;
import org.evdevia.sketch.shapes.entities.Line;
import org.evdevia.sketch.shapes.entities.PolyPoint;
import org.evdevia.sketch.shapes.entities.Polyline;
import org.evdevia.sketch.shapes.entities.Rectangle;
import org.evdevia.sketch.shapes.entities.StyledPoint;
import org.evdevia.sketch.shapes.entities.Text;
import org.evdevia.sketch.shapes.visitors.VisibleShapeVisitor;
import org.evdevia.sketch.shapes.voc.ShapesNamespaceDescription;
import org.evdevia.sketch.shapes.voc.VisibleShapeTagName;

public class VisibleShapeXmlWriter implements VisibleShapeVisitor {

	/**
	 * This single instance is used for every namespace switch in this class.
	 */
	public static final IEntityNamespaceDescription DEFAULT_NAMESPACE = new ShapesNamespaceDescription();

	private final EntitiesXmlWriter entitiesXmlWriter;

	/**
	 * The constructor registers this object under VisibleShapeVisitor on the shape writer, so a
	 * bare new call, as in the provider, is enough to install it.
	 */
	public VisibleShapeXmlWriter(EntitiesXmlWriter entitiesXmlWriter) {
		super();
		this.entitiesXmlWriter = entitiesXmlWriter;
		this.entitiesXmlWriter.getShapeWriter().setExtension(
				VisibleShapeVisitor.class, this);
	}

	@Override
	public ShapeXmlWriter getShapeVisitor() {
		return entitiesXmlWriter.getShapeWriter();
	}

	/**
	 * Opens the shape element via startAbstrShape, then writes the fill and stroke style ids as
	 * attributes, each only when set. It must run before any child element is written.
	 */
	protected void startAbstrVisibleShape(AbstrVisibleShape entity)
			throws Exception {
		getShapeVisitor().startAbstrShape(entity);
		if (entity.getFillStyle() != null)
			getWriter().writeAttribute("fill-style",
					entity.getFillStyle().getId());
		if (entity.getStrokeStyle() != null)
			getWriter().writeAttribute("stroke-style",
					entity.getStrokeStyle().getId());
	}

	/**
	 * Closes the element opened by startAbstrVisibleShape through the entities writer.
	 */
	protected void endAbstrVisibleShape(AbstrVisibleShape entity)
			throws Exception {
		getEntitiesWriter().endAbstrSerializableEntity(entity);
	}

	@Override
	public void visit(Line line) throws Exception {
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
		startAbstrVisibleShape(line);
		getShapeVisitor().helpAbstrShape(line);
		// helpAbstrShape may leave another namespace current, so the namespace is set again before
		// the point elements are written.
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
		getEntitiesWriter().serializePoint(line.getP1());
		getEntitiesWriter().serializePoint(line.getP2());
		endAbstrVisibleShape(line);
	}

	@Override
	public void visit(Rectangle rectangle) throws Exception {
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
		startAbstrVisibleShape(rectangle);
		getShapeVisitor().helpAbstrShape(rectangle);
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
		getEntitiesWriter().serializePoint(rectangle.getP1());
		getEntitiesWriter().serializePoint(rectangle.getP2());
		endAbstrVisibleShape(rectangle);
	}

	@Override
	public void visit(Ellipse ellipse) throws Exception {
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
		startAbstrVisibleShape(ellipse);
		getShapeVisitor().helpAbstrShape(ellipse);
		// The ellipse is stored as a transformation matrix, with the center as the translation and
		// the four coefficients as the linear part. For center (10, 20) the matrix gets dx 10 and
		// dy 20. Without a center, dx and dy keep whatever a new TransformationMatrix starts with.
		TransformationMatrix tempMatrix = new TransformationMatrix();
		if (ellipse.getCenter() != null) {
			tempMatrix.setDx(ellipse.getCenter().getX());
			tempMatrix.setDy(ellipse.getCenter().getY());
		}
		tempMatrix.setMxx(ellipse.getMxx());
		tempMatrix.setMxy(ellipse.getMxy());
		tempMatrix.setMyx(ellipse.getMyx());
		tempMatrix.setMyy(ellipse.getMyy());
		getEntitiesWriter().serializeTransformationMatrix(tempMatrix);
		endAbstrVisibleShape(ellipse);
	}

	@Override
	public void visit(Polyline polyline) throws Exception {
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
		startAbstrVisibleShape(polyline);
		getShapeVisitor().helpAbstrShape(polyline);
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
		// Each vertex becomes its own child element via writePolyPoint, in list order. An empty
		// list yields an element with no points.
		for (PolyPoint pp : polyline.getPoints()) {
			writePolyPoint(pp);
		}
		endAbstrVisibleShape(polyline);
	}

	/**
	 * Writes one arrow end as a nested entity element with size and style attributes and its point
	 * as a child. It is used for both ends of an arrow, start point first.
	 */
	public void writeArrowPoint(ArrowPoint arrowPoint) throws Exception {
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
		getEntitiesWriter().startAbstrSerializableEntity(arrowPoint);
		getWriter().writeAttribute("size",
				String.valueOf(arrowPoint.getSize()));
		getWriter().writeAttribute("style", arrowPoint.getStyle().toString());
		getEntitiesWriter().serializePoint(arrowPoint.getPoint());
		getEntitiesWriter().endAbstrSerializableEntity(arrowPoint);
	}

	@Override
	public void visit(StyledPoint styledPoint) throws Exception {
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
		startAbstrVisibleShape(styledPoint);
		// The symbol attributes come before helpAbstrShape, since attributes cannot follow child
		// elements.
		getWriter().writeAttribute("symbol-size",
				String.valueOf(styledPoint.getSymbolSize()));
		getWriter().writeAttribute("symbol", styledPoint.getStyle().toString());
		getShapeVisitor().helpAbstrShape(styledPoint);
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
		getEntitiesWriter().serializePoint(styledPoint.getPoint());
		// Closes the element directly, which is what endAbstrVisibleShape would do.
		getEntitiesWriter().endAbstrSerializableEntity(styledPoint);
	}

	/**
	 * Writes one polyline vertex as its own element, carrying a style attribute and a child point.
	 */
	public void writePolyPoint(PolyPoint polyPoint) throws Exception {
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
		getEntitiesWriter().startAbstrSerializableEntity(polyPoint);
		getWriter().writeAttribute("style", polyPoint.getStyle().toString());
		getEntitiesWriter().serializePoint(polyPoint.getPoint());
		getEntitiesWriter().endAbstrSerializableEntity(polyPoint);
	}

	@Override
	public void visit(Arc arc) throws Exception {
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
		startAbstrVisibleShape(arc);
		getShapeVisitor().helpAbstrShape(arc);
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
		getEntitiesWriter().serializePoint(arc.getP1());
		getEntitiesWriter().serializePoint(arc.getP2());
		getEntitiesWriter().serializePoint(arc.getP3());
		endAbstrVisibleShape(arc);
	}

	@Override
	public void visit(Arrow arrow) throws Exception {
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
		startAbstrVisibleShape(arrow);
		getShapeVisitor().helpAbstrShape(arrow);
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
		writeArrowPoint(arrow.getP1());
		writeArrowPoint(arrow.getP2());
		endAbstrVisibleShape(arrow);
	}

	@Override
	public void visit(Text text) throws Exception {
		// Text opens its element with startAbstrShape only, so no fill or stroke style attributes
		// are written for it.
		getShapeVisitor().startAbstrShape(text);
		getWriter().writeAttribute("font", text.getFont().toString());
		getWriter()
				.writeAttribute("alignment", text.getAlignment().toString());
		getWriter().writeAttribute("font-size",
				String.valueOf(text.getFontSize()));
		// These attributes are written only when they differ from their defaults: angle 0, line
		// skip 1 and alpha 1. For example, an angle of 0.0 is omitted and 30.0 is written as
		// "30.0".
		if (text.getAngle() != 0.)
			getWriter().writeAttribute("angle",
					String.valueOf(text.getAngle()));
		if (text.getLineSkip() != 1.)
			getWriter().writeAttribute("line-skip",
					String.valueOf(text.getLineSkip()));
		if (1. != text.getBackgroundAlpha())
			getWriter().writeAttribute("alpha",
					String.valueOf(text.getBackgroundAlpha()));
		if (text.getColor() != null)
			getWriter().writeAttribute("color", text.getColor().getId());
		getShapeVisitor().helpAbstrShape(text);
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
		if (text.getPoint() != null)
			getEntitiesWriter().serializePoint(text.getPoint());

		// The wrapper element marks whether the content is simple text or rich text. Anything that
		// is not a SimpleText gets the rich text tag.
		if (SimpleText.class.isInstance(text.getText()))
			getEntitiesWriter().startElement(VisibleShapeTagName.SIMPLETEXT);
		else
			getEntitiesWriter().startElement(VisibleShapeTagName.RICHTEXT);
		RichtextXmlWriter richtextWriter = new RichtextXmlWriter(getWriter(),
				"txt");
		// A TextBody is unwrapped, so only its entities are written inside the wrapper. Any other
		// text entity is visited itself.
		if (text.getText() instanceof TextBody) {
			TextBody tb = (TextBody) text.getText();
			for (ITextEntity e : tb.getContent())
				e.accept(richtextWriter);
		} else
			text.getText().accept(richtextWriter);
		// Closes the simple or rich text wrapper opened above, before the shape element is ended.
		getWriter().writeEndElement();

		entitiesXmlWriter.endAbstrSerializableEntity(text);
	}

	@Override
	public void visit(Image image) throws Exception {
		startAbstrVisibleShape(image);
		// keep-aspect-ratio is written only when false, so its absence means true. Alpha is
		// likewise omitted when it is 1.
		if (!image.isKeepAspectRatio())
			getWriter().writeAttribute("keep-aspect-ratio",
					String.valueOf(image.isKeepAspectRatio()));
		if (1. != image.getAlpha())
			getWriter().writeAttribute("alpha",
					String.valueOf(image.getAlpha()));
		if (image.getMimeType() != null)
			getWriter().writeAttribute("mime-type", image.getMimeType());
		getWriter().writeAttribute("url", image.getUrl());
		// The constraint references are child elements, so they follow all attributes.
		getShapeVisitor().helpAbstrShape(image);
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
		getEntitiesWriter().serializePoint(image.getP1());
		getEntitiesWriter().serializePoint(image.getP2());
		endAbstrVisibleShape(image);
	}

	/**
	 * Returns the stream owned by the entities writer, so everything written here interleaves with
	 * what that writer emits.
	 */
	protected XMLStreamWriter getWriter() {
		return entitiesXmlWriter.getWriter();
	}

	protected EntitiesXmlWriter getEntitiesWriter() {
		return entitiesXmlWriter;
	}

}
