/*
 * Binds Review items to rows that show the star rating, the reviewer's full name and the review
 * text. The name view or the text view is hidden when its content would be blank.
 */
package alravo.designed.com.adapters;

import alravo.designed.com.R;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.model.Review;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eugeneek.smilebar.SmileBar;

import java.util.List;

public class PropertyAgentReviewAdapter extends RecyclerView.Adapter<PropertyAgentReviewAdapter.MyViewHolder> {

    private Context mContext;
    private List<Review> list;
    OnItemClickListener mOnItemClickListener;

    public PropertyAgentReviewAdapter(Context mContext, List<Review> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.agent_review_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Review review = list.get(position);
        Helper.setRatingStar(holder.rbReviewRating, (float) review.getRating());

        // Name parts must not be null. A blank first and last name hides the name view; a
        // recycled row shows both views again first.
        holder.tvReviewUserName.setVisibility(View.VISIBLE);
        holder.tvReviewDescription.setVisibility(View.VISIBLE);
        // Each name part is trimmed only for this test. When shown, the untrimmed first and last
        // names are joined by one space, so a reviewer with only a first name, such as "Ann",
        // shows "Ann " with a trailing space.
        if (review.getReviewer().getFirstName().trim().isEmpty() && review.getReviewer().getLastName().trim().isEmpty())
            holder.tvReviewUserName.setVisibility(View.GONE);
        else
            holder.tvReviewUserName.setText(review.getReviewer().getFirstName() + " " + review.getReviewer().getLastName());

        // getReview must not be null. A review of only spaces counts as empty and hides the
        // description, as does the empty review sent when a user gives only a rating.
        if (review.getReview().trim().isEmpty())
            holder.tvReviewDescription.setVisibility(View.GONE);
        else
            holder.tvReviewDescription.setText(review.getReview());

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SmileBar rbReviewRating;
        TextView tvReviewUserName;
        TextView tvReviewDescription;

        public MyViewHolder(View view) {
            super(view);
            rbReviewRating = (SmileBar) view.findViewById(R.id.rbReviewRating);
            tvReviewUserName = (TextView) view.findViewById(R.id.tvReviewUserName);
            tvReviewDescription = (TextView) view.findViewById(R.id.tvReviewDescription);
        }

        @Override
        public void onClick(View view) {
            // Sends the tapped view and its adapter position, which is RecyclerView.NO_POSITION
            // while the row awaits a layout update. With no listener set, the tap does nothing.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
