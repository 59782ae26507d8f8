/*
 * Carries one app event between screens. It holds an int type taken from the EVENT_ constants,
 * plus whichever payload the sender sets: a property, a property type, an address, a currency or a
 * Bundle of extras. Any payload field that was not set stays null, so a receiver should read only
 * what the sender of that event type filled in.
 */
package alravo.designed.com.helper;

import alravo.designed.com.model.AppCurrency;
import alravo.designed.com.model.LocalAddress;
import alravo.designed.com.model.Property;
import alravo.designed.com.model.PropertyTypeResponse;

import android.os.Bundle;

public class MessageEvent {
    public static int EVENT_MARK_FAVOURITE = 1;
    public static int EVENT_UPDATE_PROPERTY = 2;
    public static int EVENT_LOAD_HOME_FRAGMENT = 3;
    public static int EVENT_LOAD_ADD_PROPERTY_FRAGMENT = 4;
    public static int EVENT_POST_PROPERTY_IN_SAME_CATEGORY = 5;
    /**
     * Only this constant and EVENT_UPDATE_AMENITIES are final, so only these two can be case
     * labels in a switch on getEventType(). The other constants must be compared with ==.
     */
    public static final int EVENT_UPDATE_MAP = 6;
    public static final int EVENT_UPDATE_AMENITIES = 7;
    public static int EVENT_UPDATE_PROPERTIES = 8;
    public static int EVENT_UPDATE_CURRENCY = 9;
    public static int EVENT_MOVE_NEXT = 10;
    public static int EVENT_MOVE_PREVIOUS= 11;
    public static int EVENT_PLACE_AUTOCOMPLETE_REQUEST= 12;
    public static int EVENT_PLACE_UPDATE_RECORD= 13;

    public static int EVENT_UPDATE_PROPERTY_IMAGES = 14;

    /**
     * Stays 0 if setEventType is never called, and no EVENT_ constant uses 0.
     */
    private int eventType;

    private Property mProperty;
    private LocalAddress address;

    private PropertyTypeResponse.PropertyType mPropertyType;

    private AppCurrency appCurrency;
    private Bundle extra;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public Property getProperty() {
        return mProperty;
    }

    public void setProperty(Property mProperty) {
        this.mProperty = mProperty;
    }

    public PropertyTypeResponse.PropertyType getPropertyType() {
        return mPropertyType;
    }

    public void setPropertyType(PropertyTypeResponse.PropertyType mPropertyType) {
        this.mPropertyType = mPropertyType;
    }

    public LocalAddress getAddress() {
        return address;
    }

    public void setAddress(LocalAddress address) {
        this.address = address;
    }

    public AppCurrency getAppCurrency() {
        return appCurrency;
    }

    public void setAppCurrency(AppCurrency appCurrency) {
        this.appCurrency = appCurrency;
    }

    public Bundle getExtra() {
        return extra;
    }

    public void setExtra(Bundle extra) {
        this.extra = extra;
    }
}
