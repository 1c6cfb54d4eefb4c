package org.evdevia.sketch.scientific.entities.data;

/**
 * Answer of a data service: data points and the description of their components. Read and
 * written by reflection, so the field names are the JSON keys.
 */
public class ResultSet {
	private int version;
	private DataPoint[] data;
	private ResultInfo resultInfo;

	public void setVersion(int version) {
		this.version = version;
	}

	public DataPoint[] getData() {
		return data;
	}

	public void setData(DataPoint[] data) {
		this.data = data;
	}

	public ResultInfo getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(ResultInfo resultInfo) {
		this.resultInfo = resultInfo;
	}
}
