/*
 * Gives the SVG fill-rule text for each fill algorithm and joins a list of path commands, each
 * written by getCommand, with single spaces into one SVG path data string; an empty list gives an
 * empty string.
 */
package org.evdevia.sketch.pdf.entities.impl;

import java.util.EnumMap;
import java.util.List;
import java.util.stream.Collectors;

import org.evdevia.sketch.entities.style.FillAlgorithm;

class PathHelper {
    public static EnumMap<FillAlgorithm, String> fillAlgorithmValue = new EnumMap<FillAlgorithm, String>(FillAlgorithm.class);

    static {
        final EnumMap<FillAlgorithm, String> fav = PathHelper.fillAlgorithmValue;
        fav.put(FillAlgorithm.EVEN_ODD, "evenodd");
        fav.put(FillAlgorithm.NON_ZERO_WINDING, "nonzero");
    }

    public static String calculatePathData(List<SvgPathCommand> path) {
        return path.stream().map(SvgPathCommand::getCommand).collect(Collectors.joining(" "));
    }
}
