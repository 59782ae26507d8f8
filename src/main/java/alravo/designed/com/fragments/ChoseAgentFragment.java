/*
 * Builds a screen with three tappable texts and hides the host activity's right-hand button. One
 * click handler turns each text's id into a property-type constant from Constants. That constant
 * goes to AddPropertyFragment.newInstance, and the new fragment replaces the content of the main
 * container in a transaction added to the back stack. The int given to newInstance is stored in
 * the arguments under "position" and is not read back in this class.
 */
package alravo.designed.com.fragments;

import alravo.designed.com.R;
import alravo.designed.com.helper.Constants;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Asks whether the property is posted as landlord, agent or real-estate company, then opens the
 * add form for that choice in place of this screen.
 */
public class ChoseAgentFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_DATA = "position";
    TextView tvLandlord, tvAgent, tvRealEstate;

    public static ChoseAgentFragment newInstance(int position) {
        ChoseAgentFragment fragment = new ChoseAgentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATA, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chose_agent, container, false);

        // The button is looked up in the activity's layout, not in this fragment's view. It stays
        // hidden until another screen shows it again.
        Button btnRight = (Button) getActivity().findViewById(R.id.btnRight);
        btnRight.setVisibility(View.GONE);

        tvLandlord = (TextView) view.findViewById(R.id.tvLandlord);
        tvLandlord.setOnClickListener(this);
        tvAgent = (TextView) view.findViewById(R.id.tvAgent);
        tvAgent.setOnClickListener(this);
        tvRealEstate = (TextView) view.findViewById(R.id.tvRealEstate);
        tvRealEstate.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // A view id other than the three texts does nothing.
        switch (view.getId()) {
            case R.id.tvLandlord:
                loadAddProperty(Constants.PROPERTY_TYPE_LANDLORD_ID);
                break;
            case R.id.tvAgent:
                loadAddProperty(Constants.PROPERTY_TYPE_AGENT_ID);
                break;
            case R.id.tvRealEstate:
                loadAddProperty(Constants.PROPERTY_TYPE_REAL_ESTATE_COMPANY_ID);
                break;
        }
    }

    /**
     * Same name as the drawer's entries, so Back pops the form together with this screen.
     */
    private void loadAddProperty(int position) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The property-type constant is passed as the form's "position" argument.
        fragmentTransaction.replace(R.id.main_fragment_container, AddPropertyFragment.newInstance(position));
        fragmentTransaction.addToBackStack("myfancyname");
        // This commit does not throw if the activity has already saved its state. The transaction
        // may then be missing after the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
