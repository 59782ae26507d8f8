/*
 * Gson-bound reply whose "data" array becomes the list of SavedSearches entries, with status and
 * message from WebResponse. The constructor leaves the list null until it is set or parsed.
 */
package alravo.designed.com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SavedSearchesResponse extends WebResponse {

    public SavedSearchesResponse(boolean status, String message) {
        super(status, message);
    }

    @SerializedName("data")
    List<SavedSearches> savedSearchesList;

    public List<SavedSearches> getSavedSearchesList() {
        return savedSearchesList;
    }

    public void setSavedSearchesList(List<SavedSearches> savedSearchesList) {
        this.savedSearchesList = savedSearchesList;
    }
}
