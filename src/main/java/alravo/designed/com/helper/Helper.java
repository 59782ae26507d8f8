package alravo.designed.com.helper;

import alravo.designed.com.R;
import alravo.designed.com.model.AppCurrency;
import alravo.designed.com.model.LocalAddress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.eugeneek.smilebar.SmileBar;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Static helpers shared by the screens.
 */
public class Helper {

    private static final String TAG = "Helper";

    public static void showToast(Context ctx, CharSequence msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Also used for non-2xx replies. The context may be null when a fragment has gone.
     */
    public static void noNetworkMessage(Context ctx) {
        if (ctx != null) {
            showToast(ctx, ctx.getString(R.string.no_network_connection));
        }
    }

    public static void invalidServerResponse(Context ctx) {
        if (ctx != null) {
            showToast(ctx, ctx.getString(R.string.invalid_server_response));
        }
    }

    /**
     * An empty address is invalid.
     */
    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static Typeface getTypeFace(Context ctx, String fontPath) {
        return TypefaceUtils.load(ctx.getAssets(), fontPath);
    }

    /**
     * Gives the text in the app font, for dialogs; toString() gives back the same text.
     */
    public static SpannableString wrapInCustomfont(Context ctx, String text) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new CalligraphyTypefaceSpan(getTypeFace(ctx, ctx.getString(R.string.app_font))), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static void setBackground(Context ctx, View view, @DrawableRes int resId) {
        view.setBackground(ContextCompat.getDrawable(ctx, resId));
    }

    /**
     * The bar shows whole stars, so the rating is rounded and kept within 0..5.
     */
    public static void setRatingStar(SmileBar bar, float rating) {
        bar.setRating(Math.max(0, Math.min(5, Math.round(rating))));
    }

    /**
     * Transition into a screen just started.
     */
    public static void runAnimation(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Transition back, when a screen closes.
     */
    public static void runReverseAnimation(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        hideSoftKeybord(activity, view);
    }

    public static void hideSoftKeybord(Context ctx, View view) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The "currency" request value: the id of the currency chosen in the app, so prices come back
     * in it.
     */
    public static String getAppCurrencyUnit(Context ctx) {
        return String.valueOf(SessionManager.getInstance(ctx).getAppCurrency().getId());
    }

    /**
     * Name of the currency chosen in the app, in the app language.
     */
    public static String getAppCurrency(Context ctx) {
        AppCurrency appCurrency = SessionManager.getInstance(ctx).getAppCurrency();
        return LocaleHelper.isEnglish(ctx) ? appCurrency.getTitle() : appCurrency.getTitleAr();
    }

    /**
     * "1200" gives "1,200" and "1200.5" gives "1,200.5"; null gives "", and text that is not a
     * number ("" included) comes back unchanged.
     */
    public static String getFormattedPrice(String price) {
        if (price == null) {
            return "";
        }
        try {
            BigDecimal value = new BigDecimal(price.trim());
            DecimalFormat format = new DecimalFormat("#,##0.###", new DecimalFormatSymbols(Locale.ENGLISH));
            return format.format(value);
        } catch (NumberFormatException e) {
            return price;
        }
    }

    /**
     * Label of a stored rent type key ("Day", "Week", "Month" or "Year").
     */
    public static String getRentType(Context ctx, String rentType) {
        if (rentType == null) {
            return "";
        }
        if (rentType.equalsIgnoreCase("Day")) {
            return ctx.getString(R.string.rent_type_day);
        } else if (rentType.equalsIgnoreCase("Week")) {
            return ctx.getString(R.string.rent_type_week);
        } else if (rentType.equalsIgnoreCase("Month")) {
            return ctx.getString(R.string.rent_type_month);
        } else if (rentType.equalsIgnoreCase("Year")) {
            return ctx.getString(R.string.rent_type_year);
        }
        return rentType;
    }

    /**
     * Reformats a date, e.g. "2020-03-05" with "yyyy-MM-dd" to "dd MMMM, yyyy" gives
     * "05 March, 2020"; a date that does not parse comes back unchanged ("" for null).
     */
    public static String getFormatedDate(String date, String inputFormat, String outputFormat, Locale outputLocale) {
        if (date == null) {
            return "";
        }
        try {
            return new SimpleDateFormat(outputFormat, outputLocale).format(new SimpleDateFormat(inputFormat, Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Reverse geocoding; may block, so it can run off the main thread. Never null: lat and lng are
     * always set and the texts are "" when nothing is found.
     */
    public static LocalAddress getAddressFromLatLng(Context ctx, double lat, double lng) {
        LocalAddress localAddress = new LocalAddress();
        localAddress.setLat(lat);
        localAddress.setLng(lng);
        try {
            List<Address> addresses = new Geocoder(ctx, Locale.getDefault()).getFromLocation(lat, lng, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                String city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
                String street = address.getThoroughfare() != null ? address.getThoroughfare() : address.getSubLocality();
                localAddress.setCity(city == null ? "" : city);
                localAddress.setAddress(street == null ? "" : street);
                localAddress.setCountry(address.getCountryName() == null ? "" : address.getCountryName());
                StringBuilder completeAddress = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (i > 0) {
                        completeAddress.append(", ");
                    }
                    completeAddress.append(address.getAddressLine(i));
                }
                localAddress.setCompleteAddress(completeAddress.toString());
            }
        } catch (IOException | IllegalArgumentException e) {
            Debuger.e(TAG, "getAddressFromLatLng: " + e);
        }
        return localAddress;
    }

    public interface BitmapResponse {
        void bitmapReceived(Bitmap bitmap);

        void failed(Exception e);
    }

    /**
     * Loads a URL or a file path as a bitmap of the given size; the answer comes on the main
     * thread.
     */
    public static void getBitmap(Context ctx, final String path, int width, int height, final BitmapResponse callback) {
        Glide.with(ctx).load(path).asBitmap().into(new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                callback.bitmapReceived(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                callback.failed(e != null ? e : new Exception("Could not load " + path));
            }
        });
    }

    /**
     * Shares the image with the texts; when the image cannot be had, only the texts are shared.
     */
    public static void shareImage(final Activity activity, String imageUrl, final String title, final String description, final String shareUrl) {
        final String text = title + "\n" + description + "\n" + shareUrl;
        getBitmap(activity, imageUrl, 800, 600, new BitmapResponse() {
            @Override
            public void bitmapReceived(Bitmap bitmap) {
                String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, null);
                if (uri == null) {
                    shareTextUrl(activity, title, text);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
            }

            @Override
            public void failed(Exception e) {
                Debuger.e(TAG, "shareImage: " + e);
                shareTextUrl(activity, title, text);
            }
        });
    }

    public static void shareTextUrl(Activity activity, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
