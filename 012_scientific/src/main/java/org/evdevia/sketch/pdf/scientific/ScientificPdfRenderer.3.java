package org.evdevia.sketch.pdf.scientific;

import java.io.IOException;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import org.evdevia.sketch.entities.base.AbstrConstraint;
import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.constraints.RangeConstraint;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.geom.TransformationMatrix;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.style.LineCapStyle;
import org.evdevia.sketch.pdf.entities.AbstrEntitiesRenderer;
import org.evdevia.sketch.pdf.entities.IPdfRenderContext;
import org.evdevia.sketch.pdf.richtext.RichtextPdfRenderer;
import org.evdevia.sketch.pdf.scientific.helpers.RenderProperties;
import org.evdevia.sketch.pdf.scientific.util.DisplayRuleMatcher;
import org.evdevia.sketch.pdf.scientific.util.GraphHelper;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.scientific.entities.DataSet;
import org.evdevia.sketch.scientific.entities.data.ComponentInfo;
import org.evdevia.sketch.scientific.entities.data.DataPoint;
import org.evdevia.sketch.scientific.entities.data.ResultInfo;
import org.evdevia.sketch.scientific.entities.data.ResultSet;
import org.evdevia.sketch.scientific.entities.interfaces.AnnotationProperties;
import org.evdevia.sketch.scientific.entities.interfaces.TimeZoneProperties;
import org.evdevia.sketch.scientific.entities.types.DataMapping;
import org.evdevia.sketch.scientific.entities.types.GraphStyle;
import org.evdevia.sketch.scientific.transform.ComponentTransformation;
import org.evdevia.sketch.scientific.transform.TransformationFactory;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements all functions to render instances of elements of the
 * paket org.evdevia.sketch.scientific.entities and its subpakets to PDF.
 *
 */
public class ScientificPdfRenderer implements ScientificShapeVisitor {
  private static final Logger log = LoggerFactory.getLogger(ScientificPdfRenderer.class);

  private final AbstrEntitiesRenderer bv;

  protected int currentOrdinateIndex;

  private ComponentTransformation currentXTrans;
  private ComponentTransformation currentYTrans;

  private void drawSingleAnnotation(DataPoint dp, AnnotationProperties dataSet, int xIndex, int yIndex, DisplayRuleMatcher displayRuleMatcher, Map<String, Object> additionalWildcards,
      TransformationMatrix geoAbs2Drawing) throws Exception {
    String defaultRemark = dataSet.getDefaultRemark();
    // A remark of exactly "${annotation}" or "${ann}" shows nothing but the point's own
    // annotation, so points without one are skipped entirely.
    boolean isDpAnnotationOnly = "${annotation}".equals(defaultRemark) || "${ann}".equals(defaultRemark);
    String ann = dp.getAnn();
    if (ann == null && isDpAnnotationOnly)
      return;
    String text = defaultRemark;
    if (text == null || text.isEmpty())
      return;
    additionalWildcards.put("ann", ann);
    additionalWildcards.put("annotation", ann);
    RGBAColor color = displayRuleMatcher.getDefaultRenderProperties().getAnnotationColor();
    if (color == null)
      color = RGBAColor.fromCss(null);
    Double[] v = dp.getV();
    double px, py;
    if (geoAbs2Drawing != null) {
      if (v == null || v[xIndex] == null || v[yIndex] == null)
        return;
      Point p = geoAbs2Drawing.transform(v[xIndex], v[yIndex]);
      px = p.getX();
      py = p.getY();
    } else {
      px = currentXTrans.transformComponent(v[xIndex]);
      // In the axis path, callers have already skipped points with a null x; a null y is pinned to
      // the bottom of the canvas instead of being dropped.
      py = v[yIndex] == null ? currentYTrans.getCanvasMin() : currentYTrans.transformComponent(v[yIndex]);
      if (isOutOfCanvas(currentXTrans, px) || isOutOfCanvas(currentYTrans, py))
        return;
    }
    RichtextPdfRenderer richtextRenderer = new RichtextPdfRenderer(bv.getCtx());
    richtextRenderer.setBaseVisitor(bv);
    richtextRenderer.setFont(dataSet.getAnnotationFont());
    richtextRenderer.setFontSize(dataSet.getAnnotationFontSize());
    richtextRenderer.setAlignment(dataSet.getAnnotationAlignment());
    richtextRenderer.setColor(color.toString());
    richtextRenderer.setAdditionalWildcards(additionalWildcards);
    new SimpleText(text).accept(richtextRenderer);
    if (richtextRenderer.hasToDraw()) {
      double xlabel = px + dataSet.getAnnotationXlabelspace();
      double ylabel = py + dataSet.getAnnotationYlabelspace();
      // perform rotation transformation, if requested
      if (dataSet.getAnnotationAngle() == 0.0)
        richtextRenderer.drawMe(xlabel, ylabel);
      else {
        // The save and restore keep the translation and rotation from leaking into later drawing;
        // after translating, the text is drawn at the new origin.
        bv.getCtx().save();
        try {
          bv.getCtx().translateAndRotate(xlabel, ylabel, Math.toRadians(dataSet.getAnnotationAngle()));
          richtextRenderer.drawMe(0.0d, 0.0d);
        } finally {
          bv.getCtx().restore();
        }
      }
      // The point marker is drawn only when the annotation text produced output.
      drawPointWithRenderProperties(bv.getCtx(), new Point(px, py), displayRuleMatcher.getRenderPropertiesForDataPoint(dp));
    }
  }

  private void drawMinMaxMarkers(ResultInfo resultInfo, List<DataPoint> dataPoints, AnnotationProperties dataSet, int xIndex, int yIndex, DisplayRuleMatcher displayRuleMatcher, TransformationMatrix geoAbs2Drawing) throws IOException {
    if (dataSet.getSymbol() == null)
      return;
    Double xmin = null;
    Double xmax = null;
    Double ymin = null;
    Double ymax = null;
    ymin = resultInfo.getComponents()[yIndex].getMin();
    ymax = resultInfo.getComponents()[yIndex].getMax();
    // Outside PARAMETRIZED, xmin and xmax stay null, and equals(null) is false, so only y extremes
    // count as hits.
    if (dataSet.getDataMapping() == DataMapping.PARAMETRIZED) {
      xmin = resultInfo.getComponents()[xIndex].getMin();
      xmax = resultInfo.getComponents()[xIndex].getMax();
    }
    // Status 0 means no open run, 1 means a run whose first point was drawn, and 2 means the run
    // was extended. For each run of consecutive extreme points, only the first and last are drawn.
    int status = 0;
    double lastx = 0.0;
    double lasty = 0.0;
    for (DataPoint dp : dataPoints) {
      Double[] v = dp.getV();
      boolean hit = false;
      if (v[xIndex] != null && v[yIndex] != null) {
        if (v[xIndex].equals(xmin) || v[xIndex].equals(xmax) ||
            v[yIndex].equals(ymin) || v[yIndex].equals(ymax)) {
          double px, py;
          if (geoAbs2Drawing != null) {
            Point p = geoAbs2Drawing.transform(v[xIndex], v[yIndex]);
            px = p.getX();
            py = p.getY();
          } else {
            px = currentXTrans.transformComponent(v[xIndex]);
            py = currentYTrans.transformComponent(v[yIndex]);
            if (isOutOfCanvas(currentXTrans, px) || isOutOfCanvas(currentYTrans, py))
              continue;
          }
          hit = true;
          if (status == 0) {
            // found the first min/max in this stream.
            drawPointWithRenderProperties(bv.getCtx(), new Point(px, py), displayRuleMatcher.getRenderPropertiesForDataPoint(dp));
            status = 1;
          } else {
            // extend stream and record point
            status = 2;
            lastx = px;
            lasty = py;
          }
        }
      }
      if (!hit) {
        if (status == 2) {
          // last data point was not a hit, so re-draw old point as final point
          drawPointWithRenderProperties(bv.getCtx(), new Point(lastx, lasty), displayRuleMatcher.getRenderPropertiesForDataPoint(dp));
        }
        // anyway restart search for min/max
        status = 0;
      }
    }
    // was the min/max stream still open? If so, draw the last point.
    if (status == 2) {
      // Status 2 requires at least one iteration, so the list is not empty here.
      drawPointWithRenderProperties(bv.getCtx(), new Point(lastx, lasty), displayRuleMatcher.getRenderPropertiesForDataPoint(dataPoints.get(dataPoints.size() - 1)));
    }
  }

  private static void addNumberedWildcards(Map<String, Object> wildcards, DataPoint dp, int componentIndex, int numComponents) {
    Double[] v = dp.getV();
    for (int i = 0; i < numComponents; ++i) {
      // Wildcards are one-based and relative to the group. For MINMIDMAX at componentIndex 4, v1,
      // v2 and v3 are v[4], v[5] and v[6].
      wildcards.put("v" + Integer.toString(i + 1), v[componentIndex + i]);
    }
  }

  private static void addPerMappingWildcards(Map<String, Object> wildcards, DataPoint dp, int componentIndex, DataMapping dataMapping) {
    Double[] v = dp.getV();
    switch (dataMapping) {
    case CHRONOLOGICAL:
      wildcards.put("v", v[componentIndex]);
      wildcards.put("value", v[componentIndex]);
      break;
    case PARAMETRIZED:
      wildcards.put("x", v[componentIndex]);
      wildcards.put("y", v[componentIndex + 1]);
      break;
    case MINMAX:
      wildcards.put("min", v[componentIndex]);
      wildcards.put("max", v[componentIndex + 1]);
      break;
    case MINMIDMAX:
      wildcards.put("min", v[componentIndex]);
      wildcards.put("mid", v[componentIndex + 1]);
      wildcards.put("v", v[componentIndex + 1]);
      wildcards.put("value", v[componentIndex + 1]);
      wildcards.put("max", v[componentIndex + 2]);
      break;
    default:
      break;
    }
  }

  /**
   * Only the first constraint reference is consulted, and only a RangeConstraint supplies a time
   * zone.
   */
  private static TimeZone getConstraintTimeZone(TimeZoneProperties dataSet) {
    List<AbstrConstraintRef> refs = dataSet.getConstraintRefs();
    if (refs == null)
      return null;
    if (refs.size() <= 0)
      return null;
    AbstrConstraintRef ref = refs.get(0);
    if (ref == null)
      return null;
    AbstrConstraint constraint = ref.getConstraint();
    if (constraint == null)
      return null;
    if (!(constraint instanceof RangeConstraint))
      return null;
    return ((RangeConstraint) constraint).getTimeZone();
  }

  /**
   * Lookup order is the data set's own zone, then its range constraint, then the renderer default.
   */
  private TimeZone getDataSetTimeZone(TimeZoneProperties dataSet) {
    TimeZone ret = dataSet.getTimeZone();
    if (ret != null)
      return ret;
    ret = getConstraintTimeZone(dataSet);
    if (ret != null)
      return ret;
    ret = bv.getDefaultTimeZone();
    return ret;
  }

  private void addTimestampWildcards(Map<String, Object> wildcards, DataPoint dp, AnnotationProperties dataSet) {
    // Component 0 holds the timestamp in seconds since the epoch.
    Double millis = dp.getV()[0];
    if (millis == null) {
      wildcards.put("timestamp", null);
      wildcards.put("v0", null);
    } else {
      // Seconds are scaled to milliseconds and truncated toward zero. For example, 1.5 becomes
      // 1500 ms.
      ZonedDateTime datetime = ZonedDateTime.ofInstant(Instant.ofEpochMilli((long) (1000.0 * (dp.getV()[0]))), getDataSetTimeZone(dataSet).toZoneId());
      wildcards.put("timestamp", datetime);
      wildcards.put("v0", datetime);
    }
  }

  private Map<String, Object> calculateAdditionalWildcards(DataPoint dp, AnnotationProperties dataSet, int componentIndex) {
    Map<String, Object> ret = new HashMap<>();
    addNumberedWildcards(ret, dp, componentIndex, numComponentsForDataMapping.get(dataSet.getDataMapping()));
    addPerMappingWildcards(ret, dp, componentIndex, dataSet.getDataMapping());
    addTimestampWildcards(ret, dp, dataSet);
    ret.put("ann", dp.getAnn());
    ret.put("annotation", dp.getAnn());
    return ret;
  }

  private void drawAnnotations(AnnotationProperties dataSet, ResultSet resultSet, int componentIndex, int xIndex, int yIndex, DisplayRuleMatcher displayRuleMatcher, TransformationMatrix geoAbs2Drawing)
      throws Exception {
    DataPoint[] dataPoints = resultSet.getData();
    for (DataPoint dp : dataPoints) {
      // Points with a null x are skipped here, which lets drawSingleAnnotation index v[xIndex]
      // without checking in the axis path.
      if (dp.getV()[xIndex] != null) {
        Map<String, Object> additionalWildcards = calculateAdditionalWildcards(dp, dataSet, componentIndex);
        drawSingleAnnotation(dp, dataSet, xIndex, yIndex, displayRuleMatcher, additionalWildcards, geoAbs2Drawing);
      }
    }
    // Min/max markers are drawn after all annotations, so they sit on top.
    if (dataSet.isShowMinMax())
      drawMinMaxMarkers(resultSet.getResultInfo(), Arrays.asList(dataPoints), dataSet, xIndex, yIndex, displayRuleMatcher, geoAbs2Drawing);
  }

  private List<Integer> findTargetComponents(int[] targetOrdinates, ComponentInfo[] components, Integer numComponents) {
    List<Integer> ret = new ArrayList<>();
    // A null group size (BOXWHISKER) treats the result as one group starting at component 1 with
    // ordinal 0.
    if (numComponents == null) {
      if (TransformationFactory.checkTargetOrdinate(targetOrdinates, 0, currentOrdinateIndex))
        ret.add(1);
    } else {
      // Component 0 is the abscissa, so groups start at 1 and advance by the group size, and i is
      // the group ordinal. The bound admits only complete groups. With 7 components and size 3,
      // groups start at 1 and 4, and 7 is rejected because 7 < 5 fails.
      for (int componentIndex = 1, i = 0; componentIndex < components.length - numComponents + 1; componentIndex += numComponents, ++i) {
        if (TransformationFactory.checkTargetOrdinate(targetOrdinates, i, currentOrdinateIndex))
          ret.add(componentIndex);
      }
    }
    return ret;
  }

  /**
   * This maps each mapping to the number of components in one group. A null entry means the group
   * size is not fixed.
   */
  private static Map<DataMapping, Integer> numComponentsForDataMapping = new EnumMap<>(DataMapping.class);

  private static final double legendLineWidth = 30.0;
  private static final double epsilon = 0.00001;

  static {
    numComponentsForDataMapping.put(DataMapping.CHRONOLOGICAL, 1);
    numComponentsForDataMapping.put(DataMapping.PARAMETRIZED, 2);
    numComponentsForDataMapping.put(DataMapping.MINMAX, 2);
    numComponentsForDataMapping.put(DataMapping.MINMIDMAX, 3);
    numComponentsForDataMapping.put(DataMapping.BOXWHISKER, null);
    numComponentsForDataMapping.put(DataMapping.BAR, 1);
  }

  private List<Integer> findTargetComponentsForDataMapping(int[] targetOrdinates, ComponentInfo[] components, DataMapping dataMapping) {
    return findTargetComponents(targetOrdinates, components, numComponentsForDataMapping.get(dataMapping));
  }

  @Override
  public void visit(DataSet dataset) throws Exception {
    int[] targetOrdinates = dataset.getTargetOrdinates();
    // Without target ordinates, a data set is drawn only while rendering ordinate 0.
    if (targetOrdinates == null || targetOrdinates.length <= 0)
      if (currentOrdinateIndex > 0)
        return;
    ResultSet resultSet = TransformationFactory.getResultSet(bv, dataset);
    if (resultSet == null) {
      log.warn("data set with URL [" + dataset.getDataUrl() + "] is not yet loaded.");
      return;
    }
    DataPoint[] dataPoints = resultSet.getData();
    ComponentInfo[] components = resultSet.getResultInfo().getComponents();
    boolean hasTwoProperties = resultSet.getResultInfo().getProperties() != null && resultSet.getResultInfo().getProperties().length == 2;

    IPdfRenderContext ctx = bv.getCtx();
    RGBAColor annotationColor = null;
    RenderProperties defaultRenderProps = GraphHelper.getDefaultRenderProperties(dataset);
    DisplayRuleMatcher displayRuleMatcher = new DisplayRuleMatcher(resultSet.getResultInfo().getProperties(), dataset.getDisplayRules(), defaultRenderProps);
    if (dataset.getLineStyle() != null) {
      ctx.setStrokeStyle(dataset.getLineStyle());
      annotationColor = dataset.getLineStyle().getColor();
    }
    if (dataset.getFillStyle() != null) {
      ctx.setNonStrokingColor(dataset.getFillStyle().getColor());
      if (annotationColor == null)
        annotationColor = dataset.getFillStyle().getColor();
    }
    // If neither a line style nor a fill style supplies a color, the data set is not drawn.
    if (annotationColor == null)
      return;

    GraphStyle graphStyle = dataset.getGraphStyle();
    // Butt caps keep bar ends flush with their values.
    if (graphStyle == GraphStyle.BAR)
      ctx.setLineCap(LineCapStyle.BUTT);
    // Stroke and fill state is set even when there is no data to draw.
    if (dataPoints.length <= 0)
      return;

    for (int componentIndex : findTargetComponentsForDataMapping(targetOrdinates, components, dataset.getDataMapping()))
      drawComponent(ctx, dataset, resultSet, dataPoints, componentIndex, hasTwoProperties, graphStyle, displayRuleMatcher);

  }

}
