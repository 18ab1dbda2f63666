/*
 * Stand-in for the ads SDK's AdRequest (an ad service, not served here): a request with no options.
 */
package com.google.android.gms.ads;

public class AdRequest {

	/** The error code that AdView reports: there was no ad to show. */
	public static final int ERROR_CODE_NO_FILL = 3;

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
