/*
 * Stores a group count, a bars-per-group count and a list of group names as given; nothing checks
 * that the names list matches the group count.
 */
package org.evdevia.sketch.scientific.transform;

import java.util.List;

public class NameGroupedBarInfo {
	private int numberOfGroups;

	private int numberOfBarsPerGroup;

	private List<String> groupNames;

	public int getNumberOfGroups() {
		return numberOfGroups;
	}

	public void setNumberOfGroups(int numberOfGroups) {
		this.numberOfGroups = numberOfGroups;
	}

	public int getNumberOfBarsPerGroup() {
		return numberOfBarsPerGroup;
	}

	public void setNumberOfBarsPerGroup(int numberOfBarsPerGroup) {
		this.numberOfBarsPerGroup = numberOfBarsPerGroup;
	}

	public List<String> getGroupNames() {
		return groupNames;
	}

	public void setGroupNames(List<String> groupNames) {
		this.groupNames = groupNames;
	}
}
