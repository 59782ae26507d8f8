/*
 * Lists saved searches by name in a RecyclerView, passing taps to an OnItemClickListener and
 * turning a long press into a delete confirmation. Each bind stores the row position as the title
 * view's tag, and the long-press handler reads that tag back to find the entry. Confirming removes
 * the entry from the shared list, refreshes the view, then asks the server to delete it by id. The
 * row therefore disappears before the server replies and is not restored if the call fails.
 */
package alravo.designed.com.adapters;

import alravo.designed.com.R;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.model.SavedSearches;
import alravo.designed.com.model.WebResponse;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapter class for saved search
 */

public class SavedSearchesAdapter extends RecyclerView.Adapter<SavedSearchesAdapter.MyViewHolder> {

    private Context mContext;
    private List<SavedSearches> list;

    OnItemClickListener mOnItemClickListener;

    public SavedSearchesAdapter(Context context, List<SavedSearches> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.saved_searches_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SavedSearches savedSearches = list.get(position);
        holder.tvTitle.setText(savedSearches.getSearchName());
        // The long-press handler takes its list index from this tag, so the tag must be reset on
        // every bind as rows are recycled.
        holder.tvTitle.setTag(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    //Attaching listener to adapter class
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    //Implementing event listeners
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvTitle;

        public MyViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setOnClickListener(this);
            tvTitle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The index is fixed when the dialog opens, so confirming removes whatever
                    // entry sits at that index when yes is tapped.
                    final int index = Integer.valueOf(view.getTag().toString());

                    //Create dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(Helper.wrapInCustomfont(mContext, mContext.getString(R.string.delete_filter)));
                    builder.setMessage(Helper.wrapInCustomfont(mContext, mContext.getString(R.string.delete_filter_message)));
                    String positiveText = mContext.getString(android.R.string.yes);
                    builder.setPositiveButton(Helper.wrapInCustomfont(mContext, positiveText),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //Calling api delete entry
                                    int id = list.get(index).getId();
                                    // The id has to be read before this removal, because
                                    // afterwards index points at the next entry or past the end.
                                    list.remove(index);
                                    // A full refresh rebinds every visible row, which resets the
                                    // position tags that later long presses read.
                                    notifyDataSetChanged();
                                    deleteSearch(id);
                                }
                            });

                    String negativeText = mContext.getString(android.R.string.cancel);
                    builder.setNegativeButton(Helper.wrapInCustomfont(mContext, negativeText),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling only closes the dialog; the list and the server
                                    // are left untouched.
                                    dialog.cancel();
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // Returning true consumes the long press, so the tap does not open the search.
                    return true;
                }
            });
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                // For a normal tap, the position comes from the adapter, not from the tag.
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    //Delete Saved filter
    private void deleteSearch(int jsonId) {
        //Preparing post parameter
        HashMap<String, String> postDataParams = new HashMap<>();
        // The server takes the entry id as a string form field named "id", so id 42 is sent as
        // "42".
        postDataParams.put("id", String.valueOf(jsonId));
        //Calling Api
        APIHelper.getInstance().deleteSearch(postDataParams).enqueue(new Callback<WebResponse>() {
            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {
                if (response != null && response.isSuccessful()) {    //Response is successful
                    final WebResponse webResponse = response.body();
                    // A successful HTTP reply can still report failure through its status flag;
                    // only then is the server's message shown.
                    if (!webResponse.getStatus())
                        Toast.makeText(mContext, webResponse.getMessage(), Toast.LENGTH_SHORT).show();
                } else {    //Response is unsuccessful due to server or network error
                    // Non-2xx replies get the same no-network message as a transport failure.
                    Helper.noNetworkMessage(mContext);
                }
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {
                // Cancels the shared progress dialog before reporting the failure; the list entry
                // stays removed.
                MyProgressDialog.getInstance(mContext).cancel();
                Helper.noNetworkMessage(mContext);
            }
        });
    }
}
