/*
 * Reply to getCurrencies: the JSON array under "data" is read into currencyList, which stays null
 * when that key is absent.
 */
package alravo.designed.com.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CurrencyResponse extends WebResponse {

    @SerializedName("data")
    ArrayList<AppCurrency> currencyList;

    public CurrencyResponse(boolean status, String message) {
        super(status, message);
    }

    public ArrayList<AppCurrency> getCurrencyList() {
        return currencyList;
    }

    public void setCurrencyList(ArrayList<AppCurrency> currencyList) {
        this.currencyList = currencyList;
    }
}
