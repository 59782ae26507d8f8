package alravo.designed.com;

import alravo.designed.com.fragments.AddPropertyFragment;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MessageEvent;
import alravo.designed.com.model.PropertyPhoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows each new photo of the shared list, from "cropping_start_index" on, cut to the 4:3 frame
 * of the form's tiles (800 x 600). Crop writes that cut to a new file and puts its path in the
 * list; Keep original leaves the photo as picked. After the last one (or Back) the caller's grid
 * is refreshed through EVENT_UPDATE_PROPERTY_IMAGES.
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    List<PropertyPhoto> propertyImagesList;
    int croppingIndex;
    Bitmap mCroppedBitmap;
    ImageView ivCropImage;
    TextView tvTitle;
    Button btnCrop, btnKeepOriginal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        initToolBar();

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivCropImage = (ImageView) findViewById(R.id.ivCropImage);
        btnCrop = (Button) findViewById(R.id.btnCrop);
        btnCrop.setOnClickListener(this);
        btnKeepOriginal = (Button) findViewById(R.id.btnKeepOriginal);
        btnKeepOriginal.setOnClickListener(this);

        // "is_add" tells whether the photos belong to the add form or to the edit screen
        Bundle extras = getIntent().getExtras();
        if (extras.getBoolean("is_add")) {
            // This is the same list object the calling screen holds, so paths changed here are
            // what that screen sees.
            propertyImagesList = AddPropertyFragment.propertyImagesList;
        } else {
            propertyImagesList = EditProperty.propertyImagesListAll;
        }
        croppingIndex = extras.getInt("cropping_start_index");

        showImage();
    }

    private void showImage() {
        // croppingIndex + 1 is the 1-based position, so index 1 of 5 photos shows as 2 of 5.
        tvTitle.setText(getString(R.string.crop_photo, croppingIndex + 1, propertyImagesList.size()));

        Bitmap bitmap = BitmapFactory.decodeFile(propertyImagesList.get(croppingIndex).getImage());
        if (bitmap == null) {
            // Not a readable picture: it stays as picked
            nextImage();
            return;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        // This is the largest 4:3 cut of the picture. A 3000 x 4000 portrait gives 3000 x 2250,
        // taken 875 px from the top. A 1600 x 900 picture is wider than 4:3, so its height of 900
        // is kept and the width becomes 900 * 4 / 3 = 1200, taken 200 px from the left.
        int cropHeight = width * 3 / 4;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * 4 / 3;
        }
        mCroppedBitmap = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        ivCropImage.setImageBitmap(mCroppedBitmap);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCrop:
                saveCroppedImage();
                nextImage();
                break;
            case R.id.btnKeepOriginal:
                nextImage();
                break;
        }
    }

    private void saveCroppedImage() {
        // The time and index in the name give every cut its own file in the app's private files
        // dir.
        File file = new File(getFilesDir(), "crop_" + System.currentTimeMillis() + "_" + croppingIndex + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            mCroppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // The path is replaced only after the file is written. On IOException the photo keeps
            // its original path, and onClick still moves on to the next one.
            propertyImagesList.get(croppingIndex).setImage(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            Helper.showToast(mContext, e.getMessage());
        }
    }

    private void nextImage() {
        croppingIndex++;
        if (croppingIndex < propertyImagesList.size()) {
            showImage();
        } else {
            finishCropping();
        }
    }

    private void finishCropping() {
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setEventType(MessageEvent.EVENT_UPDATE_PROPERTY_IMAGES);
        EventBus.getDefault().post(messageEvent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The photos not reached yet stay as picked
        finishCropping();
    }
}
