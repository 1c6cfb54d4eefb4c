/*
 * Supplies the base entity visitors and the shape factory, with no state of its own. Most getters
 * are not in IVisitorFactory and are reachable only through this class's type, which is how
 * SelectTool gets them. The four that implement the interface narrow its return types to concrete
 * classes. getManipulatorBoundingBoxVisitor calls getBoundingBoxVisitor instead of constructing
 * directly, so overriding the latter changes the former too. Since each getter returns a new
 * instance, two tools never share a visitor's per-use state.
 */
package org.evdevia.sketch.gwt.entities.canvas.visitors.factory;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.ExtensibleShapeFactory;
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

/**
 * Makes the entity visitors without extensions; the factories of the shape families override each
 * getter to add their extension to the visitor made here. Every call makes a new visitor.
 */
public abstract class AbstrVisitorFactory implements IVisitorFactory {

	/**
	 * Also the base that getManipulatorBoundingBoxVisitor wraps.
	 */
	public EntitiesBoundingBoxVisitor getBoundingBoxVisitor() {
		return new EntitiesBoundingBoxVisitor();
	}

	public EntitiesDrawVisitor getDrawVisitor() {
		return new EntitiesDrawVisitor();
	}

	public EntitiesSelectionVisitor getSelectionVisitor() {
		return new EntitiesSelectionVisitor();
	}

	/**
	 * SelectTool gives it a text metric cache and resets it with a point and a tolerance before
	 * each pick.
	 */
	public EntitiesDistanceVisitor getDistanceVisitor() {
		return new EntitiesDistanceVisitor();
	}

	public EntitiesTransformVisitor getTransformVisitor() {
		return new EntitiesTransformVisitor();
	}

	public EntitiesSerializer getJsonSerializer() {
		return new EntitiesSerializer();
	}

	public EntitiesTreeWidgetVisitor getFillTreeVisitor() {
		return new EntitiesTreeWidgetVisitor();
	}

	public EntityReviver getReviver() {
		return new EntityReviver();
	}

	public EntitiesPrettyNameVisitor getPrettyNameVisitor() {
		return new EntitiesPrettyNameVisitor();
	}

	/**
	 * SelectTool clears its result to null before each visit, then reads the shape's handle set
	 * from it.
	 */
	public EntitiesPointHandleSetVisitor getPointHandleSetVisitor() {
		return new EntitiesPointHandleSetVisitor();
	}

	/**
	 * SelectTool resets it and reads whether the visited shape may be translated.
	 */
	public EntitiesAtributeExtensionVisitor getAttributeExtensionVisitor() {
		return new EntitiesAtributeExtensionVisitor();
	}

	public EntitiesApplyPointMovementVisitor getApplyPointMovementVisitor() {
		return new EntitiesApplyPointMovementVisitor();
	}

	public EntitiesImposeRangeConstraintVisitor getImposeRangeConstraintVisitor() {
		return new EntitiesImposeRangeConstraintVisitor();
	}

	public EntitiesHoverVisitor getHoverVisitor() {
		return new EntitiesHoverVisitor();
	}

	public EntitiesRefreshVisitor getRefreshVisitor() {
		return new EntitiesRefreshVisitor();
	}

	public EntitiesExtractDataUrlsVisitor getExtractDataUrlsVisitor() {
		return new EntitiesExtractDataUrlsVisitor();
	}

	/**
	 * Covariant return: callers typed on this class get EntitiesShapeEditorVisitor, on which
	 * SelectTool calls setEditor.
	 */
	@Override
	public EntitiesShapeEditorVisitor getShapeEditorVisitor() {
		return new EntitiesShapeEditorVisitor();
	}

	@Override
	public ManipulatorDrawVisitor getManipulatorDrawVisitor() {
		return new ManipulatorDrawVisitor();
	}

	/**
	 * Built on this factory's bounding box visitor, so a subclass's extensions take part.
	 */
	@Override
	public ManipulatorBoundingBoxVisitor getManipulatorBoundingBoxVisitor() {
		return new ManipulatorBoundingBoxVisitor(getBoundingBoxVisitor());
	}

	@Override
	public IExtensibleShapeFactory getShapeFactory() {
		// Unlike most getters here, this one returns the interface type, not the concrete class.
		return new ExtensibleShapeFactory();
	}
}
