/*
 * Stand-in for the maker's GWT widget library (org.evdevia.gwt.extras.layout): a composite that
 * passes resizes on to the widget it wraps, which GWT's ResizeComposite does.
 */
package org.evdevia.gwt.extras.layout;

import com.google.gwt.user.client.ui.ResizeComposite;

public class ResizeableComposite extends ResizeComposite {
}
