// Stand-in for the Audience Network SDK's ad size: it shows no ad.
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
