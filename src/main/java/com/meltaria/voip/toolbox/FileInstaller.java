/*
 * Decompresses a gzip asset from the app package into a file in a given directory, replacing any
 * existing file of that name.
 */
package com.meltaria.voip.toolbox;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;

public class FileInstaller {

    public static void unzipAsset(Context context, String assetFilename,
            String dstDir, String dstFilename) throws Exception {
        new File(dstDir).mkdir();
        final InputStream is = context.getAssets().open(assetFilename);
        GZIPInputStream zis = new GZIPInputStream(is);
        File dest = new File(dstDir, dstFilename);
        // Deleting first matters because RandomAccessFile does not truncate, so a longer old file
        // would keep its trailing bytes.
        if (dest.exists())
            dest.delete();
        RandomAccessFile out = new RandomAccessFile(dest, "rw");
        out.seek(0);
        byte[] buf = new byte[2048];
        int len;
        // GZIPInputStream.read returns -1 at end of stream, which ends the copy.
        while ((len = zis.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        zis.close();
        out.close();
    }
}
