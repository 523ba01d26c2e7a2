/*
 * Stand-in for the ad library's MobileAdView (net.daum.mobilead): a view that inflates from a
 * layout and never has an ad.
 */
package net.daum.mobilead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MobileAdView extends View {
	AdHttpListener listener;

	public MobileAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdHttpListener adListener) {
		listener = adListener;
	}

	public boolean hasAd() {
		return false;
	}
}
