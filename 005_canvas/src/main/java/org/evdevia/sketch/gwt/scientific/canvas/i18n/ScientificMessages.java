/*
 * Holds the user-facing strings of the scientific canvas editors. Each method returns a localized
 * text, and its DefaultMessage is used when a locale gives no translation. Some messages take
 * arguments that are filled into numbered placeholders.
 */
package org.evdevia.sketch.gwt.scientific.canvas.i18n;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface ScientificMessages extends Messages {
/**
 * GWT.create makes the generated implementation for the current locale; callers share this one
 * instance.
 */
ScientificMessages INSTANCE = GWT.create(ScientificMessages.class);
	
	/**
	 * Labels for the general graph and axis options.
	 */
	@DefaultMessage("Highlight Zero")
	String highlightZero();
	
	@DefaultMessage("Show Grid")
	String showGrid();
	
	@DefaultMessage("Legend Header")
	String legendHeader();
	
	@DefaultMessage("Legend Width")
	String legendWidth();
	
	@DefaultMessage("Autoscaling")
	String autoscale();
	
	@DefaultMessage("Number of Ticks")
	String nticks();
	
	@DefaultMessage("Rotate text")
	String rotateText();
	
	@DefaultMessage("Show subticks")
	String showSubticks();
	
	@DefaultMessage("Tick linewidth")
	String tickLineWidth();
	
	@DefaultMessage("Tick size")
	String tickSize();
	
	@DefaultMessage("Annotation Label x-space")
	String annotationXlabelspace();
	
	@DefaultMessage("Annotation Label y-space")
	String annotationYlabelspace();
	
	/**
	 * Labels for the dataset settings: mapping, source URL, style, precision and completion.
	 */
	@DefaultMessage("Data mapping")
	String datamapping();
	
	@DefaultMessage("Data URL")
	String dataUrl();
	
	@DefaultMessage("Graph style")
	String graphStyle();
	
	@DefaultMessage("Min/Max Precision")
	String minmaxPrecision();
	
	@DefaultMessage("Data Completion")
	String prevNext();
	
	@DefaultMessage("Time-dependent Graph")
	String timedependentGraph();
	
	@DefaultMessage("Parametric Graph")
	String parametricGraph();
	
	/**
	 * The four choices for where an axis part is shown.
	 */
	@DefaultMessage("Invisible")
	String visibilityNone();
	
	@DefaultMessage("At the Minimum")
	String visibilityMin();
	
	@DefaultMessage("At the Maximum")
	String visibilityMax();
	
	@DefaultMessage("At Both Sides")
	String visibilityBoth();
	
	@DefaultMessage("Linear")
	String typeLinear();
	
	@DefaultMessage("Logartihmic")
	String typeLogarithmic();
	
	@DefaultMessage("Scale Font")
	String scaleFont();
	
	/**
	 * Names of the data mapping choices shown in the editor.
	 */
	@DefaultMessage("Chronological")
	String dataMappingChronological();
	
	@DefaultMessage("Parametrized")
	String dataMappingParametrized();
		
	@DefaultMessage("Minimum/Maximum")
	String dataMappingMinMax();
	
	@DefaultMessage("Interval")
	String dataMappingMinMidMax();
	
	/**
	 * Names of the ways a dataset is drawn.
	 */
	@DefaultMessage("Points")
	String graphTypePoint();
	
	@DefaultMessage("Lines and Points")
	String graphTypeInterpolate();
	
	@DefaultMessage("Lines")
	String graphTypeLine();
	
	@DefaultMessage("Bars")
	String graphTypeBar();
	
	/**
	 * Choices for data completion, the setting labelled prevNext.
	 */
	@DefaultMessage("No Completion")
	String prevNextNone();
	
	@DefaultMessage("Left")
	String prevNextLeft();
	
	@DefaultMessage("Right")
	String prevNextRight();
	
	@DefaultMessage("on Both Sides")
	String prevNextBoth();
	
	/**
	 * The index argument fills the {0} placeholder, so ordinate(2) gives "Ordinate 2".
	 */
	@DefaultMessage("Ordinate {0}")
	String ordinate(int index);
	
	@DefaultMessage("Target Ordinate")
	String targetOrdinate();
	
	@DefaultMessage("Show min/max in Legends")
	String showMinMax();
	
	@DefaultMessage("Annotations")
	String annotations();
	
	@DefaultMessage("Legend Position")
	String legendPosition();
	
	@DefaultMessage("Show Legends")
	String showLegends();
	
	/**
	 * Section headings for the graph editor.
	 */
	@DefaultMessage("Positions")
	String positions();
	
	@DefaultMessage("Captions")
	String captions();
	
	@DefaultMessage("Abscissa")
	String abscissa();
	
	@DefaultMessage("Axes")
	String axes();
	
	@DefaultMessage("Regular Grid Lines")
	String regularStroke();
	
	@DefaultMessage("Subordinate Grid Lines")
	String subtickLineStyle();
	
	@DefaultMessage("Zero Grid Line")
	String zeroStroke();
	
	@DefaultMessage("Datasets")
	String dataSets();
	
	@DefaultMessage("<new dataset>")
	String newDataSet();
	
	@DefaultMessage("Minimum")
	String minimum();
	
	@DefaultMessage("Maximum")
	String maximum();

	@DefaultMessage("Take predefined label.")
	String takeDefaultLabel();
	
	/**
	 * Names of the hover tools and the text cell kinds.
	 */
	@DefaultMessage("Vertical Hover Tool")
	String verticalHoverTool();
	
	@DefaultMessage("Horizontal Hover Tool")
	String horizontalHoverTool();
	
	@DefaultMessage("Point Hover Tool")
	String pointHoverTool();
	
	@DefaultMessage("Static Text")
	String staticText();
	
	@DefaultMessage("Associated Timestamp")
	String timeKey();
	
	@DefaultMessage("Time-Dependent Data")
	String timeKeyedData();
	
	@DefaultMessage("Dynamic Text")
	String dynamicText();
	
	@DefaultMessage("Primary Data (Timestamp Master)")
	String primaryData();
	
	@DefaultMessage("Secondary Data")
	String secondaryData();
	
	/**
	 * Labels for table cell spans and the row and column editing commands.
	 */
	@DefaultMessage("Column Span")
	String colSpan();
	
	@DefaultMessage("Row Span")
	String rowSpan();
	
	@DefaultMessage("Join selected cells.")
	String joinSelection();
	
	@DefaultMessage("Split selected cells.")
	String splitSelection();
	
	@DefaultMessage("Delete Row")
	String deleteRow();
	
	@DefaultMessage("Delete Column")
	String deleteColumn();
	
	@DefaultMessage("Insert row before current row.")
	String insertRowBefore();
	
	@DefaultMessage("Insert row after current row.")
	String insertRowAfter();
	
	@DefaultMessage("Insert column before current column.")
	String insertColumnBefore();
	
	@DefaultMessage("Insert column after current column.")
	String insertColumnAfter();
	
	/**
	 * Direction words, which fit the fold-out direction setting further down.
	 */
	@DefaultMessage("left")
	String left();
	
	@DefaultMessage("right")
	String right();
	
	@DefaultMessage("up")
	String up();
	
	@DefaultMessage("down")
	String down();
	
	/**
	 * Labels for box and whisker data and its parts.
	 */
	@DefaultMessage("Box & Whisker")
	String dataMappingBoxWhisker();
	
	@DefaultMessage("75 % Percentile")
	String percentile75();
		
	@DefaultMessage("25 % Percentile")
	String percentile25();
	
	@DefaultMessage("Median")
	String median();
	
	@DefaultMessage("Exceptional values")
	String exceptionalValues();
	
	/**
	 * The count comes in as a String and fills {0}, for example "(3 more...)".
	 */
	@DefaultMessage("({0} more...)")
	String moreValues(String count);

	@DefaultMessage("Fold Out Direction of Data Cells")
	String foldOutDirection();
	
	@DefaultMessage("Select a stroke style in order to apply the given border pattern to the selected table cells...")
	String selectBorderTooltip();
	
	@DefaultMessage("Date Style")
	String dateStyle();
	
	/**
	 * The three date style choices.
	 */
	@DefaultMessage("short")
	String dateStyleShort();
	
	@DefaultMessage("medium")
	String dateStyleMedium();
	
	@DefaultMessage("long")
	String dateStyleLong();
}
