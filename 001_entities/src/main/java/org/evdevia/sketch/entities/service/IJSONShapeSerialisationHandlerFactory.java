/*
 * Creates JSON shape serialisation handlers, either the default kind or the new-style kind.
 */
package org.evdevia.sketch.entities.service;

import org.evdevia.sketch.entities.json.JSONShapeSerialisationHandler;

public interface IJSONShapeSerialisationHandlerFactory {

	JSONShapeSerialisationHandler newJSONShapeSerialisationHandler();

	JSONShapeSerialisationHandler newNewStyleJSONShapeSerialisationHandler();

}
