package org.evdevia.sketch.scientific.entities.data;

import org.evdevia.sketch.richtext.base.ITextEntity;

/**
 * A rich text a data service answers for a table cell at timestamp t (seconds), with the
 * property and value it stands for.
 */
public class RemoteRichtext {
	private Double t;
	private String propKey;
	private String propLabel;
	private Double value;
	private ITextEntity richtext;

	public Double getT() {
		return t;
	}

	public void setT(Double t) {
		this.t = t;
	}

	public String getPropKey() {
		return propKey;
	}

	public void setPropKey(String propKey) {
		this.propKey = propKey;
	}

	public String getPropLabel() {
		return propLabel;
	}

	public void setPropLabel(String propLabel) {
		this.propLabel = propLabel;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public ITextEntity getRichtext() {
		return richtext;
	}

	public void setRichtext(ITextEntity richtext) {
		this.richtext = richtext;
	}
}
