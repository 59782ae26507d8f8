/*
 * A video variant of PropertyPhoto that declares its own videoPath, hiding the parent's, and
 * points the overridden getter and setter at it. It is built through the three-argument parent
 * constructor, so mediaType stays PHOTO and the parent's videoPath stays null.
 */
package alravo.designed.com.model;

public class PropertyVideo extends PropertyPhoto {

    String videoPath;

    public PropertyVideo(int id, int propertyId, String image, String videoPath) {
        super(id, propertyId, image);
        setVideoPath(videoPath);
    }

    @Override
    public String getVideoPath() {
        return videoPath;
    }

    @Override
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }


    @Override
    public String toString() {
        return "PropertyVideo{" +
                "videoPath='" + videoPath + '\'' +
                ", id=" + id +
                ", propertyId=" + propertyId +
                ", image='" + image + '\'' +
                '}';
    }
}
