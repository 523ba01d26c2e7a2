/*
 * Stand-in for the ad library's AdConfig (net.daum.mobilead), which can't be had here.
 * It keeps the client id and serves no ads.
 */
package net.daum.mobilead;

public class AdConfig {
	static String clientId;

	public static void setClientId(String id) {
		clientId = id;
	}
}
