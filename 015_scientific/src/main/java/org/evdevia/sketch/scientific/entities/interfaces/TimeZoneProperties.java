package org.evdevia.sketch.scientific.entities.interfaces;

import java.util.List;
import java.util.TimeZone;

import org.evdevia.sketch.entities.base.AbstrConstraintRef;

/**
 * A shape with a time zone of its own, which its range constraint references may override.
 */
public interface TimeZoneProperties {
	List<AbstrConstraintRef> getConstraintRefs();

	TimeZone getTimeZone();
}
