package org.evdevia.sketch.gwt.richtext.revivers;

import com.google.gwt.core.client.JavaScriptObject;

import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.entities.revivers.IExtensibleReviver;
import org.evdevia.sketch.gwt.richtext.base.JsAbstrTextEntity;

/**
 * Rebuilds text entity overlays from plain parsed JSON objects, dispatching on shapeType.
 */
public class RichtextReviver {
    private static final JsLog      log        = LogEngine.getLog("RichtextReviver");

    protected RichtextReviver() {
    }

    private IExtensibleReviver delegate;

    public IExtensibleReviver getDelegate() {
        return delegate;
    }

    public void setDelegate(IExtensibleReviver delegate) {
        this.delegate = delegate;
    }

    public static RichtextReviver instance;

    /**
     * Lazily created shared instance; every caller gets the same object.
     */
    public static RichtextReviver getInstance() {
        if (instance == null) {
            instance = new RichtextReviver();
        }
        return instance;
    }

    /**
     * Returns null for a null input, a non-string shapeType or an unknown shapeType. Children that
     * revive to null are left out of their content array, so an unknown nested shape disappears
     * instead of failing the whole tree. Fresh objects are built through the factories, so type is
     * restored from shapeType and extra input properties are not carried over. A string style is
     * parsed into a JsTextStyle. Any other style is passed through, and an undefined one compares
     * equal to null, leaving style unset.
     */
    public native JsAbstrTextEntity revive(JavaScriptObject o) /*-{
        var rr = this;
        if (o == null || typeof o.shapeType != "string")
            return null;
        // revives every element of a content array, skipping unknown ones
        var reviveArray = function(a) {
            var r = [];
            if (a != null) {
                for (var i = 0; i < a.length; i++) {
                    var e = rr.@org.evdevia.sketch.gwt.richtext.revivers.RichtextReviver::revive(Lcom/google/gwt/core/client/JavaScriptObject;)(a[i]);
                    if (e != null)
                        r.push(e);
                }
            }
            return r;
        };
        // styles are serialized as CSS strings
        var reviveStyle = function(s) {
            if (typeof s == "string")
                return @org.evdevia.sketch.gwt.richtext.entities.JsTextStyle::newInstance(Ljava/lang/String;)(s);
            return s;
        };
        var T = @org.evdevia.sketch.gwt.richtext.entities.JsSimpleText::SHAPE_TYPE;
        if (o.shapeType == T) {
            return @org.evdevia.sketch.gwt.richtext.entities.JsSimpleText::newInstance(Ljava/lang/String;)(o.text);
        }
        T = @org.evdevia.sketch.gwt.richtext.entities.JsBoldText::SHAPE_TYPE;
        if (o.shapeType == T) {
            return @org.evdevia.sketch.gwt.richtext.entities.JsBoldText::newInstance(Lcom/google/gwt/core/client/JsArray;)(reviveArray(o.content));
        }
        T = @org.evdevia.sketch.gwt.richtext.entities.JsItalicText::SHAPE_TYPE;
        if (o.shapeType == T) {
            return @org.evdevia.sketch.gwt.richtext.entities.JsItalicText::newInstance(Lcom/google/gwt/core/client/JsArray;)(reviveArray(o.content));
        }
        T = @org.evdevia.sketch.gwt.richtext.entities.JsSuperScriptText::SHAPE_TYPE;
        if (o.shapeType == T) {
            return @org.evdevia.sketch.gwt.richtext.entities.JsSuperScriptText::newInstance(Lcom/google/gwt/core/client/JsArray;)(reviveArray(o.content));
        }
        T = @org.evdevia.sketch.gwt.richtext.entities.JsTextBody::SHAPE_TYPE;
        if (o.shapeType == T) {
            return @org.evdevia.sketch.gwt.richtext.entities.JsTextBody::newInstance(Lcom/google/gwt/core/client/JsArray;)(reviveArray(o.content));
        }
        T = @org.evdevia.sketch.gwt.richtext.entities.JsSpannedText::SHAPE_TYPE;
        if (o.shapeType == T) {
            return @org.evdevia.sketch.gwt.richtext.entities.JsSpannedText::newInstance(Lcom/google/gwt/core/client/JsArray;Lorg/evdevia/sketch/gwt/richtext/entities/JsTextStyle;)(reviveArray(o.content), reviveStyle(o.style));
        }
        T = @org.evdevia.sketch.gwt.richtext.entities.JsParagraph::SHAPE_TYPE;
        if (o.shapeType == T) {
            return @org.evdevia.sketch.gwt.richtext.entities.JsParagraph::newInstance(Lcom/google/gwt/core/client/JsArray;Lorg/evdevia/sketch/gwt/richtext/entities/JsTextStyle;)(reviveArray(o.content), reviveStyle(o.style));
        }
        return null;
    }-*/;
}
