/*
 * getItemViewType decides the type by position, and onCreateViewHolder inflates the matching
 * layout. The holder keeps that type in holderId so onBindViewHolder knows which views exist. The
 * header shows name, email and a profile image loaded by Glide; item rows show a title and an icon
 * from two parallel arrays. Every row, header included, reports its adapter position to the
 * listener, so position n stands for titles[n-1].
 */
package alravo.designed.com.adapters;

import alravo.designed.com.R;
import alravo.designed.com.calback.OnItemClickListener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Drawer list: the user header at position 0, then one row per title, so row n shows titles[n-1].
 */
public class NavAdapter extends RecyclerView.Adapter<NavAdapter.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private String[] mNavTitles;
    /**
     * Parallel to mNavTitles: the icon at index i goes with title i, so this array must be at
     * least as long.
     */
    private int[] mIcons;
    private String name;
    private String email;
    /**
     * Image source for Glide; null or empty shows the agent_thumbnail drawable instead.
     */
    private String profile;
    private Context mContext;

    OnItemClickListener mOnItemClickListener;

    public NavAdapter(String[] titles, int[] icons, String name, String email, String profile, Context context) {
        this.mNavTitles = titles;
        this.mIcons = icons;
        this.name = name;
        this.email = email;
        this.profile = profile;
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_header_row, parent, false);
            return new ViewHolder(v, viewType);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_item_row, parent, false);
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder.holderId == TYPE_HEADER) {
            holder.tvName.setText(name);
            holder.tvEmail.setText(email);
            if (profile != null && !profile.isEmpty()) {
                // Shows agent_thumbnail until the load completes. dontAnimate swaps the image in
                // without Glide's fade.
                Glide.with(mContext).load(profile).placeholder(R.drawable.agent_thumbnail).dontAnimate().into(holder.ivProfile);
            } else {
                // Clearing first cancels any pending Glide load on this recycled view, which could
                // otherwise replace the placeholder later.
                Glide.clear(holder.ivProfile);
                holder.ivProfile.setImageResource(R.drawable.agent_thumbnail);
            }
        } else {
            // Shifted by one for the header, so position 3 shows mNavTitles[2] and mIcons[2].
            holder.tvTitle.setText(mNavTitles[position - 1]);
            holder.ivIcon.setImageResource(mIcons[position - 1]);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so 5 titles give 6 rows.
        return mNavTitles.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The view type this holder was built for. The view fields of the other type stay null.
         */
        int holderId;

        TextView tvTitle;
        ImageView ivIcon;

        TextView tvName;
        TextView tvEmail;
        ImageView ivProfile;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            holderId = viewType;
            if (viewType == TYPE_HEADER) {
                tvName = (TextView) itemView.findViewById(R.id.tvName);
                tvEmail = (TextView) itemView.findViewById(R.id.tvEmail);
                ivProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
            } else {
                tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            }
            // The whole row is clickable, so a tap on the header reaches the listener with
            // position 0.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
