/*
 * Hides the host's right-hand button and wires two rows, one for language and one for currency.
 * Each row starts its own activity and then plays the fade transition from Helper.runAnimation.
 * The activities are started with startActivity, so this fragment gets no result back from them.
 */
package alravo.designed.com.fragments;

import alravo.designed.com.ChangeLanguageActivity;
import alravo.designed.com.ChoseCurrency;
import alravo.designed.com.R;
import alravo.designed.com.helper.Helper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Settings opened from the drawer: language and currency.
 */
public class SettingFragment extends Fragment {

    TextView tvLanguage, tvCurrency;

    /**
     * A fragment needs a public no-argument constructor so the system can recreate it.
     */
    public SettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        Button btnRight = (Button) getActivity().findViewById(R.id.btnRight);
        btnRight.setVisibility(View.GONE);

        tvLanguage = (TextView) view.findViewById(R.id.tvLanguage);
        tvLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ChangeLanguageActivity.class));
                // Called right after startActivity, because overridePendingTransition applies to
                // the transition that was just started.
                Helper.runAnimation(getActivity());
            }
        });

        tvCurrency = (TextView) view.findViewById(R.id.tvCurrency);
        tvCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the "data" extra the choice becomes the app's currency.
                startActivity(new Intent(getActivity(), ChoseCurrency.class));
                // Same fade as the language row, for the currency screen.
                Helper.runAnimation(getActivity());
            }
        });
        return view;
    }
}
