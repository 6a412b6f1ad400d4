// Stand-in for Facebook Audience Network's AdSize (banner sizes); no ad is ever served.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
