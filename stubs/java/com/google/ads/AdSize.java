/* Stand-in for the Google Ads SDK (an ad service that can't be had here): a banner's size. */
package com.google.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
