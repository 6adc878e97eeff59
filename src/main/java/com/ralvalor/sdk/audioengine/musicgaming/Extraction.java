package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;
import android.os.Looper;

import com.ralvalor.android.sdk.opusextractor.OpusExtractorCallback;
import com.ralvalor.android.sdk.opusextractor.OpusExtractorManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The Extraction component is responsible for opus extraction of resources. */
public final class Extraction {

  /** Represents the state of a job. */
  public enum Status {
    /** The job is still running. */
    InProgress,
    /** The job did encounter an error. */
    Error,
    /** The job succeeded. */
    Success
  }

  /** Represents a modifiable request for extraction of resources. */
  public static class Request {

    /** The target folder. */
    private final FileGroup fileGroup;
    /** The list of asset paths to be extracted. */
    private final List<String> assetPaths;
    /** The list of file paths to be extracted. */
    private final List<String> diskPaths;

    /** Creates a new empty request. */
    private Request(FileGroup fileGroup) {
      this.fileGroup = fileGroup;
      this.assetPaths = new ArrayList<>();
      this.diskPaths = new ArrayList<>();
    }

    /**
     * Add an asset path to request.
     *
     * @param assetPath the path to be added
     */
    public void addAssetPath(String assetPath) {
      assetPaths.add(assetPath);
    }

    /**
     * Add an file path to request.
     *
     * @param diskPath the path to be added
     */
    public void addDiskPath(String diskPath) {
      diskPaths.add(diskPath);
    }

    /** Returns the {@link FileGroup} to which the request is linked. */
    FileGroup getFileGroup() {
      return fileGroup;
    }

    private List<String> getAssetPaths() {
      return assetPaths;
    }

    private List<String> getDiskPaths() {
      return diskPaths;
    }
  }

  /** Represents a running extraction request. */
  public interface Job {
    /** Returns the state of the extraction. */
    Status getStatus();
  }

  /** Creates a new request specifically for the Sampler extraction items. */
  public static Request createRequestForSamplerFiles() {
    return new Request(FileGroup.Sampler);
  }

  /** Creates a new request specifically for the SamplingSynth extraction items. */
  public static Request createRequestForSamplingSynthFiles() {
    return new Request(FileGroup.SamplingSynth);
  }

  /**
   * Extracts the files from the request. This method will not extract the data if it already exist.
   */
  public static Job extract(Context context, Request request) {
    try {
      Context applicationContext = context.getApplicationContext();
      FileGroup fileGroup = request.getFileGroup();

      List<String> inputPaths = new ArrayList<>();
      List<String> outputPaths = new ArrayList<>();

      // We add the items that are already on the disk
      for (int i = 0; i < request.getDiskPaths().size(); i++) {
        String inputPath = request.getDiskPaths().get(i);
        String outputPath =
            FileUtils.convertSourcePathToTargetPath(applicationContext, fileGroup, inputPath);
        File outputPathFile = new File(outputPath);
        // Zero length means a placeholder or an unfinished extraction, so the file is queued
        // again.
        if (!outputPathFile.exists() || outputPathFile.length() <= 0) {
          inputPaths.add(inputPath);
          outputPaths.add(outputPath);
        }
      }

      // We copy the assets to the internal storage and track those not yet extracted.
      List<String> requestAssetPaths = request.getAssetPaths();
      List<String> internalStorageFiles =
          OpusExtractorManager.copyAssetsOnInternalStorage(applicationContext, requestAssetPaths);

      // Built before filtering so every internal copy is deleted, including those of assets whose
      // output already exists.
      Runnable cleanUpJob = createCleanUpJob(internalStorageFiles);

      // internalStorageFiles is indexed in step with requestAssetPaths; the output name comes from
      // the asset path, not from the temporary copy.
      for (int i = 0; i < internalStorageFiles.size(); i++) {
        String assetPath = requestAssetPaths.get(i);
        String internalStoragePath = internalStorageFiles.get(i);
        String outputPath =
            FileUtils.convertSourcePathToTargetPath(applicationContext, fileGroup, assetPath);
        File outputPathFile = new File(outputPath);
        if (!outputPathFile.exists() || outputPathFile.length() <= 0) {
          inputPaths.add(internalStoragePath);
          outputPaths.add(outputPath);
        }
      }

      // Nothing left to extract: the temporary copies are removed at once and a finished job is
      // returned.
      if (outputPaths.size() == 0) {
        // We have no file to extract.
        cleanUpJob.run();
        return new FixedStatusJob(Status.Success);
      } else {
        // Callbacks arrive on the main looper, so status changes are seen from the main thread.
        return new AsynchronousJob(
            context.getMainLooper(), inputPaths, outputPaths, cleanUpJob);
      }
    } catch (IOException e) {
      // Any IOException while copying assets or resolving targets yields an already failed job
      // with no cleanup run.
      return new FixedStatusJob(Status.Error);
    }
  }

  /**
   * This method will remove every file that is not in the request. If the request is corrupted an
   * error will happen. This is intended to be surrounded by try and catch.
   */
  public static void removeUnusedFiles(Context context, Request request) {
    Context applicationContext = context.getApplicationContext();
    FileGroup fileGroup = request.getFileGroup();

    List<String> diskPaths = request.getDiskPaths();
    List<String> assetPaths = request.getAssetPaths();

    // Aggregate the paths for the out method and convert them.
    List<String> allInputPaths = new ArrayList<>();
    // Disk and asset paths map into the same target folder, so both sets count as "used".
    allInputPaths.addAll(diskPaths);
    allInputPaths.addAll(assetPaths);

    try {
      // If the method fail here We must return.
      final List<String> requestedTargetPaths =
          FileUtils.convertSourcePathsToTargetPaths(applicationContext, fileGroup, allInputPaths);
      // Listing the root also creates it if absent; a null result from listFiles is not handled
      // here.
      File[] filesToRemove =
          FileUtils.getTargetRootDirectory(applicationContext, fileGroup)
              .listFiles(
                  new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                      String fileAbsolutePath = pathname.getAbsolutePath();
                      // Comparison is on absolute paths, which is what
                      // convertSourcePathToTargetPath returns.
                      return !requestedTargetPaths.contains(fileAbsolutePath);
                    }
                  });
      for (File fileToRemove : filesToRemove) {
        fileToRemove.delete();
      }
    } catch (IOException e) {
      // We do not want to fail the game if the cleanup has failed.
    }
  }

  /**
   * The list is captured by reference; missing files are skipped and delete failures are ignored.
   */
  private static Runnable createCleanUpJob(final List<String> filePathsToDelete) {
    return new Runnable() {
      @Override
      public void run() {
        for (int i = 0; i < filePathsToDelete.size(); i++) {
          String pathToDelete = filePathsToDelete.get(i);
          File fileToDelete = new File(pathToDelete);
          if (fileToDelete.exists()) {
            fileToDelete.delete();
          }
        }
      }
    };
  }

  /** Represents a job that is already terminated. */
  private static class FixedStatusJob implements Job {
    private final Status status;

    private FixedStatusJob(Status status) {
      this.status = status;
    }

    @Override
    public Status getStatus() {
      return status;
    }
  }

  /**
   * Represents a job that is not already terminated. This is a similar implementation of the
   * AsyncTask.
   */
  private static class AsynchronousJob implements Job, OpusExtractorCallback {

    private Status status = Status.InProgress;
    /**
     * Sticky: one failed file makes the whole job end in Error, but extraction of the others
     * continues.
     */
    private boolean error = false;
    private final OpusExtractorManager opusExtractorManager;
    private final Runnable cleanUpJob;

    private AsynchronousJob(
        Looper looper,
        List<String> inputPaths,
        List<String> outputPaths,
        Runnable cleanUpJob) {
      this.cleanUpJob = cleanUpJob;
      opusExtractorManager = new OpusExtractorManager(looper, this);
      opusExtractorManager.extractFileAsync(
          inputPaths.toArray(new String[] {}), outputPaths.toArray(new String[] {}));
    }

    @Override
    public void onExtractionCompleted(int index, int nbFilesLeftToExtract, int nbFilesTotal) {
      // Progress of a single file is not tracked.
    }

    @Override
    public void onExtractionFailed(int index, int errorStatus) {
      error = true;
    }

    @Override
    public void onAllExtractionFinished() {
      // Delete the temporary copies of the assets.
      cleanUpJob.run();

      if (error) {
        status = Status.Error;
      } else {
        status = Status.Success;
      }
    }

    @Override
    public Status getStatus() {
      return status;
    }
  }
}
