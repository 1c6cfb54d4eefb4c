package org.evdevia.sketch.pdf.scientific;

import java.util.List;

/**
 * 
 * This describes the grouping information for a list of grouped bar columns.
 * 
 */
public class NameGroupedBarInfo {
    /**
     * Both counts default to 0 and groupNames to null until set. Nothing here checks that
     * groupNames has numberOfGroups entries or that the counts are positive.
     */
    private int numberOfGroups;
    private int numberOfBarsPerGroup;
    private List<String> groupNames;

    /**
     * @return the numberOfGroups
     */
    public int getNumberOfGroups() {
        return numberOfGroups;
    }

    /**
     * @param numberOfGroups
     *            the numberOfGroups to set
     */
    public void setNumberOfGroups(int numberOfGroups) {
        this.numberOfGroups = numberOfGroups;
    }

    /**
     * @return the numberOfBarsPerGroup
     */
    public int getNumberOfBarsPerGroup() {
        return numberOfBarsPerGroup;
    }

    /**
     * @param numberOfBarsPerGroup
     *            the numberOfBarsPerGroup to set
     */
    public void setNumberOfBarsPerGroup(int numberOfBarsPerGroup) {
        this.numberOfBarsPerGroup = numberOfBarsPerGroup;
    }

    /**
     * @return the groupNames
     */
    public List<String> getGroupNames() {
        return groupNames;
    }

    /**
     * @param groupNames
     *            the groupNames to set
     */
    public void setGroupNames(List<String> groupNames) {
        this.groupNames = groupNames;
    }
}
