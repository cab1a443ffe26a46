// Stand-in for Umeng's feedback service (not served): opens its own empty feedback screen.
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		context.startActivity(new Intent(context, Screen.class));
	}

	/** The feedback screen; the service's own one is not rebuilt. */
	public static class Screen extends Activity {
	}
}
