/*
 * SVG path command that closes the current subpath with "Z".
 */
package org.evdevia.sketch.pdf.entities.impl;

class ClosePathCommand implements SvgPathCommand {
    @Override
    public String getCommand() {
        return "Z";
    }

}
