// Stand-in for Facebook Audience Network's AdSettings: nothing to set, no ad is ever served.
package com.facebook.ads;

public class AdSettings {
    /**
     * Nothing is recorded here.
     */
    public static void addTestDevice(String deviceHash) {
    }
}
