/*
 * Plug-in that revives the objects it recognises and returns null for all others.
 */
package org.evdevia.sketch.gwt.entities.revivers;

import com.google.gwt.core.client.JavaScriptObject;

import org.evdevia.sketch.gwt.entities.base.JsAbstrIdEntity;

public interface IReviverExtension {

	JsAbstrIdEntity revive(JavaScriptObject obj);

	void setExtensibleReviver(IExtensibleReviver reviver);

	IExtensibleReviver getExtensibleReviver();
}
