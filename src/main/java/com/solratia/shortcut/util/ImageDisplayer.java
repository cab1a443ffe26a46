/*
 * Shows a bitmap loaded by Universal Image Loader by setting it on the ImageView at once, then
 * fading it from fully transparent to opaque over 300 milliseconds; the method returns null.
 */
package com.solratia.shortcut.util;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public class ImageDisplayer implements BitmapDisplayer{

	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView,
			LoadedFrom loadedFrom) {
		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		alpha.setDuration(300);
		imageView.setImageBitmap(bitmap);
		imageView.startAnimation(alpha);
		return null;
	}
}
