/* Stand-in for the Google Ads SDK (an ad service that can't be had here): a request for an ad. */
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}
}
