/*
 * Shows the facilities of one property as a vertical list. onCreate decodes the property from the
 * "data" intent extra as JSON, copies its facilities into propertyFacilityList, and hands that
 * same list to a PropertyFacilityViewAdapter that fills the RecyclerView.
 */
package alravo.designed.com;

import alravo.designed.com.adapters.PropertyFacilityViewAdapter;
import alravo.designed.com.model.Property;
import alravo.designed.com.model.PropertyFacilities;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ViewFacilityActivity extends BaseActivity {
    ArrayList<PropertyFacilities> propertyFacilityList = new ArrayList<>();
    RecyclerView.LayoutManager mLayoutManager;
    PropertyFacilityViewAdapter listAdapter;
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_facility);
        initToolBar();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String strProperty = bundle.getString("data");
            Property property = new Gson().fromJson(strProperty, Property.class);
            // The list is filled before the adapter is built from this same list, so the first
            // layout already shows every facility. getPropertyFacilities must not return null
            // here.
            propertyFacilityList.addAll(property.getPropertyFacilities());
        } else {
            onBackPressed();
            finish();
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // item changes need not trigger a relayout of the view itself.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        listAdapter = new PropertyFacilityViewAdapter(mContext, propertyFacilityList);
        mRecyclerView.setAdapter(listAdapter);
    }
}
