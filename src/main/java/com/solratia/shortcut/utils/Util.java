/*
 * Pins a home-screen shortcut that opens SswShortcutActivity, and checks by label whether such a
 * pinned shortcut already exists.
 */
package com.solratia.shortcut.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import com.solratia.shortcut.SswShortcutActivity;

/**
 * 桌面快捷方式：打开 SswShortcutActivity
 */
public class Util {
	public static boolean hasShortcut(Context context, String title) {
		for (ShortcutInfo info : context.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
			// Matches on the short label only; addChildShortcut also uses the title as the
			// shortcut's id.
			if (title.equals(String.valueOf(info.getShortLabel()))) {
				return true;
			}
		}
		return false;
	}

	public static void addChildShortcut(Context context, String title, int iconId) {
		Intent intent = new Intent(context, SswShortcutActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		ShortcutInfo info = new ShortcutInfo.Builder(context, title)
				.setShortLabel(title)
				.setIcon(Icon.createWithResource(context, iconId))
				.setIntent(intent)
				.build();
		// Only asks the launcher to pin; the shortcut exists once the user or launcher accepts,
		// and no callback reports the outcome.
		context.getSystemService(ShortcutManager.class).requestPinShortcut(info, null);
	}
}
