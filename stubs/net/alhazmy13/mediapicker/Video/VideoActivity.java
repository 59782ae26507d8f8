// Stand-in for MediaPicker's video picker screen (net.alhazmy13.mediapicker, not served here): asks Android for a
// video (ACTION_GET_CONTENT "video/*"), copies it into the app's files and answers RESULT_OK with an
// ArrayList<String> holding its path under VideoPicker.EXTRA_VIDEO_PATH, or RESULT_CANCELED.
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import net.alhazmy13.mediapicker.MediaFiles;

import java.io.IOException;
import java.util.ArrayList;

public class VideoActivity extends Activity {

    private static final int REQUEST_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            try {
                startActivityForResult(intent, REQUEST_VIDEO);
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
        if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                paths.add(MediaFiles.copy(this, data.getData(),
                        MediaFiles.newFile(this, Environment.DIRECTORY_MOVIES, "VID_", ".mp4")));
            } catch (IOException e) {
                Log.e("VideoPicker", "copy", e);
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(VideoPicker.EXTRA_VIDEO_PATH, paths);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
