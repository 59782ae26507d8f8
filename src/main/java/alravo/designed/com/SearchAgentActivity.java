/*
 * Lets the user search a list of property agents passed in as JSON and open one agent's details.
 * The full list stays in agentListOrignal. Each edit of the search box rebuilds agentList from it
 * and attaches a new adapter, so the visible rows and click positions refer to agentList. Nothing
 * is listed until text is typed.
 */
package alravo.designed.com;

import alravo.designed.com.adapters.FindAnAgentAdapter;
import alravo.designed.com.calback.OnItemClickListener;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.model.PropertyAgent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchAgentActivity extends BaseActivity implements OnItemClickListener,
        View.OnClickListener {

    Button btnClear;
    EditText etSearchText;

    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView mRecyclerView;
    TextView tvLoading;
    FindAnAgentAdapter listAdapter;
    Context mContext;

    /**
     * Rows currently shown; the list starts empty and is refilled by filterName.
     */
    List<PropertyAgent> agentList = new ArrayList<>();
    /**
     * Complete list decoded from the "data" extra; nothing changes it after onCreate.
     */
    List<PropertyAgent> agentListOrignal = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_agent);
        mContext = this;
        Gson gson = new Gson();
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            String listAsString = getIntent().getStringExtra("data");
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // PropertyAgent objects rather than maps.
            Type type = new TypeToken<List<PropertyAgent>>() {
            }.getType();
            List<PropertyAgent> objList = gson.fromJson(listAsString, type);

            agentListOrignal.addAll(objList);
        }

        TextView btnBack = (TextView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnClear = (Button) findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged, which runs filterName with an empty
                // string and shows the no-record message.
                Helper.hideKeyboard(SearchAgentActivity.this);
                etSearchText.setText("");
            }
        });

        etSearchText = (EditText) findViewById(R.id.etSearchText);
        etSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                filterName(editable.toString());
            }
        });

        tvLoading = (TextView) findViewById(R.id.tvLoading);
        tvLoading.setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());


        listAdapter = new FindAnAgentAdapter(mContext, agentList);
        listAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(listAdapter);
    }

    // Shows the agents whose first name or email contains the given text
    void filterName(String text) {
        // Matching ignores case and uses the trimmed text, so "  JO " matches the first name
        // "John"; getFirstName and getEmail must return non-null values.
        List<PropertyAgent> temp = new ArrayList<>();
        String filterPattern = text.toLowerCase().trim();

        for (PropertyAgent d : agentListOrignal) {
            if (d.getFirstName().toLowerCase().contains(filterPattern) ||
                    d.getEmail().toLowerCase().contains(filterPattern)) {
                temp.add(d);
            }
        }
        //update recyclerview
        if (!TextUtils.isEmpty(text) && temp.size() > 0) {

            // This branch runs only when the raw text is non-empty and at least one agent matches.
            // Whitespace-only text such as " " counts as non-empty, and its trimmed pattern
            // matches every agent, so all agents are shown.
            agentList.clear();
            agentList.addAll(temp);

            tvLoading.setVisibility(View.GONE);
        } else {
            // Empty text, or text with no match, clears the list and shows the no-record message.
            temp.clear();
            agentList.clear();

            tvLoading.setText(getString(R.string.no_record_found));
            tvLoading.setVisibility(View.VISIBLE);
        }
        // A new adapter is created and attached on every edit, so the item-click listener has to
        // be set again each time.
        listAdapter = new FindAnAgentAdapter(mContext, agentList);
        listAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(listAdapter);
    }

    @Override
    public void onItemClick(View view, int position) {

        switch (view.getId()) {
            case R.id.llContainer:
                // position indexes the filtered agentList, not the original list; the chosen agent
                // goes to the detail screen as JSON in the "data" extra.
                PropertyAgent propertyAgent = agentList.get(position);
                Gson gson = new Gson();
                String strAgent = gson.toJson(propertyAgent);
                Intent intent = new Intent(mContext, PropertyAgentDetailActivity.class);
                intent.putExtra("data", strAgent);
                startActivity(intent);
                Helper.runAnimation(this);
                break;

        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                hideSoftKeyboard();
                onBackPressed();
                break;


        }
    }

    /**
     * Refreshes the current adapter when agentList has rows, otherwise shows the no-record
     * message.
     */
    private void showAgents() {
        tvLoading.setVisibility(View.GONE);
        if (agentList != null && agentList.size() > 0) {
            listAdapter.notifyDataSetChanged();
        } else {
            tvLoading.setText(getString(R.string.no_record_found));
            tvLoading.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Takes the window token from the search box, so etSearchText must already be attached to the
     * window.
     */
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearchText.getWindowToken(), 0);
    }

}
