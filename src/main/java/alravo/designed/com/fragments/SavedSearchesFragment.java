/*
 * When its view is made, the fragment hides the host's right-hand button, shows a loading text,
 * attaches a SavedSearchesAdapter over savedSearchesList and calls getSearches. getSearches sends
 * the user id to the saved-searches API behind a progress dialog. A successful reply with a true
 * status replaces the list contents and refreshes the adapter. A false status shows the server's
 * message, and a failed or unsuccessful reply shows the network message. On every path setMessage
 * then hides the loading text or shows the no-record text. A tap on a row title stores that
 * search's filter and posts an event asking for the home screen.
 */
package alravo.designed.com.fragments;

import alravo.designed.com.R;
import alravo.designed.com.adapters.SavedSearchesAdapter;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.helper.APIHelper;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MessageEvent;
import alravo.designed.com.helper.MyProgressDialog;
import alravo.designed.com.helper.SessionManager;
import alravo.designed.com.helper.SharedPreferencesManager;
import alravo.designed.com.model.SavedSearches;
import alravo.designed.com.model.SavedSearchesResponse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's saved searches. A tap opens home with that search applied; a long press deletes it.
 */
public class SavedSearchesFragment extends Fragment implements OnItemClickListener {

    private static final String ARG_DATA = "position";

    RecyclerView mRecyclerView;
    TextView tvLoading;
    SavedSearchesAdapter listAdapter;
    /**
     * Filled in place by getSearches, after which the adapter is notified. Positions from the
     * adapter index into it.
     */
    List<SavedSearches> savedSearchesList = new ArrayList<>();

    public static SavedSearchesFragment newInstance(int position) {
        SavedSearchesFragment fragment = new SavedSearchesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATA, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saved_searches, container, false);

        Button btnRight = (Button) getActivity().findViewById(R.id.btnRight);
        btnRight.setVisibility(View.GONE);

        tvLoading = (TextView) view.findViewById(R.id.tvLoading);
        tvLoading.setText(getString(R.string.loading));

        mRecyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        listAdapter = new SavedSearchesAdapter(getActivity(), savedSearchesList);
        listAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(listAdapter);

        getSearches();
        return view;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only taps reported with the tvTitle id act. Any other view id from the adapter is
        // ignored.
        switch (view.getId()) {
            case R.id.tvTitle:
                // Home and SaveSearchFilter read the search from these two preferences.
                String strFilter = new Gson().toJson(savedSearchesList.get(position).getPropertyFilter(getActivity()));
                SharedPreferencesManager.getInstance(getActivity()).put("saved_filter", strFilter);
                // The flag tells readers that the stored filter comes from a saved search.
                SharedPreferencesManager.getInstance(getActivity()).put("isSavedSearch", true);

                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setEventType(MessageEvent.EVENT_LOAD_HOME_FRAGMENT);
                // This fragment does not switch screens itself; whatever receives
                // EVENT_LOAD_HOME_FRAGMENT on the default bus does.
                EventBus.getDefault().post(messageEvent);
                break;
        }
    }

    private void getSearches() {
        HashMap<String, String> params = new HashMap<>();
        // The session's user id is sent as text under "user_id".
        params.put("user_id", String.valueOf(SessionManager.getInstance(getActivity()).getUserId()));

        // Shown before the call is queued. Both callbacks cancel it, so it closes whether the call
        // succeeds or fails.
        MyProgressDialog.getInstance(getActivity()).showDialog(getString(R.string.loading));
        APIHelper.getInstance().getSearches(params).enqueue(new Callback<SavedSearchesResponse>() {
            @Override
            public void onResponse(Call<SavedSearchesResponse> call, Response<SavedSearchesResponse> response) {
                // A null response or an unsuccessful HTTP reply is reported with the network
                // message.
                if (response != null && response.isSuccessful()) {
                    SavedSearchesResponse savedSearchesResponse = response.body();
                    if (savedSearchesResponse.getStatus()) {
                        // Cleared first so a reload replaces the rows instead of adding to them. A
                        // null list from the server leaves the screen empty.
                        savedSearchesList.clear();
                        if (savedSearchesResponse.getSavedSearchesList() != null) {
                            savedSearchesList.addAll(savedSearchesResponse.getSavedSearchesList());
                        }
                        listAdapter.notifyDataSetChanged();
                    } else {
                        // A false status keeps the current rows and only shows the server's
                        // message.
                        Toast.makeText(getActivity(), savedSearchesResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Helper.noNetworkMessage(getActivity());
                }
                // Runs after every reply, so the loading text never stays on screen after the
                // answer.
                setMessage();
                MyProgressDialog.getInstance(getActivity()).cancel();
            }

            @Override
            public void onFailure(Call<SavedSearchesResponse> call, Throwable t) {
                // Transport failures change no rows; setMessage decides from whatever the list
                // already holds.
                MyProgressDialog.getInstance(getActivity()).cancel();
                Helper.noNetworkMessage(getActivity());
                setMessage();
            }
        });
    }

    private void setMessage() {
        // An empty list turns the loading text into the no-record text. With at least one row, the
        // text is hidden.
        if (savedSearchesList.size() > 0) {
            tvLoading.setVisibility(View.GONE);
        } else {
            tvLoading.setVisibility(View.VISIBLE);
            tvLoading.setText(getString(R.string.no_record_found));
        }
    }
}
