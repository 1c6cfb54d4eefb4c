/*
 * Works out the displayed value range of the graph axes and builds the value-to-canvas mappings
 * from it. getXDisplayRange and getYDisplayRanges scan the dataset result info for the component
 * minima and maxima that belong to each axis. getDisplayRange then widens ranges that are too
 * narrow and hands them to RangeHelper, which builds a linear, logarithmic or date range.
 * getComponentTransformation uses the original bounds of that range to build the mapping used for
 * drawing.
 */
package org.evdevia.sketch.gwt.scientific.canvas.helpers;

import com.google.gwt.core.client.JsArrayInteger;

import org.evdevia.gwt.extras.date.TimeZoneRegistry;
import org.evdevia.sketch.gwt.scientific.entities.JsAxis;
import org.evdevia.sketch.gwt.scientific.entities.JsDataSet;
import org.evdevia.sketch.gwt.scientific.entities.JsGraph;
import org.evdevia.sketch.gwt.scientific.entities.data.JsResultInfo;
import org.evdevia.sketch.gwt.scientific.helpers.DisplayRange;
import org.evdevia.sketch.gwt.scientific.helpers.RangeHelper;

public abstract class ExtraRangeHelper {

	/**
	 * Series index i wraps around the target list, so with to = [0, 1] series 3 reads to.get(1)
	 * and matches ordinate 1. A null or empty list sends every series to ordinate 0.
	 */
	public static final boolean checkTargetOrdinate(JsArrayInteger to, int i, int curi) {
		if (to != null && to.length() > 0) {
			return curi == to.get((i % to.length()));
		} else
			return (curi == 0);
	}

	public static final DisplayRange getDisplayRange(JsAxis axis, double rmin, double rmax) {
		// Callers start with rmin = 1e300 and rmax = -1e300. If nothing was scanned, because
		// autoscale is off, the axis has constraint refs or there is no data, rmax stays below
		// rmin and the fixed axis min/max are used.
		final boolean autoscale = rmax >= rmin;

		if (autoscale) {
			double mag = Math.max(Math.abs(rmin), Math.abs(rmax));

			if (mag > 1e-16) {
				double d = rmax - rmin;

				// Widens a range whose span is under 0.001 of its magnitude to that width around
				// its midpoint: 100 to 100.05 has mag 100.05 and ratio about 0.0005, so it becomes
				// about 99.975 to 100.075.
				if ((d / mag) < 0.001) {
					double m = 0.5 * (rmin + rmax);
					rmin = m - 0.0005 * mag;
					rmax = m + 0.0005 * mag;
				}
			} else {
				// When both bounds are almost zero, a tiny range around zero is used, so the
				// builders never get an empty span.
				rmin = -1.0e-16;
				rmax = 1.0e-16;
			}
		} else {
			rmin = axis.getMin();
			rmax = axis.getMax();
		}

		DisplayRange r;

		// A timezone makes this a date axis, which takes precedence over the logarithmic type.
		if (null == axis.getTimezone()) {
			if ("logarithmic".equals(axis.getType()))
				r = RangeHelper.buildLogarithmicRange(rmin, rmax, axis.getNTicks());
			else
				r = RangeHelper.buildLinearRange(rmin, rmax, axis.getNTicks());
		} else
			r = RangeHelper.buildDateRange(rmin, rmax, axis.getNTicks(), axis.getTimezone(), TimeZoneRegistry.INSTANCE);

		// For autoscaled axes, the bounds that the builder chose are also kept as the original
		// bounds, which getComponentTransformation maps from.
		if (autoscale) {
			r.setOriginalMin(r.getMin());
			r.setOriginalMax(r.getMax());
		}

		return r;
	}

	public static final DisplayRange getXDisplayRange(JsGraph graph) {
		JsAxis xAxis = graph.getAbscissa();

		double rmin = 1e300;
		double rmax = -1e300;

		// An axis with constraint refs is not scanned, even when autoscale is on.
		if (xAxis.isAutoscale() && (null == xAxis.getConstraintRefs() || xAxis.getConstraintRefs().length() == 0)) {
			for (int j = 0; j < graph.getDataSets().length(); j++) {
				JsDataSet ds = graph.getDataSets().get(j);

				if (ds.getResultSet() != null) {
					JsResultInfo ri = ds.getResultSet().getResultInfo();

					if ("parametrized".equals(ds.getDataMapping())) {
						// In parametrized data the odd components 1, 3, 5 hold x values; the ic +
						// 1 check skips a last x that has no y after it.
						for (int ic = 1; ic + 1 < ri.getComponents().length(); ic += 2) {
							if (ri.getComponent(ic).getMin() < rmin)
								rmin = ri.getComponent(ic).getMin();
							if (ri.getComponent(ic).getMax() > rmax)
								rmax = ri.getComponent(ic).getMax();
						}
					} else {
						// In the other mappings, component 0 holds the x values.
						if (ri.getComponent(0).getMin() < rmin)
							rmin = ri.getComponent(0).getMin();
						if (ri.getComponent(0).getMax() > rmax)
							rmax = ri.getComponent(0).getMax();
					}
				}
			}
		}

		return getDisplayRange(xAxis, rmin, rmax);
	}

	public static final DisplayRange[] getYDisplayRanges(JsGraph graph) {
		final DisplayRange[] yRanges = new DisplayRange[graph.getOrdinates().length()];

		for (int i = 0; i < graph.getOrdinates().length(); i++) {
			final JsAxis yAxis = graph.getOrdinates().get(i);

			double rmin = 1e300;
			double rmax = -1e300;

			if (yAxis.isAutoscale() && (null == yAxis.getConstraintRefs() || yAxis.getConstraintRefs().length() == 0)) {
				for (int j = 0; j < graph.getDataSets().length(); j++) {
					JsDataSet ds = graph.getDataSets().get(j);

					if (ds.getResultSet() != null) {
						JsResultInfo ri = ds.getResultSet().getResultInfo();

						if ("parametrized".equals(ds.getDataMapping())) {
							// The even components 2, 4 hold the y values; (ic - 2) / 2 gives the
							// index of the pair that picks the target ordinate.
							for (int ic = 2; ic < ri.getComponents().length(); ic += 2) {
								if (checkTargetOrdinate(ds.getTargetOrdinates(), (ic - 2) / 2, i)) {
									if (ri.getComponent(ic).getMin() < rmin)
										rmin = ri.getComponent(ic).getMin();
									if (ri.getComponent(ic).getMax() > rmax)
										rmax = ri.getComponent(ic).getMax();
								}
							}
						} else {
							for (int ic = 1; ic < ri.getComponents().length(); ic++) {
								int io;
								// Turns a component index into a series index: minmax has two
								// components per series and minmidmax three, so with minmidmax
								// component 4 gives (4 - 1) / 3 = 1. Any other mapping has one
								// component per series.
								if ("minmax".equals(ds.getDataMapping())) {
									io = (ic - 1) / 2;
								} else {
									if ("minmidmax".equals(ds.getDataMapping())) {
										io = (ic - 1) / 3;
									} else {
										io = ic - 1;
									}
								}
								if (checkTargetOrdinate(ds.getTargetOrdinates(), io, i)) {
									if (ri.getComponent(ic).getMin() < rmin)
										rmin = ri.getComponent(ic).getMin();
									if (ri.getComponent(ic).getMax() > rmax)
										rmax = ri.getComponent(ic).getMax();
								}
							}
						}

					}
				}
			}
			yRanges[i] = getDisplayRange(yAxis, rmin, rmax);
		}
		return yRanges;
	}

	/**
	 * Only an axis with no timezone whose type is logarithmic gets the log mapping; date axes are
	 * always mapped linearly.
	 */
	public static final ComponentTransformation getComponentTransformation(double cMin, double cMax, JsAxis axis,
			DisplayRange range) {
		if (null == axis.getTimezone() && "logarithmic".equals(axis.getType()))
			return new LogarithmicComponentTransformation(range.getOriginalMin(), range.getOriginalMax(), cMin, cMax);
		else
			return new LinearComponentTransformation(range.getOriginalMin(), range.getOriginalMax(), cMin, cMax);
	}

}
