/*
 * Writes an SVG clipPath definition that holds one path built from SVG path commands, with a clip
 * rule and an optional transform. The definition carries its id, so other elements can refer to
 * it.
 */
package org.evdevia.sketch.pdf.entities.impl;

import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.evdevia.sketch.entities.geom.TransformationMatrix;
import org.evdevia.sketch.entities.style.FillAlgorithm;

class ClipPath extends Def {
    private final List<SvgPathCommand> path;
    private final FillAlgorithm algorithm;
    private final TransformationMatrix matrix;
    
    public ClipPath(String id, List<SvgPathCommand> path, FillAlgorithm algorithm, TransformationMatrix matrix) {
        super(id);
        this.path = path;
        this.algorithm = algorithm;
        this.matrix = matrix;
    }

    @Override
    public void write(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("clipPath");
        writer.writeAttribute("id", id);
        writer.writeStartElement("path");
        // The clip-rule text comes from PathHelper's map for the fill algorithm, and the d
        // attribute is built from the whole command list.
        writer.writeAttribute("clip-rule", PathHelper.fillAlgorithmValue.get(algorithm));
        writer.writeAttribute("d", PathHelper.calculatePathData(path));
        // Without a matrix no transform attribute is written, and the path stays in the user space
        // of the element that references it.
        if (matrix != null) {
            writer.writeAttribute("transform", CssTransformFormatter.formatMatrix(matrix));
        }
        writer.writeEndElement(); // path
        writer.writeEndElement(); // clipPath
        
    }
}
