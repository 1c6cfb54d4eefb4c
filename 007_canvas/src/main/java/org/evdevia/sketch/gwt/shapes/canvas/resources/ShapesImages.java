/*
 * Bundles the toolbar and point-type icons for the shape tools as a GWT ClientBundle. Each method
 * maps to a PNG file named in its Source annotation, and the images are looked up through the
 * shared INSTANCE.
 */
package org.evdevia.sketch.gwt.shapes.canvas.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface ShapesImages extends ClientBundle {

    /**
     * GWT.create runs deferred binding to produce the bundle implementation once, when this
     * interface is initialised. Callers reuse this instance and do not create their own.
     */
    public static ShapesImages INSTANCE = GWT.create(ShapesImages.class);

    /**
     * The tool icons up to the active-state group are 22x22 images, which is the inactive look of
     * each drawing tool button.
     */
    @Source("arc_22x22.png")
    ImageResource arcTool();

    @Source("arrow_22x22.png")
    ImageResource arrowTool();

    @Source("ellipse_22x22.png")
    ImageResource ellipseTool();

    @Source("image_22x22.png")
    ImageResource imageTool();

    @Source("line_22x22.png")
    ImageResource lineTool();

    @Source("polyline_22x22.png")
    ImageResource polylineTool();

    @Source("rectangle_22x22.png")
    ImageResource rectangleTool();

    @Source("text_22x22.png")
    ImageResource textTool();

    @Source("styled-point_22x22.png")
    ImageResource styledPointTool();

    // active states of tools

    @Source("arc-active_22x22.png")
    ImageResource a_arcTool();

    @Source("arrow-active_22x22.png")
    ImageResource a_arrowTool();

    @Source("ellipse-active_22x22.png")
    ImageResource a_ellipseTool();

    @Source("image-active_22x22.png")
    ImageResource a_imageTool();

    @Source("line-active_22x22.png")
    ImageResource a_lineTool();

    @Source("polyline-active_22x22.png")
    ImageResource a_polylineTool();

    @Source("rectangle-active_22x22.png")
    ImageResource a_rectangleTool();

    @Source("text-active_22x22.png")
    ImageResource a_textTool();

    @Source("styled-point-active_22x22.png")
    ImageResource a_styledPointTool();

    // other tools

    @Source("remove_16x16.png")
    ImageResource delete();

    @Source("add_16x16.png")
    ImageResource add();
    
    /**
     * These icons stand for point kinds such as end, mid, close and control points.
     */
    @Source("end-point_22x22.png")
    ImageResource endPoint();
    
    @Source("mid-point_22x22.png")
    ImageResource midPoint();
    
    @Source("midc1-point_22x22.png")
    ImageResource midc1Point();

    @Source("close-point_22x22.png")
    ImageResource closePoint();
    
    @Source("control-point_22x22.png")
    ImageResource controlPoint();

    
}
