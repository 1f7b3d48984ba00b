/* Stand-in for the Google Ads SDK (an ad service that can't be had here): an ad slot. */
package com.google.ads;

public interface Ad {
}
