/*
 * Contract for turning parsed JSON objects into entities. It has pluggable extensions and id
 * lookups for colors, fill styles, stroke styles and constraints.
 */
package org.evdevia.sketch.gwt.entities.revivers;

import com.google.gwt.core.client.JavaScriptObject;

import org.evdevia.sketch.gwt.entities.base.IdGenerator;
import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraint;
import org.evdevia.sketch.gwt.entities.base.JsAbstrEntity;
import org.evdevia.sketch.gwt.entities.base.JsAbstrPaletteContainer;
import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;

public interface IExtensibleReviver {
	<T extends JsAbstrEntity> T revive(JavaScriptObject object);

	/**
	 * In EntityReviver, extensions are asked in the order they were added, and the first non-null
	 * result wins.
	 */
	void addExtension(IReviverExtension ext);
	
	JsColor getColor(String id);

	JsFillStyle getFillStyle(String id);

	JsStrokeStyle getStrokeStyle(String id);

	JsAbstrConstraint getConstraint(String id);

	/**
	 * Registers an existing container's palettes and constraints so that later revives resolve ids
	 * against them. EntityReviver also keeps the generator, to give each revived shape a new id.
	 */
	void prepareForRelativeImport(JsAbstrPaletteContainer container, IdGenerator idGenerator);
}
