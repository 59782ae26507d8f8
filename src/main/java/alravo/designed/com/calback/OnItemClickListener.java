/*
 * Callback for a tap on a list row, with the tapped view and its position.
 */
package alravo.designed.com.calback;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
