/*
 * Gson-bound facility entry with an id and English and Arabic titles, plus a selection flag that
 * only the app sets. The no-arg constructor serves parsing; the two-argument one builds an entry
 * locally.
 */
package alravo.designed.com.model;

import com.google.gson.annotations.SerializedName;

/**
 * A facility such as a pool or parking; isSelected is a local UI flag.
 */
public class PropertyFacilities {

    int id;

    String title;

    @SerializedName("title_ar")
    String titleAr;

    boolean isSelected = false;

    public PropertyFacilities() {
    }

    /**
     * Here titleAr stays null and isSelected false, so code showing the Arabic title of a locally
     * built entry must handle null.
     */
    public PropertyFacilities(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleAr() {
        return titleAr;
    }

    public void setTitleAr(String titleAr) {
        this.titleAr = titleAr;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
