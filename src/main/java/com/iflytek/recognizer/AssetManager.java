package com.iflytek.recognizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the dialogs' images from the app's assets. The images are drawn for a density of 1 and
 * scaled by the screen density.
 */
public final class AssetManager {

	private AssetManager() {
	}

	/**
	 * Returns null when the asset cannot be read.
	 */
	public static Drawable getDrawable(String name, float density, Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open(name);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Images are drawn at 160 dpi and decoded to 160 * density. For example, density 1.5
			// gives 240, so 100 px becomes 150.
			options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
			// The cast truncates: density 1.33 gives 212, not 213.
			options.inTargetDensity = (int) (DisplayMetrics.DENSITY_DEFAULT * density);
			// Data that cannot be decoded yields a null bitmap, not an exception, so only a failed
			// open returns null.
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			return new BitmapDrawable(context.getResources(), bitmap);
		} catch (IOException e) {
			Log.e("AssetManager", "cannot load " + name + ": " + e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static Drawable loadDrawable(String name, float density, Context context) {
		return getDrawable(name, density, context);
	}

	/**
	 * Level 0 is the microphone, levels 1 to 5 the volume bars.
	 */
	public static Drawable getVolumeDrawable(Context context, int level, float density) {
		// Level 3 loads dialog_volume_3.png.
		return getDrawable("dialog_volume_" + level + ".png", density, context);
	}
}
