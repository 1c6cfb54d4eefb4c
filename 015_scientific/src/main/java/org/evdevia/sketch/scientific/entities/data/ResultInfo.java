package org.evdevia.sketch.scientific.entities.data;

/**
 * Description of a result set: label, interpolation (a voc.InterpolationType name), total count
 * (negative when more data exist than were returned and the count is unknown), one ComponentInfo
 * per value of a data point, and the properties data points refer to by index.
 */
public class ResultInfo {
	private String label;
	private String interpolationType;
	private Boolean shouldDrawInfinityMarker;
	private Boolean secondary;
	private Integer total;
	private ComponentInfo[] components;
	private ResultProperty[] properties;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getInterpolationType() {
		return interpolationType;
	}

	public void setInterpolationType(String interpolationType) {
		this.interpolationType = interpolationType;
	}

	public Boolean getShouldDrawInfinityMarker() {
		return shouldDrawInfinityMarker;
	}

	public void setShouldDrawInfinityMarker(Boolean shouldDrawInfinityMarker) {
		this.shouldDrawInfinityMarker = shouldDrawInfinityMarker;
	}

	public Boolean getSecondary() {
		return secondary;
	}

	public void setSecondary(Boolean secondary) {
		this.secondary = secondary;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public ComponentInfo[] getComponents() {
		return components;
	}

	public void setComponents(ComponentInfo[] components) {
		this.components = components;
	}

	public ResultProperty[] getProperties() {
		return properties;
	}

	public void setProperties(ResultProperty[] properties) {
		this.properties = properties;
	}
}
