/*
 * Describes one media item of a property, either a photo or a video, and mediaType tells the two
 * apart. The three-argument constructor builds a photo from an image path. The four-argument one
 * builds a video and stores its thumbnail in image, so image is the picture to show in both cases.
 */
package alravo.designed.com.model;

import com.google.gson.annotations.SerializedName;

public class PropertyPhoto {

    int id;

    @SerializedName("property_id")
    int propertyId;

    String image;

    /**
     * Set only for videos; it stays null for photos built by the three-argument constructor.
     */
    String videoPath;

    /**
     * Defaults to PHOTO, so an object made with the no-argument constructor counts as a photo
     * until setMediaType changes it.
     */
    PropertyMediaType mediaType = PropertyMediaType.PHOTO;

    public PropertyPhoto() {
    }

    public PropertyPhoto(int id, int propertyId, String image) {
        this.id = id;
        this.propertyId = propertyId;
        this.image = image;
        this.mediaType = PropertyMediaType.PHOTO;
    }

    public PropertyPhoto(int id, int propertyId, String videoPath, String videoThumb) {
        this.id = id;
        this.propertyId = propertyId;
        this.videoPath = videoPath;
        this.image = videoThumb;
        this.mediaType = PropertyMediaType.VIDEO;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }


    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public PropertyMediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(PropertyMediaType mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Each constant carries a fixed int code, PHOTO 0 and VIDEO 1, which getValue returns.
     */
    public enum PropertyMediaType {

        PHOTO(0),
        VIDEO(1);

        private final int value;

        PropertyMediaType(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }


    }

    @Override
    public String toString() {
        return "PropertyPhoto{" +
                "id=" + id +
                ", propertyId=" + propertyId +
                ", image='" + image + '\'' +
                ", videoPath='" + videoPath + '\'' +
                ", mediaType=" + mediaType +
                '}';
    }
}
