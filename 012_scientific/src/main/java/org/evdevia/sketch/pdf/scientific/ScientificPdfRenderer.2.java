package org.evdevia.sketch.pdf.scientific;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.evdevia.sketch.entities.geom.DoublePoint;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.style.FillAlgorithm;
import org.evdevia.sketch.pdf.entities.AbstrEntitiesRenderer;
import org.evdevia.sketch.pdf.entities.IPdfRenderContext;
import org.evdevia.sketch.pdf.scientific.helpers.RenderProperties;
import org.evdevia.sketch.pdf.scientific.util.IDisplayRuleMatcher;
import org.evdevia.sketch.pdf.scientific.util.LinearInterpStateMachine;
import org.evdevia.sketch.scientific.entities.DataSet;
import org.evdevia.sketch.scientific.entities.data.DataPoint;
import org.evdevia.sketch.scientific.entities.types.DataMapping;
import org.evdevia.sketch.scientific.transform.ComponentTransformation;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;

public class ScientificPdfRenderer implements ScientificShapeVisitor {

	private final AbstrEntitiesRenderer bv;

	private ComponentTransformation currentXTrans;

	private ComponentTransformation currentYTrans;

	/**
	 * Fills the area between the data curve and the canvas minimum of the y transformation. For
	 * step interpolation, a point with a null x or a NaN coordinate ends the current run, and the
	 * next valid point starts a new subpath with moveTo. All subpaths collected so far are filled
	 * together when the render properties change or at the end.
	 */
	private <E> void drawFilledDataset(DataSet dataSet, List<DataPoint> rawDataPoints, final int xIndex, final int yIndex, String interpolationType, Boolean drawInfinityMarker, IDisplayRuleMatcher<E> displayRuleMatcher) throws IOException {
		IPdfRenderContext ctx = bv.getCtx();
		boolean parametrized = dataSet.getDataMapping() == DataMapping.PARAMETRIZED;
		List<DataPoint> dps = getDataPointsRecognizingInterpolationType(interpolationType, rawDataPoints);
		if ("CONST_SINCE_PREV".equals(interpolationType) || "CONST_UNTIL_NEXT".equals(interpolationType)) {
			boolean open = false;
			double firstx = Double.NaN;
			// remembers last point and last y for drawing an 
	    	// infinity marker if necessary
			DoublePoint lastPoint = new DoublePoint(0, 0);
	    	RenderProperties prevRenderProperties = null; 
	    	for (DataPoint dp : dps) {
				boolean ok = false;
				if (dp.getV()[xIndex] != null) {
					double rawY;
					if (dp.getV()[yIndex] != null) {
						rawY = dp.getV()[yIndex];
					} else {
						// A missing y counts as 0 in data units, before the transformation.
						rawY = 0.0;
					}
					double x = currentXTrans.transformComponent(dp.getV()[xIndex]);
					double y = currentYTrans.transformComponent(rawY);
					ok = !Double.isNaN(x) && !Double.isNaN(y);
					if (ok) {
						RenderProperties newRenderProperties = displayRuleMatcher.getRenderPropertiesForDataPoint(dp);
						// Render properties are compared by reference, so the area stays one piece
						// as long as the matcher returns the same instance.
						if (newRenderProperties != prevRenderProperties) {
							if (open) {
								// Complete previous render domain
								ctx.lineTo(x, lastPoint.getY());
								ctx.lineTo(x, currentYTrans.getCanvasMin());
		    					ctx.fill(FillAlgorithm.NON_ZERO_WINDING);
							}
							setRenderPropertiesToContext(ctx, newRenderProperties);
							open = false;
							prevRenderProperties = newRenderProperties;
						}
						if (Double.isNaN(firstx)) {
							firstx = x;
						}
						if (open) {
							ctx.lineTo(x, lastPoint.getY());
							// Skips a zero-length vertical segment when two neighbouring steps
							// have the same y.
							if (lastPoint.getY() != y) {
								ctx.lineTo(x, y);
							}
						} else {
							ctx.moveTo(x, currentYTrans.getCanvasMin());
							ctx.lineTo(x, y);
						}
						lastPoint.setX(x);
						lastPoint.setY(y);
						open = true;
					}
				}
				if (!ok) {
					open = false;
				}
			}
	    	// The last step is extended to the canvas edge it faces: the minimum x for
	    	// CONST_SINCE_PREV (the list is reversed) and the maximum x otherwise.
	    	if (open) {
				if (drawInfinityMarker == null || drawInfinityMarker) {
					drawInfinityMarker(interpolationType, lastPoint);
				} else {
					if ("CONST_SINCE_PREV".equals(interpolationType)) {
						ctx.lineTo(currentXTrans.getCanvasMin(), lastPoint.getY());
					} else {
						ctx.lineTo(currentXTrans.getCanvasMax(), lastPoint.getY());
					}
				}
	    	}
			// The infinity marker may have moved lastPoint to the end of its wave, so the drop to
			// the baseline starts there.
			if (!parametrized && !Double.isNaN(firstx)) {
				ctx.lineTo(lastPoint.getX(), currentYTrans.getCanvasMin());
			}
			ctx.fill(FillAlgorithm.NON_ZERO_WINDING);
		} else {
			LinearInterpStateMachine.Functions<Point, IOException> filledDatasetFunctions = 
				new LinearInterpStateMachine.Functions<Point, IOException>() {
				// - linear interpolation -
				@Override
				public Point mapper(DataPoint dp) {
					return new Point(currentXTrans.transformComponent(dp.getV()[xIndex]), currentYTrans.transformComponent(dp.getV()[yIndex]));
				}

				@Override
				public void draw(Point p) throws IOException {
					ctx.lineTo(p.getX(), p.getY());
				}

				@Override
				public void open(RenderProperties renderProperties, Point p) throws IOException {
					setRenderPropertiesToContext(ctx, renderProperties);
					// Each run starts and ends on the baseline, so that fill closes a region
					// bounded by the x axis.
					ctx.moveTo(p.getX(), currentYTrans.getCanvasMin());
					ctx.lineTo(p.getX(), p.getY());
				}

				@Override
				public void close(Point p) throws IOException {
		            ctx.lineTo(p.getX(), currentYTrans.getCanvasMin());
		            ctx.fill(FillAlgorithm.NON_ZERO_WINDING);
				}

				@Override
				public void drawSymbol(RenderProperties renderProperties, Point p) {
					// not required in filled dataset
				}
			};
			LinearInterpStateMachine<E, Point, IOException> stateMachine = new LinearInterpStateMachine<E, Point, IOException>(displayRuleMatcher, false, filledDatasetFunctions);
			for (DataPoint dp : dps) {
				// A point with a null x or y ends the current run, which is then closed and
				// filled.
				if(dp.getV()[xIndex] == null || dp.getV()[yIndex] == null) {
					stateMachine.close();
					continue;
				}
				stateMachine.advance(dp);
			}
			stateMachine.close();
		}
	}

	/**
	 * CONST_SINCE_PREV is handled by walking a reversed copy, so both step types can draw each
	 * step forward from its own point. The caller's list is not reordered.
	 */
	private List<DataPoint> getDataPointsRecognizingInterpolationType(String interpolationType, List<DataPoint> rawDataPoints) {
		final List<DataPoint> dataPoints;
		if ("CONST_SINCE_PREV".equals(interpolationType)) {
			dataPoints = new ArrayList<DataPoint>(rawDataPoints);
			Collections.reverse(dataPoints);
		} else {
			dataPoints = rawDataPoints;
		}
		return dataPoints;
	}
	
	/**
	 * scale is the free distance divided by 30, capped at 1. For example, lastx 100 and canvas min
	 * 85 give scale 0.5: a line to 97.5, then a wave ending at 90. If the edge is not beyond
	 * lastx, nothing is drawn and lastPoint keeps its values.
	 */
	private void drawInfinityMarker(String interpolationType, DoublePoint lastPoint) throws IOException {
		IPdfRenderContext ctx = bv.getCtx();
		
		// draw infinity - marker from last point towards the canvas border (if applicable)
		double lastx = lastPoint.getX();
		double lasty = lastPoint.getY();

		if ("CONST_SINCE_PREV".equals(interpolationType)) {
			double x = currentXTrans.getCanvasMin();
			if (x < lastx) {
				double scale = (lastx - x) / 30;
				if (scale > 1) scale = 1;
				// "hidden" line goes to 25
				ctx.lineTo(x + 25*scale, lasty);
				// first curve goes to 10
				ctx.curveTo(x + 23*scale, lasty,
						x + 22*scale, lasty + 3*scale,
						x + 20*scale, lasty + 3*scale);
				ctx.curveTo(x + 18*scale, lasty + 3*scale,
						x + 17*scale, lasty - 3*scale,
						x + 15*scale, lasty - 3*scale);
				ctx.curveTo(x + 13*scale, lasty - 3*scale,
						x + 12*scale, lasty,
						x + 10*scale, lasty);
				lastx = x + 10*scale;
			}
		} else {
			double x = currentXTrans.getCanvasMax();
			if (x > lastx) {
				double scale = (x - lastx) / 30;
				if (scale > 1) scale = 1;
				// "hidden" line goes to 25
				ctx.lineTo(x - 25*scale, lasty);
				// first curve goes to 10
				ctx.curveTo(x - 23*scale, lasty,
						x - 22*scale, lasty + 3*scale,
						x - 20*scale, lasty + 3*scale);
				ctx.curveTo(x - 18*scale, lasty + 3*scale,
						x - 17*scale, lasty - 3*scale,
						x - 15*scale, lasty - 3*scale);
				ctx.curveTo(x - 13*scale, lasty - 3*scale,
						x - 12*scale, lasty,
						x - 10*scale, lasty);
				lastx = x - 10*scale;
			}
		}
		lastPoint.setX(lastx);
		lastPoint.setY(lasty);
	}
	
	/**
	 * Draws the wave outward on the lower bound, jumps to the upper bound y2, and mirrors the wave
	 * back to 25*scale. This way closeMinMaxArea can continue along the upper bound.
	 */
	private void drawInfinityMarkerMinMax(String interpolationType, DoublePoint lastPoint, List<DataPoint> dataPoints, Double y2, int yComponentIndexTwo) throws IOException {
		IPdfRenderContext ctx = bv.getCtx();
		
		// draw infinity - marker from last point towards the canvas border (if applicable)
		double lastx = lastPoint.getX();
		double lasty = lastPoint.getY();

		if ("CONST_SINCE_PREV".equals(interpolationType)) {
			double x = currentXTrans.getCanvasMin();
			if (x < lastx) {
				// first we draw the curve and then go back on the upper bound
				double scale = (lastx - x) / 30;
				if (scale > 1) scale = 1;
				// "hidden" line goes to 25
				ctx.lineTo(x + 25*scale, lasty);
				// first curve goes to 10
				ctx.curveTo(x + 23*scale, lasty,
						x + 22*scale, lasty + 3*scale,
						x + 20*scale, lasty + 3*scale);
				ctx.curveTo(x + 18*scale, lasty + 3*scale,
						x + 17*scale, lasty - 3*scale,
						x + 15*scale, lasty - 3*scale);
				ctx.curveTo(x + 13*scale, lasty - 3*scale,
						x + 12*scale, lasty,
						x + 10*scale, lasty);
				lasty = currentYTrans.transformComponent(y2);
				ctx.lineTo(x + 10*scale, lasty); 
				// curves returning back from 10 to "hidden" line
				ctx.curveTo(x + 12*scale, lasty,
						x + 13*scale, lasty - 3*scale,
						x + 15*scale, lasty - 3*scale);
				ctx.curveTo(x + 17*scale, lasty - 3*scale,
						x + 18*scale, lasty + 3*scale,
						x + 20*scale, lasty + 3*scale);
				ctx.curveTo(x + 22*scale, lasty + 3*scale,
						x + 23*scale, lasty,
						x + 25*scale, lasty);
			} else {
				// go up to the upper bound of the last data point
				DataPoint dp = dataPoints.get(dataPoints.size()-1);
				Double[] v = dp.getV();
				// With no room for a marker, the path rises straight to the upper bound of the
				// final list element. A null upper bound means the component maximum.
				y2 = v[yComponentIndexTwo] != null ? v[yComponentIndexTwo] : currentYTrans.getComponentMax();
				lasty = currentYTrans.transformComponent(y2); 
				ctx.lineTo(lastx, lasty);
			}
		} else {
			double x = currentXTrans.getCanvasMax();
			// The 1e-5 tolerance stops a point lying on the right canvas edge, up to rounding,
			// from getting a tiny marker.
			if (x - 1e-5 > lastx) {
				double scale = (x - lastx) / 30;
				if (scale > 1) scale = 1;
				// "hidden" line goes to 25
				ctx.lineTo(x - 25*scale, lasty);
				// first curve goes to 10
				ctx.curveTo(x - 23*scale, lasty,
						x - 22*scale, lasty + 3*scale,
						x - 20*scale, lasty + 3*scale);
				ctx.curveTo(x - 18*scale, lasty + 3*scale,
						x - 17*scale, lasty - 3*scale,
						x - 15*scale, lasty - 3*scale);
				ctx.curveTo(x - 13*scale, lasty - 3*scale,
						x - 12*scale, lasty,
						x - 10*scale, lasty);
				// curves returning back from 10 to "hidden" line
				lasty = currentYTrans.transformComponent(y2);
				ctx.lineTo(x - 10*scale, lasty); 
				ctx.curveTo(x - 12*scale, lasty,
						x - 13*scale, lasty - 3*scale,
						x - 15*scale, lasty - 3*scale);
				ctx.curveTo(x - 17*scale, lasty - 3*scale,
						x - 18*scale, lasty + 3*scale,
						x - 20*scale, lasty + 3*scale);
				ctx.curveTo(x - 22*scale, lasty + 3*scale,
						x - 23*scale, lasty,
						x - 25*scale, lasty);
			} else {
				// go up to the upper bound of the last data point
				DataPoint dp = dataPoints.get(dataPoints.size()-1);
				Double[] v = dp.getV();
				y2 = v[yComponentIndexTwo] != null ? v[yComponentIndexTwo] : currentYTrans.getComponentMax();
				lasty = currentYTrans.transformComponent(y2); 
				ctx.lineTo(lastx, lasty);
			}
		}
		lastPoint.setX(lastx);
		lastPoint.setY(lasty);
	}

	/**
	 * Draws one separately stroked vertical segment per point, only when x and both bounds are
	 * present and not NaN.
	 */
	private void drawMinMaxConn(List<DataPoint> dps, int yIndexOne, int yIndexTwo) throws IOException {
		IPdfRenderContext ctx = bv.getCtx();
		for (DataPoint dp : dps) {
			Double [] v = dp.getV();
			if (v[0] != null && v[yIndexOne] != null && v[yIndexTwo] != null) {
				double x = currentXTrans.transformComponent(v[0]);
				double y0 = currentYTrans.transformComponent(v[yIndexOne]);
				double y1 = currentYTrans.transformComponent(v[yIndexTwo]);
				if (!Double.isNaN(x) && !Double.isNaN(y0) && !Double.isNaN(y1)) {
					ctx.moveTo(x, y0);
					ctx.lineTo(x, y1);
					ctx.stroke();
				}
			}
		}
	}
	
	/**
	 * Walks back from endIndex-1 (exclusive end) down to startIndex along the upper bound, then
	 * closes and fills the path. A null upper bound is treated as the component maximum. With
	 * constUntilNext, each point is first reached horizontally from the previous x, mirroring the
	 * steps of the lower edge. For example, for x 3 then 2: (3,y3), then (3,y2), then (2,y2).
	 */
	private void closeMinMaxArea(List<DataPoint> dps, int yComponentIndexTwo, IPdfRenderContext ctx, 
			int startIndex, int endIndex, boolean constUntilNext) throws IOException {
		DataPoint dp;
		double lastx = Double.NaN;
		while (--endIndex >= startIndex) {
			dp = dps.get(endIndex);
			Double[] v = dp.getV();
			double x = currentXTrans.transformComponent(v[0]);
			double y2 = currentYTrans.transformComponent(v[yComponentIndexTwo] != null ? v[yComponentIndexTwo] : currentYTrans.getComponentMax());
			if (constUntilNext && !Double.isNaN(lastx) && !Double.isNaN(y2)) {
				ctx.lineTo(lastx, y2);
			}
			if (!Double.isNaN(x) && !Double.isNaN(y2)) {
				ctx.lineTo(x, y2);
				lastx = x;
			}
		}
		ctx.closePath();
		ctx.fill(FillAlgorithm.NON_ZERO_WINDING);
	}
	
	/**
	 * Index 0 is always taken as the x component. In the step branch, invalid points are skipped
	 * and the area is never split. In the linear branch, a point missing x, lower or upper, or
	 * with a NaN coordinate, closes the area over [startIndex, index).
	 */
	private void drawMinMaxArea(List<DataPoint> rawDataPoints, int yComponentIndexOne, int yComponentIndexTwo, 
			String interpolationType, Boolean drawInfinityMarker) throws IOException {
		IPdfRenderContext ctx = bv.getCtx();
		List<DataPoint> dataPoints = getDataPointsRecognizingInterpolationType(interpolationType, rawDataPoints);
		if ("CONST_SINCE_PREV".equals(interpolationType) || "CONST_UNTIL_NEXT".equals(interpolationType)) {
			// for CONST_SINCE_PREV the data points are already reversed => iterating forward
			int startIndex = -1;
			DoublePoint lastPoint = new DoublePoint(0, 0);
			double y1 = 0d;
	    	double y2 = 0d;
			int index = 0;
			for (DataPoint dp : dataPoints) {
				Double[] v = dp.getV();
				// A missing lower bound means the component minimum.
				y1 = v[yComponentIndexOne] != null ? v[yComponentIndexOne] : currentYTrans.getComponentMin();
				y2 = v[yComponentIndexTwo] != null ? v[yComponentIndexTwo] : currentYTrans.getComponentMax();
				double x = currentXTrans.transformComponent(dp.getV()[0]);
				double y = currentYTrans.transformComponent(y1);
				boolean ok = !Double.isNaN(x) && !Double.isNaN(y);
				if (ok) {
					if (startIndex >= 0) {
						ctx.lineTo(x, lastPoint.getY());
						if (lastPoint.getY() != y) {
							ctx.lineTo(x, y);
						}
					} else {
						ctx.moveTo(x, y);
						startIndex = index;
					}
					lastPoint.setX(x);
					lastPoint.setY(y);
				}
				index++;
			}
			if (startIndex >= 0) {
				if (drawInfinityMarker == null || drawInfinityMarker) {
					// y2 here belongs to the last element visited, whether or not that point was
					// drawn.
					drawInfinityMarkerMinMax(interpolationType, lastPoint, dataPoints, y2, yComponentIndexTwo);
				} else {
					if ("CONST_SINCE_PREV".equals(interpolationType)) {
						ctx.lineTo(currentXTrans.getCanvasMin(), lastPoint.getY());
					} else {
						ctx.lineTo(currentXTrans.getCanvasMax(), lastPoint.getY());
					}
				}
				closeMinMaxArea(dataPoints, yComponentIndexTwo, ctx, startIndex, 
						dataPoints.size(), 
						"CONST_SINCE_PREV".equals(interpolationType) || "CONST_UNTIL_NEXT".equals(interpolationType));
			}
		} else {
			// linear interpolation
			int startIndex = -1;
	    	int index = 0;
	    	for (DataPoint dp : dataPoints) {
	    		Double[] v = dp.getV();
				boolean ok = false;
				if (v[0] != null && v[yComponentIndexOne] != null && v[yComponentIndexTwo] != null) {
					double x = currentXTrans.transformComponent(v[0]);
					double y = currentYTrans.transformComponent(v[yComponentIndexOne]);
					ok = !Double.isNaN(x) && !Double.isNaN(y);
					if (ok) {
						if (startIndex >= 0) {
							ctx.lineTo(x, y);
						} else {
							ctx.moveTo(x, y);
							startIndex = index;
						}
					}
				}
				if (!ok && startIndex >= 0) {
					closeMinMaxArea(dataPoints, yComponentIndexTwo, ctx, startIndex, index, false);
					startIndex = -1;
				}
				index ++;
	    	}
	    	if (startIndex >= 0) {
	    		closeMinMaxArea(dataPoints, yComponentIndexTwo, ctx, startIndex, dataPoints.size(), false);
	    	}
		}
	}
	
	/**
	 * Works for an inverted canvas (max below min) as well. A tolerance of one canvas unit applies
	 * on each side, and NaN counts as outside.
	 */
	private static boolean isOutOfCanvas(ComponentTransformation transform, double coord) {
		if (transform.getCanvasMax() > transform.getCanvasMin()) {
			return Double.isNaN(coord) || coord < transform.getCanvasMin() - 1 || coord > transform.getCanvasMax() + 1;
		} else {
			return Double.isNaN(coord) || coord < transform.getCanvasMax() - 1 || coord > transform.getCanvasMin() + 1;
		}
	}

}
