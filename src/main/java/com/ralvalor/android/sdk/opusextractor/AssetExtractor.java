package com.ralvalor.android.sdk.opusextractor;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

final class AssetExtractor {
    private AssetExtractor() {}

    /**
     * Copy a list of asset files from apk's assets folder to the device internal storage. Note that the files will be
     * copied in internal storage root directory.
     * @param context The context of the application.
     * @param assetsFilepaths List of asset file paths that we want to copy (e.g. "music/01.ogg")
     * @return The path on the device of the copied asset files.
     */
    static List<String> copyAssetsOnInternalStorage(final Context context, final List<String> assetsFilepaths) {
        final AssetManager assetManager = context.getAssets();
        final String internalStoragePath = context.getFilesDir().getAbsolutePath();

        final List<String> copiedAssets = new ArrayList<>();
        for (String assetPath : assetsFilepaths) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;

            try {
                final File destinationFile = new File(internalStoragePath, assetPath);
                // An existing non-empty file counts as already copied and is returned without
                // being rewritten; an empty file is copied again.
                if (destinationFile.exists() && destinationFile.length() > 0) {
                    // Do not copy asset again if it already exists
                    copiedAssets.add(destinationFile.getAbsolutePath());
                } else {
                    // Ensure parent folder exist (some asset files may be in a sub-folder of the assets directory).
                    final File directories = destinationFile.getParentFile();
                    // Asset paths may hold sub-folders, so the parent folders are created before
                    // the file is opened for writing.
                    if (!directories.exists()) {
                        directories.mkdirs();
                    }

                    // Extract asset file to internal storage.
                    inputStream = assetManager.open(assetPath);
                    fileOutputStream = new FileOutputStream(destinationFile);
                    copyFile(inputStream, fileOutputStream);

                    copiedAssets.add(destinationFile.getAbsolutePath());
                }
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: " + assetPath, e);
                throw new IllegalStateException("Failed to copy asset file: " + assetPath, e);
            } finally {
                // Both streams are closed on every path, including when the copy throws partway
                // through.
                safeClose(inputStream);
                safeClose(fileOutputStream);
            }
        }
        // Paths come back in the same order as assetsFilepaths, one per entry.
        return copiedAssets;
    }

    private static void copyFile(final InputStream in, final OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read() returns -1; a 2500-byte asset takes three writes
        // of 1024, 1024 and 452 bytes.
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * Close failures are ignored so they cannot hide the original exception.
     */
    private static void safeClose(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

}
