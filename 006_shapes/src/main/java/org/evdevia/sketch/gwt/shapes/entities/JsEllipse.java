package org.evdevia.sketch.gwt.shapes.entities;

import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.shapes.base.JsAbstrVisibleShape;

/**
 * Natively implemented shape for rotated ellipses, i.e. a conic section
 * described through a canonical point and given Matrix.
 * <p>
 * Actually this is a quadratic curve ax^2 +2bxy +cy^2 +dx +ey +f=0 where <br/>
 * <br/>
 * a = Mxx^2 + Mxy^2 <br/>
 * b = Mxx*Myx + Mxy*Myy<br/>
 * c = Myx^2 + Myy^2 <br/>
 * <br/>
 * d = Mxx*xc + Mxy*yc <br/>
 * e = Myx*xc + Myy*yc <br/>
 * <br/>
 * f = xc^2 + yc^2 - 1 <br/>
 * <br/>
 * with the canonical coordinates (xc, yc) of p1 and the quadratic form of the
 * Matrix M = ((Mxx,Mxy),(Myx,Myy). So Mx is a column vector with the base points
 * of the image coordinate system (1,0) and (0,1).
 * 
 */
public class JsEllipse extends JsAbstrVisibleShape {
	/**
	 * Must stay equal to the type literal in newInstance, which repeats the string instead of
	 * using this constant.
	 */
	public static final String SHAPE_TYPE = "org.evdevia.sketch.shapes.entities.Ellipse";

	/**
	 * Dummy protected constructor for JSNI.
	 */
	protected JsEllipse() {
	}

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param id
	 * @param fillStyle
	 * @param strokeStyle
	 * @param p1
	 * @param mxx
	 * @param mxy
	 * @param myx
	 * @param myy
	 * @return
	 */
	public static final native JsEllipse newInstance(String id,
			JsFillStyle fillStyle, JsStrokeStyle strokeStyle, JsPoint p1,
			double mxx, double mxy, double myx, double myy) /*-{
		return {
			shapeType : "org.evdevia.sketch.shapes.entities.Ellipse",
			id : id,
			fillStyle : fillStyle,
			strokeStyle : strokeStyle,
			p1 : p1,
			mxx : mxx,
			mxy : mxy,
			myx : myx,
			myy : myy
		};
	}-*/;

	/**
	 * p1 gives the canonical coordinates (xc, yc). With Mxx=Myy=1, Mxy=Myx=0 and p1=(0,0), the
	 * class formula gives a=c=1, b=d=e=0 and f=-1, which is the unit circle x^2+y^2=1.
	 */
	public final native JsPoint getP1() /*-{
		return this.p1;
	}-*/;

	/**
	 * The matrix entries are stored under the lower-case names mxx, mxy, myx and myy.
	 */
	public final native double getMxx() /*-{
		return this.mxx;
	}-*/;

	public final native double getMxy() /*-{
		return this.mxy;
	}-*/;

	public final native double getMyx() /*-{
		return this.myx;
	}-*/;

	public final native double getMyy() /*-{
		return this.myy;
	}-*/;

}
