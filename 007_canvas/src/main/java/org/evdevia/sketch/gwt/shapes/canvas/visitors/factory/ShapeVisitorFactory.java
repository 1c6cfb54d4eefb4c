/*
 * Extends the entity-level visitor factory so that each visitor, serializer, reviver and factory
 * it overrides also handles shapes. Each override first asks the superclass for the base object.
 * It then wires a shape-specific extension onto that object and returns the same base object, so
 * callers still receive the entity type they expect. Most extensions are wired by passing the base
 * object to the extension's constructor. The reviver and the shape factory instead receive theirs
 * through an explicit addExtension call.
 */
package org.evdevia.sketch.gwt.shapes.canvas.visitors.factory;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IExtensibleShapeFactory;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.impl.ManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.impl.ManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.factory.AbstrVisitorFactory;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesApplyPointMovementVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesAtributeExtensionVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesDistanceVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesHoverVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesImposeRangeConstraintVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesPointHandleSetVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesPrettyNameVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesSelectionVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesTransformVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesTreeWidgetVisitor;
import org.evdevia.sketch.gwt.entities.revivers.EntityReviver;
import org.evdevia.sketch.gwt.entities.serializers.EntitiesSerializer;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.factory.VisibleShapeFactoryExtension;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.visitors.impl.ShapeManipulatorBoundingBoxVisitorExtension;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.visitors.impl.ShapeManipulatorDrawVisitorExtension;
import org.evdevia.sketch.gwt.shapes.canvas.visitors.ShapeApplyPointMoveVisitor;
import org.evdevia.sketch.gwt.shapes.canvas.visitors.ShapeBoundingBoxVisitorImpl;
import org.evdevia.sketch.gwt.shapes.canvas.visitors.ShapeDistanceVisitorImpl;
import org.evdevia.sketch.gwt.shapes.canvas.visitors.ShapeDrawVisitorImpl;
import org.evdevia.sketch.gwt.shapes.canvas.visitors.ShapeHoverVisitor;
import org.evdevia.sketch.gwt.shapes.canvas.visitors.ShapePointHandleSetVisitor;
import org.evdevia.sketch.gwt.shapes.canvas.visitors.ShapeSelectionVisitorImpl;
import org.evdevia.sketch.gwt.shapes.canvas.visitors.ShapeTreeWidgetVisitorImpl;
import org.evdevia.sketch.gwt.shapes.canvas.visitors.ShapesAttributeExtensionVisitorImpl;
import org.evdevia.sketch.gwt.shapes.canvas.visitors.ShapesImposeRangeConstraintVisitorImpl;
import org.evdevia.sketch.gwt.shapes.canvas.visitors.ShapesPrettyNameVisitorImpl;
import org.evdevia.sketch.gwt.shapes.canvas.visitors.ShapesShapeEditorVisitor;
import org.evdevia.sketch.gwt.shapes.canvas.visitors.ShapesTransformVistorImpl;
import org.evdevia.sketch.gwt.shapes.revivers.ShapeReviver;
import org.evdevia.sketch.gwt.shapes.serializers.ShapeSerializer;

/**
 * Visitor factory adding the shape extensions to the entity visitors. The
 * extension objects created here are not kept; they are handed the base
 * visitor and attach themselves to it.
 */
public class ShapeVisitorFactory extends AbstrVisitorFactory {
	/**
	 * Shared instance that callers use in place of construction. The constructor is protected, so
	 * only subclasses and code in this package can create other instances.
	 */
	public static ShapeVisitorFactory INSTANCE = new ShapeVisitorFactory();

	/**
	 * Protected rather than private so that a further layer can subclass this factory and keep the
	 * shape extensions by calling super in its own overrides.
	 */
	protected ShapeVisitorFactory() {
	}

	@Override
	public EntitiesBoundingBoxVisitor getBoundingBoxVisitor() {
		// The base visitor has to be obtained first because the extension's constructor below
		// takes it as its argument.
		EntitiesBoundingBoxVisitor ret = super.getBoundingBoxVisitor();
		// The created object is not stored anywhere; ret is handed to its constructor and any link
		// between the two is made there. Without this line, ret is returned exactly as the
		// superclass built it.
		new ShapeBoundingBoxVisitorImpl(ret);
		// The base visitor is returned, not the extension, so the declared return type stays the
		// entity-level visitor.
		return ret;
	}

	@Override
	public EntitiesDrawVisitor getDrawVisitor() {
		EntitiesDrawVisitor ret = super.getDrawVisitor();
		// Same pattern as the bounding-box override: build the base visitor, hand it to the shape
		// extension, return the base.
		new ShapeDrawVisitorImpl(ret);
		return ret;
	}

	@Override
	public EntitiesSelectionVisitor getSelectionVisitor() {
		EntitiesSelectionVisitor ret = super.getSelectionVisitor();
		new ShapeSelectionVisitorImpl(ret);
		return ret;
	}

	@Override
	public EntitiesDistanceVisitor getDistanceVisitor() {
		EntitiesDistanceVisitor ret = super.getDistanceVisitor();
		new ShapeDistanceVisitorImpl(ret);
		return ret;
	}

	@Override
	public EntitiesTransformVisitor getTransformVisitor() {
		EntitiesTransformVisitor ret = super.getTransformVisitor();
		// The extension class name is spelled as declared in its import; the wiring is the same
		// constructor hand-off as the other visitors.
		new ShapesTransformVistorImpl(ret);
		return ret;
	}

	@Override
	public EntitiesSerializer getJsonSerializer() {
		EntitiesSerializer ret = super.getJsonSerializer();
		// The JSON serializer gets its shape extension in the same way as the visitors: through
		// the extension's constructor, with the base serializer returned.
		new ShapeSerializer(ret);
		return ret;
	}

	@Override
	public EntitiesTreeWidgetVisitor getFillTreeVisitor() {
		EntitiesTreeWidgetVisitor ret = super.getFillTreeVisitor();
		new ShapeTreeWidgetVisitorImpl(ret);
		return ret;
	}

	@Override
	public EntityReviver getReviver() {
		EntityReviver ret = super.getReviver();
		// Unlike the visitor overrides, the reviver receives its shape extension through
		// addExtension on the base object, so the link is made here rather than in a constructor.
		ret.addExtension(new ShapeReviver());
		return ret;
	}

	@Override
	public EntitiesPrettyNameVisitor getPrettyNameVisitor() {
		EntitiesPrettyNameVisitor ret = super.getPrettyNameVisitor();
		new ShapesPrettyNameVisitorImpl(ret);
		return ret;
	}

	@Override
	public EntitiesPointHandleSetVisitor getPointHandleSetVisitor() {
		EntitiesPointHandleSetVisitor ret = super.getPointHandleSetVisitor();
		new ShapePointHandleSetVisitor(ret);
		return ret;
	}

	@Override
	public EntitiesAtributeExtensionVisitor getAttributeExtensionVisitor() {
		EntitiesAtributeExtensionVisitor ret = super.getAttributeExtensionVisitor();
		new ShapesAttributeExtensionVisitorImpl(ret);
		return ret;
	}

	@Override
	public EntitiesApplyPointMovementVisitor getApplyPointMovementVisitor() {
		EntitiesApplyPointMovementVisitor ret = super.getApplyPointMovementVisitor();
		new ShapeApplyPointMoveVisitor(ret);
		return ret;
	}

	@Override
	public EntitiesImposeRangeConstraintVisitor getImposeRangeConstraintVisitor() {
		EntitiesImposeRangeConstraintVisitor ret = super.getImposeRangeConstraintVisitor();
		new ShapesImposeRangeConstraintVisitorImpl(ret);
		return ret;
	}

	@Override
	public ManipulatorDrawVisitor getManipulatorDrawVisitor() {
		ManipulatorDrawVisitor ret = super.getManipulatorDrawVisitor();
		// Manipulator visitors follow the same constructor hand-off, so manipulator drawing gains
		// shape handling alongside entity drawing.
		new ShapeManipulatorDrawVisitorExtension(ret);
		return ret;
	}

	@Override
	public EntitiesShapeEditorVisitor getShapeEditorVisitor() {
		EntitiesShapeEditorVisitor ret = super.getShapeEditorVisitor();
		new ShapesShapeEditorVisitor(ret);
		return ret;
	}

	@Override
	public ManipulatorBoundingBoxVisitor getManipulatorBoundingBoxVisitor() {
		ManipulatorBoundingBoxVisitor ret = super.getManipulatorBoundingBoxVisitor();
		// The manipulator bounding-box visitor is extended separately from the entity bounding-box
		// visitor above; each getter wires only its own extension.
		new ShapeManipulatorBoundingBoxVisitorExtension(ret);
		return ret;
	}

	@Override
	public EntitiesHoverVisitor getHoverVisitor() {
		EntitiesHoverVisitor ret = super.getHoverVisitor();
		// Hover handling is wired like the other visitors, with the base hover visitor returned.
		new ShapeHoverVisitor(ret);
		return ret;
	}

	@Override
	public IExtensibleShapeFactory getShapeFactory() {
		IExtensibleShapeFactory ret = super.getShapeFactory();
		// As with the reviver, the shape factory takes its extension through addExtension rather
		// than through the extension's constructor, and the same base factory is returned.
		ret.addExtension(new VisibleShapeFactoryExtension());
		return ret;
	}
}
