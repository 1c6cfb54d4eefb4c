package org.evdevia.sketch.gwt.entities.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.base.JsAbstrIdEntity;
import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.cmd.ChangeConstraintCmd;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;

/**
 * A shape event describes how a shape changes. If ShapeEntities are nested, an event can affect a
 * lower level shape and must be forwarded to all higher levels. To capture this information we use
 * a "path" during forwarding. The first entry in the path is the "lowest" shape directly affected, with
 * following entries describing objects that are in between.
 * 
 * In addition to the path, a ShapeEvent must know which entity has the initial result, so it
 * consists of a "path" and an "origin" ... 
 * 
 * Also each event has a "type" which is just a string and which describes what the event is about.
 */
public class ShapeEvent extends JavaScriptObject {
	
	/**
	 * JavaScriptObject overlay type: instances come only from the native factories, never from
	 * new.
	 */
	protected ShapeEvent() {}
	
	/**
	 * Create new event. 
	 */
	public static native ShapeEvent newInstance(String type) /*-{
		var event = {
			type: type
		};
		return event;
	}-*/;

	/**
	 * Create new event carrying the given command. 
	 */
	public static native ShapeEvent newInstance(ShapeCmd cmd) /*-{
		var event = {
			type: "modified",
			command: cmd
		};
		return event;
	}-*/;
	
	/**
	 * Like newInstance(ShapeCmd), but flags the event so isSynthetic() returns true.
	 */
	public static native ShapeEvent newSyntheticInstance(ShapeCmd cmd) /*-{
		var event = {
			type: "modified",
			command: cmd,
			synthetic: true
		};
		return event;
	}-*/;
	
	public final native String getType() /*-{ return this.type; }-*/;

	public final native JsAbstrShape getOrigin() /*-{ return this.origin; }-*/;

	public final native JsArray<JsAbstrIdEntity> getPath() /*-{ return this.path; }-*/;

	public final native ShapeCmd getCommand() /*-{ return this.command; }-*/;
	
	public final native Runnable getExecuteHook() /*-{ return this.executeHook; }-*/;
	
	public final native void setExecuteHook(Runnable hook) /*-{ this.executeHook = hook; }-*/;
	
	public final native ChangeConstraintCmd getChangeConstraintCmd() /*-{ return this.changeConstraintCmd; }-*/;
	
	/**
	 * The name differs from getChangeConstraintCmd, but both use the same changeConstraintCmd
	 * field.
	 */
	public final native void setConstraintCmd(ChangeConstraintCmd cmd) /*-{ this.changeConstraintCmd = cmd; }-*/;
	
	/**
	 * Events built without a synthetic field report false here instead of undefined.
	 */
	public final native boolean isSynthetic() /*-{ 
		return this.synthetic !== undefined && this.synthetic; 
	}-*/;
}
