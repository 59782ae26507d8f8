/*
 * Adapts a list of PropertyPhoto items to a RecyclerView whose first row uses a header layout and
 * whose other rows use a regular image row. Each bound row shows a play icon for video items and
 * loads the photo's bitmap through Helper.getBitmap, with a view tag guarding against recycled
 * rows. Taps on the play icon or the delete button are forwarded, with the row's adapter position,
 * to the one OnItemClickListener set by the caller.
 */
package alravo.designed.com.adapters;

import alravo.designed.com.R;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.helper.Debuger;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.model.PropertyPhoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.util.List;

public class AddPropertyImagesAdapter extends RecyclerView.Adapter<AddPropertyImagesAdapter.MyViewHolder> {

    private static final String TAG = "AddPropertyImagesAdapter";
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private Context mContext;
    private List<PropertyPhoto> itemsList;
    OnItemClickListener mOnItemClickListener;

    public AddPropertyImagesAdapter(Context mContext, List<PropertyPhoto> itemsList) {
        this.mContext = mContext;
        this.itemsList = itemsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder;
        // Both branches build the same holder type. The header layout must therefore also contain
        // ivPlayVideo, ivPropertyImage and btnDelete, because the holder looks them up and wires
        // them without null checks.
        if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_property_image_row_header, parent, false);
            holder = new MyViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_property_image_row, parent, false);
            holder = new MyViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The header row is bound from itemsList.get(0) like any other row. The list's first photo
        // therefore appears in the header, and the row count equals the list size.
        final PropertyPhoto propertyPhoto = itemsList.get(position);
        Debuger.e(TAG, "propertyPhoto: " + propertyPhoto);

        if (propertyPhoto.getMediaType() == PropertyPhoto.PropertyMediaType.VIDEO)
            holder.ivPlayVideo.setVisibility(View.VISIBLE);
        else
            holder.ivPlayVideo.setVisibility(View.GONE);

        // The bitmap arrives asynchronously into the holder captured here. A recycled holder is
        // cleared, and a load is shown only while the holder is still bound to its item.
        holder.ivPropertyImage.setImageDrawable(null);
        holder.ivPropertyImage.setTag(propertyPhoto);
        Helper.getBitmap(mContext, propertyPhoto.getImage(), 800, 600, new Helper.BitmapResponse() {
            @Override
            public void bitmapReceived(Bitmap bitmap) {
                // The tags are compared by reference. If the holder is rebound from photo A to
                // photo B before A's bitmap arrives, the tag now holds B and A's bitmap is
                // dropped. An equal but distinct PropertyPhoto object also fails this check.
                if (holder.ivPropertyImage.getTag() == propertyPhoto) {
                    holder.ivPropertyImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void failed(Exception e) {
                // On failure the image view stays empty, because it was cleared before the load
                // began.
                e.printStackTrace();
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivPropertyImage;
        private ImageView ivPlayVideo;
        private Button btnDelete;

        public MyViewHolder(View view) {
            super(view);
            ivPlayVideo = (ImageView) view.findViewById(R.id.ivPlayVideo);
            ivPlayVideo.setOnClickListener(this);

            ivPropertyImage = (ImageView) view.findViewById(R.id.ivPropertyImage);

            btnDelete = (Button) view.findViewById(R.id.btnDelete);
            btnDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION while the row's position is not
            // yet known, and that value is passed on unchanged. The listener tells play from
            // delete by the view it receives.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
