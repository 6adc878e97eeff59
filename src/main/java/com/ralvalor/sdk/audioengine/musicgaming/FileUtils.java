package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Maps source paths to flat file names inside filesDir/mgae_resources/<group>.
 */
class FileUtils {

  public static final String DIRECTORY_NAME = "mgae_resources";

  /**
   * This method convert the assets path to disk path.
   */
  static List<String> convertSourcePathsToTargetPaths(
      Context context, FileGroup fileGroup, List<String> assetsPaths) throws IOException {
    List<String> convertedPaths = new ArrayList<>();
    for (int i = 0; i < assetsPaths.size(); i++) {
      String assetPath = assetsPaths.get(i);
      String convertedPath = convertSourcePathToTargetPath(context, fileGroup, assetPath);
      convertedPaths.add(convertedPath);
    }
    return convertedPaths;
  }

  /**
   * Side effect: creates an empty file at the target if none exists, which callers treat as "not
   * extracted yet".
   */
  static String convertSourcePathToTargetPath(Context context, FileGroup fileGroup, String assetPath)
      throws IOException {
    File targetFolder = getTargetRootDirectory(context, fileGroup);
    String fileName = flattenSourcePathToUniqueName(assetPath);
    File resourceFile = new File(targetFolder, fileName);
    if (!resourceFile.exists()) {
      resourceFile.createNewFile();
    }
    return resourceFile.getAbsolutePath();
  }

  /**
   * Convert a path to an assets file name. The behavior of the method remains a black box and it is
   * important to not rely on the output of the method. if a return value has to remain stable
   * (serialization for instance) it must be saved by and app.
   */
  private static String flattenSourcePathToUniqueName(String inputPath) {
    // Example: "drums/Kick.opus" becomes "drums_kick.mwma"; distinct paths differing only in case
    // or "/" versus "_" collide.
    inputPath = inputPath.replace('/', '_');
    // We have to lower case here for compatibility reason for insensitive case. In our experience
    // Android has this behavior but not the iOS. For default resources extractions the paths in the
    // database will have to be modified.
    return inputPath.replace(".opus", ".mwma").toLowerCase(Locale.ENGLISH);
  }

  static File getTargetRootDirectory(Context context, FileGroup fileGroup) {
    File filesDir = context.getFilesDir();
    File musicGamingDirectory = new File(filesDir, DIRECTORY_NAME);
    File resourceDirectory = new File(musicGamingDirectory, fileGroup.getDirectoryName());

    if (!resourceDirectory.exists()) {
      // mkdirs failure is not reported; later file creation then throws IOException.
      resourceDirectory.mkdirs();
    }

    return resourceDirectory;
  }
}
