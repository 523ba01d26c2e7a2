/*
 * Stand-in for the ad library's AdHttpListener (net.daum.mobilead): told whether an ad came.
 */
package net.daum.mobilead;

public interface AdHttpListener {
	void didDownloadAd_AdListener();

	void failedDownloadAd_AdListener(int code, String message);
}
