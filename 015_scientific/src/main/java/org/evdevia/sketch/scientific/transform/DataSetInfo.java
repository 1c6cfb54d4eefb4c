/*
 * Carries data sets in lists named error, empty, interval, name-grouped and default, plus a
 * NameGroupedBarInfo, for other code to fill and read. Every field starts null. Each setter keeps
 * the given list itself rather than a copy, so later changes to that list show through the
 * getters.
 */
package org.evdevia.sketch.scientific.transform;

import java.util.List;

import org.evdevia.sketch.scientific.entities.DataSet;

public class DataSetInfo {
	private List<DataSet> errorDataSets;

	private List<DataSet> emptyDataSets;

	private List<DataSet> intervalDataSets;

	private List<DataSet> nameGroupedDataSets;

	/**
	 * Set apart from nameGroupedDataSets; nothing here keeps the two consistent.
	 */
	private NameGroupedBarInfo nameGroupedBarInfo;

	private List<DataSet> defaultDataSets;

	public List<DataSet> getErrorDataSets() {
		return errorDataSets;
	}

	public void setErrorDataSets(List<DataSet> errorDataSets) {
		this.errorDataSets = errorDataSets;
	}

	public List<DataSet> getEmptyDataSets() {
		return emptyDataSets;
	}

	public void setEmptyDataSets(List<DataSet> emptyDataSets) {
		this.emptyDataSets = emptyDataSets;
	}

	public List<DataSet> getIntervalDataSets() {
		return intervalDataSets;
	}

	public void setIntervalDataSets(List<DataSet> intervalDataSets) {
		this.intervalDataSets = intervalDataSets;
	}

	public List<DataSet> getNameGroupedDataSets() {
		return nameGroupedDataSets;
	}

	public void setNameGroupedDataSets(List<DataSet> nameGroupedDataSets) {
		this.nameGroupedDataSets = nameGroupedDataSets;
	}

	public NameGroupedBarInfo getNameGroupedBarInfo() {
		return nameGroupedBarInfo;
	}

	public void setNameGroupedBarInfo(NameGroupedBarInfo nameGroupedBarInfo) {
		this.nameGroupedBarInfo = nameGroupedBarInfo;
	}

	public List<DataSet> getDefaultDataSets() {
		return defaultDataSets;
	}

	public void setDefaultDataSets(List<DataSet> defaultDataSets) {
		this.defaultDataSets = defaultDataSets;
	}
}
