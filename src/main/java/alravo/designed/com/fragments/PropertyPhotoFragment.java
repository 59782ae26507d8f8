/*
 * Shows one entry of the static PropertyDetailActivity.propertyPhotosList as a tappable page,
 * picked by the position stored in the fragment arguments. Tapping anywhere on the container opens
 * PropertyPhotoPagerActivity with that same position. Video entries add a play button that opens
 * PlayVideoActivity instead. The image loads through Glide, or a placeholder is shown when the
 * image string is empty.
 */
package alravo.designed.com.fragments;

import alravo.designed.com.PlayVideoActivity;
import alravo.designed.com.PropertyDetailActivity;
import alravo.designed.com.PropertyPhotoPagerActivity;
import alravo.designed.com.R;
import alravo.designed.com.model.PropertyPhoto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

public class PropertyPhotoFragment extends Fragment {

    private static final String ARG_DATA = "position";

    int index;
    PropertyPhoto mPagerData;

    ImageView ivBG;
    ImageView ivPlayVideo;

    /**
     * Puts the position into the arguments Bundle, which onCreateView reads back; an instance
     * created any other way has no arguments to read.
     */
    public static PropertyPhotoFragment newInstance(int position) {
        PropertyPhotoFragment fragment = new PropertyPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_DATA, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.property_photo_fragment, container, false);

        index = getArguments().getInt(ARG_DATA);

        // The position must be a valid index when the view is built; for example, position 3 needs
        // at least four entries in the list.
        mPagerData = PropertyDetailActivity.propertyPhotosList.get(index);


        RelativeLayout rlPagerContainer = (RelativeLayout) rootView.findViewById(R.id.rlPagerContainer);
        rlPagerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PropertyPhotoPagerActivity.class);
                // Sends the tapped position under the key "index".
                intent.putExtra("index", index);
                startActivity(intent);
            }
        });

        ivPlayVideo = (ImageView) rootView.findViewById(R.id.ivPlayVideo);

        ivBG = (ImageView) rootView.findViewById(R.id.ivBG);

        if (!mPagerData.getImage().isEmpty()) {
            Glide.with(getActivity())
                    .load(mPagerData.getImage())
                    .into(ivBG);
        }
        else {
            // Clearing cancels any Glide load still pending for this view, so it cannot overwrite
            // the placeholder.
            Glide.clear(ivBG);
            ivBG.setImageResource(R.drawable.property_placeholder);
        }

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
            // With the button gone, taps on a non-video page reach the container and open the
            // pager.
            ivPlayVideo.setVisibility(View.GONE);
        }


        return rootView;
    }
}
