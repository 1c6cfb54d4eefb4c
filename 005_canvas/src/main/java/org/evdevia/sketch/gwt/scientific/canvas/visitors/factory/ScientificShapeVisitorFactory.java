/*
 * Builds the sketch editor's visitors, serializer, reviver and shape factory so that each also
 * handles scientific shapes, on top of what the inherited factory provides. Every override first
 * asks the superclass for its object, attaches a scientific counterpart to that object and returns
 * the same object, so callers keep the base type. Two attachment styles appear. Most getters pass
 * the base object into a scientific constructor and do not keep the new reference. The reviver and
 * the shape factory take their extension through addExtension. The shared entry point is the
 * static INSTANCE.
 */
package org.evdevia.sketch.gwt.scientific.canvas.visitors.factory;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IExtensibleShapeFactory;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.impl.ManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.impl.ManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.factory.AbstrVisitorFactory;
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

/**
 * Visitor factory that extends the entity visitors of the base factory
 * with the scientific shape implementations.
 */
public class ScientificShapeVisitorFactory extends AbstrVisitorFactory {
	
	/**
	 * Single shared factory, created when the class loads. Code outside subclasses and this
	 * package cannot construct its own factory, because the constructor is protected, so it
	 * reaches the scientific visitors through this field.
	 */
	public static ScientificShapeVisitorFactory INSTANCE = new ScientificShapeVisitorFactory();

	/**
	 * A subclass that overrides a getter and calls super receives an object that already carries
	 * the scientific extension.
	 */
	protected ScientificShapeVisitorFactory() {
		super();
	}

	/**
	 * Every getter below follows this pattern. The super call comes first so that the base visitor
	 * exists before the extension is built around it. Reversing the order would leave nothing to
	 * pass into the scientific constructor.
	 */
	@Override
	public EntitiesBoundingBoxVisitor getBoundingBoxVisitor() {
		EntitiesBoundingBoxVisitor ret = super.getBoundingBoxVisitor();
		// The scientific object is not stored anywhere in this class. Its only link to the
		// returned visitor is this constructor argument, so any registration with the base visitor
		// has to happen inside that constructor.
		new ScientificBoundingBoxVisitorImpl(ret);
		return ret;
	}
	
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
	 * The JSON serializer is extended in the same constructor style as the visitors. The returned
	 * base serializer has a ScientificShapeSerializer built around it.
	 */
	@Override
	public EntitiesSerializer getJsonSerializer() {
		EntitiesSerializer ret = super.getJsonSerializer();
		new ScientificShapeSerializer(ret);
		return ret;
	}
	
	@Override
	public EntitiesTreeWidgetVisitor getFillTreeVisitor() {
		EntitiesTreeWidgetVisitor ret = super.getFillTreeVisitor();
		new ScientificTreeWidgetVisitorImpl(ret);
		return ret;
	}
	
	/**
	 * Unlike the visitors, the reviver receives its scientific part explicitly through
	 * addExtension. Each call to this getter creates a new ScientificShapeReviver.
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
	
	/**
	 * The manipulator draw and bounding-box visitors are extended the same way as the entity
	 * visitors, using the scientific manipulator implementations.
	 */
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
	
	@Override
	public EntitiesRefreshVisitor getRefreshVisitor() {
		EntitiesRefreshVisitor ret = super.getRefreshVisitor();
		new ScientificRefreshVisitor(ret);
		return ret;
	}
	
	/**
	 * The base class name is plural (DataUrls) while the scientific counterpart is singular
	 * (DataUrl). Searches for one name will not find the other.
	 */
	@Override
	public EntitiesExtractDataUrlsVisitor getExtractDataUrlsVisitor() {
		EntitiesExtractDataUrlsVisitor ret = super.getExtractDataUrlsVisitor();
		new ScientificExtractDataUrlVisitor(ret);
		return ret;
	}
	
	/**
	 * The shape factory is extended like the reviver, through addExtension, with a new
	 * ScientificShapeFactoryExtension on each call. It is typed by the IExtensibleShapeFactory
	 * interface rather than by a concrete class.
	 */
	@Override
	public IExtensibleShapeFactory getShapeFactory() {
		IExtensibleShapeFactory ret = super.getShapeFactory();
		ret.addExtension(new ScientificShapeFactoryExtension());
		return ret;
	}
	
	/**
	 * This last getter extends the shape editor visitor with the same constructor pattern as the
	 * other visitors.
	 */
	@Override
	public EntitiesShapeEditorVisitor getShapeEditorVisitor() {
		EntitiesShapeEditorVisitor ret = super.getShapeEditorVisitor();
		new ScientificShapeEditorVisitor(ret);
		return ret;
	}
	

}
