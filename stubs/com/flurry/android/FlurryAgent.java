// Stand-in for the Flurry analytics SDK: sessions and page views are accepted and recorded nowhere.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onPageView() {
	}
}
