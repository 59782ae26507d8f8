/*
 * Carries one page's image resource id, title and description in the arguments Bundle set by
 * newInstance. The system can therefore recreate the fragment with the same content. onCreateView
 * reads the three values back under the same keys.
 */
package alravo.designed.com.fragments;

import alravo.designed.com.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One intro page: background image, title and description.
 */
public class IntroPageFragment extends Fragment {

    private static final String ARG_IMAGE = "image";
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";

    public static IntroPageFragment newInstance(int image, String title, String description) {
        IntroPageFragment fragment = new IntroPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE, image);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESCRIPTION, description);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_page_fragment, container, false);

        ImageView ivBG = (ImageView) view.findViewById(R.id.ivBG);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvDescription = (TextView) view.findViewById(R.id.tvDescription);

        // Needs the fragment to be built through newInstance. Otherwise getArguments() is null and
        // this line throws.
        ivBG.setImageResource(getArguments().getInt(ARG_IMAGE));
        tvTitle.setText(getArguments().getString(ARG_TITLE));
        tvDescription.setText(getArguments().getString(ARG_DESCRIPTION));
        return view;
    }
}
