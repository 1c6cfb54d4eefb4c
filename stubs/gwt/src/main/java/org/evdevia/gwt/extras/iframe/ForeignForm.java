/*
 * Stand-in for the maker's GWT widget library (org.evdevia.gwt.extras.iframe): a named HTML form,
 * either in the page itself (the inner side) or in a same-origin frame (the outer side). The
 * outer side fills the fields and calls open(); the inner side gets an OpenEvent, reads the
 * fields, writes its result back and calls submit(), which never navigates the frame. The form
 * element is the meeting point: open() marks it and dispatches the DOM event "foreignformopen"
 * on it.
 */
package org.evdevia.gwt.extras.iframe;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.ScheduledCommand;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.logical.shared.HasOpenHandlers;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Frame;

public class ForeignForm implements HasOpenHandlers<ForeignForm> {
	private final HandlerManager handlers = new HandlerManager(this);
	private final Element form;
	private boolean listening;

	/**
	 * The form of this page.
	 */
	public ForeignForm(String formName) {
		this.form = findForm(Document.get(), formName);
	}

	/**
	 * The form of the page the (same-origin) frame shows.
	 */
	public ForeignForm(Frame frame, String formName) {
		this.form = findForm(frameDocument(frame.getElement()), formName);
	}

	private static native Document frameDocument(Element iframe) /*-{
		return iframe.contentWindow.document;
	}-*/;

	private static native Element findForm(Document doc, String formName) /*-{
		return doc.forms[formName] || null;
	}-*/;

	private static native JavaScriptObject field(Element form, String name) /*-{
		return form == null ? null : (form.elements[name] || null);
	}-*/;

	public boolean hasField(String name) {
		return field(form, name) != null;
	}

	/**
	 * "" for an empty or missing field.
	 */
	public native String getValue(String name) /*-{
		var f = @org.evdevia.gwt.extras.iframe.ForeignForm::field(Lcom/google/gwt/dom/client/Element;Ljava/lang/String;)(this.@org.evdevia.gwt.extras.iframe.ForeignForm::form, name);
		return (f == null || f.value == null) ? "" : f.value;
	}-*/;

	/**
	 * A null value empties the field; a missing field is ignored.
	 */
	public native void setValue(String name, String value) /*-{
		var f = @org.evdevia.gwt.extras.iframe.ForeignForm::field(Lcom/google/gwt/dom/client/Element;Ljava/lang/String;)(this.@org.evdevia.gwt.extras.iframe.ForeignForm::form, name);
		if (f != null)
			f.value = (value == null) ? "" : value;
	}-*/;

	/**
	 * Raises an OpenEvent on the instance that serves the form, now or, if it has no handler
	 * yet, as soon as it adds one.
	 */
	public native void open() /*-{
		var form = this.@org.evdevia.gwt.extras.iframe.ForeignForm::form;
		if (form == null)
			return;
		form.setAttribute("data-foreignform-open", "true");
		var doc = form.ownerDocument;
		var evt = doc.createEvent("Event");
		evt.initEvent("foreignformopen", false, false);
		form.dispatchEvent(evt);
	}-*/;

	/**
	 * Dispatches a submit event to the form's listeners without sending the form, so the frame
	 * keeps its page; the other side reads the fields.
	 */
	public native void submit() /*-{
		var form = this.@org.evdevia.gwt.extras.iframe.ForeignForm::form;
		if (form == null)
			return;
		var evt = form.ownerDocument.createEvent("Event");
		evt.initEvent("submit", false, true);
		form.dispatchEvent(evt);
	}-*/;

	@Override
	public HandlerRegistration addOpenHandler(OpenHandler<ForeignForm> handler) {
		final HandlerRegistration reg = handlers.addHandler(OpenEvent.getType(), handler);
		if (!listening && form != null) {
			listening = true;
			listen(form);
			if ("true".equals(form.getAttribute("data-foreignform-open")))
				fireOpenLater();
		}
		return reg;
	}

	private native void listen(Element form) /*-{
		var self = this;
		form.addEventListener("foreignformopen", $entry(function() {
			self.@org.evdevia.gwt.extras.iframe.ForeignForm::fireOpenLater()();
		}), false);
	}-*/;

	private void fireOpenLater() {
		Scheduler.get().scheduleDeferred(new ScheduledCommand() {
			@Override
			public void execute() {
				OpenEvent.fire(ForeignForm.this, ForeignForm.this);
			}
		});
	}

	@Override
	public void fireEvent(GwtEvent<?> event) {
		handlers.fireEvent(event);
	}
}
