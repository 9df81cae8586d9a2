/*
 * A serializable record for one report list entry: id, name, type, created and modified times,
 * deleted and published flags, and a navigation menu name.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java computes one from the class's shape. Adding, removing or
 * renaming fields changes it and breaks the reading of instances serialized before the change.
 */
public class ReportListResult implements Serializable {

    /**
     * The fields are package-private and are set through the setters, or directly by classes in
     * this package.
     */
    String Report_ID;
    String ReportName;
    int ReportType;
    /**
     * The times are plain Strings here. This class does not parse or check their format.
     */
    String CreatedTime;
    String ModifiedTime;
    /**
     * The two flags are Strings, not booleans. This class does not check their values.
     */
    String DeletedFlag;
    String PublishedFlag;
    String NavigateMenuName;

    public String getNavigateMenuName() {
        return NavigateMenuName;
    }

    public void setNavigateMenuName(String navigateMenuName) {
        NavigateMenuName = navigateMenuName;
    }

    public String getReport_ID() {
        return Report_ID;
    }

    public void setReport_ID(String report_ID) {
        Report_ID = report_ID;
    }

    public String getReportName() {
        return ReportName;
    }

    public void setReportName(String reportName) {
        ReportName = reportName;
    }

    public int getReportType() {
        return ReportType;
    }

    public void setReportType(int reportType) {
        ReportType = reportType;
    }

    public String getCreatedTime() {
        return CreatedTime;
    }

    public void setCreatedTime(String createdTime) {
        CreatedTime = createdTime;
    }

    public String getModifiedTime() {
        return ModifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        ModifiedTime = modifiedTime;
    }

    public String getDeletedFlag() {
        return DeletedFlag;
    }

    public void setDeletedFlag(String deletedFlag) {
        DeletedFlag = deletedFlag;
    }

    public String getPublishedFlag() {
        return PublishedFlag;
    }

    public void setPublishedFlag(String publishedFlag) {
        PublishedFlag = publishedFlag;
    }


}
