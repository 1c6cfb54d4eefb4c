/*
 * Keeps per-thread state for deserializing sketch entities: a JSON-style flag and a stack of
 * palette containers against which colour, stroke, fill and constraint ids are resolved.
 * bindInstance stores a new context in ThreadLocalManager under the class name, getInstance
 * fetches it, and unbindInstance removes it. Callers push a container before reading its contents
 * and pop it afterwards, so lookups see it and every enclosing container. Each resolve method
 * searches from the top of the stack downwards and returns the first match, so an inner
 * container's entry hides an outer one with the same id.
 */
package org.evdevia.sketch.entities.helpers;

import java.util.Stack;

import org.evdevia.sketch.entities.base.AbstrConstraint;
import org.evdevia.sketch.entities.base.AbstrPaletteContainer;
import org.evdevia.sketch.entities.json.base.AbstrConstraintRefAdapter;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.util.aop.ThreadLocalManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeserializationContext {
	/**
	 * The logger is named after AbstrConstraintRefAdapter, so these warnings appear under that
	 * category.
	 */
	private static final Logger log = LoggerFactory.getLogger(AbstrConstraintRefAdapter.class);

	private boolean doUseNewStyleJson;
	private final Stack<AbstrPaletteContainer> stack;

	protected DeserializationContext(boolean useNewStyleJson) {
		this.doUseNewStyleJson = useNewStyleJson;
		stack = new Stack<>();
	}

	/**
	 * Stack.add appends at the end, which is the top that pop removes and that the resolve methods
	 * search first.
	 */
	public void push(final AbstrPaletteContainer abstrPaletteContainer) {
		stack.add(abstrPaletteContainer);
	}

	public void pop() {
		// java.util.Stack throws EmptyStackException if nothing was pushed.
		stack.pop();
	}

	public boolean useNewStyleJson() {
		return doUseNewStyleJson;
	}

	/**
	 * Joins the container ids bottom to top with commas, for warning messages only.
	 */
	private String getStackIds() {
		StringBuilder sb = new StringBuilder();
		for (AbstrPaletteContainer c : stack) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(c.getId());
		}
		return sb.toString();
	}

	public static DeserializationContext getInstance() {
		return (DeserializationContext) ThreadLocalManager.getBoundResource(DeserializationContext.class.getName());
	}

	public static void bindInstance() {
		ThreadLocalManager.bindResource(DeserializationContext.class.getName(), new DeserializationContext(false));
	}

	public static DeserializationContext bindInstance(boolean useNewStyleJson) {
		DeserializationContext context = new DeserializationContext(useNewStyleJson);
		ThreadLocalManager.bindResource(DeserializationContext.class.getName(), context);
		return context; 
	}

	public static void unbindInstance() {
		ThreadLocalManager.unbindResource(DeserializationContext.class.getName());
	}

	public RGBAColor resolveColorId(final String colorId) {
		RGBAColor col = null;
		int i = stack.size();
		// The pre-decrement starts at the top index size-1, and the loop stops on the first hit or
		// after index 0. Containers whose colour table is null are skipped. An empty stack or an
		// id found nowhere yields null plus a warning.
		while (col==null && --i>=0) {
			final AbstrPaletteContainer c = stack.get(i);
			if ((c.getColors()!=null)) {
				col = c.getColors().getById(colorId);
			}
		}
		if (col==null) {
			log.warn("Could not resolve color ID [{}] in stack [{}]", colorId, getStackIds());
		}
		return col;
	}

	public StrokeStyle resolveStrokeStyleId(final String strokeStyleId) {
		StrokeStyle strokeStyle = null;
		int i = stack.size();
		while (strokeStyle==null && --i>=0) {
			final AbstrPaletteContainer c = stack.get(i);
			if ((c.getStrokes()!=null)) {
				strokeStyle = c.getStrokes().getById(strokeStyleId);
			}
		}
		if (strokeStyle==null) {
			log.warn("Could not resolve stroke style ID [{}] in stack [{}]", strokeStyleId, getStackIds());
		}
		return strokeStyle;
	}

	public FillStyle resolveFillStyleId(String fillStyleId) {
		FillStyle fillStyle = null;
		int i = stack.size();
		while (fillStyle==null && --i>=0) {
			final AbstrPaletteContainer c = stack.get(i);
			if ((c.getFills()!=null)) {
				fillStyle = c.getFills().getById(fillStyleId);
			}
		}
		if (fillStyle==null) {
			log.warn("Could not resolve fill style ID [{}] in stack [{}]", fillStyleId, getStackIds());
		}
		return fillStyle;
	}

	public AbstrConstraint resolveConstraintId(final String constraintId) {
		AbstrConstraint cstr = null;
		int i = stack.size();
		while (cstr==null && --i>=0) {
			final AbstrPaletteContainer c = stack.get(i);
			if ((c.getConstraints()!=null)) {
				cstr = c.getConstraints().getById(constraintId);
			}
		}
		if (cstr==null) {
			log.warn("Could not resolve contraint ID [{}] in stack [{}]", constraintId, getStackIds());
		}
		return cstr;
	}
}
