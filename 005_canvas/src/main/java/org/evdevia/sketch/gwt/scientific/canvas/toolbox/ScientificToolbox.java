/*
 * Builds six tools from one visitor factory and registers each as its own tool group with a plain
 * icon, an active icon and a localized name. The three creation tools get the factory's
 * manipulator draw visitor, manipulator bounding-box visitor, shape factory and editor visitor.
 * The three hover tools get the factory itself and a hover mode. Later configuration fans out from
 * here: setWorkbench reaches all six tools, while setContextMenuProvider reaches only the creation
 * tools.
 */
package org.evdevia.sketch.gwt.scientific.canvas.toolbox;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Image;

import org.evdevia.gwt.extras.contextmenu.IContextMenuProvider;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IExtensibleShapeFactory;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.toolbox.base.AbstrChainableToolbox;
import org.evdevia.sketch.gwt.entities.canvas.toolbox.base.ToolGroupImpl;
import org.evdevia.sketch.gwt.entities.canvas.tools.base.HasPluggableSceneryTools;
import org.evdevia.sketch.gwt.entities.canvas.tools.base.IPluggableTool;
import org.evdevia.sketch.gwt.entities.canvas.visitors.IHoverVisitor.HoverMode;
import org.evdevia.sketch.gwt.entities.canvas.visitors.IShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.factory.AbstrVisitorFactory;
import org.evdevia.sketch.gwt.scientific.canvas.i18n.ScientificMessages;
import org.evdevia.sketch.gwt.scientific.canvas.i18n.ScientificNameMessages;
import org.evdevia.sketch.gwt.scientific.canvas.resources.ScientificImages;
import org.evdevia.sketch.gwt.scientific.canvas.tools.HoverTool;
import org.evdevia.sketch.gwt.scientific.canvas.tools.ParametricGraphCreateTool;
import org.evdevia.sketch.gwt.scientific.canvas.tools.TableCreateTool;
import org.evdevia.sketch.gwt.scientific.canvas.tools.TimeGraphCreateTool;

/**
 * Toolbox with the tools that create time-dependent graphs, parametric graphs and tables, and the
 * tools that show the values of graphs under the mouse. It has no default tool, as it is chained
 * to the shapes' toolbox. setWorkbench must be called before any tool is activated.
 */
public class ScientificToolbox extends AbstrChainableToolbox<HasPluggableSceneryTools> {

	/**
	 * The tools are kept in fields as well as in their groups, so the setters below can still
	 * configure them after construction.
	 */
	private final TimeGraphCreateTool timeGraphTool;

	private final ParametricGraphCreateTool parametricGraphTool;

	private final TableCreateTool tableTool;

	private final HoverTool verticalHoverTool;

	private final HoverTool horizontalHoverTool;

	private final HoverTool pointHoverTool;

	/**
	 * Defaults to the vertical layout.
	 */
	public ScientificToolbox(final AbstrVisitorFactory vf) {
		this(vf, true);
	}

	public ScientificToolbox(final AbstrVisitorFactory vf, final boolean vertical) {
		// The layout flag goes to the base toolbox before any group is added.
		super(vertical);

		// These four objects are fetched from the factory once and shared by the three creation
		// tools.
		final IManipulatorDrawVisitor mdvs = vf.getManipulatorDrawVisitor();
		final IManipulatorBoundingBoxVisitor mbbvs = vf.getManipulatorBoundingBoxVisitor();
		final IExtensibleShapeFactory ishapes = vf.getShapeFactory();
		final IShapeEditorVisitor editorvisitor = vf.getShapeEditorVisitor();

		timeGraphTool = new TimeGraphCreateTool(mdvs, mbbvs, ishapes, editorvisitor);
		parametricGraphTool = new ParametricGraphCreateTool(mdvs, mbbvs, ishapes, editorvisitor);
		tableTool = new TableCreateTool(mdvs, mbbvs, ishapes, editorvisitor);
		// Each hover tool gets the factory and takes its own hover and distance visitors from it;
		// the three tools differ only in their mode: VERTICAL, HORIZONTAL and SNAP_DISTANCE.
		verticalHoverTool = new HoverTool(vf, HoverMode.VERTICAL);
		horizontalHoverTool = new HoverTool(vf, HoverMode.HORIZONTAL);
		pointHoverTool = new HoverTool(vf, HoverMode.SNAP_DISTANCE);

		final ScientificImages images = ScientificImages.INSTANCE;
		// Groups are added in a fixed order: time graph, parametric graph, table, then the
		// vertical, horizontal and point hover tools. The table's name comes from
		// ScientificNameMessages, the others from ScientificMessages.
		addToolGroup(images.timeGraphTool(), images.a_timeGraphTool(), ScientificMessages.INSTANCE.timedependentGraph(), timeGraphTool);
		addToolGroup(images.parametricGraphTool(), images.a_parametricGraphTool(), ScientificMessages.INSTANCE.parametricGraph(),
				parametricGraphTool);
		addToolGroup(images.tableTool(), images.a_tableTool(), ScientificNameMessages.INSTANCE.table(), tableTool);
		addToolGroup(images.verticalHoverTool(), images.a_verticalHoverTool(), ScientificMessages.INSTANCE.verticalHoverTool(),
				verticalHoverTool);
		addToolGroup(images.horizontalHoverTool(), images.a_horizontalHoverTool(), ScientificMessages.INSTANCE.horizontalHoverTool(),
				horizontalHoverTool);
		addToolGroup(images.pointHoverTool(), images.a_pointHoverTool(), ScientificMessages.INSTANCE.pointHoverTool(), pointHoverTool);
	}

	/**
	 * Puts one tool in a group of its own. The Image array holds the plain icon at index 0 and the
	 * active icon at index 1, and the empty IPluggableTool array gives the group no further tools.
	 */
	private void addToolGroup(ImageResource image, ImageResource activeImage, String name, IPluggableTool tool) {
		addToolGroup(new ToolGroupImpl(new Image[] { new Image(image), new Image(activeImage) }, name, tool, new IPluggableTool[0]));
	}

	/**
	 * Passes the same workbench to every tool.
	 */
	public void setWorkbench(HasPluggableSceneryTools wb) {
		// Until this runs the tools have no workbench, and HoverTool's mouse handler reads the
		// workbench.
		timeGraphTool.setWorkBench(wb);
		parametricGraphTool.setWorkBench(wb);
		tableTool.setWorkBench(wb);
		verticalHoverTool.setWorkBench(wb);
		horizontalHoverTool.setWorkBench(wb);
		pointHoverTool.setWorkBench(wb);
	}

	/**
	 * The same provider goes to the three creation tools.
	 */
	public void setContextMenuProvider(final IContextMenuProvider cmp) {
		// The hover tools get no context menu provider.
		timeGraphTool.setContextMenuProvider(cmp);
		parametricGraphTool.setContextMenuProvider(cmp);
		tableTool.setContextMenuProvider(cmp);
	}
}
