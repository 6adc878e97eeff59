/*
 * These Robolectric tests cover Extraction for the sampler group. A request holds one asset path
 * and one disk path, and a background job extracts them while the tests poll its status.
 * removeUnusedFiles prunes the group folder down to what a request names. setUp writes a four-byte
 * file under cache/downloads to serve as the disk input.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvalor.testing.Waits;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExtractionTest {

    private Application application;
    private File group;
    private File diskInput;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        group = new File(application.getFilesDir(), "mgae_resources/sampler");
        diskInput = new File(application.getCacheDir(), "downloads/Snare.opus");
        diskInput.getParentFile().mkdirs();
        // Four known bytes let the copied file be compared byte for byte.
        Files.write(diskInput.toPath(), new byte[] {1, 2, 3, 4});
    }

    @Test
    public void assetAndDiskPathsAreExtractedAndTheAssetCopiesRemoved() throws Exception {
        Extraction.Request request = request(diskInput.getAbsolutePath());

        Extraction.Job job = Extraction.extract(application, request);

        // extract returns at once with InProgress, and the files are written elsewhere.
        assertEquals(Extraction.Status.InProgress, job.getStatus());
        Waits.until(() -> job.getStatus() != Extraction.Status.InProgress);
        assertEquals(Extraction.Status.Success, job.getStatus());
        assertEquals(19200, new File(group, "drums_kick.mwma").length());
        String snare = FileUtils.convertSourcePathToTargetPath(application, FileGroup.Sampler, diskInput.getAbsolutePath());
        // The disk input is copied unchanged to the target path that FileUtils derives for the
        // sampler group.
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(new File(snare).toPath()));
        // No copy of the asset is left at its asset-relative path under the files folder.
        assertFalse(new File(application.getFilesDir(), "drums/Kick.opus").exists());

        // A second extract of the same request reports Success immediately, with no wait, once the
        // files already exist.
        assertEquals(Extraction.Status.Success, Extraction.extract(application, request).getStatus());
    }

    @Test
    public void anUnreadableDiskInputEndsInError() throws Exception {
        Extraction.Job job = Extraction.extract(application, request("/missing/Clap.opus"));

        Waits.until(() -> job.getStatus() != Extraction.Status.InProgress);
        // A disk path that does not exist ends the job in Error rather than Success.
        assertEquals(Extraction.Status.Error, job.getStatus());
    }

    @Test
    public void removeUnusedFilesKeepsOnlyTheRequestedFiles() throws Exception {
        group.mkdirs();
        File unused = new File(group, "old_loop.mwma");
        Files.write(unused.toPath(), new byte[] {1});

        // removeUnusedFiles works before it returns: the stray old_loop.mwma is gone, and the Kick
        // target is present afterwards.
        Extraction.removeUnusedFiles(application, request(diskInput.getAbsolutePath()));

        assertFalse(unused.exists());
        assertTrue(new File(group, "drums_kick.mwma").exists());
    }

    private static Extraction.Request request(String diskPath) {
        Extraction.Request request = Extraction.createRequestForSamplerFiles();
        request.addAssetPath("drums/Kick.opus");
        request.addDiskPath(diskPath);
        return request;
    }
}
