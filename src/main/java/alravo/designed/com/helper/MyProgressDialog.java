/*
 * Keeps one ProgressDialog shared across the app behind a singleton, so code can show and hide a
 * blocking spinner or percentage bar without holding the dialog itself. getInstance stores the
 * caller's Context in a static field and must be called before each show call. A show call reuses
 * the current dialog only while that Context is the same object; otherwise it builds a new one.
 * cancel dismisses the dialog and drops it, so the next show builds afresh. updateDialogProgress
 * moves the bar of whichever dialog is current.
 */
package alravo.designed.com.helper;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog {

    private int progressStatus = 0;
    /**
     * Overwritten by every getInstance call, so the last caller's screen decides where the next
     * dialog appears.
     */
    private static Context context;

    private static ProgressDialog progressDialog;
    /** The screen that progressDialog was made for; another screen gets a dialog of its own. */
    private static Context dialogContext;
    private static MyProgressDialog myProgressDialog;

    private MyProgressDialog() {

    }

    public static MyProgressDialog getInstance(Context cntxt) {
        context = cntxt;

        if(myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog();
        }

        return myProgressDialog;
    }

    /**
     * @param message this parameter is message in progress
     */
    public void showDialog(final String message) {

        // This is an identity comparison. A different Activity gets a new dialog, since a dialog
        // is tied to the window of the context it was built with.
        if (progressDialog == null || dialogContext != context) {
            progressDialog = new ProgressDialog(context);
            dialogContext = context;
        }

        try {
            // An empty message shows the default text. A null message throws here; the exception
            // is caught and printed, and no dialog is shown.
            if (!message.isEmpty()) {
                progressDialog.setMessage(message);
            } else {
                progressDialog.setMessage("Loading data...");
            }

            progressDialog.setTitle(null);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog() {

        if (progressDialog == null || dialogContext != context) {
            progressDialog = new ProgressDialog(context);
            dialogContext = context;
        }

        try {

            // Clears any message left over from an earlier call on a reused dialog, so only the
            // spinner shows.
            progressDialog.setMessage(null);
            progressDialog.setTitle(null);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param message this parameter is message in progress
     * @param title   this parameter is for title of progress dialog
     */
    public void showDialogWithTitle(String message, String title) {

        if (progressDialog == null || dialogContext != context) {
            progressDialog = new ProgressDialog(context);
            dialogContext = context;
        }

        try {
            // A null title behaves like a null message: it throws inside the try, and the dialog
            // is not shown.
            if (title.isEmpty()) {
                progressDialog.setTitle(null);
            } else {
                progressDialog.setTitle(title);
            }

            if (!message.isEmpty()) {
                progressDialog.setMessage(message);
            } else {
                progressDialog.setMessage("Loading data...");
            }

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param message this parameter is message in progress
     * @param title   this parameter is for title of progress dialog
     */
    public void showDialogWithPrgressBar(String message, String title) {

        if (progressDialog == null || dialogContext != context) {
            progressDialog = new ProgressDialog(context);
            dialogContext = context;
        }

        try {
            if (title.isEmpty()) {
                progressDialog.setTitle(null);
            } else {
                progressDialog.setTitle(title);
            }

            if (!message.isEmpty()) {
                progressDialog.setMessage(message);
            } else {
                progressDialog.setMessage("Loading data...");
            }

            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            // The bar runs from 0 to 100, so updateDialogProgress expects a percentage; for
            // example, passing 45 fills the bar to 45 of 100.
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
        if (progressDialog != null) {
            try {
                progressDialog.cancel();
                // Dropping the reference makes the next show call build a new dialog, even for the
                // same context.
                progressDialog = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param progressStatus this is increment of progress with call this method
     */
    public static void updateDialogProgress(int progressStatus) {

        // This method is static and needs no getInstance call. When no dialog exists it only logs,
        // and Debuger logs only in development mode.
        if (progressDialog != null) {

            try {
                progressDialog.setProgress(progressStatus);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            Debuger.e("updateDialogProgress", " Null");
        }
    }
}
