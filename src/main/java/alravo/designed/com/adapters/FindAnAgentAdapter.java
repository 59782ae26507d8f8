/*
 * Binds a list of PropertyAgent items to rows that show the agent's round photo, full name and
 * number of active listings. Tapping a row's container forwards the view and the adapter position
 * to the OnItemClickListener, when one has been set.
 */
package alravo.designed.com.adapters;

import alravo.designed.com.R;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.model.PropertyAgent;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FindAnAgentAdapter extends RecyclerView.Adapter<FindAnAgentAdapter.MyViewHolder> {

    private Context mContext;
    private List<PropertyAgent> agentList;
    OnItemClickListener mOnItemClickListener;

    public FindAnAgentAdapter(Context mContext, List<PropertyAgent> list) {
        this.mContext = mContext;
        agentList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.find_an_agent_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        PropertyAgent mPropertyAgent = agentList.get(position);
        // Clearing first cancels any request a recycled row may still have in flight, so an
        // earlier agent's photo cannot land on this row.
        Glide.clear(holder.ivImage);
        if (mPropertyAgent.getImage() != null && !mPropertyAgent.getImage().isEmpty())
            Glide.with(mContext).load(mPropertyAgent.getImage())
                    .thumbnail(0.5f).error(R.drawable.agent_thumbnail).into(holder.ivImage);
        else
            holder.ivImage.setImageResource(R.drawable.agent_thumbnail);

        holder.tvAgentTitle.setText(mPropertyAgent.getFirstName() + " " + mPropertyAgent.getLastName());
        // The count comes first, joined by a space to the localized label.
        holder.tvNoOfActiveListing.setText(mPropertyAgent.getActiveProperties() + " " + mContext.getString(R.string.active_listing));
    }

    @Override
    public int getItemCount() {
        return agentList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView ivImage;
        TextView tvAgentTitle;
        TextView tvNoOfActiveListing;
        LinearLayout llContainer;

        public MyViewHolder(View view) {
            super(view);
            ivImage = (CircleImageView) view.findViewById(R.id.ivImage);
            tvAgentTitle = (TextView) view.findViewById(R.id.tvAgentTitle);
            tvNoOfActiveListing = (TextView) view.findViewById(R.id.tvNoOfActiveListing);
            llContainer = (LinearLayout) view.findViewById(R.id.llContainer);
            // Only llContainer gets this holder as its click listener.
            llContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, the tap does nothing.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
