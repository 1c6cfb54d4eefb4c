/*
 * Hands out the entity visitors, serializer, reviver and shape factory of its superclass, each
 * also set up for the scientific shapes. Each getter first takes the object that
 * ShapeVisitorFactory builds, then either constructs a scientific extension with it or passes one
 * to its addExtension, and returns the superclass object itself. The extension built with the
 * constructor is not kept here, so whatever it adds to the returned object is done inside that
 * constructor. SketchEditor gets its serializer, refresh visitor, tree visitor and reviver from
 * INSTANCE.
 */
package org.evdevia.sketch.gwt.editor.client;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IExtensibleShapeFactory;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.impl.ManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.impl.ManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesApplyPointMovementVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesAtributeExtensionVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesDistanceVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesExtractDataUrlsVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesHoverVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesImposeRangeConstraintVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesPointHandleSetVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesPrettyNameVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesRefreshVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesSelectionVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesTransformVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesTreeWidgetVisitor;
import org.evdevia.sketch.gwt.entities.revivers.EntityReviver;
import org.evdevia.sketch.gwt.entities.serializers.EntitiesSerializer;
import org.evdevia.sketch.gwt.scientific.canvas.manipulators.factory.ScientificShapeFactoryExtension;
import org.evdevia.sketch.gwt.scientific.canvas.manipulators.visitors.impl.ScientificManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.scientific.canvas.manipulators.visitors.impl.ScientificManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.scientific.canvas.visitors.ScientificApplyPointMoveVisitor;
import org.evdevia.sketch.gwt.scientific.canvas.visitors.ScientificAttributeExtensionVisitorImpl;
import org.evdevia.sketch.gwt.scientific.canvas.visitors.ScientificBoundingBoxVisitorImpl;
import org.evdevia.sketch.gwt.scientific.canvas.visitors.ScientificDistanceVisitorImpl;
import org.evdevia.sketch.gwt.scientific.canvas.visitors.ScientificDrawVisitorImpl;
import org.evdevia.sketch.gwt.scientific.canvas.visitors.ScientificExtractDataUrlVisitor;
import org.evdevia.sketch.gwt.scientific.canvas.visitors.ScientificHoverVisitor;
import org.evdevia.sketch.gwt.scientific.canvas.visitors.ScientificImposeRangeConstraintVisitorImpl;
import org.evdevia.sketch.gwt.scientific.canvas.visitors.ScientificPointHandleSetVisitor;
import org.evdevia.sketch.gwt.scientific.canvas.visitors.ScientificPrettyNameVisitorImpl;
import org.evdevia.sketch.gwt.scientific.canvas.visitors.ScientificRefreshVisitor;
import org.evdevia.sketch.gwt.scientific.canvas.visitors.ScientificSelectionVisitorImpl;
import org.evdevia.sketch.gwt.scientific.canvas.visitors.ScientificShapeEditorVisitor;
import org.evdevia.sketch.gwt.scientific.canvas.visitors.ScientificTransformVisitorImpl;
import org.evdevia.sketch.gwt.scientific.canvas.visitors.ScientificTreeWidgetVisitorImpl;
import org.evdevia.sketch.gwt.scientific.revivers.ScientificShapeReviver;
import org.evdevia.sketch.gwt.scientific.serializers.ScientificShapeSerializer;
import org.evdevia.sketch.gwt.shapes.canvas.visitors.factory.ShapeVisitorFactory;

/**
 * The editor's visitor factory: the entity visitors with the visible shapes' extensions, to which
 * the scientific shapes' extensions (those of ScientificShapeVisitorFactory) are added here in
 * turn.
 */
public class SketchVisitorFactory extends ShapeVisitorFactory {
	/**
	 * The one shared factory; SketchEditor reads it once into a field and takes every visitor it
	 * uses from it.
	 */
	public static final SketchVisitorFactory INSTANCE = new SketchVisitorFactory();

	/**
	 * Protected, so code outside the package and its subclasses goes through INSTANCE, while a
	 * subclass can stack further extensions on these getters.
	 */
	protected SketchVisitorFactory() {
	}

	/**
	 * Bounding boxes of scientific shapes are measured by the extension built around the
	 * superclass visitor; the result is that same superclass visitor.
	 */
	@Override
	public EntitiesBoundingBoxVisitor getBoundingBoxVisitor() {
		EntitiesBoundingBoxVisitor ret = super.getBoundingBoxVisitor();
		new ScientificBoundingBoxVisitorImpl(ret);
		return ret;
	}

	/**
	 * Drawing works the same way: the superclass draw visitor comes back, with the scientific
	 * drawing extension built on it first.
	 */
	@Override
	public EntitiesDrawVisitor getDrawVisitor() {
		EntitiesDrawVisitor ret = super.getDrawVisitor();
		new ScientificDrawVisitorImpl(ret);
		return ret;
	}

	@Override
	public EntitiesSelectionVisitor getSelectionVisitor() {
		EntitiesSelectionVisitor ret = super.getSelectionVisitor();
		new ScientificSelectionVisitorImpl(ret);
		return ret;
	}

	@Override
	public EntitiesDistanceVisitor getDistanceVisitor() {
		EntitiesDistanceVisitor ret = super.getDistanceVisitor();
		new ScientificDistanceVisitorImpl(ret);
		return ret;
	}

	@Override
	public EntitiesTransformVisitor getTransformVisitor() {
		EntitiesTransformVisitor ret = super.getTransformVisitor();
		new ScientificTransformVisitorImpl(ret);
		return ret;
	}

	/**
	 * SketchEditor.handBack resets and fills this serializer on every change, so the scientific
	 * extension must already be in place when the serializer is first fetched, as it is here.
	 */
	@Override
	public EntitiesSerializer getJsonSerializer() {
		EntitiesSerializer ret = super.getJsonSerializer();
		new ScientificShapeSerializer(ret);
		return ret;
	}

	/**
	 * SketchEditor.fillTree calls this on every refill, so each call builds a fresh scientific
	 * extension on whatever visitor the superclass returns.
	 */
	@Override
	public EntitiesTreeWidgetVisitor getFillTreeVisitor() {
		EntitiesTreeWidgetVisitor ret = super.getFillTreeVisitor();
		new ScientificTreeWidgetVisitorImpl(ret);
		return ret;
	}

	/**
	 * Unlike the visitors, the reviver takes its scientific part through addExtension;
	 * SketchEditor passes it to the JSON parser that reads a loaded drawing.
	 */
	@Override
	public EntityReviver getReviver() {
		EntityReviver ret = super.getReviver();
		ret.addExtension(new ScientificShapeReviver());
		return ret;
	}

	@Override
	public EntitiesPrettyNameVisitor getPrettyNameVisitor() {
		EntitiesPrettyNameVisitor ret = super.getPrettyNameVisitor();
		new ScientificPrettyNameVisitorImpl(ret);
		return ret;
	}

	@Override
	public EntitiesImposeRangeConstraintVisitor getImposeRangeConstraintVisitor() {
		EntitiesImposeRangeConstraintVisitor ret = super.getImposeRangeConstraintVisitor();
		new ScientificImposeRangeConstraintVisitorImpl(ret);
		return ret;
	}

	@Override
	public EntitiesPointHandleSetVisitor getPointHandleSetVisitor() {
		EntitiesPointHandleSetVisitor ret = super.getPointHandleSetVisitor();
		new ScientificPointHandleSetVisitor(ret);
		return ret;
	}

	@Override
	public EntitiesAtributeExtensionVisitor getAttributeExtensionVisitor() {
		EntitiesAtributeExtensionVisitor ret = super.getAttributeExtensionVisitor();
		new ScientificAttributeExtensionVisitorImpl(ret);
		return ret;
	}

	@Override
	public EntitiesApplyPointMovementVisitor getApplyPointMovementVisitor() {
		EntitiesApplyPointMovementVisitor ret = super.getApplyPointMovementVisitor();
		new ScientificApplyPointMoveVisitor(ret);
		return ret;
	}

	@Override
	public ManipulatorDrawVisitor getManipulatorDrawVisitor() {
		ManipulatorDrawVisitor ret = super.getManipulatorDrawVisitor();
		new ScientificManipulatorDrawVisitor(ret);
		return ret;
	}

	@Override
	public ManipulatorBoundingBoxVisitor getManipulatorBoundingBoxVisitor() {
		ManipulatorBoundingBoxVisitor ret = super.getManipulatorBoundingBoxVisitor();
		new ScientificManipulatorBoundingBoxVisitor(ret);
		return ret;
	}

	@Override
	public EntitiesHoverVisitor getHoverVisitor() {
		EntitiesHoverVisitor ret = super.getHoverVisitor();
		new ScientificHoverVisitor(ret);
		return ret;
	}

	/**
	 * The refresh visitor that SketchEditor.refresh walks over each layer's shapes, here with the
	 * scientific extension that handles the scientific shapes.
	 */
	@Override
	public EntitiesRefreshVisitor getRefreshVisitor() {
		EntitiesRefreshVisitor ret = super.getRefreshVisitor();
		new ScientificRefreshVisitor(ret);
		return ret;
	}

	@Override
	public EntitiesExtractDataUrlsVisitor getExtractDataUrlsVisitor() {
		EntitiesExtractDataUrlsVisitor ret = super.getExtractDataUrlsVisitor();
		new ScientificExtractDataUrlVisitor(ret);
		return ret;
	}

	/**
	 * Like the reviver, the shape factory takes its scientific part through addExtension rather
	 * than through a constructor.
	 */
	@Override
	public IExtensibleShapeFactory getShapeFactory() {
		IExtensibleShapeFactory ret = super.getShapeFactory();
		ret.addExtension(new ScientificShapeFactoryExtension());
		return ret;
	}

	/**
	 * The shape editor visitor, with the scientific extension built around it before it is
	 * returned.
	 */
	@Override
	public EntitiesShapeEditorVisitor getShapeEditorVisitor() {
		EntitiesShapeEditorVisitor ret = super.getShapeEditorVisitor();
		new ScientificShapeEditorVisitor(ret);
		return ret;
	}
}
