package alravo.designed.com.adapters;

import alravo.designed.com.model.ReportData;

import android.content.Context;

import java.util.ArrayList;

/**
 * The report issues; the chosen one is checked.
 */
public class ReportPropertyAdapter extends ReportPropertyChildAdapter {

    /**
     * Adds nothing of its own; rows bind, check and report clicks exactly as in
     * ReportPropertyChildAdapter.
     */
    public ReportPropertyAdapter(Context context, ArrayList<ReportData> list) {
        super(context, list);
    }
}
