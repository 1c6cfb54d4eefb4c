/*
 * Starts every Component that ServiceLoader finds against a ServiceContext serving three objects:
 * a service registry, a configuration engine holding the constructor's map under PID, and a
 * component manager. It then hands out service proxies from that registry and stops the components
 * in reverse start order. The static builders assemble a Drawing with color, stroke and fill
 * palettes, one range constraint and one position constraint. Its single layer holds a table, two
 * Graph instances, a category graph, a geo graph and a comment, each with most of its properties
 * set. drawing() creates the style and constraint objects once and passes the same instances down
 * to every builder, so the palettes and the shapes share objects. ref links a shape to a
 * constraint that is already in the drawing's ConstraintList.
 */
package org.evdevia.sketch.scientific;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.TimeZone;

import org.evdevia.sketch.entities.base.AbstrConstraint;
import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.constraints.ConstraintList;
import org.evdevia.sketch.entities.constraints.PositionConstraint;
import org.evdevia.sketch.entities.constraints.PositionConstraintRef;
import org.evdevia.sketch.entities.constraints.RangeConstraint;
import org.evdevia.sketch.entities.constraints.RangeConstraintRef;
import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.geom.Box;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.palette.ColorPalette;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.FillStylePalette;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.palette.StrokeStylePalette;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.FillAlgorithm;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.style.LineCapStyle;
import org.evdevia.sketch.entities.style.LineDashStyle;
import org.evdevia.sketch.entities.style.LineJoinStyle;
import org.evdevia.sketch.entities.style.LineWrap;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.richtext.entities.BoldText;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.richtext.entities.TextBody;
import org.evdevia.sketch.scientific.base.AbstrTableCell;
import org.evdevia.sketch.scientific.entities.Axis;
import org.evdevia.sketch.scientific.entities.Caption;
import org.evdevia.sketch.scientific.entities.Category;
import org.evdevia.sketch.scientific.entities.CategoryAxis;
import org.evdevia.sketch.scientific.entities.CategoryDataSet;
import org.evdevia.sketch.scientific.entities.CategoryGraph;
import org.evdevia.sketch.scientific.entities.Comment;
import org.evdevia.sketch.scientific.entities.DataSet;
import org.evdevia.sketch.scientific.entities.DataSetDisplayRule;
import org.evdevia.sketch.scientific.entities.DataUrlTableCell;
import org.evdevia.sketch.scientific.entities.GeoDataSet;
import org.evdevia.sketch.scientific.entities.GeoGraph;
import org.evdevia.sketch.scientific.entities.Graph;
import org.evdevia.sketch.scientific.entities.GridMetric;
import org.evdevia.sketch.scientific.entities.RichtextTableCell;
import org.evdevia.sketch.scientific.entities.RichtextUrlTableCell;
import org.evdevia.sketch.scientific.entities.Table;
import org.evdevia.sketch.scientific.entities.TableCellBorder;
import org.evdevia.sketch.scientific.entities.TableCellDisplayRule;
import org.evdevia.sketch.scientific.entities.TimeKeyTableCell;
import org.evdevia.sketch.scientific.entities.VisualTimeRange;
import org.evdevia.sketch.scientific.entities.types.AutoscaleMode;
import org.evdevia.sketch.scientific.entities.types.AxisVisibility;
import org.evdevia.sketch.scientific.entities.types.CellBorderOrientation;
import org.evdevia.sketch.scientific.entities.types.DataDisposition;
import org.evdevia.sketch.scientific.entities.types.DataMapping;
import org.evdevia.sketch.scientific.entities.types.DataOrder;
import org.evdevia.sketch.scientific.entities.types.FoldoutDirection;
import org.evdevia.sketch.scientific.entities.types.GraphStyle;
import org.evdevia.sketch.scientific.entities.types.PrevNext;
import org.evdevia.sketch.scientific.entities.types.ScaleType;
import org.evdevia.sketch.shapes.entities.Arrow;
import org.evdevia.sketch.shapes.entities.ArrowPoint;
import org.evdevia.sketch.shapes.entities.Image;
import org.evdevia.sketch.shapes.entities.Rectangle;
import org.evdevia.sketch.shapes.entities.Text;
import org.evdevia.sketch.shapes.entities.style.ArrowStyle;
import org.evdevia.svc.api.Component;
import org.evdevia.svc.api.ComponentManager;
import org.evdevia.svc.api.ConfigurationEngine;
import org.evdevia.svc.api.ServiceContext;
import org.evdevia.svc.api.ServiceProxyFactory;
import org.evdevia.svc.api.ServiceRegistry;

/**
 * Starts the components of the class path (entities, shapes, scientific shapes) as the host does,
 * with the stand-in registry and a configuration of the scientific component, and builds a drawing
 * with one shape of each scientific kind.
 */
public class ScientificTestSupport {
	/**
	 * Key under which the constructor's configuration map is placed in the ConfigurationEngine, so
	 * a component reading configuration by this id receives that map.
	 */
	public static final String PID = "org.evdevia.sketch.scientific";
	/**
	 * One zone reused by the range constraint, axes, data sets, table cells and time ranges, so
	 * every time value in the drawing refers to the same zone.
	 */
	public static final TimeZone ZURICH = TimeZone.getTimeZone("Europe/Zurich");

	/**
	 * Offered to the components through the context and also used directly by service() to build
	 * proxies.
	 */
	public final ServiceRegistry registry = new ServiceRegistry();
	private final ServiceContext context;
	/**
	 * Holds components in the order they started; stop() walks it backwards.
	 */
	private final List<Component> components = new ArrayList<>();

	/**
	 * Map.of builds an immutable map and rejects null values, so a null configuration throws
	 * NullPointerException here before any component starts.
	 */
	public ScientificTestSupport(Map<String, ?> configuration) throws Exception {
		final Map<Class<?>, Object> services = Map.of(ServiceRegistry.class, registry, ConfigurationEngine.class,
				new ConfigurationEngine(Map.of(PID, configuration)), ComponentManager.class, new ComponentManager());
		context = new ServiceContext() {
			@Override
			public <T> Optional<T> getService(Class<T> serviceClass) {
				// A class outside the three keys maps to null and yields an empty Optional; cast
				// makes a mismatched instance fail instead of leaking a wrong type.
				return Optional.ofNullable(serviceClass.cast(services.get(serviceClass)));
			}
		};
		// A component is recorded only after its start returns, so if start throws, that component
		// is absent from the list and the exception leaves the constructor.
		for (Component c : ServiceLoader.load(Component.class)) {
			c.start(context);
			components.add(c);
		}
	}

	public <T> T service(Class<T> iface) {
		// Callers get a proxy resolved through the registry rather than a component instance.
		return ServiceProxyFactory.getServiceProxy(registry, iface);
	}

	public void stop() throws Exception {
		// Reverses the field in place, so the last component started is the first one stopped.
		Collections.reverse(components);
		for (Component c : components)
			c.stop(context);
	}

	/**
	 * Creates the shape's list when it is null, then appends. Returning the argument typed as T
	 * lets callers chain subtype setters such as setRole or setOffset on the same ref. Ids are not
	 * checked for duplicates.
	 */
	public static <T extends AbstrConstraintRef> T ref(AbstrShape shape, T ref, String id, AbstrConstraint constraint) {
		ref.setId(id);
		ref.setConstraint(constraint);
		if (shape.getConstraintRefs() == null)
			shape.setConstraintRefs(new ArrayList<>());
		shape.getConstraintRefs().add(ref);
		return ref;
	}

	/**
	 * Every setting except id and color is fixed, so "thin" and "red-line" differ only in color:
	 * thickness 0.5, miter limit 4, dash length 2, butt caps, solid, miter joins.
	 */
	static StrokeStyle stroke(String id, RGBAColor color) {
		final StrokeStyle s = new StrokeStyle(id);
		s.setColor(color);
		s.setThickness(0.5);
		s.setMiterLimit(4);
		s.setDashLength(2);
		s.setCapStyle(LineCapStyle.BUTT);
		s.setDashStyle(LineDashStyle.SOLID);
		s.setJoinStyle(LineJoinStyle.MITER);
		return s;
	}

	/**
	 * The body gets a plain run followed by a bold run; for example ("Station ", "A") yields
	 * "Station " then bold "A".
	 */
	static TextBody richText(String plain, String bold) {
		final TextBody body = new TextBody();
		body.getContent().add(new SimpleText(plain));
		final BoldText b = new BoldText();
		b.getContent().add(new SimpleText(bold));
		body.getContent().add(b);
		return body;
	}

	/**
	 * Every text built here has the same font, size 9, top-left alignment and anchor point (1, 2);
	 * only id and string vary.
	 */
	static Text text(String id, String s) {
		final Text t = new Text(id);
		t.setText(new SimpleText(s));
		t.setFont(Font.HELVETICA);
		t.setAlignment(Alignment.TOP_LEFT);
		t.setFontSize(9);
		t.setLineSkip(1);
		t.setBackgroundAlpha(1);
		t.setPoint(new Point(1, 2));
		t.setColor(RGBAColor.fromCss("black"));
		return t;
	}

	/**
	 * The date style is "medium" only when a zone is given; the value axes pass null and so get no
	 * date style. Every axis starts with 5 ticks, subticks and linear scale, and callers override
	 * what they need.
	 */
	static Axis axis(String id, double min, double max, TimeZone tz, GridMetric grid) {
		final Axis a = new Axis(id);
		a.setMin(min);
		a.setMax(max);
		a.setnTicks(5);
		a.setSubticks(true);
		a.setTickSize(3);
		a.setTickLineWidth(0.5);
		a.setAutoscaleMode(AutoscaleMode.ON_INVERSE);
		a.setType(ScaleType.LINEAR);
		a.setTimeZone(tz);
		a.setDateStyle(tz == null ? null : "medium");
		a.setScaleFont(Font.ARIAL);
		a.setScaleFontSize(8);
		a.setVisibility(AxisVisibility.VISIBLE_MIN);
		a.setGridMetric(grid);
		return a;
	}

	/**
	 * The label is always "Level " plus bold "m"; only id and position change.
	 */
	static Caption caption(String id, Alignment position) {
		final Caption c = new Caption(id);
		c.setFont(Font.ARIAL_BOLD);
		c.setFontSize(12);
		c.setLineSkip(1.2);
		c.setDistance(4);
		c.setPosition(position);
		c.setLabel(richText("Level ", "m"));
		return c;
	}

	/**
	 * The drawing: palettes, a range and a position constraint, and on layer "l" a table with one
	 * cell of each kind, a time graph, a parametric graph, a category graph, a geo graph and a
	 * comment.
	 */
	public static Drawing drawing() {
		// Palettes and constraints are filled before the layer is built, so the objects the shapes
		// reference are already registered in the drawing.
		final Drawing d = new Drawing("d");
		final RGBAColor black = RGBAColor.fromCss("black");
		final RGBAColor red = RGBAColor.fromCss("red");
		d.setColors(new ColorPalette());
		d.getColors().add(black);
		d.getColors().add(red);
		final StrokeStyle thin = stroke("thin", black);
		final StrokeStyle redLine = stroke("red-line", red);
		d.setStrokes(new StrokeStylePalette());
		d.getStrokes().add(thin);
		d.getStrokes().add(redLine);
		final FillStyle fill = new FillStyle("fill");
		fill.setColor(red);
		fill.setFillAlgorithm(FillAlgorithm.NON_ZERO_WINDING);
		d.setFills(new FillStylePalette());
		d.getFills().add(fill);

		final RangeConstraint rc = new RangeConstraint();
		rc.setId("rc");
		rc.setMin(1.7e9);
		// The range spans 86400 seconds, one day, starting at 1.7e9; the time axis and data set A
		// use the same bounds.
		rc.setMax(1.7e9 + 86400);
		rc.setPrecision(4);
		rc.setLiveData(false);
		rc.setTimeZone(ZURICH);
		final PositionConstraint pc = new PositionConstraint();
		pc.setId("pc");
		pc.setX(20.);
		pc.setY(30.);
		d.setConstraints(new ConstraintList());
		d.getConstraints().add(rc);
		d.getConstraints().add(pc);

		final Layer l = new Layer("l");
		// The table and time graph receive both constraints; the other builders receive only
		// styles.
		l.addEntity(table(thin, red, black, rc, pc));
		l.addEntity(timeGraph(thin, redLine, fill, rc, pc));
		l.addEntity(parametricGraph(thin));
		l.addEntity(categoryGraph(thin, redLine, fill));
		l.addEntity(geoGraph(redLine, fill));
		l.addEntity(comment(thin, red));
		d.addLayer(l);
		return d;
	}

	/**
	 * Applies shared cell formatting. The generic return keeps the concrete cell type, so callers
	 * can set type-specific content without a cast. Each cell is rotated 90 degrees with padding
	 * 1, 2, 3 and 4 for left, right, top and bottom.
	 */
	private static <T extends AbstrTableCell<?>> T cell(T cell, int colspan, RGBAColor background, RGBAColor text) {
		cell.setColspan(colspan);
		cell.setAlignment(Alignment.CENTER_RIGHT);
		cell.setAngle(90);
		cell.setFont(Font.COURIER);
		cell.setFontSize(11);
		cell.setLineSkip(1.5);
		cell.setLineWrap(LineWrap.BETWEEN_WORDS);
		cell.setPaddingLeft(1);
		cell.setPaddingRight(2);
		cell.setPaddingTop(3);
		cell.setPaddingBottom(4);
		cell.setBackgroundColor(background);
		cell.setTextColor(text);
		return cell;
	}

	/**
	 * Every call in this class passes a null id.
	 */
	private static TableCellBorder border(String id, CellBorderOrientation orientation, StrokeStyle stroke) {
		final TableCellBorder b = new TableCellBorder(id);
		b.setOrientation(orientation);
		b.setStroke(stroke);
		return b;
	}

	static Table table(StrokeStyle thin, RGBAColor red, RGBAColor black, RangeConstraint rc, PositionConstraint pc) {
		final Table t = new Table("table");
		t.setP1(new Point(10, 10));
		t.setP2(new Point(110, 60));
		t.setDirection(FoldoutDirection.DOWN);
		t.setDataOrder(DataOrder.DESCENDING);
		t.setHeaderLines(1);
		// The returned PositionConstraintRef is used directly to set role 2.
		ref(t, new PositionConstraintRef(), "t-pc", pc).setRole(2);
		t.getColumnWidths().addAll(List.of(40., 60.));
		t.getRowHeights().addAll(List.of(20., 30.));
		// 2 rows, 2 columns: 5 border rows, horizontal ones with 2, vertical ones with 3 borders
		for (int r = 0; r < 5; r++) {
			final List<TableCellBorder> row = new ArrayList<>();
			// Even rows get 2 horizontal borders and odd rows get 3 vertical ones: rows 0, 2 and 4
			// give 6, and rows 1 and 3 give 6, for 12 borders in all.
			for (int c = 0; c < (r % 2 == 0 ? 2 : 3); c++)
				row.add(border(null, r % 2 == 0 ? CellBorderOrientation.HORIZONTAL : CellBorderOrientation.VERTICAL, thin));
			t.getCellBorders().add(row);
		}

		// The header spans both columns with no background; key and data take one column each.
		final RichtextTableCell header = cell(new RichtextTableCell("c-head"), 2, null, black);
		header.setContent(richText("Station ", "A"));
		final TimeKeyTableCell key = cell(new TimeKeyTableCell("c-key"), 1, red, black);
		key.setContent(ZURICH);
		key.setPrecision(3);
		key.setInnerBorder(border(null, CellBorderOrientation.HORIZONTAL, thin));
		// The key cell follows the range constraint without an offset.
		ref(key, new RangeConstraintRef(), "key-rc", rc);
		final DataUrlTableCell data = cell(new DataUrlTableCell("c-data"), 1, null, black);
		data.setContent("/ds/level?station=A");
		data.setMin(1.7e9);
		data.setMax(1.7e9 + 3600);
		data.setTimeZone(ZURICH);
		data.setDisposition(DataDisposition.PRIMARY);
		data.setInnerBorder(border(null, CellBorderOrientation.HORIZONTAL, thin));
		// The data cell has its own one-hour range (1.7e9 to 1.7e9 + 3600) and follows the range
		// constraint with an offset of -3600.
		ref(data, new RangeConstraintRef(), "data-rc", rc).setOffset(-3600);
		final TableCellDisplayRule alarm = new TableCellDisplayRule();
		alarm.setId("alarm");
		alarm.setResultPropertyKey("alarm");
		alarm.setBackgroundColor(red);
		alarm.setTextColor(black);
		alarm.setFont(Font.ARIAL_BOLD);
		alarm.setFontSize(12.);
		// The rule list is a mutable ArrayList typed to the base rule class.
		data.setDisplayRules(new ArrayList<AbstrDisplayRule>(List.of(alarm)));
		final RichtextUrlTableCell remark = cell(new RichtextUrlTableCell("c-remark"), 2, null, red);
		remark.setContent("/ds/remark?station=A");
		// Built from alarm; only id and result key are replaced, and the font size is cleared to
		// null.
		final TableCellDisplayRule stale = new TableCellDisplayRule(alarm);
		stale.setId("stale");
		stale.setResultPropertyKey("stale");
		stale.setFontSize(null);
		remark.setDisplayRules(new ArrayList<AbstrDisplayRule>(List.of(stale)));
		// Cells are appended in a fixed order: header, key, data, remark.
		t.getCells().addAll(List.of(header, key, data, remark));
		return t;
	}

	/**
	 * One stroke serves regular, zero and subtick lines, with zero highlighting on.
	 */
	private static GridMetric grid(String id, StrokeStyle line) {
		final GridMetric g = new GridMetric(id);
		g.setHighlightZero(true);
		g.setRegularLine(line);
		g.setZeroLine(line);
		g.setSubtickLineStyle(line);
		return g;
	}

	/**
	 * URL and label come from the id: "A" gives "/ds/level?station=A" and "Level A". Callers
	 * override mapping, style or bounds afterwards.
	 */
	static DataSet dataSet(String id, StrokeStyle line, FillStyle fill) {
		final DataSet ds = new DataSet(id);
		ds.setDataUrl("/ds/level?station=" + id);
		ds.setLabel("Level " + id);
		ds.setGraphStyle(GraphStyle.LINE);
		ds.setDataMapping(DataMapping.CHRONOLOGICAL);
		ds.setPrevNext(PrevNext.BOTH);
		ds.setTimeZone(ZURICH);
		ds.setLineStyle(line);
		ds.setFillStyle(fill);
		ds.setSymbol(PointSymbol.CIRCLE);
		ds.setSymbolSize(2.);
		ds.setShowMinMax(true);
		ds.setMinmaxPrecision(2);
		ds.setDefaultRemark("-");
		ds.setAnnotationFont(Font.HELVETICA);
		ds.setAnnotationAlignment(Alignment.BOTTOM_CENTER);
		ds.setAnnotationAngle(45);
		ds.setAnnotationFontSize(7);
		ds.setAnnotationXlabelspace(1);
		ds.setAnnotationYlabelspace(2);
		return ds;
	}

	static Graph timeGraph(StrokeStyle thin, StrokeStyle redLine, FillStyle fill, RangeConstraint rc, PositionConstraint pc) {
		final Graph g = new Graph("time-graph");
		g.setP1(new Point(0, 100));
		g.setP2(new Point(200, 200));
		ref(g, new PositionConstraintRef(), "g-pc", pc);
		final Axis time = axis("time-axis", 1.7e9, 1.7e9 + 86400, ZURICH, grid("time-grid", thin));
		// nTicks is cleared and a 3600-second tick distance is set instead, which gives 24
		// intervals over the 86400-second span.
		time.setnTicks(null);
		time.setTickDistanceSeconds(3600L);
		time.setRotateText(true);
		// The time axis follows the same range constraint as the drawing's day.
		ref(time, new RangeConstraintRef(), "time-rc", rc);
		g.setAbscissa(time);
		final Axis level = axis("level-axis", 0, 10, null, null);
		level.setMaxMargin(0.5);
		level.setOuterTicks(true);
		g.getOrdinates().add(level);
		g.getOrdinates().add(axis("flow-axis", 0, 100, null, grid("flow-grid", redLine)));
		g.setShowLegends(true);
		g.setLegendP1(new Point(210, 190));
		g.setLegendWidth(80);
		g.setLegendFontSize(8);
		g.setLegendLineSkip(1.1);
		g.setLegendHeader("Legend");
		g.setLegendFont(Font.ARIAL);
		g.setLegendColumns(2);
		g.getCaptions().add(caption("title", Alignment.TOP_CENTER));
		final DataSet a = dataSet("A", redLine, fill);
		a.setMin(1.7e9);
		a.setMax(1.7e9 + 86400);
		// Indices into the ordinates list added above: 0 is level-axis and 1 is flow-axis.
		a.setTargetOrdinates(new int[] { 0, 1 });
		ref(a, new RangeConstraintRef(), "a-rc", rc);
		final DataSetDisplayRule high = new DataSetDisplayRule();
		high.setId("high");
		high.setResultPropertyKey("high");
		high.setStrokeStyle(thin);
		high.setFillStyle(fill);
		high.setSymbol(PointSymbol.FILLED_BOX);
		high.setSymbolSize(3.);
		a.setDisplayRules(new ArrayList<AbstrDisplayRule>(List.of(high)));
		g.getDataSets().add(a);
		// B is drawn with the thin stroke and has no fill.
		g.getDataSets().add(dataSet("B", thin, null));
		return g;
	}

	static Graph parametricGraph(StrokeStyle thin) {
		final Graph g = new Graph("xy-graph");
		g.setP1(new Point(0, 300));
		g.setP2(new Point(100, 400));
		// Neither axis has a time zone or a grid; both come straight from axis defaults with the
		// given bounds.
		g.setAbscissa(axis("x-axis", 0, 1, null, null));
		g.getOrdinates().add(axis("y-axis", -1, 1, null, null));
		g.setLegendFont(Font.ARIAL);
		final DataSet xy = dataSet("XY", thin, null);
		xy.setDataMapping(DataMapping.PARAMETRIZED);
		xy.setGraphStyle(GraphStyle.POINT);
		// Clears the BOTH value that dataSet sets, alongside the switch to parametrized mapping
		// and point style.
		xy.setPrevNext(null);
		g.getDataSets().add(xy);
		return g;
	}

	/**
	 * Every time range spans 1.6e9 to 1.7e9 in the shared zone; the same stroke outlines the range
	 * and its symbols.
	 */
	private static VisualTimeRange timeRange(String id, StrokeStyle line, FillStyle fill) {
		final VisualTimeRange r = new VisualTimeRange(id);
		r.setFrom(1.6e9);
		r.setTo(1.7e9);
		r.setTimeZone(ZURICH);
		r.setStrokeStyle(line);
		r.setFillStyle(fill);
		r.setSymbol(PointSymbol.STAR);
		r.setSymbolSize(2.);
		r.setSymbolStrokeStyle(line);
		return r;
	}

	static CategoryGraph categoryGraph(StrokeStyle thin, StrokeStyle redLine, FillStyle fill) {
		// Unlike Graph, the id is set through a setter, and lists are passed in as new ArrayLists
		// so they stay mutable.
		final CategoryGraph g = new CategoryGraph();
		g.setId("cat-graph");
		g.setP1(new Point(0, 500));
		g.setP2(new Point(100, 600));
		g.setLegendP1(new Point(110, 500));
		g.setLegendP2(new Point(150, 600));
		g.setLegendHeader(text("cat-header", "Months"));
		g.setShowLegend(true);
		g.setLegendOmitDataSet(false);
		g.setOutputAverageValues(true);
		g.setCaptions(new ArrayList<>(List.of(caption("cat-title", Alignment.TOP_LEFT))));
		final Category jan = new Category();
		jan.setId("jan");
		jan.setKey("01");
		jan.setLabel(new SimpleText("January"));
		g.setCategories(new ArrayList<>(List.of(jan)));
		final CategoryDataSet rain = new CategoryDataSet();
		rain.setId("rain");
		rain.setGraphStyle(GraphStyle.BAR);
		rain.setLabel(richText("Rain ", "mm"));
		rain.setUrl("/ds/rain");
		rain.setMin(0.);
		rain.setTimeZone(ZURICH);
		rain.setDefaultTimeRange(timeRange("default-range", thin, fill));
		// The default range uses the thin stroke with fill; range-1 uses red-line with no fill.
		rain.setTimeRanges(new ArrayList<>(List.of(timeRange("range-1", redLine, null))));
		g.setDataSets(new ArrayList<>(List.of(rain)));
		final CategoryAxis months = new CategoryAxis();
		months.setId("months");
		months.setScaleFont(Font.ARIAL);
		months.setScaleFontSize(8.);
		months.setTickLength(2.);
		months.setGridStrokeStyle(thin);
		months.setAxisStrokeStyle(redLine);
		g.setAbscissa(months);
		// A single value axis from 0 to 200 with no zone or grid.
		g.setOrdinates(new ArrayList<>(List.of(axis("rain-axis", 0, 200, null, null))));
		return g;
	}

	static GeoGraph geoGraph(StrokeStyle redLine, FillStyle fill) {
		final GeoGraph g = new GeoGraph("map");
		g.setP1(new Point(300, 0));
		g.setP2(new Point(500, 200));
		g.setLegendPointOne(new Point(510, 0));
		g.setLegendPointTwo(new Point(590, 100));
		g.setShowLegend(true);
		g.setLegendColumns(2);
		final Image map = new Image("map-image");
		// The image occupies exactly the graph's rectangle, (300,0) to (500,200); the legend sits
		// to its right, from 510 to 590.
		map.setP1(new Point(300, 0));
		map.setP2(new Point(500, 200));
		map.setUrl("/maps/lake.png");
		map.setAlpha(1);
		map.setKeepAspectRatio(true);
		g.setImage(map);
		g.setLegendHeader(text("map-header", "Stations"));
		final GeoDataSet stations = new GeoDataSet("stations");
		// Two data URLs, with the vector style keyed to the data set id "flow".
		stations.setUrls(new ArrayList<>(List.of("/ds/level?stations=all", "/ds/flow?stations=all")));
		stations.setStyle(GraphStyle.VECTOR);
		stations.setVectorDataSetId("flow");
		stations.setMin(1.7e9);
		stations.setTimeZone(ZURICH);
		stations.setStrokeStyle(redLine);
		stations.setFillStyle(fill);
		stations.setSymbol(PointSymbol.TRIANGLE);
		stations.setSymbolSize(4.);
		stations.setShowInLegend(true);
		stations.setLegendText(text("stations-text", "Level"));
		stations.setDefaultRemark("n/a");
		stations.setAnnotationFont(Font.HELVETICA_BOLD);
		stations.setAnnotationAlignment(Alignment.TOP_RIGHT);
		stations.setAnnotationFontSize(6);
		final DataSetDisplayRule low = new DataSetDisplayRule();
		low.setId("low");
		low.setResultPropertyKey("low");
		low.setFillStyle(fill);
		// The low rule sets only a fill style.
		stations.setDisplayRules(new ArrayList<AbstrDisplayRule>(List.of(low)));
		g.getDataSets().add(stations);
		return g;
	}

	static Comment comment(StrokeStyle thin, RGBAColor red) {
		// Like the category graph, the id is set through a setter rather than the constructor.
		final Comment c = new Comment();
		c.setId("comment");
		c.setUrl(URI.create("/comments/1"));
		c.setAlignment(Alignment.CENTER_LEFT);
		c.setLineSkip(1.2);
		c.setFontSize(10);
		c.setColor(red);
		c.setFont(Font.TIMES_ROMAN);
		final Rectangle box = new Rectangle("comment-box");
		box.setP1(new Point(0, 700));
		box.setP2(new Point(50, 720));
		box.setStrokeStyle(thin);
		c.setBox(box);
		final Arrow arrow = new Arrow("comment-arrow");
		// The arrow starts at the midpoint of the box's right edge, (50,710), with no head there,
		// and ends at (80,650) with a slim filled head.
		arrow.setP1(arrowPoint(new Point(50, 710), ArrowStyle.NONE));
		arrow.setP2(arrowPoint(new Point(80, 650), ArrowStyle.FILLED_SLIM));
		arrow.setStrokeStyle(thin);
		c.setArrow(arrow);
		// The text box is the comment box (0,700)-(50,720) inset by 2 on every side: x from 2 to
		// 48, y from 702 to 718.
		c.setTextBox(new Box(2, 702, 48, 718));
		return c;
	}

	private static ArrowPoint arrowPoint(Point p, ArrowStyle style) {
		final ArrowPoint ap = new ArrowPoint();
		ap.setPoint(p);
		ap.setStyle(style);
		// Both arrow ends use size 3; only the point and style differ.
		ap.setSize(3);
		return ap;
	}
}
