package org.evdevia.sketch.scientific.entities.data;

/**
 * One data point: v[0] is the x value (a timestamp in seconds for time series), the others the
 * y components, each null where there is no value; an optional annotation and property indices.
 */
public class DataPoint {
	private Double[] v;
	private String ann;
	private int[] props;

	public DataPoint() {
	}

	public DataPoint(Double[] v) {
		this.v = v;
	}

	public DataPoint(Double[] v, String ann, int[] props) {
		this.v = v;
		this.ann = ann;
		this.props = props;
	}

	public Double[] getV() {
		return v;
	}

	public String getAnn() {
		return ann;
	}

	public int[] getProps() {
		return props;
	}
}
