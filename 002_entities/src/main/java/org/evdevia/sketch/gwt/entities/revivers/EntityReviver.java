package org.evdevia.sketch.gwt.entities.revivers;

import com.google.gwt.core.client.JavaScriptObject;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.entities.base.IdGenerator;
import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraint;
import org.evdevia.sketch.gwt.entities.base.JsAbstrIdEntity;
import org.evdevia.sketch.gwt.entities.base.JsAbstrPaletteContainer;
import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;

/**
 * Turns a parsed JSON tree into entities in place. Palette entries are registered by id, id
 * strings are replaced by the registered objects, and registered extensions may claim any object
 * first.
 */
public class EntityReviver implements IExtensibleReviver {
    
	private List<IReviverExtension> extensions;
	
	private static final JsLog log = LogEngine.getLog("EntityReviver");

	private JavaScriptObject ctxtColors;
	private JavaScriptObject ctxtFills;
	private JavaScriptObject ctxtStrokes;
	private JavaScriptObject ctxtConstraints;

	private IdGenerator idGenerator;

	/**
	 * New ids are assigned only after prepareForRelativeImport was given a non-null IdGenerator.
	 * Otherwise revived shapes keep the ids from the JSON.
	 */
	private void replaceId(JsAbstrIdEntity entity) {
		if (idGenerator != null)
			entity.setId(idGenerator.generateId(JsAbstrIdEntity.class));
	}

	/**
	 * The first extension that returns non-null wins, so registration order decides precedence.
	 * Returns null when no extension is registered or none claims the object.
	 */
	protected JsAbstrIdEntity reviveFromExtension(JavaScriptObject obj) {
		if (extensions == null)
			return null;
		
		for (int i = 0; i < extensions.size(); i++) {
			JsAbstrIdEntity ret = extensions.get(i).revive(obj);
			if (ret != null)
				return ret;
		}
		return null;
	}

	/**
	 * Each lookup map is created on first use and is only ever added to, so entries from earlier
	 * revive calls stay resolvable. A later entry with the same id replaces the earlier one, for
	 * colors as for the other three maps.
	 */
	public native final void initColor(JsColor color) /*-{
		if (this.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::ctxtColors == null) {
			this.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::ctxtColors = {};
		}
		this.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::ctxtColors[color.id] = color;
	}-*/;

	public native final void initStrokeStyle(JsStrokeStyle strokeStyle) /*-{
		if (this.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::ctxtStrokes == null) {
			this.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::ctxtStrokes = {};
		}
		this.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::ctxtStrokes[strokeStyle.id] = strokeStyle;
	}-*/;

	public native final void initFillStyle(JsFillStyle fillStyle) /*-{
		if (this.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::ctxtFills == null) {
			this.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::ctxtFills = {};
		}
		this.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::ctxtFills[fillStyle.id] = fillStyle;
	}-*/;

	public native final void initConstraint(JsAbstrConstraint constraint) /*-{
		if (this.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::ctxtConstraints == null) {
			this.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::ctxtConstraints = {};
		}
		this.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::ctxtConstraints[constraint.id] = constraint;
	}-*/;

	@Override
	public void prepareForRelativeImport(JsAbstrPaletteContainer container, IdGenerator idGenerator) {
		if (container.getColors() != null) {
			for (int i = 0; i < container.getColors().getSize(); i++) {
				initColor((JsColor) container.getColors().getPalette().get(i));
			}
		}
		if (container.getStrokes() != null) {
			for (int i = 0; i < container.getStrokes().getSize(); i++) {
				initStrokeStyle((JsStrokeStyle) container.getStrokes().getPalette().get(i));
			}
		}
		if (container.getFills() != null) {
			for (int i = 0; i < container.getFills().getSize(); i++) {
				initFillStyle((JsFillStyle) container.getFills().getPalette().get(i));
			}

		}
		if (container.getConstraints() != null) {
			for (int i = 0; i < container.getConstraints().getSize(); i++) {
				initConstraint((JsAbstrConstraint) container.getConstraints().getPalette().get(i));
			}
		}
		this.idGenerator = idGenerator;
	}

	/**
	 * Returns null both when nothing has been registered yet and when the id is unknown. The ==
	 * null test also turns undefined into null, so Java callers get a real null.
	 */
	@Override
	public final native JsColor getColor(String id) /*-{
		var colors = this.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::ctxtColors;
		if (colors == null) {
			return null;
		}
		var ret = colors[id];
		return (ret == null) ? null : ret;
	}-*/;

	@Override
	public final native JsFillStyle getFillStyle(String id) /*-{
		var fills = this.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::ctxtFills;
		if (fills == null) {
			return null;
		}
		var ret = fills[id];
		return (ret == null) ? null : ret;
	}-*/;

	@Override
	public final native JsStrokeStyle getStrokeStyle(String id) /*-{
		var strokes = this.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::ctxtStrokes;
		if (strokes == null) {
			return null;
		}
		var ret = strokes[id];
		return (ret == null) ? null : ret;
	}-*/;

	@Override
	public final native JsAbstrConstraint getConstraint(String id) /*-{
		var constraints = this.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::ctxtConstraints;
		if (constraints == null) {
			return null;
		}
		var ret = constraints[id];
		return (ret == null) ? null : ret;
	}-*/;

	/**
	 * Order matters. An extension may claim the root object, and then nothing else happens. In
	 * each container, colors are registered before fills and strokes, because those swap their
	 * color id strings for colors through getColor. A container's palettes are registered before
	 * its shapes, so constraint ids in shapes can resolve. All layers share the same maps, so a
	 * layer entry overrides an earlier entry with the same id. Only string references are
	 * replaced, so a tree that is already revived keeps its objects. An unknown id becomes null.
	 * A shape an extension revives keeps the constraint refs of its JSON. Each ref learns its
	 * shape and is registered with its constraint; each shape list gets its ids.
	 */
	@Override
	public native JsAbstrIdEntity revive(JavaScriptObject obj)/*-{
		var self = this;

		// registers the palettes of a container, so that references by id can be resolved
		function initPaletteContainer(cont) {
			var i;
			if (cont.colors != null && cont.colors.palette != null) {
				for (i = 0; i < cont.colors.palette.length; i++) {
					self.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::initColor(Lorg/evdevia/sketch/gwt/entities/palette/JsColor;)(cont.colors.palette[i]);
				}
			}
			if (cont.fills != null && cont.fills.palette != null) {
				for (i = 0; i < cont.fills.palette.length; i++) {
					var fill = cont.fills.palette[i];
					if (typeof fill.color == "string") {
						fill.color = self.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::getColor(Ljava/lang/String;)(fill.color);
					}
					self.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::initFillStyle(Lorg/evdevia/sketch/gwt/entities/palette/JsFillStyle;)(fill);
				}
			}
			if (cont.strokes != null && cont.strokes.palette != null) {
				for (i = 0; i < cont.strokes.palette.length; i++) {
					var stroke = cont.strokes.palette[i];
					if (typeof stroke.color == "string") {
						stroke.color = self.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::getColor(Ljava/lang/String;)(stroke.color);
					}
					self.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::initStrokeStyle(Lorg/evdevia/sketch/gwt/entities/palette/JsStrokeStyle;)(stroke);
				}
			}
			if (cont.constraints != null && cont.constraints.constraints != null) {
				for (i = 0; i < cont.constraints.constraints.length; i++) {
					self.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::initConstraint(Lorg/evdevia/sketch/gwt/entities/base/JsAbstrConstraint;)(cont.constraints.constraints[i]);
				}
			}
		}

		// replaces constraint ids in the constraint references by the constraints
		function resolveConstraintRefs(shp) {
			if (shp.constraintRefs != null) {
				for (var i = 0; i < shp.constraintRefs.length; i++) {
					var ref = shp.constraintRefs[i];
					if (typeof ref.constraint == "string") {
						ref.constraint = self.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::getConstraint(Ljava/lang/String;)(ref.constraint);
						if (ref.constraint != null) {
							@org.evdevia.sketch.gwt.entities.base.JsAbstrConstraint::addReference(Lorg/evdevia/sketch/gwt/entities/base/JsAbstrConstraint;Lorg/evdevia/sketch/gwt/entities/base/JsAbstrConstraintRef;)(ref.constraint, ref);
						}
					}
					ref.shape = shp;
				}
			}
		}

		function reviveShape(shp) {
			var ext = self.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::reviveFromExtension(Lcom/google/gwt/core/client/JavaScriptObject;)(shp);
			if (ext != null) {
				if (shp.constraintRefs != null) {
					ext.constraintRefs = shp.constraintRefs;
				}
				shp = ext;
			}
			self.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::replaceId(Lorg/evdevia/sketch/gwt/entities/base/JsAbstrIdEntity;)(shp);
			resolveConstraintRefs(shp);
			if (shp.shapes != null) {
				reviveShapeList(shp.shapes);
			}
			return shp;
		}

		// accepts a shape list object or a plain array of shapes
		function reviveShapeList(list) {
			var shapes = (list.shapes != null) ? list.shapes : list;
			if (shapes.length == null) {
				return;
			}
			for (var i = 0; i < shapes.length; i++) {
				if (shapes[i] != null) {
					shapes[i] = reviveShape(shapes[i]);
				}
			}
			if (list.shapes != null) {
				@org.evdevia.sketch.gwt.entities.containers.JsShapeList::initShapesIds(Lorg/evdevia/sketch/gwt/entities/containers/JsShapeList;)(list);
			}
		}

		var ret = self.@org.evdevia.sketch.gwt.entities.revivers.EntityReviver::reviveFromExtension(Lcom/google/gwt/core/client/JavaScriptObject;)(obj);
		if (ret != null) {
			return ret;
		}

		initPaletteContainer(obj);

		if (obj.layers != null) {
			for (var l = 0; l < obj.layers.length; l++) {
				var layer = obj.layers[l];
				if (layer != null) {
					initPaletteContainer(layer);
					if (layer.shapes != null) {
						reviveShapeList(layer.shapes);
					}
				}
			}
		}

		resolveConstraintRefs(obj);

		if (obj.shapes != null) {
			reviveShapeList(Array.isArray(obj.shapes) ? obj : obj.shapes);
		}

		return obj;
	}-*/;

	/**
	 * Gives the extension a back reference, so it can resolve palette and constraint ids itself.
	 */
	@Override
	public void addExtension(IReviverExtension extension) {
		if (extensions == null)
			extensions = new ArrayList<IReviverExtension>();
		extensions.add(extension);
		extension.setExtensibleReviver(this);
	}
}
