/*
 * Decompresses a gzip asset into the file filename inside the directory subDirName, replacing any
 * earlier file, copying in 2048-byte chunks. The caller receives any IOException from opening,
 * reading or writing.
 */
package com.meltaria.voip.toolbox;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;

public final class AssetExtractor {
	public static void extractGzipAsset(final Context context,
			final String assetPath, final String subDirName,
			final String filename) throws IOException {
		final File dir = new File(subDirName);
		// mkdir creates only the last path level and its result is ignored, so an existing
		// directory is fine.
		dir.mkdir();

		final AssetManager am = context.getAssets();
		final InputStream ais = am.open(assetPath);

		final GZIPInputStream gzipIn = new GZIPInputStream(ais);

		final File f = new File(subDirName, filename);
		// The old file is removed first because RandomAccessFile in "rw" mode does not truncate,
		// and shorter new content would otherwise keep trailing bytes.
		if (f.exists()) {
			f.delete();
		}

		final RandomAccessFile randFileOut = new RandomAccessFile(f, "rw");
		randFileOut.seek(0);

		final byte[] buffer = new byte[2048];
		int count;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((count = gzipIn.read(buffer)) > 0) {
			randFileOut.write(buffer, 0, count);
		}

		gzipIn.close();
		randFileOut.close();
	}
}
