/*
 * Stand-in for the ad SDK's AdRequest, which no registry here serves. It carries nothing: there is
 * no ad server to send a request to.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
