package alravo.designed.com.model;

import com.google.gson.annotations.SerializedName;

/**
 * A currency the prices can be shown in; rate converts from the base currency. isSelected is a
 * local UI flag.
 */
public class AppCurrency {

    int id;

    String title;

    @SerializedName("title_ar")
    String titleAr;

    double rate;

    boolean isSelected = false;

    public AppCurrency() {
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

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
