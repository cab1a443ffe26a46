/*
 * Makes sure the ads download folder exists, doing nothing if it already does and throwing if it
 * cannot be created.
 */
package com.solratia.shortcut.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class StorageUtil {
	/**
	 * 创建下载目录 <外部存储>/ads/
	 */
	public static void mkdir() throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "ads");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
	}
}
