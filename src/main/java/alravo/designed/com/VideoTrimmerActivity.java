/*
 * Chooses the shared list by the "is_add" extra: AddPropertyFragment's list when true, otherwise
 * EditProperty's. It then takes the entry at the given index. A new thread runs trimVideo, which
 * reads duration, rotation and the first frame, calls cutVideo only for clips over the limit and
 * saves the frame as a JPEG in app storage. The resulting fields are then read on the UI thread,
 * which updates or removes the entry before posting the event and finishing.
 */
package alravo.designed.com;

import alravo.designed.com.fragments.AddPropertyFragment;
import alravo.designed.com.helper.Constants;
import alravo.designed.com.helper.Debuger;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.helper.MessageEvent;
import alravo.designed.com.model.PropertyPhoto;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Cuts the video entry at "cropping_start_index" of the shared list to its first
 * MAX_VIDEO_DURATION seconds (copying samples, no re-encoding) and writes its thumbnail, whose
 * path becomes the entry's image. A video that cannot be read is taken out of the list. Either
 * way EVENT_UPDATE_PROPERTY_IMAGES is posted.
 */
public class VideoTrimmerActivity extends BaseActivity {

    private static final String TAG = "VideoTrimmerActivity";
    /**
     * Refers to the add or edit screen's static list itself. Setting or removing the entry here
     * therefore changes that screen's list directly.
     */
    List<PropertyPhoto> propertyImagesList;
    PropertyPhoto propertyVideo;
    /**
     * Both are written on the worker thread and read only in the Runnable that thread posts to the
     * UI thread afterwards.
     */
    String trimmedVideoPath, thumbnailPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trimmer);

        Bundle extras = getIntent().getExtras();
        if (extras.getBoolean("is_add")) {
            propertyImagesList = AddPropertyFragment.propertyImagesList;
        } else {
            propertyImagesList = EditProperty.propertyImagesListAll;
        }
        // The index must point at an entry of the chosen list. propertyVideo keeps that object so
        // the UI step can update it or remove it by reference.
        propertyVideo = propertyImagesList.get(extras.getInt("cropping_start_index"));

        new Thread(new Runnable() {
            @Override
            public void run() {
                trimVideo();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // thumbnailPath is set only as the last step of trimVideo. A non-null
                        // value therefore means the metadata read, any cut and the thumbnail write
                        // all succeeded.
                        if (thumbnailPath != null) {
                            propertyVideo.setVideoPath(trimmedVideoPath);
                            propertyVideo.setImage(thumbnailPath);
                        } else {
                            propertyImagesList.remove(propertyVideo);
                            Helper.showToast(mContext, getString(R.string.video_trim_failed));
                        }
                        // Posted on both paths, so subscribers refresh whether the entry was
                        // updated or removed.
                        MessageEvent messageEvent = new MessageEvent();
                        messageEvent.setEventType(MessageEvent.EVENT_UPDATE_PROPERTY_IMAGES);
                        EventBus.getDefault().post(messageEvent);
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on a worker thread; sets trimmedVideoPath and thumbnailPath, or leaves thumbnailPath
     * null when the video cannot be read.
     */
    private void trimVideo() {
        String videoPath = propertyVideo.getVideoPath();
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            // The duration comes back in milliseconds as a string. If it is missing, parseLong
            // throws, control reaches the catch and thumbnailPath stays null. Rotation may be
            // null; cutVideo handles that case.
            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // A null frame makes compress throw further down, which also ends in the catch.
            Bitmap thumbnail = retriever.getFrameAtTime(0);
            retriever.release();

            // Clips within the limit keep their original path; only longer ones get a new file.
            trimmedVideoPath = videoPath;
            // MAX_VIDEO_DURATION is in seconds, so it is multiplied by 1000 to compare with
            // milliseconds. If the limit were 30, a 45000 ms clip would be cut and a 30000 ms clip
            // kept as is.
            if (duration > Constants.MAX_VIDEO_DURATION * 1000) {
                File trimmedFile = new File(getFilesDir(), "video_" + System.currentTimeMillis() + ".mp4");
                cutVideo(videoPath, trimmedFile.getAbsolutePath(), rotation);
                trimmedVideoPath = trimmedFile.getAbsolutePath();
            }

            File thumbnailFile = new File(getFilesDir(), "video_thumb_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(thumbnailFile);
            // JPEG at quality 90 out of 100.
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            thumbnailPath = thumbnailFile.getAbsolutePath();
        } catch (Exception e) {
            Debuger.e(TAG, "trimVideo failed: " + e);
        }
    }

    /**
     * Copies encoded samples from the start of the file until end of stream or the first sample
     * past the limit. Samples are written in the interleaved order the extractor returns them. Any
     * IOException or runtime error goes back to trimVideo's catch.
     */
    private void cutVideo(String srcPath, String dstPath, String rotation) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(srcPath);
        MediaMuxer muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        // Only audio and video tracks are copied; the muxer track of source track i is trackIndexes[i]
        int trackCount = extractor.getTrackCount();
        // Entries for tracks that are not audio or video stay 0 but are never read. Those tracks
        // are not selected, so the extractor never returns their samples.
        int[] trackIndexes = new int[trackCount];
        // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE among the copied tracks. The
        // buffer is therefore at least each copied track's declared maximum sample size.
        int bufferSize = 1024 * 1024;
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/") || mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                trackIndexes[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
        }
        // MediaMuxer takes the orientation hint only before start(), so it is set here rather than
        // after.
        if (rotation != null) {
            muxer.setOrientationHint(Integer.parseInt(rotation));
        }
        muxer.start();

        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // The limit in microseconds, the unit of getSampleTime. If the limit were 30 seconds,
        // endTimeUs would be 30,000,000.
        long endTimeUs = Constants.MAX_VIDEO_DURATION * 1000000L;
        while (true) {
            bufferInfo.offset = 0;
            bufferInfo.size = extractor.readSampleData(buffer, 0);
            // readSampleData returns -1 at end of stream. The loop also stops at the first sample
            // in any track later than endTimeUs, so a sample at exactly the limit is still copied.
            if (bufferInfo.size < 0 || extractor.getSampleTime() > endTimeUs) {
                break;
            }
            bufferInfo.presentationTimeUs = extractor.getSampleTime();
            // MediaExtractor.SAMPLE_FLAG_SYNC has the value of MediaCodec.BUFFER_FLAG_KEY_FRAME
            bufferInfo.flags = extractor.getSampleFlags();
            // Translates the source track index into the muxer track that addTrack returned for
            // it.
            muxer.writeSampleData(trackIndexes[extractor.getSampleTrackIndex()], buffer, bufferInfo);
            extractor.advance();
        }

        // stop() finishes the MP4 file and must come before release(). Both free their native
        // resources only on this path; an exception earlier skips them.
        muxer.stop();
        muxer.release();
        extractor.release();
    }
}
