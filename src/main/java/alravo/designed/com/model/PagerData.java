package alravo.designed.com.model;

/**
 * One intro page: a background drawable, a title and a description.
 */
public class PagerData {

    int image;

    String title;

    String description;

    public PagerData(int image, String title, String description) {
        this.image = image;
        this.title = title;
        this.description = description;
    }

    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
