/*
 * Builds and caches one Drawing used as test scenery. The drawing is an 842 by 595 sheet with a
 * single page over two layers, an empty background layer and a layer holding one table. It also
 * carries a sixteen-colour palette that defaults to black, plus empty stroke and fill palettes.
 * getScenery creates the drawing on its first call and afterwards returns that same instance.
 */
package org.evdevia.sketch.test.scenery;

import java.util.ArrayList;

import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.containers.Page;
import org.evdevia.sketch.entities.containers.ShapeList;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.palette.ColorPalette;
import org.evdevia.sketch.entities.palette.FillStylePalette;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStylePalette;
import org.evdevia.sketch.scientific.entities.Table;

public class TableSceneryFactory extends BasicScenerySetup {

  /**
   * Null until the first getScenery call, then shared by every caller of the class.
   */
  private static Drawing scenery = null;

  /**
   * Because one instance is reused, changes a caller makes to the drawing are seen by later
   * callers.
   */
  public static Drawing getScenery() {
    if (scenery == null) {
      scenery = createScenery();
    }
    return scenery;
  }

  protected static ColorPalette createColorPalette() {
    // Kept in a local so its id can become the palette default once it has been added.
    RGBAColor black = RGBAColor.fromCss("black");

    ColorPalette cols = new ColorPalette();
    cols.add(black);
    cols.add(RGBAColor.fromCss("white"));
    cols.add(RGBAColor.fromCss("grey"));
    cols.add(RGBAColor.fromCss("silver"));
    cols.add(RGBAColor.fromCss("navy"));
    cols.add(RGBAColor.fromCss("blue"));
    cols.add(RGBAColor.fromCss("aqua"));
    cols.add(RGBAColor.fromCss("purple"));
    cols.add(RGBAColor.fromCss("maroon"));
    cols.add(RGBAColor.fromCss("red"));
    cols.add(RGBAColor.fromCss("fuchsia"));
    cols.add(RGBAColor.fromCss("olive"));
    cols.add(RGBAColor.fromCss("green"));
    cols.add(RGBAColor.fromCss("lime"));
    cols.add(RGBAColor.fromCss("teal"));
    cols.add(RGBAColor.fromCss("yellow"));

    cols.setDefaultElementId(black.getId());

    return cols;
  }

  protected static Drawing createScenery() {
    // These match A4 landscape measured in points.
    final double width = 842, height = 595;

    Layer background = new Layer("background");
    background.setLabel("Hintergrund");
    background.setEntities(new ShapeList());

    Table table = new Table("table01");
    // The corners leave a 10-unit margin on each side: 842 - 10 = 832 and 595 - 10 = 585.
    table.setP1(new Point(10, 10));
    table.setP2(new Point(832, 585));

    ShapeList shapes = new ShapeList();
    shapes.add(table);

    Layer layer01 = new Layer("layer01");
    layer01.setLabel("Ebene 01");
    layer01.setEntities(shapes);

    Page page01 = new Page("page01");
    page01.setLabel("Seite 1");
    // The page refers to layers only by id, while the Drawing below holds the layer objects
    // themselves.
    page01.setLayerIds(new ArrayList<>());
    page01.getLayerIds().add(background.getId());
    page01.getLayerIds().add(layer01.getId());
    page01.setDefaultLayerId(layer01.getId());

    Drawing drawing = new Drawing("A4_quer");
    drawing.setWidth(width);
    drawing.setHeight(height);
    drawing.addLayer(background);
    drawing.addLayer(layer01);
    drawing.setPages(new ArrayList<>());
    drawing.getPages().add(page01);

    drawing.setColors(createColorPalette());
    drawing.setStrokes(new StrokeStylePalette());
    drawing.setFills(new FillStylePalette());

    return drawing;
  }
}
