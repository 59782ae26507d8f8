/*
 * Gson-bound subscription plan as the server lists it, with English and Arabic titles and discount
 * texts, plus one selection flag used only on the device. Price, discount and listings arrive as
 * strings, so any arithmetic or comparison means the caller parses them first.
 */
package alravo.designed.com.model;

import com.google.gson.annotations.SerializedName;

/**
 * A subscription plan. listings "0" means unlimited; isSelected is a local UI flag.
 */
public class PaymentMethods {

    int id;

    String title;

    @SerializedName("title_ar")
    String titleAr;

    /**
     * Kept as the text received; no number parsing happens in this class.
     */
    String price;

    String discount;

    @SerializedName("discount_ar")
    String discountAr;

    /**
     * A string, so the unlimited case is a text comparison with "0", not a numeric check.
     */
    String listings;

    /**
     * Gson builds plans through the implicit no-arg constructor, so this starts false for each
     * parsed plan and changes only through setSelected.
     */
    boolean isSelected = false;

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscountAr() {
        return discountAr;
    }

    public void setDiscountAr(String discountAr) {
        this.discountAr = discountAr;
    }

    public String getListings() {
        return listings;
    }

    public void setListings(String listings) {
        this.listings = listings;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
