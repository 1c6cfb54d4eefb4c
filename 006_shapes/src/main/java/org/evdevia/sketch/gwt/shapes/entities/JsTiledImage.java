/*
 * Wraps a JavaScript object that describes a large image served by a server in tiles, and works
 * out which tiles to draw. The two-argument newInstance returns the object at once and sends an
 * asynchronous GET for the bounding box. On success, loadJSONValues stores the bounds and empty
 * per-resolution caches, and "load" is raised on the event source; otherwise "error" is raised.
 * Once loaded, getTiles(l, resolution) splits the box into a grid of tiles of at most TILE_SIZE
 * pixels per side and caches that grid per rounded resolution. It returns the tiles whose corners
 * fall inside the convex polygon l. If tiles are still missing, it adds complete tiles from a
 * proxy resolution.
 */
package org.evdevia.sketch.gwt.shapes.entities;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONValue;

import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.events.ShapeEvent;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;

/**
 * Overlay type: its fields live on a plain JavaScript object, not in Java fields.
 */
public class JsTiledImage extends JavaScriptObject {
	private static final JsLog log = LogEngine.getLog("JsTiledImage");
	/**
	 * Largest tile edge in pixels; the grid size in getTiles is derived from it.
	 */
	private static final int TILE_SIZE=640;
	
	/**
	 * Overlay types need a protected no-argument constructor; instances come only from
	 * newInstance.
	 */
	protected JsTiledImage() {
	}

	/**
	 * Raises "load" on the stored event source without checking any state.
	 */
	protected final static void checkLoadStatus(final JsTiledImage ti) {
		JsAbstrShape.raiseEvent(ti.getEventSource(), ShapeEvent.newInstance("load"));
	}

	/**
	 * Called only after a successful bounding-box response. It sets loaded, and it creates the
	 * tiles, proxytiles and proxyres maps that the getters below read, so those getters must not
	 * run before it.
	 */
	protected final native void loadJSONValues(double llx, double lly, double urx, double ury, JsAbstrShape eventSource) /*-{
	    this.llx = llx;
	    this.lly = lly;
	    this.urx = urx;
	    this.ury = ury;
	    this.eventSource = eventSource;
	    this.loaded = true;
	    this.tiles={};
	    this.proxytiles={};
	    this.proxyres={};
	}-*/;
	
	/**
	 * Bare object holding only url and loaded=false; bounds, caches and eventSource stay undefined
	 * until loadJSONValues.
	 */
	protected final native static JsTiledImage newInstance(String url) /*-{
	    var ret = {};
	    ret.url=url;
	    ret.loaded=false;
		return ret;
	}-*/;
	
	/**
	 * Returns the cached tile grid for one resolution, or null if none has been built.
	 */
	protected final native JsArray<JsImageTile> getTiles(int resolution) /*-{
		var t = this.tiles[resolution];
		if (t) {
			return t;
		} else {
			return null;
		}
	}-*/;
	
	protected final native void setTiles(int resolution, JsArray<JsImageTile> tiles) /*-{
		this.tiles[resolution]=tiles;
	}-*/;
	
	/**
	 * Returns the proxy resolution stored for a resolution, or 0, which getTiles reads as "no
	 * proxy".
	 */
	protected final native int getProxyRes(int resolution) /*-{
		var p = this.proxyres[resolution];
		if (p) {
			return p;
		} else {
			return 0;
		}
	}-*/;
	
	/**
	 * Returns before the response arrives, so callers must wait for the "load" or "error" event
	 * before reading bounds or calling getTiles.
	 */
	public final static JsTiledImage newInstance(final String url, final JsAbstrShape eventSource) {
		final JsTiledImage ret = newInstance(url);

		// Appends the query separator: "&" if the URL already has a query, otherwise "?".
		String baseUrl = url;
		if (baseUrl.contains("?")) {
			baseUrl += "&";
		} else {
			baseUrl += "?";
		}
		RequestBuilder builder = new RequestBuilder(RequestBuilder.GET, baseUrl + "mimeType=application/json");
		try {
			builder.sendRequest(null, new RequestCallback() {
				@Override
				public void onResponseReceived(Request request, Response response) {
					if (200 == response.getStatusCode()) {
						try {
							// Any failure here, such as a body that is not an object or a missing
							// or non-numeric key, throws. The catch turns it into an "error"
							// event.
							JSONValue raw = JSONParser.parseLenient(response.getText());
							JSONObject obj = raw.isObject();
							ret.loadJSONValues(
									obj.get("llx").isNumber().doubleValue(),
									obj.get("lly").isNumber().doubleValue(),
									obj.get("urx").isNumber().doubleValue(),
									obj.get("ury").isNumber().doubleValue(),
									eventSource
								);
							log.info("Successfully loaded tiled bounding box from URL ["+ url + "].");
							JsAbstrShape.raiseEvent(eventSource, ShapeEvent.newInstance("load"));
						} catch (Throwable e) {
							log.error("Error parsing tiled bounding box from URL ["+ url + "]: " + e.getMessage());
							JsAbstrShape.raiseEvent(eventSource, ShapeEvent.newInstance("error"));
						}
					} else {
						log.error("Server-side error ["+ response.getStatusCode()+ "] while loading tiled bounding box from URL [" + url + "].");
						JsAbstrShape.raiseEvent(eventSource, ShapeEvent.newInstance("error"));
					}
				}

				@Override
				public void onError(Request request, Throwable exception) {
					log.error("Request error while loading vector image from URL ["+ url + "]: " + exception.getMessage());
					JsAbstrShape.raiseEvent(eventSource, ShapeEvent.newInstance("error"));
				}
			});
		} catch (RequestException e) {
			log.error("Request exception while loading vector image from URL ["+ url + "]: " + e.getMessage());
			JsAbstrShape.raiseEvent(eventSource, ShapeEvent.newInstance("error"));
		}
		return ret;
	}
	
	public final native double getLlx() /*-{
		return this.llx;
	}-*/;
	
	public final native double getLly() /*-{
		return this.lly;
	}-*/;
	
	public final native double getUrx() /*-{
		return this.urx;
	}-*/;
	
	public final native double getUry() /*-{
		return this.ury;
	}-*/;
	
	public final native String getUrl() /*-{
		return this.url;
	}-*/;
	
	public final native boolean isLoaded() /*-{
		return this.loaded;
	}-*/;
	
	protected final native JsAbstrShape getEventSource() /*-{
		return this.eventSource;
	}-*/;
	
	/**
	 * Tests whether (x, y) lies in the convex polygon l. The sign of the cross product against
	 * every edge must agree, so either winding order works. A zero product (point on an edge line)
	 * is ignored. Example: square (0,0),(1,0),(1,1),(0,1) with point (0.5,0.5) gives -0.5 for each
	 * edge, so the result is true.
	 */
	private static final boolean checkVisibility(JsArray<JsPoint> l, double x, double y) {
		if (l == null) {
			return true;
		}
		
		double sign = 0;
		// Starts with the closing edge from the last vertex to the first.
		JsPoint last = l.get(l.length() - 1);
		for (int i = 0; i<l.length(); ++i) {
			final JsPoint p = l.get(i);
			// cross product of the vectors between the point and the two endpoints
			final double dprod = (x - p.getX()) * (y - last.getY()) - (x - last.getX()) * (y - p.getY());
			if (sign == 0) {
				if (dprod < 0) {
					sign = -1;
				} else if (dprod > 0) {
					sign = +1;
				}
			} else {
				if (sign * dprod < 0) {
					return false;
				}
			}
			last = p;
		}
		return true;
	}

	/**
	 * A tile counts as visible if any of its four corners passes the polygon test.
	 */
	private static final boolean checkVisibility(JsArray<JsPoint> l, JsImageTile bbox) {
		if (l == null) {
			return true;
		}
		return checkVisibility(l, bbox.getLlx(), bbox.getLly()) ||
			   checkVisibility(l, bbox.getLlx(), bbox.getUry()) ||
			   checkVisibility(l, bbox.getUrx(), bbox.getLly()) ||
			   checkVisibility(l, bbox.getUrx(), bbox.getUry());
	}
	
	/**
	 * Resolution scales coordinates by resolution/72. Example: width 1000 at resolution 144 gives
	 * nx 2000 pixels. With 640-pixel tiles, (2000+639)/640 = 4 columns, and dx = ceil(1000/4) =
	 * 250 units. Returns null for resolutions that round to 0 or less.
	 */
	public final JsArray<JsImageTile> getTiles(JsArray<JsPoint> l, double resolution) {
		// Only use integer resolutions
		resolution = Math.round(resolution);
		if (resolution <= 0) {
			return null;
		}
		JsArray<JsImageTile> tiles = getTiles((int)resolution);
		boolean fullyLoaded = true;
		
		double fac = resolution/72;
		int nx = (int)Math.round((getUrx() - getLlx()) * fac);
		int ny = (int)Math.round((getUry() - getLly()) * fac);
		// Ceiling division, so a partial tile at the edge still gets its own column.
		int nxtiles = (nx + TILE_SIZE - 1)/TILE_SIZE;
		double dx = Math.ceil((getUrx() - getLlx())/nxtiles);
		int nytiles = (ny + TILE_SIZE - 1)/TILE_SIZE;
		double dy = Math.ceil((getUry() - getLly())/nytiles);

		String baseUrl = getUrl();
		if (baseUrl.contains("?")) {
			baseUrl += "&";
		} else {
			baseUrl += "?";
		}
		
		JsArray<JsImageTile> ret = JavaScriptObject.createArray().<JsArray<JsImageTile>>cast();
		String url;
		
		// First call at this resolution: build the whole grid column by column, so index =
		// i*nytiles + j. The cached branch below walks the grid in that same order.
		if (tiles == null) { // Tile coverage not yet loaded
			fullyLoaded = false;
			tiles = JavaScriptObject.createArray().<JsArray<JsImageTile>>cast();
			double llx = getLlx();
			double lly = getLly();
			double urx, ury;
			for (int i=1; i<=nxtiles; ++i) {
				urx = getLlx() + i*dx;
				// The last column is clamped to the right edge, because dx was rounded up.
				if (urx > getUrx()) {
					urx = getUrx();
				}
				lly = getLly();
				boolean visible00 = checkVisibility(l, llx, lly);
				boolean visible01 = checkVisibility(l, urx, lly);
				for (int j=1; j<=nytiles; ++j) {
					ury = getLly() + j*dy;
					if (ury > getUry()) {
						ury = getUry();
					}
					boolean visible10 = checkVisibility(l, llx, ury);
					boolean visible11 = checkVisibility(l, urx, ury);
					// Tiles with no visible corner get a null URL and are cached but not returned.
					if (visible00 || visible01 || visible10 || visible11) {
						url = baseUrl + "mimeType=image/png&bbox=" + llx +
							"," + lly + "," + urx + "," + ury +
							"&resolution=" + resolution;
					} else {
						url = null;
					}
					final JsImageTile tile = JsImageTile.newInstance(
							llx,
							lly,
							urx,
							ury,
							url,
							getEventSource()
						);
					tiles.push(tile);
					// Only tiles that got an image when created are returned now.
					if (tile.getImage() != null) {
						ret.push(tile);
					}
					// The top corners of this tile are the bottom corners of the next one up, so
					// their visibility is reused rather than tested again.
					visible00 = visible10;
					visible01 = visible11;
					lly = ury;
				}
				llx = urx;
			}
			// Stores the grid, including invisible tiles, so that a later call can give them a URL
			// once they become visible.
			this.<JsTiledImage>cast().setTiles((int)resolution, tiles);
		} else {
			int idx=0;
			JsImageTile tile;
			for (int i=0; i<nxtiles; ++i) {
				for (int j=0; j<nytiles; ++j) {
					tile = tiles.get(idx++);
					if (checkVisibility(l, tile)) {
						// A visible tile that had no URL gets one now; the result is then not
						// fully loaded.
						if (tile.getImage() == null) {
							JsImageTile.setUrl(
								tile,
								baseUrl + "mimeType=image/png&bbox=" + tile.getLlx() +
									"," + tile.getLly() + "," + tile.getUrx() + "," + tile.getUry() +
									"&resolution=" + resolution
								);
							fullyLoaded = false;
						} else if (!tile.isImageComplete()) {
							fullyLoaded = false;
						}
						ret.push(tile);
					}
				}
			}
		}
		// While tiles are missing or loading, complete tiles from the proxy resolution are added,
		// rebuilding that grid's dimensions so its indices line up. pr/72.0 keeps the division in
		// floating point.
		if (!fullyLoaded) {
			int pr = this.<JsTiledImage>cast().getProxyRes((int)resolution);
			if (pr > 0) {
				tiles = this.<JsTiledImage>cast().getTiles(pr);
				fac = pr/72.0;
				nx = (int)Math.round((getUrx() - getLlx()) * fac);
				ny = (int)Math.round((getUry() - getLly()) * fac);
				nxtiles = (nx + TILE_SIZE - 1)/TILE_SIZE;
				nytiles = (ny + TILE_SIZE - 1)/TILE_SIZE;
				int idx=0;
				JsImageTile proxytile;
				for (int i=0; i<nxtiles; ++i) {
					for (int j=0; j<nytiles; ++j) {
						proxytile = tiles.get(idx++);
						if (proxytile != null && proxytile.isImageComplete() && checkVisibility(l, proxytile)) {
							ret.push(proxytile);
						}
					}
				}
			}
		}

		return ret;
	}
}
