package org.evdevia.sketch.pdf.scientific;

import java.util.List;

import org.evdevia.sketch.scientific.entities.DataSet;

/**
 * 
 * A data structure to retrieve all the grouping information for a list of dataSets. Used
 * to actually have to retrieve the data sets only once when generating the PDF.
 * 
 */
public class DataSetInfo {
    /**
     * Every field stays null until its setter runs. The setters keep the given list itself, so
     * later changes to that list show through the getters.
     */
    private List<DataSet> errorDataSets;
    private List<DataSet> emptyDataSets;
    private List<DataSet> intervalDataSets;
    private List<DataSet> nameGroupedDataSets;
    /**
     * Set apart from nameGroupedDataSets. No setter here keeps the two consistent with each other.
     */
    private NameGroupedBarInfo nameGroupedBarInfo;
    private List<DataSet> defaultDataSets;

    /**
     * @return the errorDataSets
     */
    public List<DataSet> getErrorDataSets() {
        return errorDataSets;
    }

    /**
     * @param errorDataSets
     *            the errorDataSets to set
     */
    public void setErrorDataSets(List<DataSet> errorDataSets) {
        this.errorDataSets = errorDataSets;
    }

    /**
     * @return the emptyDataSets
     */
    public List<DataSet> getEmptyDataSets() {
        return emptyDataSets;
    }

    /**
     * @param emptyDataSets
     *            the emptyDataSets to set
     */
    public void setEmptyDataSets(List<DataSet> emptyDataSets) {
        this.emptyDataSets = emptyDataSets;
    }

    /**
     * @return the intervalDataSets
     */
    public List<DataSet> getIntervalDataSets() {
        return intervalDataSets;
    }

    /**
     * @param intervalDataSets
     *            the intervalDataSets to set
     */
    public void setIntervalDataSets(List<DataSet> intervalDataSets) {
        this.intervalDataSets = intervalDataSets;
    }

    /**
     * @return the nameGroupedDataSets
     */
    public List<DataSet> getNameGroupedDataSets() {
        return nameGroupedDataSets;
    }

    /**
     * @param nameGroupedDataSets
     *            the nameGroupedDataSets to set
     */
    public void setNameGroupedDataSets(List<DataSet> nameGroupedDataSets) {
        this.nameGroupedDataSets = nameGroupedDataSets;
    }

    /**
     * @return the nameGroupedBarInfo
     */
    public NameGroupedBarInfo getNameGroupedBarInfo() {
        return nameGroupedBarInfo;
    }

    /**
     * @param nameGroupedBarInfo
     *            the nameGroupedBarInfo to set
     */
    public void setNameGroupedBarInfo(NameGroupedBarInfo nameGroupedBarInfo) {
        this.nameGroupedBarInfo = nameGroupedBarInfo;
    }

    /**
     * @return the defaultDataSets
     */
    public List<DataSet> getDefaultDataSets() {
        return defaultDataSets;
    }

    /**
     * @param defaultDataSets
     *            the defaultDataSets to set
     */
    public void setDefaultDataSets(List<DataSet> defaultDataSets) {
        this.defaultDataSets = defaultDataSets;
    }
}
