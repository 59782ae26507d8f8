/*
 * A Report that also holds a list of nested Report options beneath it.
 */
package alravo.designed.com.model;

import java.util.ArrayList;

public class ReportData extends Report {

    ArrayList<Report> options;

    public ArrayList<Report> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<Report> options) {
        this.options = options;
    }
}
