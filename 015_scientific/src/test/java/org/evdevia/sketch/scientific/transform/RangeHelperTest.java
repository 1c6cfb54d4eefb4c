package org.evdevia.sketch.scientific.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * The date axes that TransformationFactory builds for autoscaled time axes: bounds on the tick
 * grid that enclose the data.
 */
class RangeHelperTest {
	private static final ZoneId BERLIN = ZoneId.of("Europe/Berlin");

	private static double at(String localDateTime) {
		return LocalDateTime.parse(localDateTime).atZone(BERLIN).toEpochSecond();
	}

	private static void assertRange(String min, String max, int nTicks, DisplayRange r) {
		assertEquals(at(min), r.getMin());
		assertEquals(at(max), r.getMax());
		assertEquals(nTicks, r.getNticks());
	}

	@Test
	void datesAlignToTheTickGridAroundTheData() {
		final TimeZone tz = TimeZone.getTimeZone(BERLIN);
		// Hours: the bounds are the grid hours around the data, not the midnight before it.
		assertRange("2024-01-10T09:00", "2024-01-10T18:00", 3,
				RangeHelper.buildDateRange(at("2024-01-10T09:40"), at("2024-01-10T17:20"), 5, tz));
		// Ten days: a max after midnight of the 21st ends on the 1st of the next month.
		assertRange("2024-01-01T00:00", "2024-02-01T00:00", 3,
				RangeHelper.buildDateRange(at("2024-01-03T00:00"), at("2024-01-21T10:00"), 5, tz));
		// Days across the switch to summer time count whole calendar days.
		assertRange("2025-03-28T00:00", "2025-04-03T00:00", 6,
				RangeHelper.buildDateRange(at("2025-03-28T10:00"), at("2025-04-02T10:00"), 5, tz));
	}
}
