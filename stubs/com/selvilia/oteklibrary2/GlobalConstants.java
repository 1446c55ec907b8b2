// Stand-in for the maker's oteklibrary2 (not served by any registry): shared constants.
package com.selvilia.oteklibrary2;

public class GlobalConstants {
    /** Height in dp of a 728x90 ad banner. */
    public static final int kAdBannerHeight_90 = 90;
}
