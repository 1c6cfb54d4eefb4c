package org.evdevia.sketch.gwt.entities.canvas.toolbox.base;

import com.google.gwt.user.client.ui.Image;

import org.evdevia.sketch.gwt.entities.canvas.tools.base.IPluggableTool;

/**
 * One button of a toolbox: its images (plain, then active), its name and its tool. The button
 * offers no further tools of the group.
 */
public class ToolGroupImpl {
	private final Image[] images;

	private final String name;

	private final IPluggableTool tool;

	public ToolGroupImpl(Image[] images, String name, IPluggableTool tool, IPluggableTool[] moreTools) {
		this.images = images;
		this.name = name;
		this.tool = tool;
	}

	public Image[] getImages() {
		return images;
	}

	public String getName() {
		return name;
	}

	public IPluggableTool getTool() {
		return tool;
	}
}
