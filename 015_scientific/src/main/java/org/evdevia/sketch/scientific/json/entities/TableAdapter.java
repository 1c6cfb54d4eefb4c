/*
 * Converts a Table to and from a Gson JSON object on top of the scientific shape adapter. The
 * corner points and the enum, int and list fields are plain properties. Borders are nested per
 * row. Each cell is dispatched on its class key to the concrete cell adapter through the Gson
 * context, after the key has been checked to name a table cell type. serialize writes every list,
 * even an empty one, whereas deserialize replaces a list only when its key is present.
 */
package org.evdevia.sketch.scientific.json.entities;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.scientific.base.AbstrTableCell;
import org.evdevia.sketch.scientific.entities.Table;
import org.evdevia.sketch.scientific.entities.TableCellBorder;
import org.evdevia.sketch.scientific.entities.types.DataOrder;
import org.evdevia.sketch.scientific.entities.types.FoldoutDirection;
import org.evdevia.sketch.scientific.json.base.AbstrScientificShapeAdapter;
import org.evdevia.sketch.scientific.voc.ScientificJSONPropertyKey;

/**
 * Gson adapter for Table, with the key names of the browser client's table (foldoutDirection,
 * colWidths). Each cell carries its class key, which picks the cell adapter; the border matrix is
 * an array of border rows. Absent lists leave the table's empty defaults.
 */
public class TableAdapter extends AbstrScientificShapeAdapter<Table> {

	@Override
	public Table deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		final Table entity = super.deserialize(json, typeOfT, context);
		final JsonObject obj = json.getAsJsonObject();
		JsonElement e;

		// Both corner points are read without a presence check and written unconditionally, so the
		// context decides what a missing point becomes.
		entity.setP1(context.deserialize(obj.get(JSONPropertyKey.POINT1.toString()), Point.class));
		entity.setP2(context.deserialize(obj.get(JSONPropertyKey.POINT2.toString()), Point.class));
		if (isNotNull(e = obj.get("foldoutDirection")))
			entity.setDirection(FoldoutDirection.getForString(e.getAsString()));
		if (isNotNull(e = obj.get(ScientificJSONPropertyKey.DATA_ORDER.toString())))
			entity.setDataOrder(DataOrder.getForString(e.getAsString()));
		if (isNotNull(e = obj.get(ScientificJSONPropertyKey.HEADER_LINES.toString())))
			entity.setHeaderLines(e.getAsInt());
		if (isNotNull(e = obj.get("colWidths")))
			entity.setColumnWidths(toDoubles(e.getAsJsonArray()));
		if (isNotNull(e = obj.get("rowHeights")))
			entity.setRowHeights(toDoubles(e.getAsJsonArray()));

		// Rows are rebuilt in order, so row and column positions match the arrays that serialize
		// writes.
		if (isNotNull(e = obj.get("cellBorders"))) {
			final List<List<TableCellBorder>> borders = new ArrayList<>();
			for (JsonElement r : e.getAsJsonArray()) {
				final List<TableCellBorder> row = new ArrayList<>();
				for (JsonElement b : r.getAsJsonArray())
					row.add(context.deserialize(b, TableCellBorder.class));
				borders.add(row);
			}
			entity.setCellBorders(borders);
		}

		// The cells keep their array order; deserializeCell picks the adapter for each one.
		if (isNotNull(e = obj.get("cells"))) {
			final List<AbstrTableCell<?>> cells = new ArrayList<>();
			for (JsonElement c : e.getAsJsonArray())
				cells.add(deserializeCell(c, context));
			entity.setCells(cells);
		}
		return entity;
	}

	/**
	 * Copies a JSON number array into a list sized to the array. Each element is read with
	 * getAsDouble, which throws for a JSON null or a non-numeric string.
	 */
	private static List<Double> toDoubles(final JsonArray a) {
		final List<Double> ret = new ArrayList<>(a.size());
		for (JsonElement v : a)
			ret.add(v.getAsDouble());
		return ret;
	}

	/**
	 * Only table cell classes are accepted, so a class key cannot route a cell to another adapter.
	 */
	private AbstrTableCell<?> deserializeCell(final JsonElement c, final JsonDeserializationContext context) throws JsonParseException {
		// The class key is read straight from the cell object as a fully qualified class name.
		final String clazz = c.getAsJsonObject().get(JSONPropertyKey.CLASS.toString()).getAsString();
		try {
			// Passing false for initialize loads the class without running its static initialisers
			// before the type check below.
			final Class<?> cellClass = Class.forName(clazz, false, TableAdapter.class.getClassLoader());
			// A known class that is not a table cell is rejected the same way as an unknown one;
			// for example, a Table class name in the cell list raises JsonParseException.
			if (!AbstrTableCell.class.isAssignableFrom(cellClass))
				throw new JsonParseException("Invalid class [" + clazz + "] in list of table cells.");
			// The context selects the adapter registered for the concrete cell class.
			return context.deserialize(c, cellClass);
		} catch (ClassNotFoundException ex) {
			throw new JsonParseException("Invalid class [" + clazz + "] in list of table cells.", ex);
		}
	}

	@Override
	public JsonObject serialize(final Table src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject obj = super.serialize(src, typeOfSrc, context);
		obj.add(JSONPropertyKey.POINT1.toString(), context.serialize(src.getP1(), Point.class));
		obj.add(JSONPropertyKey.POINT2.toString(), context.serialize(src.getP2(), Point.class));
		if (src.getDirection() != null)
			obj.addProperty("foldoutDirection", src.getDirection().toString());
		if (src.getDataOrder() != null)
			obj.addProperty(ScientificJSONPropertyKey.DATA_ORDER.toString(), src.getDataOrder().toString());
		// headerLines is always written, so a reader of this output always finds a value for it.
		obj.addProperty(ScientificJSONPropertyKey.HEADER_LINES.toString(), src.getHeaderLines());

		// Both size lists are always written, even when empty.
		final JsonArray colWidths = new JsonArray();
		for (Double w : src.getColumnWidths())
			colWidths.add(w);
		obj.add("colWidths", colWidths);
		final JsonArray rowHeights = new JsonArray();
		for (Double h : src.getRowHeights())
			rowHeights.add(h);
		obj.add("rowHeights", rowHeights);

		final JsonArray borders = new JsonArray();
		for (List<TableCellBorder> row : src.getCellBorders()) {
			final JsonArray r = new JsonArray();
			for (TableCellBorder b : row)
				r.add(b == null ? JsonNull.INSTANCE : context.serialize(b, TableCellBorder.class));
			borders.add(r);
		}
		obj.add("cellBorders", borders);

		final JsonArray cells = new JsonArray();
		for (AbstrTableCell<?> c : src.getCells())
			cells.add(context.serialize(c, c.getClass()));
		obj.add("cells", cells);
		return obj;
	}

	@Override
	protected Table newEntityInstance() {
		return new Table();
	}
}
