// Stand-in for MediaPicker's VideoPicker (net.alhazmy13.mediapicker, not served here): build() starts
// VideoActivity for VIDEO_PICKER_REQUEST_CODE; it answers with the picked file's path under EXTRA_VIDEO_PATH.
// The folder and extension options are taken but the file is kept as it comes.
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;

public class VideoPicker {
    public static final int VIDEO_PICKER_REQUEST_CODE = 53213;
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    public enum Mode {
        GALLERY
    }

    public enum Directory {
        DEFAULT
    }

    public enum Extension {
        MP4
    }

    public static class Builder {
        private Activity mActivity;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder mode(Mode mode) {
            return this;
        }

        public Builder directory(Directory directory) {
            return this;
        }

        public Builder extension(Extension extension) {
            return this;
        }

        public Builder enableDebuggingMode(boolean debug) {
            return this;
        }

        public void build() {
            mActivity.startActivityForResult(new Intent(mActivity, VideoActivity.class), VIDEO_PICKER_REQUEST_CODE);
        }
    }
}
