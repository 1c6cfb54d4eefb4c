package org.evdevia.sketch.pdf.scientific.util;

import java.io.Reader;

import org.evdevia.sketch.entities.geom.TransformationMatrix;
import org.evdevia.sketch.shapes.base.GeoRefImageInfo;
import org.evdevia.sketch.shapes.entities.Image;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Maps geo coordinates onto the box where a georeferenced image is drawn.
 */
public class GeoRefHelper {
	/**
	 * Reads the georeference that the image's URL answers with geoRef=true, as JSON.
	 */
	public static GeoRefImageInfo parseGeoRef(Reader json, Image image) {
		GeoRefImageInfo info = new Gson().fromJson(json, GeoRefImageInfo.class);
		if (info == null)
			throw new JsonParseException("No georeference for image [" + image.getUrl() + "]");
		return info;
	}

	/**
	 * The image's top-left corner (x1, y1) maps to the top-left corner of the drawn image, its
	 * bottom-right corner (x2, y2) to the bottom-right one. With a kept aspect ratio the image is
	 * drawn shrunk from the bottom-left corner of its box, as the render contexts do.
	 */
	public static TransformationMatrix getAbsToDrawingTransformation(Image image, GeoRefImageInfo info) {
		double left = Math.min(image.getP1().getX(), image.getP2().getX());
		double bottom = Math.min(image.getP1().getY(), image.getP2().getY());
		double w = Math.abs(image.getP2().getX() - image.getP1().getX());
		double h = Math.abs(image.getP2().getY() - image.getP1().getY());
		if (image.isKeepAspectRatio() && info.getWidth() > 0 && info.getHeight() > 0) {
			double wfac = w / info.getWidth(), hfac = h / info.getHeight();
			if (wfac > hfac)
				w = hfac * info.getWidth();
			else
				h = wfac * info.getHeight();
		}
		TransformationMatrix ret = new TransformationMatrix();
		ret.setMxx(w / (info.getX2() - info.getX1()));
		ret.setMyy(h / (info.getY1() - info.getY2()));
		ret.setDx(left - ret.getMxx() * info.getX1());
		ret.setDy(bottom - ret.getMyy() * info.getY2());
		return ret;
	}
}
