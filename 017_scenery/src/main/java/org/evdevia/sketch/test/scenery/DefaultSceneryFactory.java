/*
 * Builds one sample Drawing, 3200 by 1800 units, filled with many kinds of shapes and styled
 * points, and hands it out through a lazily filled static cache. getScenery builds the drawing on
 * its first call and returns that same object afterwards. createScenery works in horizontal bands:
 * three polylines near the top, then a row of point symbols, a row of arrows, a row of rich-text
 * boxes with two images beside them, then arcs, and at the bottom ellipses and three rectangles.
 * Every entity goes into one of two layers, which two pages then reference by id. Styles come from
 * the fields inherited from BasicScenerySetup, and positions derive from a few local constants, so
 * changing width, space or the amplitude moves whole bands.
 */
package org.evdevia.sketch.test.scenery;

import java.util.Arrays;

import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.containers.Page;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.palette.ColorPalette;
import org.evdevia.sketch.entities.palette.FillStylePalette;
import org.evdevia.sketch.entities.palette.StrokeStylePalette;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.richtext.entities.BoldText;
import org.evdevia.sketch.richtext.entities.Paragraph;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.richtext.entities.SubScriptText;
import org.evdevia.sketch.richtext.entities.SuperScriptText;
import org.evdevia.sketch.richtext.entities.TextBody;
import org.evdevia.sketch.shapes.entities.Arc;
import org.evdevia.sketch.shapes.entities.Arrow;
import org.evdevia.sketch.shapes.entities.ArrowPoint;
import org.evdevia.sketch.shapes.entities.Ellipse;
import org.evdevia.sketch.shapes.entities.Image;
import org.evdevia.sketch.shapes.entities.PolyPoint;
import org.evdevia.sketch.shapes.entities.Polyline;
import org.evdevia.sketch.shapes.entities.Rectangle;
import org.evdevia.sketch.shapes.entities.StyledPoint;
import org.evdevia.sketch.shapes.entities.Text;
import org.evdevia.sketch.shapes.entities.style.ArrowStyle;
import org.evdevia.sketch.shapes.entities.style.PolyPointType;

public class DefaultSceneryFactory extends BasicScenerySetup {
	/**
	 * Cached result of createScenery; null until getScenery is first called.
	 */
	private static Drawing scenery;

	/**
	 * Builds the drawing on the first call and returns the same instance on every later call, so a
	 * caller that modifies it changes what later callers receive.
	 */
	public static Drawing getScenery() {
		if (scenery == null) {
			scenery = createScenery();
		}
		return scenery;
	}

	protected static Drawing createScenery() {
		double width = 3200.0;
		double height = 1800.0;
		double interval = 55.0;
		double maxAmplitude = 125.0;
		// With these values, decline is 125/3200 = 0.0390625, so the wave offset maxAmplitude *
		// decline * i grows by about 4.88 per step, and the three polyline baselines sit at y 250,
		// 500 and 750.
		double decline = maxAmplitude / width;
		double space = 25.0;
		double yStart1 = maxAmplitude * 2;
		double yStart2 = maxAmplitude * 4;
		double yStart3 = maxAmplitude * 6;

		double x, y; // reused in the following code..

		Drawing d = new Drawing("drawingL");

		d.setHeight(height);
		d.setWidth(width);
		// These palettes are replaced by newly constructed palette objects just before the method
		// returns.
		d.setColors(colorPalette);
		d.setFills(palette2);
		d.setStrokes(strokePalette3);

		// layer 1 starts here
		Polyline zigzag = new Polyline("zigzag");
		zigzag.setFillStyle(fillStyle1);
		zigzag.setStrokeStyle(strokeStyle1);

		Polyline c = new Polyline("curve");
		c.setFillStyle(fillStyle1);
		c.setStrokeStyle(strokeStyle2);

		Polyline rect = new Polyline("rect");
		rect.setFillStyle(fillStyle1);
		rect.setStrokeStyle(strokeStyle3);

		// ##############################################
		// generate the curve...
		// ##############################################

		int cycles = (int) ((width - 2.0 * space) / interval);

		PolyPointType pt1 = null;
		PolyPointType pt2 = null;

		Layer layer1 = new Layer("layer001");
		layer1.setVisible(true);

		Layer layer2 = new Layer("layer002");
		layer2.setVisible(true);

		// cycles = (int)(3150 / 55) = 57, so i runs from 0 to 56; the last pass marks both point
		// types END, and every other pass uses MID for pt1, while pt2 is MID on even i and CONTROL
		// on odd i.
		for (int i = 0; i < cycles; i++) {
			if (i + 1 == cycles) {
				pt1 = PolyPointType.END;
				pt2 = PolyPointType.END;
			} else {
				pt1 = PolyPointType.MID;
				pt2 = (i % 2 == 0) ? PolyPointType.MID : PolyPointType.CONTROL;
			}

			// The zigzag and the stepped line advance from x = 25 in steps of 55, while the curve
			// uses xRtl = 3200 - xLtr and so is built right to left; for example, i = 2 gives xLtr
			// 135 and xRtl 3065. Below, y1 and y3 alternate between baseline plus and baseline
			// minus the offset 4.88 * i (y1: i = 2 gives 259.77, i = 3 gives 235.35); y2 stays on
			// its baseline for even i, takes the minus side when i + 1 is a multiple of 4 (i = 3,
			// 7) and the plus side otherwise (i = 1, 5).
			double xLtr = i * interval + space;
			double xRtl = width - xLtr; // from right to left

			// ziggzagg
			double y1 = (i % 2 == 0) ? yStart1 + maxAmplitude * decline * i : yStart1 - maxAmplitude * decline * i;

			// curve
			double y2 = (i % 2 == 0) ? yStart2 : ((i + 1) % 4 == 0) ? yStart2 - maxAmplitude * decline * i
					: yStart2 + maxAmplitude * decline * i;

			// rectangle
			double y3 = (i % 2 == 0) ? yStart3 + maxAmplitude * decline * i : yStart3 - maxAmplitude * decline * i;

			// The zigzag gets one point per pass; the stepped line gets two at the same y, at xLtr
			// and xLtr + 27.5, so each level forms a flat run half an interval long.
			zigzag.getPoints().add(new PolyPoint(new Point(xLtr, y1), pt1));
			rect.getPoints().add(new PolyPoint(new Point(xLtr, y3), pt1));
			rect.getPoints().add(new PolyPoint(new Point(xLtr + interval / 2.0, y3), pt1));

			// Odd passes add two CONTROL points one third of an interval (about 18.33) on either
			// side of xRtl at the same height, and mark them on layer2 with a box and a triangle;
			// even passes add a single point at xRtl.
			if (pt2.equals(PolyPointType.CONTROL)) {
				double x1 = xRtl + interval / 3.0;
				double x2 = xRtl - interval / 3.0;

				c.getPoints().add(new PolyPoint(new Point(x1, y2), pt2));
				c.getPoints().add(new PolyPoint(new Point(x2, y2), pt2));

				// create a styled point representing the first ctrl.pt.
				StyledPoint ctrlPt1 = new StyledPoint("ctrlPt1" + i);
				ctrlPt1.setFillStyle(fillStyle1);
				ctrlPt1.setStrokeStyle(strokeStyle2);
				ctrlPt1.setStyle(PointSymbol.BOX);
				ctrlPt1.setPoint(new Point(x1, y2));

				// create a styled point representing the second ctrl.pt.
				StyledPoint ctrlPt2 = new StyledPoint("ctrlPt2" + i);
				ctrlPt2.setFillStyle(null);
				ctrlPt2.setStrokeStyle(strokeStyle2);
				ctrlPt2.setStyle(PointSymbol.TRIANGLE);
				ctrlPt2.setPoint(new Point(x2, y2));

				layer2.getEntities().add(ctrlPt1);
				layer2.getEntities().add(ctrlPt2);
			} else {
				c.getPoints().add(new PolyPoint(new Point(xRtl, y2), pt2));
			}
		}

		// ###################################################
		// generate a few point styles
		// ###################################################
		layer1.getEntities().add(zigzag);
		// The curve lies on layer1 while its control markers lie on layer2, so a page showing only
		// layer001 shows the curve without its markers.
		layer1.getEntities().add(c);
		layer2.getEntities().add(rect);

		int i = 0;
		y = yStart3 + maxAmplitude + space;
		// dist spreads the point symbols evenly over the left half minus one margin (1575 units),
		// so the row starts at x = 25 and stays left of x = 1600 for any number of symbols; the
		// row's y is 750 + 125 + 25 = 900.
		double dist = (width / 2.0 - space) / PointSymbol.values().length;

		for (PointSymbol ps : PointSymbol.values()) {
			x = dist * i + space;
			StyledPoint sp = new StyledPoint("styledPt" + i);
			sp.setFillStyle(fillStyle3);
			sp.setStrokeStyle(strokeStyle2);
			sp.setStyle(ps);
			sp.setPoint(new Point(x, y));
			layer2.getEntities().add(sp);
			i++;
		}

		// ###################################################
		// add arrows
		// ###################################################
		i = 0;
		// arrLength is each arrow style's share of the width minus one margin, and x = arrLength *
		// i + 25 * (i + 1) leaves a 25-unit gap before every arrow. With M styles, the last arrow
		// ends at arrLength * M + 25 * M = 3200, the right edge. The row sits at 750 + 250 + 25 =
		// 1025.
		double arrLength = width / ArrowStyle.values().length - space;
		double yStart4 = yStart3 + (maxAmplitude * 2) + space;
		for (ArrowStyle as : ArrowStyle.values()) {
			x = (arrLength * i) + (space * (i + 1)); // base position
			ArrowPoint ap1 = new ArrowPoint();
			ap1.setPoint(new Point(x, yStart4)); // start point
			ap1.setStyle(as);
			ap1.setSize(6.0);

			ArrowPoint ap2 = new ArrowPoint();
			ap2.setPoint(new Point(x + arrLength, yStart4)); // end point
			ap2.setStyle(as);
			ap2.setSize(12.0);

			Arrow arr = new Arrow("arrow" + i);
			arr.setFillStyle(null); // no fillstyle
			arr.setStrokeStyle(strokeStyle1);
			arr.setP1(ap1);
			arr.setP2(ap2);
			layer1.getEntities().add(arr);

			i++;
		}

		// ###############################################
		// add text objects using SimpleText, BoldText,
		// SubScriptText and SuperScriptText...
		// ###############################################
		SimpleText stxt = new SimpleText();
		// This single SimpleText is added to the first paragraph of every text body built in the
		// loop below, so all the bodies reference the same object.
		stxt.setText("lörem ipsüm ▼");

		Text txt;
		// textSpace is each alignment's share of the width minus one margin; the text row sits at
		// 1025 + 6 * 25 = 1175.
		double textSpace = width / Alignment.values().length - space;

		y = yStart4 + (space * 6);
		x = 0;
		i = 0;

		// Each pass builds a three-paragraph body: the shared sample text, the alignment's name in
		// bold, and a subscript, plain and superscript run in one paragraph, anchored at x = 25 +
		// textSpace * i.
		for (Alignment al : Alignment.values()) {
			x = space + (textSpace * i);

			SimpleText alignText = new SimpleText();
			alignText.setText(al.toString());

			BoldText bold = new BoldText();
			bold.getContent().add(alignText);

			Paragraph par1 = new Paragraph();
			par1.getContent().add(stxt);

			Paragraph par2 = new Paragraph();
			par2.getContent().add(bold);

			Paragraph par3 = new Paragraph();

			SubScriptText sub = new SubScriptText();
			sub.getContent().add(new SimpleText("sub"));

			par3.getContent().add(sub);
			par3.getContent().add(new SimpleText("base"));

			SuperScriptText sup = new SuperScriptText();
			sup.getContent().add(new SimpleText("super"));

			par3.getContent().add(sup);

			TextBody body = new TextBody();
			body.getContent().add(par1);
			body.getContent().add(par2);
			body.getContent().add(par3);

			// One Point object serves both as the text anchor and as the PLUS marker's position,
			// so the marker sits on the anchor.
			final Point pt = new Point(x, y);

			txt = new Text("txt" + i);
			txt.setAlignment(al);
			txt.setAngle(0.0);
			// The background alpha falls as 1, 0.5, 0.333 and so on with each alignment.
			txt.setBackgroundAlpha(1.0 / (i + 1));
			txt.setColor(blue);
			txt.setFont(Font.ARIAL);
			txt.setFontSize(20.0);
			txt.setLineSkip(1.0);
			txt.setText(body);
			txt.setPoint(pt);

			final StyledPoint styledPt = new StyledPoint("txtPt" + i);
			styledPt.setFillStyle(null);
			styledPt.setStrokeStyle(strokeStyle1);
			styledPt.setPoint(pt);
			styledPt.setStyle(PointSymbol.PLUS);

			layer2.getEntities().add(txt);
			layer2.getEntities().add(styledPt);

			i++;
		}

		// #########################################################
		// add images
		// #########################################################

		// first image
		x += textSpace;
		// After the loop, x holds the last text's x, so adding textSpace gives 25 + textSpace * K
		// = 3225 - 25K for K alignments; y moves 35 above the text row, to 1140.
		y -= (35.0);
		final double w = 140.0;
		double h = 100.0;

		// The first image spans from this corner to (x + 140, y + 100), and STAR points built on
		// the same Point objects mark both corners.
		Point imgp1 = new Point(x, y);
		Point imgp2 = new Point(x + w, y + h);

		// reuse the stroke style from previous examples...
		StyledPoint stp1 = new StyledPoint("img_Pt01");
		stp1.setFillStyle(null);
		stp1.setStrokeStyle(strokeStyle1);
		stp1.setPoint(imgp1);
		stp1.setStyle(PointSymbol.STAR);

		StyledPoint stp2 = new StyledPoint("img_Pt02");
		stp2.setFillStyle(null);
		stp2.setStrokeStyle(strokeStyle1);
		stp2.setPoint(imgp2);
		stp2.setStyle(PointSymbol.STAR);

		final Image img = new Image("piano_c");
		img.setAlpha(1.0);
		img.setKeepAspectRatio(true);
		img.setMimeType("image/png");
		img.setP1(imgp1);
		img.setP2(imgp2);
		img.setUrl("test-sceneries-resource:///PianoChord_C.svg.png");
		layer1.getEntities().add(img);
		layer1.getEntities().add(stp1);
		layer1.getEntities().add(stp2);

		// second image
		double w1 = 140.0;
		double h1 = 90.0;
		// The second image is shifted left by 1.1 * 140 = 154, so its right edge at x - 14 stays
		// 14 units left of the first image.
		Point imgp11 = new Point(x - 1.1 * w1, y);
		Point imgp21 = new Point((x - 1.1 * w1) + w1, y + h1);

		// reuse the stroke style from previous examples...
		StyledPoint stp11 = new StyledPoint("img_Pt11");
		stp11.setFillStyle(null);
		stp11.setStrokeStyle(strokeStyle1);
		stp11.setPoint(imgp11);
		stp11.setStyle(PointSymbol.STAR);

		StyledPoint stp21 = new StyledPoint("img_Pt12");
		stp21.setFillStyle(null);
		stp21.setStrokeStyle(strokeStyle1);
		stp21.setPoint(imgp21);
		stp21.setStyle(PointSymbol.STAR);

		final Image img1 = new Image("iteg_logo");
		img1.setAlpha(1.0);
		img1.setKeepAspectRatio(true);
		img1.setMimeType("image/png");
		img1.setP1(imgp11);
		img1.setP2(imgp21);
		img1.setUrl("test-sceneries-resource:///ITEG-Logo.png");
		layer1.getEntities().add(img1);
		layer1.getEntities().add(stp11);
		layer1.getEntities().add(stp21);

		// ###################################################
		// add ellipses
		// ###################################################
		double rectW = 200.0;
		double rectH = 100.0;

		// The three bottom rectangles take x 25 to 675 (three 200-wide boxes with 25-unit gaps),
		// so the ellipse row starts at shortX = 700 and gets shortWidth = 2500.
		double shortX = (space * 4) + rectW * 3; // short width reserves space
													// for the first three
													// rectangles...
		double shortWidth = width - shortX;
		double eXRadius, eYRadius, yStart, xFactor, yFactor;
		// eXRadius = 2500 / 16 - 25 = 131.25 and eYRadius = 50; each factor is one eighth of its
		// radius, so over j = 0 to 8 the value moves fully from one setter to the other. Centers
		// sit at yStart = 1800 - 75 = 1725.
		eXRadius = (shortWidth / 16) - space;
		xFactor = eXRadius / 8.0;
		eYRadius = rectH / 2.0;
		yFactor = eYRadius / 8.0;
		yStart = height - (space + rectH / 2.0);

		Ellipse ell;

		// Nine ellipses, centered at x = 831.25 + 287.5 * j; even j get fillStyle2, odd j no fill.
		// At j = 0, Mxx is 131.25, Myy is 50 and Mxy and Myx are 0. Each step moves 16.40625 from
		// Mxx to Mxy and 6.25 from Myy to Myx, so j = 8 gives Mxx = Myy = 0, Mxy = 131.25 and Myx
		// = 50. The center's y is reduced by Mxy / 2 (j = 8: 1725 - 65.625 = 1659.375).
		for (int j = 0; j <= 8; j++) {
			x = shortX + eXRadius + ((eXRadius * 2.0) + space) * j;
			boolean fill = (j % 2 == 0);
			// The cast binds to xFactor only, so the product with the int j is computed in float.
			float xy_ = (float) xFactor * j;
			float xx_ = (float) eXRadius - xy_;
			float yx_ = (float) yFactor * j;
			float yy_ = (float) eYRadius - yx_;
			double y_ = yStart - (xy_ / 2.0f);
			ell = new Ellipse("ellipse" + j);
			ell.setFillStyle(fill ? fillStyle2 : null);
			ell.setStrokeStyle(strokeStyle1);
			ell.setCenter(new Point(x, y_));
			ell.setMxx(xx_);
			ell.setMxy(xy_);
			ell.setMyx(yx_);
			ell.setMyy(yy_);
			layer1.getEntities().add(ell);
		}

		// ###################################################
		// arcs
		// ###################################################
		double r = (width / 16 - space) / 2.0;
		// r = (200 - 25) / 2 = 87.5, and the arc circles are centered at y = 1800 - (50 + 262.5) -
		// 87.5 = 1400.
		y = height - (space * 2 + (eXRadius * 2)) - r;

		// points on the unit circle
		double SQRT_3 = 1.732050808;
		double SQRT_2 = 1.414213562;
		// Sixteen points on the unit circle at multiples of 30 and 45 degrees, in angle order,
		// starting at (0, 1) and passing (1, 0), (0, -1) and (-1, 0).
		double[][] pts = { { 0, 1 }, { 0.5, (SQRT_3 / 2) }, { (SQRT_2 / 2), (SQRT_2 / 2) }, { (SQRT_3 / 2), 0.5 },
				{ 1, 0 }, { (SQRT_3 / 2), -0.5 }, { (SQRT_2 / 2), -(SQRT_2 / 2) }, { 0.5, -(SQRT_3 / 2) }, { 0, -1 },
				{ -(0.5), -(SQRT_3 / 2) }, { -(SQRT_2 / 2), -(SQRT_2 / 2) }, { -(SQRT_3 / 2), -(0.5) }, { -1, 0 },
				{ -(SQRT_3 / 2), 0.5 }, { -(SQRT_2 / 2), (SQRT_2 / 2) }, { -(0.5), (SQRT_3 / 2) } };

		Arc arc;

		for (int j = 0; j < 16; j++) {
			boolean fill = (j % 2 == 0);

			// Circle j is centered at (x1, y) with x1 = 112.5 + 200j, and P1 at (x1, y + r) is the
			// table's point 0 scaled by r, so all three arc points lie on the same circle. The
			// last circle, j = 15, reaches 3112.5 + 87.5 = 3200.
			double x1 = space + r + (r * 2 + space) * j; // x base position
			double y1 = y + r; // y base position

			// i2 rises by one every two arcs (j = 0 and 1 give 1, j = 14 and 15 give 8), while i3
			// = (j + 1) % 15 runs from 1 to 14 and then wraps to 0 and 1; for example, j = 5 picks
			// points 3 and 6, and j = 0 picks point 1 for both P2 and P3.
			int i2 = ((j / 2) % 15) + 1;
			int i3 = (j + 1) % 15;
			double x2 = x1 + pts[i2][0] * r; // x position for the second point
			double y2 = y + pts[i2][1] * r; // y position for the second point
			double x3 = x1 + pts[i3][0] * r; // x position for the third point
			double y3 = y + pts[i3][1] * r; // y position for the third point

			// Even arcs get fillStyle3 with strokeStyle2, odd arcs get no fill with strokeStyle1;
			// the markers below put a CROSS on P1, a PLUS on P2 and a STAR on P3.
			arc = new Arc("arc" + j);
			arc.setFillStyle(fill ? fillStyle3 : null);
			arc.setStrokeStyle(fill ? strokeStyle2 : strokeStyle1);
			arc.setP1(new Point(x1, y1));
			arc.setP2(new Point(x2, y2));
			arc.setP3(new Point(x3, y3));

			// #########################################################
			// visualize the arc points by adding styled points
			// #########################################################
			final StyledPoint p1 = new StyledPoint("styledPt" + j + "_1");
			p1.setFillStyle(null);
			p1.setStrokeStyle(strokeStyle1);
			p1.setStyle(PointSymbol.CROSS);
			p1.setPoint(new Point(x1, y1));

			final StyledPoint p2 = new StyledPoint("styledPt" + j + "_2");
			p2.setFillStyle(null);
			p2.setStrokeStyle(strokeStyle1);
			p2.setStyle(PointSymbol.PLUS);
			p2.setPoint(new Point(x2, y2));

			final StyledPoint p3 = new StyledPoint("styledPt" + j + "_3");
			p3.setFillStyle(null);
			p3.setStrokeStyle(strokeStyle1);
			p3.setStyle(PointSymbol.STAR);
			p3.setPoint(new Point(x3, y3));

			layer1.getEntities().add(arc);
			layer1.getEntities().add(p1);
			layer1.getEntities().add(p2);
			layer1.getEntities().add(p3);
		}

		// ###################################################
		// add rectangles
		// ###################################################

		Rectangle rectangle1 = new Rectangle("rectangle1");
		// Three 200-by-100 boxes along the bottom margin, starting at x 25, 250 and 475; each P1
		// lies on y 1775 and each P2 on y 1675.
		rectangle1.setFillStyle(fillStyle2);
		rectangle1.setStrokeStyle(strokeStyle1);
		rectangle1.setP1(new Point(space, height - space));
		rectangle1.setP2(new Point(space + rectW, height - space - rectH));

		Rectangle rectangle2 = new Rectangle("rectangle2");
		rectangle2.setFillStyle(fillStyle3);
		rectangle2.setStrokeStyle(strokeStyle2);
		rectangle2.setP1(new Point((space * 2) + rectW, height - space));
		rectangle2.setP2(new Point((space * 2) + (rectW * 2), height - space - rectH));

		Rectangle rectangle3 = new Rectangle("rectangle3");
		rectangle3.setFillStyle(fillStyle1);
		rectangle3.setStrokeStyle(strokeStyle3);
		rectangle3.setP1(new Point((space * 3) + (rectW * 2), height - space));
		rectangle3.setP2(new Point((space * 3) + (rectW * 3), height - space - rectH));

		// Only rectangle1 goes to layer1; rectangle2 and rectangle3 show only on pages that
		// include layer002.
		layer1.getEntities().add(rectangle1);
		layer2.getEntities().add(rectangle2);
		layer2.getEntities().add(rectangle3);

		d.addLayer(layer1);
		d.addLayer(layer2);

		Page page1 = new Page();
		page1.setId("page_01");
		// Pages refer to layers by the id strings passed to the Layer constructors, so renaming a
		// layer needs the same change here; page 1 shows both layers, page 2 only layer001.
		page1.setLayerIds(Arrays.asList("layer001", "layer002"));
		page1.setDefaultLayerId("layer001");
		page1.setLabel("Page 1");

		Page page2 = new Page();
		page2.setId("page_02");
		page2.setLayerIds(Arrays.asList("layer001"));
		page2.setDefaultLayerId("layer001");
		page2.setLabel("Page 2");

		d.setPages(Arrays.asList(page1, page2));

		// These calls replace the palettes assigned at the start with newly constructed ones, so
		// the returned drawing does not carry colorPalette, palette2 or strokePalette3, while its
		// shapes still hold the style objects set on them.
		d.setColors(new ColorPalette());
		d.setStrokes(new StrokeStylePalette());
		d.setFills(new FillStylePalette());

		return d;

	}
}
