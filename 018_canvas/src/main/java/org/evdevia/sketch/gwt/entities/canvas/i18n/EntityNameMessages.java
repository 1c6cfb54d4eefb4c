package org.evdevia.sketch.gwt.entities.canvas.i18n;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

/**
 * Display names of the entity kinds. GWT.create supplies the implementation behind INSTANCE.
 */
public interface EntityNameMessages extends Messages {
	public static final EntityNameMessages INSTANCE = GWT.create(EntityNameMessages.class);

	@DefaultMessage("Color")
	public String color();
}
