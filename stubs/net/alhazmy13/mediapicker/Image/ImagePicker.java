// Stand-in for MediaPicker's ImagePicker (net.alhazmy13.mediapicker, not served here): build() starts
// ImageActivity for IMAGE_PICKER_REQUEST_CODE; it answers with the picked files' paths under EXTRA_IMAGE_PATH.
// The size, compression, folder and extension options are taken but the files are kept as they come.
package net.alhazmy13.mediapicker.Image;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {
    public static final int IMAGE_PICKER_REQUEST_CODE = 42141;
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";

    static final String EXTRA_MODE = "mode";
    static final String EXTRA_ALLOW_MULTIPLE = "allow_multiple";

    public enum Mode {
        CAMERA, GALLERY
    }

    public enum ComperesLevel {
        MEDIUM
    }

    public enum Directory {
        DEFAULT
    }

    public enum Extension {
        JPG
    }

    public static class Builder {
        private Activity mActivity;
        private Mode mMode = Mode.GALLERY;
        private boolean mAllowMultiple;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder mode(Mode mode) {
            mMode = mode;
            return this;
        }

        public Builder compressLevel(ComperesLevel compressLevel) {
            return this;
        }

        public Builder directory(Directory directory) {
            return this;
        }

        public Builder extension(Extension extension) {
            return this;
        }

        public Builder scale(int width, int height) {
            return this;
        }

        public Builder allowMultipleImages(boolean allowMultiple) {
            mAllowMultiple = allowMultiple;
            return this;
        }

        public Builder enableDebuggingMode(boolean debug) {
            return this;
        }

        public void build() {
            Intent intent = new Intent(mActivity, ImageActivity.class);
            intent.putExtra(EXTRA_MODE, mMode.name());
            intent.putExtra(EXTRA_ALLOW_MULTIPLE, mAllowMultiple);
            mActivity.startActivityForResult(intent, IMAGE_PICKER_REQUEST_CODE);
        }
    }
}
