/*
 * GWT ClientBundle of the 22x22 icons for the scientific tools and the table editor. INSTANCE is
 * created once through GWT.create, which generates the implementation, and each method returns the
 * image named in its @Source. Each creation and hover tool has a plain icon and an active one with
 * the a_ prefix, and the toolbox pairs them when it builds a tool group.
 */
package org.evdevia.sketch.gwt.scientific.canvas.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface ScientificImages extends ClientBundle {

	/**
	 * As a field of an interface it is implicitly static and final, so every caller shares this
	 * one generated bundle.
	 */
	public static ScientificImages INSTANCE = GWT.create(ScientificImages.class);

	@Source("time-graph_22x22.png")
	ImageResource timeGraphTool();

	@Source("parametric-graph_22x22.png")
	ImageResource parametricGraphTool();

	@Source("table_22x22.png")
	ImageResource tableTool();

	@Source("vertical-hover_22x22.png")
	ImageResource verticalHoverTool();

	@Source("horizontal-hover_22x22.png")
	ImageResource horizontalHoverTool();

	@Source("point-hover_22x22.png")
	ImageResource pointHoverTool();

	// active states of tools

	@Source("time-graph-active_22x22.png")
	ImageResource a_timeGraphTool();

	@Source("parametric-graph-active_22x22.png")
	ImageResource a_parametricGraphTool();

	@Source("table-active_22x22.png")
	ImageResource a_tableTool();

	@Source("vertical-hover-active_22x22.png")
	ImageResource a_verticalHoverTool();

	@Source("horizontal-hover-active_22x22.png")
	ImageResource a_horizontalHoverTool();

	@Source("point-hover-active_22x22.png")
	ImageResource a_pointHoverTool();

	// table editor

	@Source("insert-row-after_22x22.png")
	ImageResource insertRowAfter();

	@Source("insert-row-before_22x22.png")
	ImageResource insertRowBefore();

	@Source("delete-row_22x22.png")
	ImageResource deleteRow();

	@Source("insert-col-after_22x22.png")
	ImageResource insertColAfter();

	@Source("insert-col-before_22x22.png")
	ImageResource insertColBefore();

	@Source("delete-col_22x22.png")
	ImageResource deleteCol();

	@Source("split-selection_22x22.png")
	ImageResource splitSelection();

	@Source("join-selection_22x22.png")
	ImageResource joinSelection();
}
