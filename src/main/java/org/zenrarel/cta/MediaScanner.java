package org.zenrarel.cta;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Hands each file of a folder to Android's media scanner, so that other apps see it. */
public class MediaScanner {

	public MediaScanner(Context context, File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		List<String> paths = new ArrayList<String>();
		for (File file : files) {
			if (file.isFile()) {
				paths.add(file.getAbsolutePath());
			}
		}
		MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
	}
}
