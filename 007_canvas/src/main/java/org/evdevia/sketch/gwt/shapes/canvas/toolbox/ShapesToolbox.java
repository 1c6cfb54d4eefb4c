/*
 * Builds a toolbox of nine shape-creation tools and registers each one as its own tool group, with
 * the line group as the default. The constructor takes the drawing, bounding-box, shape-factory
 * and editor visitors from one IVisitorFactory and shares them across the tools. The tools are
 * kept in fields so that setWorkbench and setContextMenuProvider can later push the same workbench
 * and context-menu provider to every one of them. Each tool reads its workbench when it activates
 * or creates a shape, so setWorkbench has to be called before a tool is used.
 */
package org.evdevia.sketch.gwt.shapes.canvas.toolbox;

import com.google.gwt.user.client.ui.Image;

import org.evdevia.gwt.extras.contextmenu.IContextMenuProvider;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IExtensibleShapeFactory;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.toolbox.base.AbstrChainableToolbox;
import org.evdevia.sketch.gwt.entities.canvas.toolbox.base.ToolGroupImpl;
import org.evdevia.sketch.gwt.entities.canvas.tools.base.HasPluggableSceneryTools;
import org.evdevia.sketch.gwt.entities.canvas.tools.base.IPluggableTool;
import org.evdevia.sketch.gwt.entities.canvas.visitors.IShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.factory.IVisitorFactory;
import org.evdevia.sketch.gwt.shapes.canvas.i18n.ShapeNameMessages;
import org.evdevia.sketch.gwt.shapes.canvas.resources.ShapesImages;
import org.evdevia.sketch.gwt.shapes.canvas.tools.ArcCreateTool;
import org.evdevia.sketch.gwt.shapes.canvas.tools.ArrowCreateTool;
import org.evdevia.sketch.gwt.shapes.canvas.tools.EllipseCreateTool;
import org.evdevia.sketch.gwt.shapes.canvas.tools.ImageCreateTool;
import org.evdevia.sketch.gwt.shapes.canvas.tools.LineCreateTool;
import org.evdevia.sketch.gwt.shapes.canvas.tools.PolylineCreateTool;
import org.evdevia.sketch.gwt.shapes.canvas.tools.RectangleCreateTool;
import org.evdevia.sketch.gwt.shapes.canvas.tools.StyledPointCreateTool;
import org.evdevia.sketch.gwt.shapes.canvas.tools.TextCreateTool;

public class ShapesToolbox extends AbstrChainableToolbox<HasPluggableSceneryTools> {

	/**
	 * Each tool is created once in the constructor and held so that the two setters can reach it;
	 * the tool groups hold these same instances.
	 */
	private LineCreateTool lineTool;

	private RectangleCreateTool rectangleTool;

	private ArrowCreateTool arrowTool;

	private ArcCreateTool arcTool;

	private PolylineCreateTool polylineTool;

	private EllipseCreateTool ellipseTool;

	private ImageCreateTool imageTool;

	private StyledPointCreateTool styledPointTool;

	private TextCreateTool textTool;

	/**
	 * Lays the toolbox out vertically by passing true to the two-argument constructor.
	 */
	public ShapesToolbox(final IVisitorFactory vf) {
		this(vf, true);
	}

	public ShapesToolbox(final IVisitorFactory vf, final boolean vertical) {
		super(vertical);

		// Each visitor is fetched once and passed to every tool, so all nine tools draw handles,
		// measure bounding boxes and build shapes through the same shared instances.
		final IManipulatorDrawVisitor mdvs = vf.getManipulatorDrawVisitor();
		final IManipulatorBoundingBoxVisitor mbbvs = vf.getManipulatorBoundingBoxVisitor();
		final IExtensibleShapeFactory ishapes = vf.getShapeFactory();
		final IShapeEditorVisitor editorvisitor = vf.getShapeEditorVisitor();

		lineTool = new LineCreateTool(mdvs, mbbvs, ishapes);
		arrowTool = new ArrowCreateTool(mdvs, mbbvs, ishapes);
		polylineTool = new PolylineCreateTool(mdvs, mbbvs, ishapes);
		rectangleTool = new RectangleCreateTool(mdvs, mbbvs, ishapes);
		arcTool = new ArcCreateTool(mdvs, mbbvs, ishapes);
		ellipseTool = new EllipseCreateTool(mdvs, mbbvs, ishapes);
		// Only the text and image tools also receive the editor visitor; the image tool opens its
		// editor on each new shape.
		textTool = new TextCreateTool(mdvs, mbbvs, ishapes, editorvisitor);
		imageTool = new ImageCreateTool(mdvs, mbbvs, ishapes, editorvisitor);
		styledPointTool = new StyledPointCreateTool(mdvs, mbbvs, ishapes);

		// Each group pairs two images, one from the plain accessor of ShapesImages and one from
		// its a_ accessor, with a localized name, the tool and an empty array of extra tools. The
		// line group is kept in a local so it can be passed to setDefaultTool at the end.
		final ToolGroupImpl defaultTool = new ToolGroupImpl(new Image[] {
				new Image(ShapesImages.INSTANCE.lineTool()), new Image(ShapesImages.INSTANCE.a_lineTool()) },
				ShapeNameMessages.INSTANCE.line(), lineTool, new IPluggableTool[0]);
		addToolGroup(defaultTool);
		// The remaining groups follow the same pattern in the order arrow, polyline, rectangle,
		// arc, ellipse, text, image and styled point.
		addToolGroup(new ToolGroupImpl(new Image[] { new Image(ShapesImages.INSTANCE.arrowTool()),
				new Image(ShapesImages.INSTANCE.a_arrowTool()) }, ShapeNameMessages.INSTANCE.arrow(), arrowTool,
				new IPluggableTool[0]));
		addToolGroup(new ToolGroupImpl(new Image[] { new Image(ShapesImages.INSTANCE.polylineTool()),
				new Image(ShapesImages.INSTANCE.a_polylineTool()) }, ShapeNameMessages.INSTANCE.polyLine(),
				polylineTool, new IPluggableTool[0]));
		addToolGroup(new ToolGroupImpl(new Image[] { new Image(ShapesImages.INSTANCE.rectangleTool()),
				new Image(ShapesImages.INSTANCE.a_rectangleTool()) }, ShapeNameMessages.INSTANCE.rectangle(),
				rectangleTool, new IPluggableTool[0]));
		addToolGroup(new ToolGroupImpl(new Image[] { new Image(ShapesImages.INSTANCE.arcTool()),
				new Image(ShapesImages.INSTANCE.a_arcTool()) }, ShapeNameMessages.INSTANCE.arc(), arcTool,
				new IPluggableTool[0]));
		addToolGroup(new ToolGroupImpl(new Image[] { new Image(ShapesImages.INSTANCE.ellipseTool()),
				new Image(ShapesImages.INSTANCE.a_ellipseTool()) }, ShapeNameMessages.INSTANCE.ellipse(), ellipseTool,
				new IPluggableTool[0]));
		addToolGroup(new ToolGroupImpl(new Image[] { new Image(ShapesImages.INSTANCE.textTool()),
				new Image(ShapesImages.INSTANCE.a_textTool()) }, ShapeNameMessages.INSTANCE.text(), textTool,
				new IPluggableTool[0]));
		addToolGroup(new ToolGroupImpl(new Image[] { new Image(ShapesImages.INSTANCE.imageTool()),
				new Image(ShapesImages.INSTANCE.a_imageTool()) }, ShapeNameMessages.INSTANCE.image(), imageTool,
				new IPluggableTool[0]));
		addToolGroup(new ToolGroupImpl(new Image[] { new Image(ShapesImages.INSTANCE.styledPointTool()),
				new Image(ShapesImages.INSTANCE.a_styledPointTool()) }, ShapeNameMessages.INSTANCE.styledPoint(),
				styledPointTool, new IPluggableTool[0]));

		// Runs after all groups are added, so the default refers to a group that addToolGroup has
		// already registered.
		setDefaultTool(defaultTool);
	}

	/**
	 * Passes the same workbench to all nine tools. The tools read its active styles and its
	 * scenery id generator when they activate or create a shape.
	 */
	public void setWorkbench(HasPluggableSceneryTools wb) {
		lineTool.setWorkBench(wb);
		arrowTool.setWorkBench(wb);
		polylineTool.setWorkBench(wb);
		rectangleTool.setWorkBench(wb);
		arcTool.setWorkBench(wb);
		ellipseTool.setWorkBench(wb);
		textTool.setWorkBench(wb);
		imageTool.setWorkBench(wb);
		styledPointTool.setWorkBench(wb);
	}

	/**
	 * Gives all nine tools the same context-menu provider, in the same way that setWorkbench hands
	 * out the workbench.
	 */
	public void setContextMenuProvider(final IContextMenuProvider cmp) {
		lineTool.setContextMenuProvider(cmp);
		arrowTool.setContextMenuProvider(cmp);
		polylineTool.setContextMenuProvider(cmp);
		rectangleTool.setContextMenuProvider(cmp);
		arcTool.setContextMenuProvider(cmp);
		ellipseTool.setContextMenuProvider(cmp);
		textTool.setContextMenuProvider(cmp);
		imageTool.setContextMenuProvider(cmp);
		styledPointTool.setContextMenuProvider(cmp);
	}
}
