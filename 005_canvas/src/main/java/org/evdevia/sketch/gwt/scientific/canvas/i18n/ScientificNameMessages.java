/*
 * Localized display names for the kinds of objects edited on the scientific canvas, such as axes,
 * datasets, graphs and tables.
 */
package org.evdevia.sketch.gwt.scientific.canvas.i18n;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface ScientificNameMessages extends Messages {
	
	/**
	 * GWT.create makes the generated implementation for the current locale; callers share this one
	 * instance.
	 */
	ScientificNameMessages INSTANCE = (ScientificNameMessages) GWT.create(ScientificNameMessages.class);
	
	@DefaultMessage("Axis")
	String axis();
	
	@DefaultMessage("Caption")
	String caption();
	
	@DefaultMessage("Dataset")
	String dataset();
	
	@DefaultMessage("Graph")
	String graph();
	
	@DefaultMessage("Grid metric")
	String gridmetric();
	
	@DefaultMessage("Abscissa")
	String abscissa();
	
	@DefaultMessage("Ordinate")
	String ordinate();
	
	@DefaultMessage("Table")
	String table();

}
