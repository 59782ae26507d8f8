/*
 * Gson-bound reply whose "data" array becomes the list of subscription plans, with status and
 * message from WebResponse. The two-argument constructor fills only those two, leaving the list
 * null.
 */
package alravo.designed.com.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentMethodsResponse extends WebResponse {

    public PaymentMethodsResponse(boolean status, String message) {
        super(status, message);
    }

    @SerializedName("data")
    List<PaymentMethods> paymentMethodsList;

    public List<PaymentMethods> getPaymentMethodsList() {
        return paymentMethodsList;
    }

    public void setPaymentMethodsList(List<PaymentMethods> paymentMethodsList) {
        this.paymentMethodsList = paymentMethodsList;
    }
}
