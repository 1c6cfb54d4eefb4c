package org.evdevia.sketch.pdf.scientific.util;

import org.evdevia.sketch.pdf.scientific.helpers.RenderProperties;
import org.evdevia.sketch.scientific.entities.data.DataPoint;

/**
 * Draws a linearly interpolated run of data points in pieces of equal render properties. A piece
 * is opened at its first point, drawn on point by point and closed at its last. The segment into a
 * point whose display rule differs keeps the previous look; a segment touching a release point
 * takes the release look. A run of a single point draws its symbol.
 * 
 * @param <E>
 *            the matcher's entry type
 * @param <P>
 *            the drawing point type
 * @param <X>
 *            the exception the drawing functions throw
 */
public class LinearInterpStateMachine<E, P, X extends Exception> {
	/**
	 * The drawing done for the state machine.
	 */
	public interface Functions<P, X extends Exception> {
		P mapper(DataPoint dataPoint) throws X;

		void draw(P point) throws X;

		void open(RenderProperties renderProperties, P point) throws X;

		void close(P point) throws X;

		void drawSymbol(RenderProperties renderProperties, P point) throws X;
	}

	private final IDisplayRuleMatcher<E> matcher;
	private final boolean releaseMapped;
	private final Functions<P, X> functions;

	private boolean open;
	private int pointsInPiece;
	private P last;
	private E lastEntry;
	private boolean lastRelease;
	private RenderProperties current;

	public LinearInterpStateMachine(IDisplayRuleMatcher<E> matcher, boolean releaseMapped, Functions<P, X> functions) {
		this.matcher = matcher;
		this.releaseMapped = releaseMapped;
		this.functions = functions;
	}

	private RenderProperties getRenderProperties(E entry, boolean release) {
		return release ? matcher.getReleaseRenderPropertiesForEntry(entry) : matcher.getRenderPropertiesForEntry(entry);
	}

	public void advance(DataPoint dataPoint) throws X {
		P point = functions.mapper(dataPoint);
		E entry = matcher.getEntryForDataPoint(dataPoint);
		// As in the step interpolation: release is the first property being 1.
		boolean release = releaseMapped && (dataPoint.getProps() != null) && (dataPoint.getProps().length > 0) && (dataPoint.getProps()[0] == 1);
		if (!open) {
			current = getRenderProperties(entry, release);
			functions.open(current, point);
			open = true;
			pointsInPiece = 1;
		} else {
			RenderProperties segment = getRenderProperties(lastEntry, lastRelease || release);
			if (segment != current) {
				functions.close(last);
				current = segment;
				functions.open(current, last);
			}
			functions.draw(point);
			pointsInPiece++;
		}
		last = point;
		lastEntry = entry;
		lastRelease = release;
	}

	public void close() throws X {
		if (!open)
			return;
		functions.close(last);
		if (pointsInPiece == 1)
			functions.drawSymbol(current, last);
		open = false;
	}
}
