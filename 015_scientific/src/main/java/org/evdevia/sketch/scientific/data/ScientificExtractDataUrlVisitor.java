/*
 * Walks the scientific shapes (graphs, tables, data sets, geo graphs, comments) and, for each one
 * that points at remote data, builds a DataUrlInfo holding the URL, the expected data format, the
 * field that holds the URL, the shape and its query parameters, then hands it to the base
 * ExtractDataUrlVisitor. The constructor registers this object as the base visitor's
 * ScientificShapeVisitor extension, so the base visitor routes scientific shapes here. Container
 * shapes send each child back through this visitor with accept, and only leaf shapes create
 * entries. Locale comes from the base visitor at visit time, while maxResults is set on this
 * object after construction.
 */
package org.evdevia.sketch.scientific.data;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.evdevia.sketch.entities.data.DataUrlInfo;
import org.evdevia.sketch.entities.data.ExtractDataUrlVisitor;
import org.evdevia.sketch.entities.helpers.LocaleHelper;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.evdevia.sketch.entities.visitors.ShapeVisitorExtension;
import org.evdevia.sketch.richtext.base.ITextEntity;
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
import org.evdevia.sketch.scientific.entities.data.ResultSet;
import org.evdevia.sketch.scientific.json.RemoteRichtextGsonFactory;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.shapes.base.GeoRefImageInfo;

public class ScientificExtractDataUrlVisitor implements ShapeVisitorExtension, ScientificShapeVisitor {
	/**
	 * These fully qualified entity class names go out as the shapeName URL parameter, so the
	 * receiving side can tell which kind of shape made the request.
	 */
	public static final String SHAPENAME_DATA_SET = "org.evdevia.sketch.scientific.entities.DataSet";
	public static final String SHAPENAME_GEO_DATA_SET = "org.evdevia.sketch.scientific.entities.GeoDataSet";
	public static final String SHAPENAME_CATEGORY_DATA_SET = "org.evdevia.sketch.scientific.entities.CategoryDataSet";
	public static final String SHAPENAME_DATA_URL_TABLE_CELL = "org.evdevia.sketch.scientific.entities.DataUrlTableCell";
	public static final String SHAPENAME_RICHTEXT_URL_TABLE_CELL = "org.evdevia.sketch.scientific.entities.RichtextUrlTableCell";
	
	private final ExtractDataUrlVisitor bv;
	/**
	 * Formats from/to bounds with US symbols and no grouping, so 86400.25 becomes "86400.25"
	 * rather than a locale form with commas; both the integer and fraction parts are limited to 12
	 * digits.
	 */
	private final NumberFormat timestampNf;
	/**
	 * Starts at -1, which leaves out the maxResults parameter; any value of zero or more is sent
	 * as is.
	 */
	private int maxResults;
	
	public ScientificExtractDataUrlVisitor(ExtractDataUrlVisitor bv) {
		this.bv = bv;
		// Registration has to happen here, because the provider only constructs this object and
		// never registers it itself.
		this.bv.setExtension(ScientificShapeVisitor.class, this);
		this.timestampNf = NumberFormat.getNumberInstance(Locale.US);
		this.timestampNf.setMaximumIntegerDigits(12);
		this.timestampNf.setMaximumFractionDigits(12);
		this.timestampNf.setGroupingUsed(false);
		this.maxResults = -1;
	}

	/**
	 * Axes, captions, categories, grid metrics, borders, time key cells and display rules carry no
	 * data URL, so their visits add nothing.
	 */
	@Override
	public void visit(Axis axis) throws Exception {
	}

	@Override
	public void visit(Caption caption) throws Exception {
	}

	@Override
	public void visit(Category category) throws Exception {
	}

	@Override
	public void visit(CategoryAxis categoryAxis) throws Exception {
	}

	@Override
	public void visit(CategoryDataSet categoryDataSet) throws Exception {
		// A category data set without a URL adds no entry, and one with a URL sends only
		// shapeName: no time range, locale or maxResults.
		if (categoryDataSet.getUrl() != null) {
			DataUrlInfo info = new DataUrlInfo();
			info.setDataUrl(categoryDataSet.getUrl());
			info.setDataFormat(ResultSet.class);
			info.setFieldName("url");
			info.setShape(categoryDataSet);
			info.addUrlParameter("shapeName", SHAPENAME_CATEGORY_DATA_SET);
			bv.addDataUrlInfo(info);
		}
	}

	@Override
	public void visit(CategoryGraph categoryGraph) throws Exception {
		List<CategoryDataSet> dataSets = categoryGraph.getDataSets();
		if (dataSets != null) {
			// Each child goes through accept so that its own visit method decides whether it adds
			// an entry.
			for (CategoryDataSet dataSet : dataSets)
				dataSet.accept(this);
		}
	}

	@Override
	public void visit(GridMetric grid) throws Exception {
	}

	@Override
	public void visit(DataSet series) throws Exception {
		if (series.getDataUrl() != null) {
			DataUrlInfo info = new DataUrlInfo();
			info.setDataUrl(series.getDataUrl());
			info.setDataFormat(ResultSet.class);
			info.setFieldName("dataUrl");
			info.setShape(series);
			// Each bound is sent only when it is set, so a data set with just a minimum sends
			// "from" and no "to".
			if (series.getMin() != null)
				info.addUrlParameter("from", timestampNf.format(series.getMin()));
			if (series.getMax() != null)
				info.addUrlParameter("to", timestampNf.format(series.getMax()));
			if (series.getTimeZone() != null)
				info.addUrlParameter("tz", series.getTimeZone().getID());
			// The locale is read from the base visitor on every visit, so a change made on the
			// base visitor applies to shapes visited afterwards.
			if (bv.getLocale() != null)
				info.addUrlParameter("locale", LocaleHelper.toXsLanguage(bv.getLocale()));
			// With maxResults 0 the parameter is sent as "0"; only a negative value leaves it out.
			if (maxResults >= 0)
				info.addUrlParameter("maxResults", String.valueOf(maxResults));
			info.addUrlParameter("shapeName", SHAPENAME_DATA_SET);
			// The mapping is sent in its toString form and only when it is present.
			String dataMapping = series.getDataMapping() != null ? series.getDataMapping().toString() : null;
			if (dataMapping != null)
				info.addUrlParameter("dataMapping", dataMapping);
			
			bv.addDataUrlInfo(info);
		}
	}

	@Override
	public void visit(Graph graph) throws Exception {
		List<DataSet> dataSets = graph.getDataSets();
		if (dataSets != null) {
			for (DataSet dataSet : dataSets)
				dataSet.accept(this);
		}
	}

	@Override
	public void visit(Table table) throws Exception {
		List<AbstrTableCell<?>> cells = table.getCells();
		if (cells != null) {
			for (AbstrTableCell<?> cell : cells)
				cell.accept(this);
		}
	}

	/**
	 * Rich text cells have no URL field, so they add no entry.
	 */
	@Override
	public void visit(RichtextTableCell richtextTableCell) throws Exception {
		return;
	}

	@Override
	public void visit(RichtextUrlTableCell cell) throws Exception {
		// The cell content is the URL itself; the result is expected as a text entity, with only
		// locale and shapeName attached.
		if (cell.getContent() != null) {
			DataUrlInfo info = new DataUrlInfo();
			info.setDataUrl(cell.getContent());
			info.setDataFormat(ITextEntity.class);
			info.setFieldName("content");
			info.setShape(cell);
			if (bv.getLocale() != null)
				info.addUrlParameter("locale", LocaleHelper.toXsLanguage(bv.getLocale()));
			info.addUrlParameter("shapeName", SHAPENAME_RICHTEXT_URL_TABLE_CELL);
			bv.addDataUrlInfo(info);
		}
	}

	@Override
	public void visit(DataUrlTableCell cell) throws Exception {
		if (cell.getContent() != null) {
			DataUrlInfo info = new DataUrlInfo();
			info.setDataUrl(cell.getContent());
			// Unlike data sets, these cells send no maxResults or dataMapping, and they expect a
			// list type from RemoteRichtextGsonFactory rather than a ResultSet.
			info.setDataFormat(RemoteRichtextGsonFactory.LIST_TYPE);
			info.setFieldName("content");
			info.setShape(cell);
			if (cell.getMin() != null)
				info.addUrlParameter("from", timestampNf.format(cell.getMin()));
			if (cell.getMax() != null)
				info.addUrlParameter("to", timestampNf.format(cell.getMax()));
			if (cell.getTimeZone() != null)
				info.addUrlParameter("tz", cell.getTimeZone().getID());
			if (bv.getLocale() != null)
				info.addUrlParameter("locale", LocaleHelper.toXsLanguage(bv.getLocale()));
			info.addUrlParameter("shapeName", SHAPENAME_DATA_URL_TABLE_CELL);
			bv.addDataUrlInfo(info);
		}
	}

	@Override
	public void visit(TableCellBorder tableCellBorder) throws Exception {
	}

	@Override
	public void visit(TimeKeyTableCell timeKeyTableCell) throws Exception {
	}

	@Override
	public void visit(DataSetDisplayRule dataSetDisplayRule) throws Exception {
	}

	@Override
	public void visit(TableCellDisplayRule tableCellDisplayRule) throws Exception {
	}

	@Override
	public void visit(GeoDataSet geoDataSet) throws Exception {
		if (geoDataSet.getUrls() != null) {
			// Only the first URL is used; an empty list, or a null first element, adds no entry
			// even if later elements are set.
			if (!geoDataSet.getUrls().isEmpty() && geoDataSet.getUrls().get(0) != null) {
				String url = geoDataSet.getUrls().get(0);
				DataUrlInfo info = new DataUrlInfo();
				info.setDataUrl(url);
				info.setDataFormat(ResultSet.class);
				info.setFieldName("dataUrl");
				info.setShape(geoDataSet);
				if (geoDataSet.getMin() != null)
					info.addUrlParameter("from", timestampNf.format(geoDataSet.getMin()));
				if (geoDataSet.getMax() != null)
					info.addUrlParameter("to", timestampNf.format(geoDataSet.getMax()));
				if (geoDataSet.getTimeZone() != null)
					info.addUrlParameter("tz", geoDataSet.getTimeZone().getID());
				if (bv.getLocale() != null)
					info.addUrlParameter("locale", LocaleHelper.toXsLanguage(bv.getLocale()));
				if (maxResults >= 0)
					info.addUrlParameter("maxResults", String.valueOf(maxResults));
				info.addUrlParameter("shapeName", SHAPENAME_GEO_DATA_SET);
				String dataMapping = geoDataSet.getDataMapping() != null ? geoDataSet.getDataMapping().toString() : null;
				if (dataMapping != null)
					info.addUrlParameter("dataMapping", dataMapping);
				
				bv.addDataUrlInfo(info);
			}
		}
	}

	@Override
	public void visit(GeoGraph geoGraph) throws Exception {
		// getImage() must not be null here, or a NullPointerException ends the visit. The base
		// visitor first records the image's own entries, and then a second entry for the same URL
		// asks for geo reference data with geoRef=true.
		geoGraph.getImage().accept(bv);
		DataUrlInfo geoRefInfo = new DataUrlInfo();
		geoRefInfo.setDataUrl(geoGraph.getImage().getUrl());
		geoRefInfo.setShape(geoGraph.getImage());
		geoRefInfo.setFieldName("geoRefUrl");
		geoRefInfo.addUrlParameter("geoRef", "true");
		geoRefInfo.setDataFormat(GeoRefImageInfo.class);
		bv.addDataUrlInfo(geoRefInfo);
		
		List<GeoDataSet> dataSets = geoGraph.getDataSets();
		if (dataSets != null) {
			// Geo data sets are visited after the image entries, so their entries follow the image
			// entries in the base visitor.
			for (GeoDataSet dataSet : dataSets)
				dataSet.accept(this);
		}
	}

	/**
	 * Returns the base visitor that this extension registered with.
	 */
	public ExtensibleShapeVisitor getShapeVisitor() {
		return bv;
	}

	/**
	 * Affects only data sets and geo data sets visited after the call; the provider sets it right
	 * after construction.
	 */
	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	@Override
	public void visit(VisualTimeRange visualTimeRange) {
		return;
	}

	@Override
	public void visit(Comment comment) throws Exception {
		// The URL is not null checked, so a comment without a URL throws a NullPointerException;
		// the entry expects a plain String and has no parameters.
		DataUrlInfo info = new DataUrlInfo();
		info.setDataUrl(comment.getUrl().toString());
		info.setDataFormat(String.class);
		info.setFieldName("url");
		info.setShape(comment);
		bv.addDataUrlInfo(info);
	}
}
