package org.evdevia.sketch.entities.base;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public interface IShapeDataCache {
	public abstract AbstrIdEntity getShape(String id);

	public abstract String formatForUrl(Double value);

	public abstract String getLocaleForUrl();

	public abstract void setData(String key, Object data);

	public abstract Object getData(String key);

	/**
	 * Besides IOException, HTTP failures may surface as the unchecked HttpError.
	 */
	public InputStream openUrlForShapeAndProp(AbstrShape shape, String url, String method) throws IOException, HttpError;

	/**
	 * @return a list of http error codes which may be acceptable and ignored when
	 *         they occur.
	 */
	public default List<Integer> getAcceptableHttpErrors() {
		// By default no HTTP error code is acceptable.
		return Collections.emptyList();
	}

}
