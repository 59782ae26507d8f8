/*
 * Shows one entry of the static PropertyDetailActivity.propertyPhotosList, picked by the position
 * stored in the fragment arguments. Its image goes into the background view through Glide, or a
 * placeholder is shown when the image string is empty. Video entries also get a play button that
 * opens PlayVideoActivity.
 */
package alravo.designed.com.fragments;

import alravo.designed.com.PlayVideoActivity;
import alravo.designed.com.PropertyDetailActivity;
import alravo.designed.com.R;
import alravo.designed.com.model.PropertyPhoto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class PropertyPhotoActivityFragment extends Fragment {

    private static final String ARG_DATA = "position";

    int index;
    PropertyPhoto mPagerData;

    ImageView ivBG;
    ImageView ivPlayVideo;

    /**
     * Stores the position in the arguments Bundle, which onCreateView reads back, so instances
     * should be built through this method.
     */
    public static PropertyPhotoActivityFragment newInstance(int position) {
        PropertyPhotoActivityFragment fragment = new PropertyPhotoActivityFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_DATA, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.property_photo_activity, container, false);

        index = getArguments().getInt(ARG_DATA);
        // The list is read when the view is created, so the position must be a valid index at that
        // moment or get throws.
        mPagerData = PropertyDetailActivity.propertyPhotosList.get(index);

        ivPlayVideo = (ImageView) rootView.findViewById(R.id.ivPlayVideo);
        if (mPagerData.getMediaType() == PropertyPhoto.PropertyMediaType.VIDEO) {
            ivPlayVideo.setVisibility(View.VISIBLE);
            ivPlayVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                    intent.putExtra("video_url", mPagerData.getVideoPath());
                    startActivity(intent);
                }
            });
        }
        else {
            // GONE rather than INVISIBLE, so the button takes no layout space on photo pages.
            ivPlayVideo.setVisibility(View.GONE);
        }

        ivBG = (ImageView) rootView.findViewById(R.id.ivBG);

        if (!mPagerData.getImage().isEmpty()) {
            Glide.with(getActivity())
                    .load(mPagerData.getImage())
                    .into(ivBG);
        }
        else {
            // Clearing cancels any earlier Glide request on this view, so a late load cannot
            // replace the placeholder.
            Glide.clear(ivBG);
            ivBG.setImageResource(R.drawable.property_placeholder);
        }

        return rootView;
    }
}
