package com.fennenia.live.utils;

/**
 * App-wide constants.
 */
public final class Constants {

    /** Product id of the 12-month subscription in the app store. */
    public static final String IN_APP_ID = "subscription_12_months";

    /** Metres to kilometres and to miles, by unit index. */
    public static final double[] UNIT_MULTIPLIERS = {0.001, 0.000621371192};

    /**
     * Only holds constants; the private constructor stops instances being made.
     */
    private Constants() {
    }
}
