/*
 * Stand-in for the maker's GWT widget library (org.evdevia.gwt.extras.dialog): a header that,
 * when clicked, pops its content out below itself in a PopupPanel (closed again by a click
 * elsewhere); while locked, clicks do not toggle it.
 */
package org.evdevia.gwt.extras.dialog;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

public class DisclosurePopOut extends Composite {
	private final FocusPanel header = new FocusPanel();
	private final PopupPanel popup = new PopupPanel(true);
	private boolean locked;

	public DisclosurePopOut() {
		initWidget(header);
		popup.addAutoHidePartner(header.getElement());
		header.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if (!locked)
					setOpen(!popup.isShowing());
			}
		});
	}

	public void setHeaderWidget(Widget w) {
		header.setWidget(w);
	}

	public void setPopoutWidget(Widget w) {
		popup.setWidget(w);
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setOpen(boolean open) {
		if (!open) {
			popup.hide();
		} else if (isAttached()) {
			popup.setPopupPosition(getAbsoluteLeft(), getAbsoluteTop() + getOffsetHeight());
			popup.show();
		}
	}

	@Override
	public void setStylePrimaryName(String style) {
		super.setStylePrimaryName(style);
		popup.setStylePrimaryName(style + "-popout");
	}
}
