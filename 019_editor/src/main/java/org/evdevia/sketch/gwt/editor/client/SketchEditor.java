package org.evdevia.sketch.gwt.editor.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsArrayString;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.google.gwt.user.client.ui.ScrollPanel;

import org.evdevia.gwt.extras.iframe.ForeignForm;
import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.editor.client.i18n.SketchEditorMessages;
import org.evdevia.sketch.gwt.editor.client.resources.EditorImages;
import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraint;
import org.evdevia.sketch.gwt.entities.canvas.toolbox.base.AbstrChainableToolbox;
import org.evdevia.sketch.gwt.entities.canvas.toolbox.base.ToolGroupImpl;
import org.evdevia.sketch.gwt.entities.canvas.tools.SelectTool;
import org.evdevia.sketch.gwt.entities.canvas.tools.base.IPluggableTool;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesRefreshVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesTreeWidgetVisitor;
import org.evdevia.sketch.gwt.entities.canvas.workbench.Scenery;
import org.evdevia.sketch.gwt.entities.canvas.workbench.Workbench;
import org.evdevia.sketch.gwt.entities.containers.JsDrawing;
import org.evdevia.sketch.gwt.entities.containers.JsLayer;
import org.evdevia.sketch.gwt.entities.containers.JsPage;
import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.entities.palette.JsColorPalette;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsFillStylePalette;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStylePalette;
import org.evdevia.sketch.gwt.entities.parsers.ModularJsonParser;
import org.evdevia.sketch.gwt.entities.serializers.EntitiesSerializer;
import org.evdevia.sketch.gwt.entities.voc.CtxDashes;
import org.evdevia.sketch.gwt.entities.voc.CtxLineCap;
import org.evdevia.sketch.gwt.entities.voc.CtxLineJoin;
import org.evdevia.sketch.gwt.entities.voc.JsFillStyleAlgorithms;
import org.evdevia.sketch.gwt.scientific.canvas.toolbox.ScientificToolbox;
import org.evdevia.sketch.gwt.shapes.canvas.toolbox.ShapesToolbox;

/**
 * Entry point of the sketch editor: opens the drawing that the host page names in the field
 * drawingUrl of its form sketchEditorForm, or a new one, shows it on the workbench with the
 * toolboxes and the tree of its shapes, loads the data its graphs and tables show, and writes each
 * edited drawing back into the form's field drawing as JSON, loading their data anew.
 */
public class SketchEditor implements EntryPoint {
	private static final JsLog log = LogEngine.getLog("SketchEditor");

	/**
	 * Widths of the toolbox column and of the tree of shapes, in pixels.
	 */
	private static final int TOOLBOX_WIDTH = 40;

	private static final int TREE_WIDTH = 300;

	private final SketchVisitorFactory vf = SketchVisitorFactory.INSTANCE;

	private final EntitiesSerializer serializer = vf.getJsonSerializer();

	private final EntitiesRefreshVisitor refresher = vf.getRefreshVisitor();

	private final ScrollPanel treePanel = new ScrollPanel();

	private ForeignForm form;

	private Scenery scenery;

	private Workbench workbench;

	private boolean handBackPending;

	@Override
	public void onModuleLoad() {
		log.info("SketchEditor starting...");
		LogEngine.loadJSONConfigFromURL("tinylog.json");

		form = new ForeignForm("sketchEditorForm");
		final String url = form.getValue("drawingUrl");
		if (url.isEmpty()) {
			edit(newDrawing());
			return;
		}
		try {
			new RequestBuilder(RequestBuilder.GET, url).sendRequest(null, new RequestCallback() {
				@Override
				public void onResponseReceived(Request request, Response response) {
					if (response.getStatusCode() == 200)
						edit((JsDrawing) new ModularJsonParser(vf.getReviver()).parse(response.getText()));
					else
						failed(url, response.getStatusCode() + " " + response.getStatusText());
				}

				@Override
				public void onError(Request request, Throwable exception) {
					failed(url, exception.getMessage());
				}
			});
		} catch (RequestException e) {
			failed(url, e.getMessage());
		}
	}

	private void failed(String url, String reason) {
		log.error("Unable to load drawing from URL [" + url + "]: " + reason);
		RootLayoutPanel.get().add(new Label(SketchEditorMessages.INSTANCE.loadFailed(url, reason)));
	}

	@SafeVarargs
	private static <T extends JavaScriptObject> JsArray<T> array(T... elements) {
		final JsArray<T> ret = JavaScriptObject.createArray().cast();
		for (T e : elements)
			ret.push(e);
		return ret;
	}

	/**
	 * A landscape A4 page with one layer; the palettes hold black strokes and a light blue fill.
	 */
	private static JsDrawing newDrawing() {
		final JsColor black = JsColor.newInstance("black", 0, 0, 0, 1);
		final JsColor lightBlue = JsColor.newInstance("lightBlue", 0.6, 0.8, 1, 1);
		final JsColorPalette colors = JsColorPalette.newInstance("colors", array(black, lightBlue));
		colors.setDefaultId(black.getId());
		final JsFillStylePalette fills = JsFillStylePalette.newInstance("fills",
				array(JsFillStyle.newInstance("fill", lightBlue, JsFillStyleAlgorithms.NON_ZERO_WINDING)));
		fills.setDefaultId("fill");
		final JsStrokeStylePalette strokes = JsStrokeStylePalette.newInstance("strokes",
				array(JsStrokeStyle.newInstance("stroke", black, 1, CtxDashes.SOLID, 4, CtxLineJoin.ROUND, 10, CtxLineCap.BUTT)));
		strokes.setDefaultId("stroke");
		final JsLayer layer = JsLayer.newInstance("layer1", true, "Layer 1", null);
		final JsArrayString layerIds = JavaScriptObject.createArray().cast();
		layerIds.push(layer.getId());
		return JsDrawing.newInstance("drawing", 842, 595, null, colors, fills, strokes, JavaScriptObject.createArray()
				.<JsArray<JsAbstrConstraint>> cast(), array(layer), layerIds, array(JsPage.newInstance("page1", "Page 1",
				layer.getId(), layerIds)));
	}

	/**
	 * Shows the drawing with the select tool, the shape tools and the scientific tools, the select
	 * tool active.
	 */
	private void edit(JsDrawing drawing) {
		scenery = new Scenery(drawing);
		workbench = new Workbench(scenery, vf, Window.getClientWidth() - TOOLBOX_WIDTH - TREE_WIDTH,
				Window.getClientHeight());
		scenery.setChangeListener(new Command() {
			@Override
			public void execute() {
				changed();
			}
		});

		final SelectTool selectTool = new SelectTool(workbench, vf);
		final ToolGroupImpl select = new ToolGroupImpl(new Image[] { new Image(EditorImages.INSTANCE.selectTool()),
				new Image(EditorImages.INSTANCE.a_selectTool()) }, SketchEditorMessages.INSTANCE.select(), selectTool,
				new IPluggableTool[0]);
		// The select tool takes its workbench when it is made.
		final AbstrChainableToolbox<Workbench> editTools = new AbstrChainableToolbox<Workbench>(true) {
			@Override
			public void setWorkbench(Workbench workbench) {
			}
		};
		editTools.addToolGroup(select);
		final ShapesToolbox shapeTools = new ShapesToolbox(vf);
		shapeTools.setWorkbench(workbench);
		shapeTools.chain(editTools);
		final ScientificToolbox scientificTools = new ScientificToolbox(vf);
		scientificTools.setWorkbench(workbench);
		scientificTools.chain(editTools);
		editTools.setDefaultTool(select);
		final SelectionHandler<IPluggableTool> activate = new SelectionHandler<IPluggableTool>() {
			@Override
			public void onSelection(SelectionEvent<IPluggableTool> event) {
				workbench.setActiveTool(event.getSelectedItem());
			}
		};
		editTools.addSelectionHandler(activate);
		shapeTools.addSelectionHandler(activate);
		scientificTools.addSelectionHandler(activate);
		workbench.setActiveTool(selectTool);

		final FlowPanel tools = new FlowPanel();
		tools.add(editTools);
		tools.add(shapeTools);
		tools.add(scientificTools);
		final DockLayoutPanel layout = new DockLayoutPanel(Unit.PX);
		layout.addWest(tools, TOOLBOX_WIDTH);
		layout.addEast(treePanel, TREE_WIDTH);
		layout.add(new ScrollPanel(workbench));
		RootLayoutPanel.get().add(layout);
		fillTree();
		refresh();
		log.info("SketchEditor successfully loaded.");
	}

	/**
	 * The tree and the form follow once the changes of this event are done, and the data are
	 * loaded anew if the drawing has changed (data that have loaded change it not).
	 */
	private void changed() {
		if (handBackPending)
			return;
		handBackPending = true;
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				handBackPending = false;
				fillTree();
				if (handBack())
					refresh();
			}
		});
	}

	/**
	 * One node per layer, with the tree of its shapes.
	 */
	private void fillTree() {
		final EntitiesTreeWidgetVisitor tv = vf.getFillTreeVisitor();
		final JsArray<JsLayer> layers = scenery.getDrawing().getLayers();
		for (int i = 0; i < layers.length(); ++i) {
			tv.startIdEntity(layers.get(i));
			layers.get(i).getShapes().acceptForAll(tv);
			tv.endEntity();
		}
		treePanel.setWidget(tv.getTree());
	}

	/**
	 * Loads the data that the shapes of every layer show from their URLs.
	 */
	private void refresh() {
		final JsArray<JsLayer> layers = scenery.getDrawing().getLayers();
		for (int i = 0; i < layers.length(); ++i)
			layers.get(i).getShapes().acceptForAll(refresher);
	}

	/**
	 * Writes the drawing as JSON into the form and submits it, unless the form holds it already;
	 * true if it did.
	 */
	private boolean handBack() {
		serializer.reset();
		serializer.serializeDrawing(scenery.getDrawing());
		final String json = serializer.popCurObject().toString();
		if (!json.equals(form.getValue("drawing"))) {
			form.setValue("drawing", json);
			form.submit();
			return true;
		}
		return false;
	}
}
