package org.evdevia.sketch.gwt.entities.constraints;

import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraint;

/**
 * A range constraint adds a value range with a precision and a timezone to
 * the shapes referencing it.
 *
 */
public class JsRangeConstraint extends JsAbstrConstraint {

    public static final String SHAPE_TYPE = "org.evdevia.sketch.entities.constraints.RangeConstraint";

    protected JsRangeConstraint() {
    }

    /**
     * Reference counts start at 0. min, max, precision and timezone are stored exactly as given;
     * min <= max is not checked.
     */
    public static native JsRangeConstraint newInstance(final String _id, final String _label, final double _min, final double _max,
            final int _precision, final String _timezone) /*-{
		return {
			shapeType : 'org.evdevia.sketch.entities.constraints.RangeConstraint',
			id : _id,
			ownReferenceCount : 0,
			referenceCount : 0,
			label : _label,
			min : _min,
			max : _max,
			precision : _precision,
			timezone : _timezone,
		};
	}-*/;

    /**
     * Updates label and range in place. The id and both reference counts stay as they were.
     */
    public static native void update(final JsAbstrConstraint constraint, final String _label, final double _min,
            final double _max, final int _precision, final String _timezone) /*-{
		constraint.label = _label;
		constraint.min = _min;
		constraint.max = _max;
		constraint.precision = _precision;
		constraint.timezone = _timezone;
	}-*/;

    public final native double getMin() /*-{
		return this.min;
	}-*/;

    public final native double getMax() /*-{
		return this.max;
	}-*/;

    public final native int getPrecision() /*-{
		return this.precision;
	}-*/;

    public final native String getTimezone() /*-{
		return this.timezone;
	}-*/;

}
