package org.evdevia.sketch.scientific.entities.data;

/**
 * A property that data points refer to by index in their props.
 */
public class ResultProperty {
	private String key;
	private String label;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
