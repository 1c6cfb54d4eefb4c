package org.evdevia.sketch.pdf.scientific;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.evdevia.sketch.entities.base.HttpError;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.helpers.LocaleHelper;
import org.evdevia.sketch.pdf.entities.AbstrEntitiesRenderer;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.richtext.json.JSONSerialisationHandler;
import org.evdevia.sketch.scientific.base.AbstrTableCell;
import org.evdevia.sketch.scientific.entities.DataUrlTableCell;
import org.evdevia.sketch.scientific.entities.RichtextUrlTableCell;
import org.evdevia.sketch.scientific.entities.Table;
import org.evdevia.sketch.scientific.entities.data.RemoteRichtext;
import org.evdevia.sketch.scientific.entities.types.DataDisposition;
import org.evdevia.sketch.scientific.entities.types.FoldoutDirection;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.util.http.UrlHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders a Table into the PDF one partition of rows at a time, repeating each partition once per
 * timestamp found in its primary data cells. In horizontal foldouts rows and columns trade roles,
 * and the value called y is an x coordinate.
 */
public class ScientificPdfRenderer implements ScientificShapeVisitor {

	private static final Logger log = LoggerFactory.getLogger(ScientificPdfRenderer.class);
	private static final Logger queryLog = LoggerFactory.getLogger(ScientificPdfRenderer.class.getName() + "_queryLog");

	private final AbstrEntitiesRenderer bv;
	protected Point currentP1;
	protected Point currentP2;
	private final Map<String, String> cellIdToUrl;
	private final Map<String, ITextEntity> richtexts;
	private final NumberFormat timestampNf;

	private RemoteRichtext currentTime;

	/**
	 * Horizontal foldouts swap row and column meaning. This applies here and in the three helpers
	 * below, so a cell with rowspan 2 spans two loop columns there.
	 */
	private int getColumnSpan(Table table, FoldoutDirection foldoutDirection, AbstrTableCell<?> cell) {
		if (isVerticalFoldout(foldoutDirection))
			return cell.getColspan();
		else if (isHorizontalFoldout(foldoutDirection))
			return cell.getRowspan();
		else
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
	}

	private int getRowSpan(Table table, FoldoutDirection foldoutDirection, AbstrTableCell<?> cell) {
		if (isVerticalFoldout(foldoutDirection))
			return cell.getRowspan();
		else if (isHorizontalFoldout(foldoutDirection))
			return cell.getColspan();
		else
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
	}

	private double getColumnWidth(Table table, FoldoutDirection foldoutDirection, int column) {
		if (isVerticalFoldout(foldoutDirection))
			return table.getColumnWidths().get(column);
		else if (isHorizontalFoldout(foldoutDirection))
			return table.getRowHeights().get(column);
		else
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
	}

	private double getRowHeight(Table table, FoldoutDirection foldoutDirection, int row) {
		if (isVerticalFoldout(foldoutDirection))
			return table.getRowHeights().get(row);
		else if (isHorizontalFoldout(foldoutDirection))
			return table.getColumnWidths().get(row);
		else
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
	}

	/**
	 * Gives the coordinate where the timestamp loop starts. For up foldouts the start is pushed
	 * toward P1 as far as whole slices fit, but never more than timeStamps.size() slices below y.
	 * With y = 100, partitionHeight = 25, P1.y = 20 and two timestamps, stepping gives 25, and the
	 * cap max(25, 100 - 50) makes it 50.
	 */
	private double getCurrTimestampLoopY(
			Table table,
			List<Double> timeStamps,
			FoldoutDirection foldoutDirection,
			double y,
			double partitionHeight) {
		if (isDownFoldout(foldoutDirection)) {
			// Returning P1.y makes isEndOfPageReachedForY true at once, so no slice of this
			// partition is drawn and visit returns.
			if (y - partitionHeight <= table.getP1().getY())
				return table.getP1().getY(); // Exit if whole table has been
			// rendered
			else {
				return y;
			}
		} else if (isUpFoldout(foldoutDirection)) {
			if (y - partitionHeight <= table.getP1().getY()) {
				return y;
			} else {
				double startY = y;
				while (startY - partitionHeight > table.getP1().getY())
					startY -= partitionHeight;
				// Start at most timeStamps.size() cells below the start row
				startY = Math.max(startY, y - timeStamps.size() * partitionHeight);
				return startY;
			}
		} else if (isRightFoldout(foldoutDirection)) {
			// Returning P2.x likewise makes isEndOfPageReachedForY stop the loop before the first
			// slice.
			if (y + partitionHeight >= table.getP2().getX())
				return table.getP2().getX(); // Exit if whole table has been
			// rendered
			else
				return y;
		} else if (isLeftFoldout(foldoutDirection)) {
			if (y + partitionHeight >= table.getP2().getX()) {
				return y;
			} else {
				double startY = y;
				while (startY + partitionHeight < table.getP2().getX())
					startY += partitionHeight;
				startY = Math.min(startY, y + timeStamps.size() * partitionHeight);
				return startY;
			}
		} else
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
	}

	/**
	 * Sets the bounds that the partition render draws into. Across the foldout the slice always
	 * spans the table's full extent.
	 */
	private void constructCurrentP1P2ForPartitionRender(
			Table table,
			FoldoutDirection foldoutDirection,
			double y,
			double partitionHeight) {
		if (isDownFoldout(foldoutDirection)) {
			currentP1 = new Point(table.getP1().getX(), y - partitionHeight);
			currentP2 = new Point(table.getP2().getX(), y);
		} else if (isUpFoldout(foldoutDirection)) {
			currentP1 = new Point(table.getP1().getX(), y);
			currentP2 = new Point(table.getP2().getX(), y + partitionHeight);
		} else if (isRightFoldout(foldoutDirection)) {
			// horizontal to the right:
			currentP1 = new Point(y, table.getP1().getY());
			currentP2 = new Point(y + partitionHeight, table.getP2().getY());
		} else if (isLeftFoldout(foldoutDirection)) {
			// horizontal to the left
			currentP1 = new Point(y - partitionHeight, table.getP1().getY());
			currentP2 = new Point(y, table.getP2().getY());
		} else
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
	}

	/**
	 * Steps currY in the direction the slices are laid out. Down and left move toward smaller
	 * coordinates.
	 */
	private double adjustYByPartitionHeight(FoldoutDirection foldoutDirection, double y, double partitionHeight) {
		if (isDownFoldout(foldoutDirection))
			return y - partitionHeight;
		else if (isUpFoldout(foldoutDirection))
			return y + partitionHeight;
		else if (isRightFoldout(foldoutDirection))
			return y + partitionHeight;
		else if (isLeftFoldout(foldoutDirection))
			return y - partitionHeight;
		else
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
	}

	/**
	 * True when the slice at currY is the last one the loop will draw. This check runs one step
	 * ahead of isEndOfPageReachedForY. The 1e-5 epsilon absorbs rounding in summed row heights.
	 */
	private boolean willEndOfPageBeReachedNextTime(
			Table table,
			FoldoutDirection foldoutDirection,
			double origY,
			double currY,
			double partitionHeight) {
		boolean retValue;
		if (isDownFoldout(foldoutDirection)) {
			// With P1.y = 20, partitionHeight = 25 and currY = 70, 70 - 50 <= 20 holds. The next
			// currY, 45, is then refused by isEndOfPageReachedForY, so both checks agree.
			retValue = currY - 2 * partitionHeight - 1e-5 <= table.getP1().getY();
		} else if (isUpFoldout(foldoutDirection)) {
			retValue = (currY + partitionHeight + 1e-5 >= origY);
		} else if (isRightFoldout(foldoutDirection)) {
			retValue = (currY + 2 * partitionHeight + 1e-5 >= table.getP2().getX());
		} else if (isLeftFoldout(foldoutDirection)) {
			retValue = (currY - partitionHeight - 1e-5 <= origY);
		} else {
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
		}

		if (log.isDebugEnabled())
			log.debug("==> willEndOfPageBeReachedNextTime called for foldout "
				+ foldoutDirection
				+ ", origY = "
				+ origY
				+ ", currY = "
				+ currY
				+ ", epsilon = "
				+ 1e-5
				+ ", partitionHeight = "
				+ partitionHeight
				+ ", returning "
				+ retValue);
		return retValue;
	}

	/**
	 * True stops the timestamp loop, and visit then returns without rendering the remaining rows.
	 */
	private boolean isEndOfPageReachedForY(
			Table table,
			FoldoutDirection foldoutDirection,
			double origY,
			double currY,
			double partitionHeight) {
		if (isDownFoldout(foldoutDirection)) {
			return currY -  partitionHeight - 1e-5 <= table.getP1().getY();
		} else if (isUpFoldout(foldoutDirection)) {
			return currY + 1e-5 >= origY;
		} else if (isRightFoldout(foldoutDirection)) {
			return currY + partitionHeight + 1e-5 >= table.getP2().getX();
		} else if (isLeftFoldout(foldoutDirection)) {
			return currY - 1e-5 <= origY;
		} else {
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
		}
	}

	/**
	 * Down and right continue from where the loop stopped. Up and left continue from the loop's
	 * start coordinate.
	 */
	private double computeYAfterTimeStampLoop(FoldoutDirection foldoutDirection, double y, double startY) {
		if (isDownFoldout(foldoutDirection))
			return y;
		else if (isUpFoldout(foldoutDirection))
			return startY;
		else if (isRightFoldout(foldoutDirection))
			return y;
		else if (isLeftFoldout(foldoutDirection))
			return startY;
		else
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
	}

	/**
	 * Visitor for table.
	 */
	@Override
	public void visit(final Table table) throws Exception {
		// ========================================
		// Loading and resolving of data cells
		// ========================================
		final List<AbstrTableCell<?>> cells = printCellSpanDebugMessages(table);
		final FoldoutDirection foldoutDirection = table.getDirection();
		final int coverage[] = constructEmptyCoverageArray(table, foldoutDirection);
		double y = getUpperEdgeY(table, foldoutDirection); // where to plot
		// the table on the page

		// Variable shadows start
		// These are re-initialized for each hpartition.
		double partitionHeight = 0;
		int cellIndex = 0;
		int cell0 = 0;
		List<Double> timestamps = new LinkedList<>();
		int rowZero = 0;

		// Loading all data cells once we reach this point
		resolveCellDataUrls(cells);

		final int numberOfRows = getNumberOfRows(table, foldoutDirection);

		// ==========================================
		// Loop over all table rows
		// ==========================================
		for (int rowIndex = 0; rowIndex < numberOfRows; rowIndex++) {
			// ======================================
			// Adjust extend of time axis
			// ======================================
			final int numberOfColumns = getNumberOfColumns(table, foldoutDirection);
			for (int columnIndex = 0; columnIndex < numberOfColumns; columnIndex++) {
				if (log.isDebugEnabled())
					log.debug("Starting main loop of visitTable with foldout "
						+ foldoutDirection
						+ " for: rowIndex = "
						+ rowIndex
						+ "; columnIndex = "
						+ columnIndex
						+ "; cellIndex = "
						+ cellIndex
						+ "; y = "
						+ y);

				// coverage holds, per column, how many more rows a placed cell still occupies.
				// Only uncovered columns take the next cell from cells.
				if (coverage[columnIndex] > 0)
					continue;
				else if (cellIndex < cells.size()) {
					if (log.isDebugEnabled())
						log.debug("==> coverage[" + columnIndex + "] <= 0, cellsSize < " + cells.size());
					final AbstrTableCell<?> cell = cells.get(cellIndex++);
					// The cell covers columnSpan columns from columnIndex, each for rowSpan rows,
					// counting this row.
					for (int coverageColumnIndex = columnIndex; coverageColumnIndex < columnIndex
						+ getColumnSpan(table, foldoutDirection, cell); coverageColumnIndex++) {
						coverage[coverageColumnIndex] = getRowSpan(table, foldoutDirection, cell);
						if (log.isDebugEnabled())
							log.debug("==> Setting coverage[" + coverageColumnIndex + "] to " + coverage[coverageColumnIndex]);
					}

					insertNewFoundTimestampsOfCell(cell, timestamps);
				} else {
					// With no cells left the column counts as filled for this row only, so the
					// partition can still end.
					coverage[columnIndex] = 1; // Fortify end of table
				}
			}
			// A partition ends after a row where no multi-row cell continues. For example, a
			// rowspan-2 cell keeps two rows in one partition.
			boolean endOfPartition = true;
			for (int columnIndex = 0, numberOfColumns2 = getNumberOfColumns(table, foldoutDirection); columnIndex < numberOfColumns2; columnIndex++) {
				coverage[columnIndex]--;
				if (coverage[columnIndex] > 0) {
					endOfPartition = false;
				}
			}
			// partitionHeight sums the rows of the partition. Rows of 10 and 15 under a rowspan-2
			// cell give slices of 25.
			partitionHeight += getRowHeight(table, foldoutDirection, rowIndex);

			if (log.isDebugEnabled())
				log.debug("EndOfPartition = " + endOfPartition + ", partitionHeight = " + partitionHeight);
			if (endOfPartition) {
				// For the case that we do not have any timestampDriven cells in
				// this partition
				if (timestamps.size() == 0)
					timestamps.add(Double.NaN);

				final double origY = y;
				final double startY = getCurrTimestampLoopY(table, timestamps, foldoutDirection, y, partitionHeight);

				double currY = startY;

				if (log.isDebugEnabled())
					log.debug("Initialized origY = " + origY + ", startY = currY = " + startY + ", y = " + y);

				int timestampLoopStartIndex = 0;

				// When the end of page is reached, stop plotting and
				// simply exit after the loop.
				boolean endOfPageReached = false;

				// One slice is drawn per distinct timestamp, in ascending order. The NaN
				// placeholder gives exactly one slice.
				for (int timeStampIndex = 0; timeStampIndex < timestamps.size(); timeStampIndex++) {
					if (isEndOfPageReachedForY(table, foldoutDirection, origY, currY, partitionHeight)) {
						log.debug("End of page is reached.");
						endOfPageReached = true;
						break;
					}

					constructCurrentP1P2ForPartitionRender(table, foldoutDirection, currY, partitionHeight);
					
					currentTime = new RemoteRichtext();
					currentTime.setT(timestamps.get(timeStampIndex));
					if (log.isDebugEnabled())
						log.debug("Before render: Setting currentP1 to ("
							+ currentP1.getX()
							+ ", "
							+ currentP1.getY()
							+ ")  and currentP2 to ("
							+ currentP2.getX()
							+ ", "
							+ currentP2.getY()
							+ ");  rowZero = "
							+ rowZero
							+ "; rowIndex = "
							+ rowIndex
							+ "; ip = "
							+ timeStampIndex
							+ "; timestamps.length = "
							+ timestamps.size());

					boolean endOfPageNextTime = willEndOfPageBeReachedNextTime(
						table,
						foldoutDirection,
						origY,
						currY,
						partitionHeight);

					// Up and left slices are drawn in the reverse direction, so first and last
					// trade places. timestampLoopStartIndex is always 0 here.
					boolean isFirstRow = (((isDownFoldout(foldoutDirection) || isRightFoldout(foldoutDirection)) && timeStampIndex == timestampLoopStartIndex)
						|| ((isUpFoldout(foldoutDirection) || isLeftFoldout(foldoutDirection)) && ((rowZero == 0 && timeStampIndex == timestamps
							.size() - 1) || endOfPageNextTime)));
					boolean isLastRow = (((isDownFoldout(foldoutDirection) || isRightFoldout(foldoutDirection)) && (timeStampIndex == timestamps.size() - 1 || endOfPageNextTime)) || ((isUpFoldout(foldoutDirection) || isLeftFoldout(foldoutDirection)) && timeStampIndex == timestampLoopStartIndex));

					// Each subtable is numbered, starting with 1.
					bv.setTableLineNumber(timeStampIndex + 1);

					// rowZero and cell0 are the first row and first cell index of the current
					// partition.
					renderHTablePartitionDown(
						table,
						rowZero,
						rowIndex + 1,
						cell0,
						isFirstRow,
						isLastRow);
					currY = adjustYByPartitionHeight(foldoutDirection, currY, partitionHeight);
					if (log.isDebugEnabled())
						log.debug("Adjusted currY to " + currY + ", startY = " + startY + ", origY = " + origY + ", y = " + y);
				}

				// Reset at outer loop:
				if (endOfPageReached)
					return;
				else {
					// The partition is finished. Its timestamps, height and start row are reset,
					// so the next partition collects only its own cells.
					y = computeYAfterTimeStampLoop(foldoutDirection, currY, startY);
					timestamps.clear();
					partitionHeight = 0.0;

					// The next partition starts at the following row and at the first cell not yet
					// consumed.
					rowZero = rowIndex + 1;
					cell0 = cellIndex;
				}
			}
		}
	}

	/**
	 * Inserts timestamps (time axis values) from cell to timestamps array.
	 * 
	 * NOTE: timestamps array is expected to be sorted at least in mono
	 * increasing setting. Only those timestamps which were not already included
	 * are inserted, according to their temporal position. It is important to
	 * notice that timestamps is passed per-reference, i.e. by-pointer. Hence
	 * this method has a "return-like" side-effect: the insertion order is
	 * globally remembered by timestamps!
	 */
	private void insertNewFoundTimestampsOfCell(AbstrTableCell<?> cell, List<Double> timestamps) throws IOException {
		// Only PRIMARY data cells add timestamps. The list stays sorted and free of duplicates.
		if (cell instanceof DataUrlTableCell) {
			final DataUrlTableCell duc = (DataUrlTableCell) cell;
			if (duc.getDisposition() == DataDisposition.PRIMARY && duc.getContent() != null) {
				String url = cellIdToUrl.get(cell.getId());

				final List<RemoteRichtext> rs = getRichtextResultSet(duc, url);

				if (rs == null) {
					log.warn("data cell with URL [" + (String) duc.getContent() + "] is not yet loaded.");
				} else {
					int numberOfNewTimeStamps = 0;
					for (int ir = 0; ir < rs.size(); ir++) {
						final Double t = rs.get(ir).getT();
						// binarySearch needs the list sorted. A negative result encodes the
						// insertion point, so ip = -3 inserts at index 2.
						final int ip = Collections.binarySearch(timestamps, t);
						if (ip < 0) {
							timestamps.add(-(ip + 1), t);
							numberOfNewTimeStamps++;
						}
					}
					if (log.isDebugEnabled())
						log.debug("==> Inserted " + numberOfNewTimeStamps + " timestamps.");
				}
			}
		}
	}

	/**
	 * Builds cellIdToUrl and fetches each data cell's rows. Cells whose content is null get no URL
	 * and are skipped.
	 */
	private void resolveCellDataUrls(final List<AbstrTableCell<?>> cells) throws IOException {
		final Set<String> unresolvedCellIds = new HashSet<>();
		for (final AbstrTableCell<?> cell : cells) {
			if (cell instanceof DataUrlTableCell) {
				final String url = getDataUrlTableCellUrl((DataUrlTableCell) cell);
				if (url != null) {
					unresolvedCellIds.add(cell.getId());
					cellIdToUrl.put(cell.getId(), url);
				}
			}
		}
		int resolvedLastTime;
		do {
			resolvedLastTime = 0;
			for (final AbstrTableCell<?> cell : cells) {
				if (cell instanceof DataUrlTableCell && unresolvedCellIds.contains(cell.getId())) {
					final DataUrlTableCell dataUrlTableCell = (DataUrlTableCell) cell;
					final String url = cellIdToUrl.get(cell.getId());
					// A calculated result may come back null. The cell then stays unresolved for
					// another pass, and passes repeat only while the previous one resolved at
					// least one cell.
					if (url.startsWith("/calc/richtext")) {
						final List<RemoteRichtext> result = calculateRichtextResultSet(dataUrlTableCell, url);
						if (result != null) {
							unresolvedCellIds.remove(cell.getId());
							resolvedLastTime++;
						}
					} else {
						// Other URLs count as resolved after one fetch, whatever the call returns.
						// The return value is not kept here.
						getRichtextResultSet(dataUrlTableCell, url);
						unresolvedCellIds.remove(cell.getId());
						resolvedLastTime++;
					}
				}
			}
		} while (unresolvedCellIds.size() > 0 && resolvedLastTime > 0);
	}

	private List<AbstrTableCell<?>> printCellSpanDebugMessages(final Table table) {
		if (log.isDebugEnabled()) {
			log.debug("Starting visitTable with foldout " + table.getDirection());
			log.debug("==========================================================================");
		}
		final List<AbstrTableCell<?>> cells = table.getCells();
		for (int n = 0; n < cells.size(); n++) {
			final AbstrTableCell<?> cell = cells.get(n);
			if (log.isDebugEnabled())
				log.debug("Cell "
					+ n
					+ " has colspan "
					+ cell.getColspan() + " and rowspan " + cell.getRowspan());
		}
		return cells;
	}

	/**
	 * Loads a remote richtext element.
	 */
	protected ITextEntity getRichtext(RichtextUrlTableCell cell) throws IOException {
		String url = (String) cell.getContent();
		url = UrlHelper.appendQueryParameterToUrl(url, "locale", LocaleHelper.toXsLanguage(bv.getLocale()));

		ITextEntity r = richtexts.get(url);
		if (r != null)
			return r;

		final JSONSerialisationHandler json = new JSONSerialisationHandler();

		if (log.isInfoEnabled())
			log.info("Loading richtext from URL [{}]...", url);
		InputStream is = null;
		try {
			long beforeMillis = System.currentTimeMillis();
			is = bv.openUrlForShapeAndProp(cell, "content", url);
			final InputStreamReader ir = new InputStreamReader(is, "UTF-8"); // UTF-8 is fixed here
			char cbuf[] = new char[256];
			StringBuffer sb = new StringBuffer(256);
			int n;
			// read returns -1 at end of stream.
			while ((n = ir.read(cbuf)) > 0)
				sb.append(cbuf, 0, n);
			r = json.toTextEntity(sb.toString());
			if (queryLog.isDebugEnabled()) {
				long afterMillis = System.currentTimeMillis();
				double seconds = (afterMillis - beforeMillis) / 1000.0d;
				queryLog.debug("getRichtext needed [" + seconds + "s], url [" + url + "]");
			}
			if (log.isInfoEnabled())
				log.info("Successfully loaded richtext from URL [{}]...", url);
		} catch (IOException e) {
			throw new IOException("Error loading richtext from URL [" + url + "]", e);
		} catch (JsonParseException e) {
			throw new IOException("Error parsing richtext from URL [" + url + "]", e);
		} catch (HttpError e) {
			// A null set of acceptable errors means every HTTP error fails the load.
			if (bv.getAcceptableHttpErrors() == null || !bv.getAcceptableHttpErrors().contains(e.getStatus())) {
				throw new IOException("HTTP Error loading richtext from URL [" + url + "]", e);
			} else {
				if (log.isWarnEnabled())
					log.warn(
						"Ignoring HTTP error ["
							+ e.getStatus()
							+ "] when loading richtext from URL ["
							+ url
							+ "]");
				// Put some content into the cell ...
				r = new SimpleText("-");
			}
		} finally {
			if (is != null)
				is.close();
		}
		// The "-" placeholder for an ignored HTTP error is cached too, so that URL is not
		// requested again.
		richtexts.put(url, r);
		return r;
	}

	/**
	 * Returns null for a cell without content. Otherwise it adds the range, time zone, cell class
	 * and locale as query parameters.
	 */
	private String getDataUrlTableCellUrl(final DataUrlTableCell cell) {
		if (cell.getContent() == null)
			return null;
		String url = (String) cell.getContent();
		if (cell.getMin() != null) {
			url = UrlHelper.appendQueryParameterToUrl(url, "from", timestampNf.format(cell.getMin()));
		}
		if (cell.getMax() != null) {
			url = UrlHelper.appendQueryParameterToUrl(url, "to", timestampNf.format(cell.getMax()));
		}
		if (cell.getTimeZone() != null) {
			url = UrlHelper.appendQueryParameterToUrl(url, "tz", cell.getTimeZone().getID());
		}
		url = UrlHelper.appendQueryParameterToUrl(url, "shapeName", cell.getClass().getName());
		url = UrlHelper.appendQueryParameterToUrl(url, "locale", LocaleHelper.toXsLanguage(bv.getLocale()));
		return url;
	}
}
