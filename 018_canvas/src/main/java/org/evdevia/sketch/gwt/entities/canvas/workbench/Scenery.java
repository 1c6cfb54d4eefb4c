package org.evdevia.sketch.gwt.entities.canvas.workbench;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.user.client.Command;

import org.evdevia.sketch.gwt.entities.base.IdGenerator;
import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraintRef;
import org.evdevia.sketch.gwt.entities.base.JsAbstrIdEntity;
import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesImposeRangeConstraintVisitor;
import org.evdevia.sketch.gwt.entities.cmd.ChangeConstraintRefCmd;
import org.evdevia.sketch.gwt.entities.cmd.ColorCmd;
import org.evdevia.sketch.gwt.entities.cmd.CompoundShapeCommand;
import org.evdevia.sketch.gwt.entities.cmd.InsertShapeCmd;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.entities.constraints.JsRangeConstraint;
import org.evdevia.sketch.gwt.entities.constraints.JsRangeConstraintRef;
import org.evdevia.sketch.gwt.entities.containers.JsDrawing;
import org.evdevia.sketch.gwt.entities.containers.JsLayer;
import org.evdevia.sketch.gwt.entities.containers.JsPage;
import org.evdevia.sketch.gwt.entities.events.ShapeEvent;
import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.entities.palette.JsColorPalette;

/**
 * The drawing being edited. Every change to it is a command: the scenery listens to all its
 * shapes and performs the commands they raise.
 */
public class Scenery {
	private final JsDrawing drawing;

	private final IdGenerator idGenerator;

	private Command changeListener;

	private Command redrawListener;

	private EntitiesImposeRangeConstraintVisitor imposeRangeConstraintVisitor;

	public Scenery(JsDrawing drawing) {
		this.drawing = drawing;
		final String prefix = Long.toString(System.currentTimeMillis(), 36) + "-";
		this.idGenerator = new IdGenerator() {
			private int count;

			@Override
			public String generateId(Class<? extends JsAbstrIdEntity> clazz) {
				return prefix + (++count);
			}
		};
		final JsArray<JsLayer> layers = drawing.getLayers();
		for (int i = 0; layers != null && i < layers.length(); ++i) {
			final JsArray<JsAbstrShape> shapes = layers.get(i).getShapes().getShapes();
			for (int j = 0; j < shapes.length(); ++j)
				listen(shapes.get(j));
		}
	}

	public JsDrawing getDrawing() {
		return drawing;
	}

	/**
	 * The page shown: the drawing's first one.
	 */
	public JsPage getPage() {
		return drawing.getPages().get(0);
	}

	/**
	 * Called after each change.
	 */
	public void setChangeListener(Command changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * Called after each change and each event without a command.
	 */
	public void setRedrawListener(Command redrawListener) {
		this.redrawListener = redrawListener;
	}

	public void setImposeRangeConstraintVisitor(EntitiesImposeRangeConstraintVisitor imposeRangeConstraintVisitor) {
		this.imposeRangeConstraintVisitor = imposeRangeConstraintVisitor;
	}

	public IdGenerator getIdGenerator() {
		return idGenerator;
	}

	public JsColorPalette getColorPalette() {
		return drawing.getColors();
	}

	/**
	 * A new color with a new id; it is not in a palette yet.
	 */
	public JsColor generateColor(double r, double g, double b, double a) {
		return JsColor.newInstance(idGenerator.generateId(JsColor.class), r, g, b, a);
	}

	public void changeColorPalette(ColorCmd cmd) {
		cmd.perform();
		changed();
	}

	/**
	 * Appends the shape to the layer, the page's default layer for a null id.
	 */
	public void addShapeToLayer(String layerId, JsAbstrShape shape) {
		final JsLayer layer = drawing.getLayerById(layerId == null ? getPage().getDefaultLayerId() : layerId);
		perform(new InsertShapeCmd(layer.getShapes(), shape));
		listen(shape);
	}

	/**
	 * Changes are reported as they are made; the scenery keeps no undo.
	 */
	public void startGuiTransaction() {
	}

	public void commitGuiTransaction() {
	}

	private void perform(ShapeCmd cmd) {
		cmd.perform();
		changed();
	}

	private void changed() {
		redraw();
		if (changeListener != null)
			changeListener.execute();
	}

	private void redraw() {
		if (redrawListener != null)
			redrawListener.execute();
	}

	/**
	 * The shapes whose range constraint ref the command sets follow the constraint.
	 */
	private void imposeRangeConstraints(ShapeCmd cmd) {
		if (cmd instanceof CompoundShapeCommand) {
			for (ShapeCmd c : ((CompoundShapeCommand) cmd).getCommands())
				imposeRangeConstraints(c);
		} else if (cmd instanceof ChangeConstraintRefCmd && imposeRangeConstraintVisitor != null) {
			final JsAbstrConstraintRef ref = ((ChangeConstraintRefCmd) cmd).getNewValue();
			if (ref != null && JsRangeConstraintRef.SHAPE_TYPE.equals(ref.getShapeType())) {
				imposeRangeConstraintVisitor.setRangeConstraint((JsRangeConstraint) ref.getConstraint(), ((JsRangeConstraintRef) ref).getOffset());
				((ChangeConstraintRefCmd) cmd).getShape().accept(imposeRangeConstraintVisitor);
			}
		}
	}

	/**
	 * Performs the command a shape raised, with the hook the shape's event preprocessing added;
	 * the shape may hold new parts then, which are listened to as well. An event without a command
	 * (an image has loaded) only redraws.
	 */
	private void onShapeEvent(JsAbstrShape shape, ShapeEvent evt) {
		final ShapeCmd cmd = evt.getCommand();
		if (cmd == null) {
			redraw();
			return;
		}
		perform(cmd);
		if (evt.getExecuteHook() != null)
			evt.getExecuteHook().run();
		listen(shape);
		imposeRangeConstraints(cmd);
	}

	/**
	 * Listens to the shape and to the shapes it holds in its properties, once each. Only plain
	 * objects and arrays are walked, not the images a shape loads, nor the display rules, which are
	 * kept as the server wrote them.
	 */
	private native void listen(JsAbstrShape shape) /*-{
		var self = this;
		var seen = new Set();
		var walk = function(o) {
			if (o == null || typeof o !== 'object' || seen.has(o))
				return;
			if (!Array.isArray(o) && Object.getPrototypeOf(o) !== Object.prototype)
				return;
			seen.add(o);
			if (typeof o.shapeType === 'string' && o.__sceneryListener !== self) {
				o.__sceneryListener = self;
				if (o.changeEventCalls == undefined)
					o.changeEventCalls = [];
				o.changeEventCalls.push($entry(function(evt) {
					if (o.eventPreprocessingHook)
						o.eventPreprocessingHook(o, evt);
					self.@org.evdevia.sketch.gwt.entities.canvas.workbench.Scenery::onShapeEvent(*)(o, evt);
				}));
			}
			for ( var k in o) {
				if (k !== 'parent' && k !== 'displayRules' && k !== 'changeEventCalls' && k !== '__sceneryListener')
					walk(o[k]);
			}
		};
		walk(shape);
	}-*/;
}
