/*
 * Adapts an ExtractDataUrlVisitor to the visible-shape types. The constructor attaches the adapter
 * to that base visitor as its VisibleShapeVisitor extension, so the base visitor can dispatch
 * these shapes here. Only images report a data URL; every other shape type is skipped.
 */
package org.evdevia.sketch.shapes.visitors;

import org.evdevia.sketch.entities.data.DataUrlInfo;
import org.evdevia.sketch.entities.data.ExtractDataUrlVisitor;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.evdevia.sketch.shapes.entities.Arc;
import org.evdevia.sketch.shapes.entities.Arrow;
import org.evdevia.sketch.shapes.entities.Ellipse;
import org.evdevia.sketch.shapes.entities.Image;
import org.evdevia.sketch.shapes.entities.Line;
import org.evdevia.sketch.shapes.entities.Polyline;
import org.evdevia.sketch.shapes.entities.Rectangle;
import org.evdevia.sketch.shapes.entities.StyledPoint;
import org.evdevia.sketch.shapes.entities.Text;

public class ShapeExtractDataUrlVisitor implements VisibleShapeVisitor {

	private final ExtractDataUrlVisitor baseVisitor;

	public ShapeExtractDataUrlVisitor(ExtractDataUrlVisitor baseVisitor) {
		this.baseVisitor = baseVisitor;
		// This registration is what keeps the adapter reachable, which is why the provider can
		// discard the reference it creates.
		this.baseVisitor.setExtension(VisibleShapeVisitor.class, this);
	}

	@Override
	public ExtensibleShapeVisitor getShapeVisitor() {
		return baseVisitor;
	}

	@Override
	public void visit(Line line) throws Exception {
		// nothing to do
	}

	@Override
	public void visit(Rectangle rectangle) throws Exception {
		// nothing to do
	}

	@Override
	public void visit(Ellipse oval) throws Exception {
		// nothing to do
	}

	@Override
	public void visit(Polyline polyline) throws Exception {
		// nothing to do
	}

	@Override
	public void visit(StyledPoint styledPoint) throws Exception {
		// nothing to do		
	}

	@Override
	public void visit(Arc arc) throws Exception {
		// nothing to do
	}

	@Override
	public void visit(Arrow arrow) throws Exception {
		// nothing to do
	}

	@Override
	public void visit(Text text) throws Exception {
		// nothing to do
	}

	@Override
	public void visit(Image image) throws Exception {
		// The info points back at the image and names its "url" field, so the base visitor knows
		// which shape and field the data URL came from; the data format is raw bytes.
		DataUrlInfo imageInfo = new DataUrlInfo();
		imageInfo.setDataUrl(image.getUrl());
		imageInfo.setShape(image);
		imageInfo.setFieldName("url");
		imageInfo.setDataFormat(byte[].class);
		// The result is collected by the base visitor rather than returned, so results accumulate
		// across every shape it visits.
		baseVisitor.addDataUrlInfo(imageInfo);
	}

}
