package org.evdevia.sketch.gwt.entities.canvas.visitors;

import org.evdevia.sketch.gwt.entities.canvas.editors.entities.AbstrShapeEditor;
import org.evdevia.sketch.gwt.entities.canvas.tools.base.HasPluggableSceneryTools;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;

/**
 * Builds the editor of the shape it visits.
 */
public interface IShapeEditorVisitor extends JsExtensibleShapeVisitor {
	/**
	 * The editor of the last shape visited, or null if it has none.
	 */
	AbstrShapeEditor<?> getEditor();

	/**
	 * The workbench whose drawing the editors edit.
	 */
	void setWorkbench(HasPluggableSceneryTools workbench);
}
