/*
 * Package-private contract for objects that yield an SVG path command string.
 */
package org.evdevia.sketch.pdf.entities.impl;

interface SvgPathCommand {
	String getCommand();
}
