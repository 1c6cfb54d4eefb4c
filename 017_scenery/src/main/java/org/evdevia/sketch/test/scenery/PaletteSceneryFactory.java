/*
 * Builds a test drawing that shows every palette entry. It makes one color for each CssColorName,
 * one even-odd fill for each color, and a stroke style for each dash style, cap style and odd
 * width from 1 to 11. Fills become a 20-column grid of squares on one layer, and strokes become
 * one zigzag polyline each on a second layer. The drawing height is summed up while the grid and
 * the lines are laid out.
 */
package org.evdevia.sketch.test.scenery;

import java.util.Collection;

import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.palette.ColorPalette;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.FillStylePalette;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.palette.StrokeStylePalette;
import org.evdevia.sketch.entities.style.CssColorName;
import org.evdevia.sketch.entities.style.FillAlgorithm;
import org.evdevia.sketch.entities.style.LineCapStyle;
import org.evdevia.sketch.entities.style.LineDashStyle;
import org.evdevia.sketch.entities.style.LineJoinStyle;
import org.evdevia.sketch.shapes.entities.PolyPoint;
import org.evdevia.sketch.shapes.entities.Polyline;
import org.evdevia.sketch.shapes.entities.Rectangle;
import org.evdevia.sketch.shapes.entities.style.PolyPointType;

public class PaletteSceneryFactory {
	private static Drawing scenery;
	
	public static Drawing getScenery() {
		if (scenery==null) scenery = createScenery();
		return scenery;
	}
	
	protected static Drawing createScenery() {
		double width=2400.0;
		double height = 0.0;
		
		ColorPalette colors = new ColorPalette();
		int j=0;
		for (CssColorName cn : CssColorName.values()) {
			RGBAColor col = RGBAColor.fromCss(cn.toString());
			// Alpha cycles in tenths: j=0 gives 0.1, j=9 gives 1.0, and j=10 starts again at 0.1.
			col.setAlpha(0.1 + ((j%10) * 0.1));
			colors.add(col);
			// Any color with zero red, green and blue becomes the default, so if several match,
			// the last one wins; strokes later take their color from this default.
			if (col.getBlue()==0.0 && col.getGreen()==0.0 && col.getRed()==0.0) {
				colors.setDefaultElementId(col.getId());
			}
			++j;
		}
		
		FillStylePalette fills = new FillStylePalette();
		for (RGBAColor col : colors.getAll()) {
			FillStyle fill = new FillStyle("fill_"+col.getId());
			fill.setColor(col);
			fill.setFillAlgorithm(FillAlgorithm.EVEN_ODD);
			fills.add(fill);
		}

		StrokeStylePalette strokes = new StrokeStylePalette();
		for (LineDashStyle ls : LineDashStyle.values()) {
			for (LineCapStyle lc : LineCapStyle.values()) {
				LineJoinStyle lj;
				// The join style depends only on the cap style: BUTT goes with BEVEL, ROUND with
				// ROUND, and any other cap with MITER.
				switch (lc) {
				case BUTT:
					lj = LineJoinStyle.BEVEL;
					break;
				case ROUND:
					lj = LineJoinStyle.ROUND;
					break;
				default:
					lj = LineJoinStyle.MITER;
				}
				// Widths 1, 3, 5, 7, 9 and 11 give six strokes for each dash and cap pair.
				double w=1.0;
				while (w<=11.0) {
					// The double width is part of the id, for example "SOLID_BUTTx3.0".
					StrokeStyle str = new StrokeStyle(ls.name()+"_"+lc.name()+"x"+w);
					
					str.setCapStyle(lc);
					str.setDashStyle(ls);
					str.setThickness(w);
					str.setDashLength(w*5.0);
					str.setMiterLimit(5.0);
					str.setJoinStyle(lj);
					str.setColor((RGBAColor) colors.getById(colors.getDefaultElementId()));
					strokes.add(str);
					
					
					// This matches once per cap style, so the default is the last cap style in
					// enum order at width 3.
					if (ls==LineDashStyle.SOLID && w==3.0) {
						strokes.setDefaultElementId(str.getId());
					}
					
					w+=2;
				}
			}
		}
		
		Layer colorLayer = new Layer("colors");
		Layer lineLayer = new Layer("lines");
		
		Collection<FillStyle> allFills = fills.getAll();
		// With a width of 2400 and 20 columns, each cell is 120 wide and each square 108, which
		// leaves a gap of 12.
		int cols=20;
		double space=width/(double)cols;
		double boxSide=0.9 * space;
		int c=0;
		double x = 0.0;
		double y = 0.0;
		for (FillStyle f : allFills) {
			Rectangle rect = new Rectangle("rect_"+c);
			rect.setP1(new Point(x, y));
			rect.setP2(new Point(x+boxSide, y+boxSide));
			rect.setFillStyle(f);
			rect.setStrokeStyle((StrokeStyle) strokes.getById(strokes.getDefaultElementId()));
			colorLayer.addEntity(rect);
			++c;
			// After every 20th square, x goes back to 0 and a new row starts. Height only grows
			// here, so a last row that is not full adds nothing to it.
			if ((c % cols)==0) {
				x=0.0;
				y+=space;
				height+=space;
			} else
				x+=space;
		}
		// Moves one row down so that the lines start below the last row of squares.
		y+=space;
		
		Collection<StrokeStyle> allStrokes = strokes.getAll();
		// The margin is 60, which leaves 2280 for the lines; an advance of 114 gives 20 steps per
		// line.
		double margin=0.025 * width;
		space = width - (2.0 * margin);
		double advance = space/(double)(cols);
		c=0;
		
		for (StrokeStyle s : allStrokes) {
			x = margin;
			y += margin;
			Polyline pl = new Polyline("line_"+c);
			pl.setStrokeStyle(s);
			pl.setFillStyle(null);
			pl.getPoints().add(new PolyPoint(new Point(x,y), PolyPointType.MID));
			for (int i=0; i<cols; ++i) {
				// Even steps stay on y and odd steps drop to y+114, which draws a zigzag whose
				// last point is at x = 60 + 20*114 = 2340.
				double tmpY = ((i % 2)==0) ? y : (y+advance);
				pl.getPoints().add(new PolyPoint(new Point(x, tmpY), PolyPointType.MID));
				x+=advance;
			}
			pl.getPoints().add(new PolyPoint(new Point(x,y), PolyPointType.END));
			lineLayer.addEntity(pl);
			++c;
			height+=margin;
		}
		// Adds room for the last line's zigzag depth: 2*114 + 60 = 288.
		height+= (2.0 * advance + margin);
		
		Drawing sc = new Drawing("paletteTest");
		sc.setHeight(height);
		sc.setWidth(width);
		sc.setColors(colors);
		sc.setFills(fills);
		sc.setStrokes(strokes);
		sc.addLayer(colorLayer);
		sc.addLayer(lineLayer);
		
		return sc;		
	}
}
