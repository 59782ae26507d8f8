/*
 * getInfoWindow returns null, so the map keeps its default frame and asks getInfoContents for the
 * inner view. That method parses the snippet JSON into a Property with Gson and fills the price
 * and rent-or-sale labels.
 */
package alravo.designed.com.adapters;

import alravo.designed.com.R;
import alravo.designed.com.helper.Helper;
import alravo.designed.com.model.Property;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

/**
 * Info window of a property pin. The marker snippet holds the property as JSON; a marker without
 * one gets the default window.
 */
public class MapWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context mContext;

    public MapWindowAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        if (marker.getSnippet() == null) {
            return null;
        }
        Property property = new Gson().fromJson(marker.getSnippet(), Property.class);

        // Inflated with no parent because the map, not a view group, takes the returned view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.map_info_window, null);
        TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
        TextView tvRentOrSale = (TextView) view.findViewById(R.id.tvRentOrSale);

        // A price is shown only when getPoa is not 1 and the price string is non-null, non-empty
        // and not "0". For example, poa 0 with "250000" gives "250000" followed by the app
        // currency. Poa 1 or price "0" gives the price-on-asking text.
        if (property.getPoa() != 1 && property.getPrice() != null && !property.getPrice().isEmpty()
                && !property.getPrice().equalsIgnoreCase("0")) {
            tvPrice.setText(property.getPrice() + " " + Helper.getAppCurrency(mContext));
        } else {
            tvPrice.setText(mContext.getString(R.string.price_on_asking));
        }
        // The label comes only from isRent: for rent when true, for sale otherwise.
        tvRentOrSale.setText(mContext.getString(property.isRent() ? R.string.for_rent : R.string.for_sale));
        return view;
    }
}
