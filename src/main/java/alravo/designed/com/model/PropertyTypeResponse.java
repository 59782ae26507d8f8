/*
 * Carries the property type list from the response's "data" key. Each entry is a nested
 * PropertyType with an id, a title, a second title read from "title_ar", and two boolean flags.
 */
package alravo.designed.com.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PropertyTypeResponse extends WebResponse {

    public PropertyTypeResponse(boolean status, String message) {
        super(status, message);
    }

    @SerializedName("data")
    ArrayList<PropertyType> propertyTypeList;

    public ArrayList<PropertyType> getPropertyTypeList() {
        return propertyTypeList;
    }

    public void setPropertyTypeList(ArrayList<PropertyType> propertyTypeList) {
        this.propertyTypeList = propertyTypeList;
    }

    /**
     * One selectable property type. isForRent and isSelected have no annotation, so Gson binds
     * them by their own field names. Both are false unless the JSON or a setter changes them.
     */
    public static class PropertyType {

        int id;

        String title;

        @SerializedName("title_ar")
        String titleAr;

        boolean isForRent = false;

        boolean isSelected = false;

        /**
         * Copies title into titleAr as well, so an object built here shows the same text from
         * either title getter. SavedSearches relies on this when it builds a type from only an id
         * and a name.
         */
        public PropertyType(int id, String title) {
            this.id = id;
            this.title = title;
            this.titleAr = title;
        }

        public boolean isForRent() {
            return isForRent;
        }

        public void setForRent(boolean forRent) {
            isForRent = forRent;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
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

        @Override
        public String toString() {
            return "PropertyType{" +
                    "id=" + id +
                    ", title='" + title + '\'' +
                    ", titleAr='" + titleAr + '\'' +
                    ", isForRent=" + isForRent +
                    ", isSelected=" + isSelected +
                    '}';
        }
    }

    /**
     * Prints only the list, whose elements format themselves through PropertyType.toString.
     */
    @Override
    public String toString() {
        return "PropertyTypeResponse{" +
                "propertyTypeList=" + propertyTypeList +
                '}';
    }
}
