package org.evdevia.sketch.scientific.entities.data;

/**
 * Range, tag and unit of one component of the data points; null bounds are unknown.
 */
public class ComponentInfo {
	private Double min;
	private Double max;
	private String tag;
	private String unit;

	public Double getMin() {
		return min;
	}

	public void setMin(Double min) {
		this.min = min;
	}

	public Double getMax() {
		return max;
	}

	public void setMax(Double max) {
		this.max = max;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
