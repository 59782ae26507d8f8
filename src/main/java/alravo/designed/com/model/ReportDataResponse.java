/*
 * Carries the ReportData list from the response's "data" key. The field shares its name with the
 * ReportData class but holds the whole list.
 */
package alravo.designed.com.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReportDataResponse extends WebResponse {

    public ReportDataResponse(boolean status, String message) {
        super(status, message);
    }

    @SerializedName("data")
    ArrayList<ReportData> ReportData;

    public ArrayList<ReportData> getReportData() {
        return ReportData;
    }

    public void setReportData(ArrayList<ReportData> reportData) {
        ReportData = reportData;
    }
}
