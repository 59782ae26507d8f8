package alravo.designed.com.decorator;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same space, read from a dimension resource, on all four sides of every item.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int mItemOffset;

    public ItemOffsetDecoration(Context context, @DimenRes int itemOffsetId) {
        // Resolved to whole pixels once, when the decoration is created.
        mItemOffset = context.getResources().getDimensionPixelSize(itemOffsetId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Applied to every side of every item, so neighbouring items end up two offsets apart and
        // the outer edges one.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}
