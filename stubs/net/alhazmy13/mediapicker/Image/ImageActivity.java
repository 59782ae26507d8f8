// Stand-in for MediaPicker's image picker screen (net.alhazmy13.mediapicker, not served here): asks Android for
// a photo (MediaStore.ACTION_IMAGE_CAPTURE, whose "data" thumbnail is saved) or for images (ACTION_GET_CONTENT
// "image/*", copied), stores them in the app's files and answers RESULT_OK with an ArrayList<String> of paths
// under ImagePicker.EXTRA_IMAGE_PATH, or RESULT_CANCELED.
package net.alhazmy13.mediapicker.Image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import net.alhazmy13.mediapicker.MediaFiles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImageActivity extends Activity {

    private static final int REQUEST_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent;
            if (ImagePicker.Mode.CAMERA.name().equals(getIntent().getStringExtra(ImagePicker.EXTRA_MODE))) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(ImagePicker.EXTRA_ALLOW_MULTIPLE, false));
            }
            try {
                startActivityForResult(intent, REQUEST_IMAGE);
            } catch (ActivityNotFoundException e) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = new ArrayList<>();
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        paths.add(MediaFiles.copy(this, clipData.getItemAt(i).getUri(), newImageFile()));
                    }
                } else if (data.getData() != null) {
                    paths.add(MediaFiles.copy(this, data.getData(), newImageFile()));
                } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                    paths.add(MediaFiles.save((Bitmap) data.getExtras().get("data"), newImageFile()));
                }
            } catch (IOException e) {
                Log.e("ImagePicker", "copy", e);
                paths.clear();
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(ImagePicker.EXTRA_IMAGE_PATH, paths);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private File newImageFile() {
        return MediaFiles.newFile(this, Environment.DIRECTORY_PICTURES, "IMG_", ".jpg");
    }
}
