/*
 * Turns JSON text into an entity tree. The text is first evaluated into plain JavaScript objects.
 * Those objects then go through one revive call on the injected reviver, and its result is
 * returned unchanged.
 */
package org.evdevia.sketch.gwt.entities.parsers;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsonUtils;

import org.evdevia.sketch.gwt.entities.base.JsAbstrEntity;
import org.evdevia.sketch.gwt.entities.revivers.IExtensibleReviver;

public class ModularJsonParser {
	
	private final IExtensibleReviver reviver;

	public ModularJsonParser(IExtensibleReviver reviver) {
		super();
		this.reviver = reviver;
	}

	public JsAbstrEntity parse(String json) {
		JavaScriptObject parsedObjects = JsonUtils.safeEval(json);

		return reviveJson(parsedObjects);
	}

	/**
	 * The reviver field is read and called from JSNI. The generic return type lets parse hand the
	 * result back as JsAbstrEntity without a cast.
	 */
	protected native <T extends JavaScriptObject> T reviveJson(JavaScriptObject parsedObjects) /*-{
		var reviver = this.@org.evdevia.sketch.gwt.entities.parsers.ModularJsonParser::reviver;
		return reviver.@org.evdevia.sketch.gwt.entities.revivers.IExtensibleReviver::revive(Lcom/google/gwt/core/client/JavaScriptObject;)(parsedObjects);
	}-*/;

}
