package org.evdevia.sketch.entities.data;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import org.evdevia.sketch.entities.base.AbstrShape;

/**
 * One data URL found by ExtractDataUrlVisitor: the URL, the shape and the shape field it belongs
 * to, the type its content is read as, and the query parameters to add to it.
 */
public class DataUrlInfo {
	private String dataUrl;
	private AbstrShape shape;
	private String fieldName;
	private Type dataFormat;
	/**
	 * In the order the parameters were added.
	 */
	private final Map<String, String> urlParameters = new LinkedHashMap<String, String>();

	public String getDataUrl() {
		return dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	public AbstrShape getShape() {
		return shape;
	}

	public void setShape(AbstrShape shape) {
		this.shape = shape;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setDataFormat(Type dataFormat) {
		this.dataFormat = dataFormat;
	}

	public void addUrlParameter(String name, String value) {
		urlParameters.put(name, value);
	}
}
