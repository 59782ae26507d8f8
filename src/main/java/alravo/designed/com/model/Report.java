/*
 * Gson-bound report reason with an id, English and Arabic titles, and a flag saying whether a
 * typed description must go with it.
 */
package alravo.designed.com.model;

import com.google.gson.annotations.SerializedName;

/**
 * A report reason; haveDescription 1 means the user must type a description.
 */
public class Report {

    int id;

    String title;

    @SerializedName("title_ar")
    String titleAr;

    /**
     * Kept as the int the JSON sends rather than a boolean; an absent key leaves 0.
     */
    int haveDescription;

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

    public int getHaveDescription() {
        return haveDescription;
    }

    public void setHaveDescription(int haveDescription) {
        this.haveDescription = haveDescription;
    }
}
