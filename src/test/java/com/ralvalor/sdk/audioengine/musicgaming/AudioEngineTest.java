/*
 * These Robolectric tests drive an AudioEngine that has sampler, sampling-synth and recorder units
 * but no multi-player. They cover loading a sample before and after its asset is extracted,
 * creating instruments and playing notes, parsing instrument configs, and the recorder's record,
 * pending and encode cycle. Listeners append to the shared events list, and the tests poll it with
 * Waits.until because loads and encodes report from other threads. setUp builds a fresh engine for
 * each test, and tearDown destroys it unless the test has already done so.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.ralvalor.sdk.samplingsynth.configparser.JSONParser;
import com.ralvalor.testing.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AudioEngineTest {

    private Application application;
    private AudioEngine engine;
    /**
     * The list is synchronized because listener callbacks add to it from worker threads while the
     * test thread reads and clears it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Activity.class).setup();
        // The sampler gets four players, so indices 0 to 3 are valid, as the out-of-range check
        // below relies on. The last argument, the multi-player config, is null, which is why
        // getMultiPlayerUnit throws IllegalStateException.
        engine = new AudioEngine(application, new AudioEngineConfig(2, AudioEngine.AUDIO_MODE_SHARED, true),
                new SamplerConfig(4, 2), new SamplingSynthConfig(2, 16), null);
    }

    @After
    public void tearDown() {
        // The null check skips a second destroy when a test has already destroyed the engine and
        // cleared this field.
        if (engine != null) {
            engine.destroy();
        }
    }

    @Test
    public void theEngineHasTheConfiguredUnitsAndTheDeviceDefaults() {
        assertNotNull(engine.getSamplerUnit());
        assertNotNull(engine.getSamplingSynthUnit());
        assertNotNull(engine.getAudioRecorderUnit());
        assertThrows(IllegalStateException.class, () -> engine.getMultiPlayerUnit());
        // Under Robolectric the device defaults are 48000 Hz and 480 frames, so one buffer lasts
        // 480 / 48000 = 10 ms.
        assertEquals(48000, DeviceFeature.getInstance().getFrameRate());
        assertEquals(480, DeviceFeature.getInstance().getFramesPerBuffer());
    }

    @Test
    public void aSampleLoadsOnceExtractedAndPlays() throws Exception {
        SamplerUnit sampler = engine.getSamplerUnit();
        // This one-element array lets the anonymous listener record the thread that delivered
        // onSampleLoaded, so the end of the test can check that destroy ends it.
        Thread[] loader = new Thread[1];
        sampler.setListener(new SamplerUnit.Listener() {
            public void onSampleStarted(int index) { events.add("started " + index); }
            public void onSampleStopped(int index) { events.add("stopped " + index); }
            public void onSampleLoaded(int index) { loader[0] = Thread.currentThread(); events.add("loaded " + index); }
            public void onSampleUnloaded(int index) { events.add("unloaded " + index); }
        });
        // The test expects the asset "drums/Kick.opus" to land here as drums_kick.mwma under
        // mgae_resources/sampler.
        File target = new File(application.getFilesDir(), "mgae_resources/sampler/drums_kick.mwma");

        // Before extraction the load still reports "loaded 2", but nothing is loaded. The callback
        // therefore marks the end of a load attempt, not its success.
        sampler.loadSample("drums/Kick.opus", 2);
        Waits.until(() -> events.contains("loaded 2"));
        // File.length also gives 0 for a missing file, so this only shows that nothing has been
        // extracted yet.
        assertEquals(0, target.length());
        assertFalse(sampler.isSampleLoaded(2));

        Extraction.Request request = Extraction.createRequestForSamplerFiles();
        request.addAssetPath("drums/Kick.opus");
        Extraction.Job job = Extraction.extract(application, request);
        Waits.until(() -> job.getStatus() == Extraction.Status.Success);
        // The list is cleared so the next wait cannot be satisfied by the earlier "loaded 2".
        events.clear();
        sampler.loadSample("drums/Kick.opus", 2);
        Waits.until(() -> events.contains("loaded 2"));
        assertTrue(sampler.isSampleLoaded(2));
        // 19200 bytes of 16-bit stereo at 48000 Hz.
        assertEquals(0.1f, sampler.getDuration(2), 1e-6f);

        sampler.playSample(2);
        sampler.stopSample(2);
        sampler.setGlobalVolume(0.5f);
        sampler.setGain(0.25f, 2);
        // The comparison is exact with a delta of 0 because the getters are expected to return the
        // stored values unchanged.
        assertEquals(0.5f, sampler.getGlobalVolume(), 0f);
        assertEquals(0.25f, sampler.getGain(2), 0f);
        sampler.unloadSample(2);
        Waits.until(() -> events.contains("unloaded 2"));
        // The list must hold exactly these four entries, so the volume and gain setters fire no
        // callbacks, and play and stop report in call order.
        assertEquals(List.of("loaded 2", "started 2", "stopped 2", "unloaded 2"), events);
        assertFalse(sampler.isSampleLoaded(2));

        // Four sample players were configured, so index 4 is out of range.
        sampler.loadSample("drums/Kick.opus", 4);
        // Even for an out-of-range index the listener gets "loaded 4", and waiting for it is the
        // only sign that the attempt has finished.
        Waits.until(() -> events.contains("loaded 4"));
        assertFalse(sampler.isSampleLoaded(4));

        // The field is set to null so tearDown does not destroy the engine twice. Destroy must
        // then end the thread that delivered the last onSampleLoaded within the 5-second join.
        engine.destroy();
        engine = null;
        loader[0].join(5000);
        assertFalse(loader[0].isAlive());
    }

    @Test
    public void instrumentsComeFromAssetsOrDiskAndPlayNotes() throws Exception {
        SamplingSynthUnit synth = engine.getSamplingSynthUnit();
        String[] notes = {"piano/C4.opus", "piano/E4.opus"};

        // The internal instrument is read from the asset. The external one is read from a disk
        // copy of the same JSON written just below, so both must list the same note paths and
        // differ only in isInternalInstrument.
        SamplingSynthUnit.InstrumentConfig internal = synth.createInternalInstrument("instruments/piano.json");
        File disk = new File(application.getCacheDir(), "piano.json");
        Files.writeString(disk.toPath(), JSONParser.loadJSONFromAssets(application.getAssets(), "instruments/piano.json"));
        SamplingSynthUnit.InstrumentConfig external = synth.createExternalInstrument(disk.getAbsolutePath());

        assertArrayEquals(notes, internal.getNoteFilePaths());
        assertTrue(internal.isInternalInstrument());
        assertArrayEquals(notes, external.getNoteFilePaths());
        assertFalse(external.isInternalInstrument());
        // Once both instruments are created, the C4 note file must already exist in the
        // sampling_synth group.
        assertTrue(new File(application.getFilesDir(), "mgae_resources/sampling_synth/piano_c4.mwma").exists());
        synth.load(internal);
        // Note 60 is played, pedalled, stopped and cleared on track 0 after one track is set. The
        // test only checks that these calls do not throw.
        synth.setNumberOfTracks(1);
        synth.playNote(0, 60, 100);
        synth.setPedalStatus(0, true);
        synth.stopNote(0, 60);
        synth.stopAllNotes(0);
    }

    @Test
    public void theParserTakesOnlyCompleteVersion5Configs() {
        String config = JSONParser.loadJSONFromAssets(application.getAssets(), "instruments/piano.json");
        // The identity converter leaves file paths unchanged, so only the JSON content is under
        // test.
        JSONParser.PathConverter same = path -> path;

        // The spec holds 2 files, matching the two note paths of piano.json.
        assertEquals(2, new JSONParser(config, same).parseToSynthesizerSpec().getFilesCount());
        assertThrows(IllegalArgumentException.class,
                () -> new JSONParser(config.replace("\"version\": 5", "\"version\": 4"), same).parseToSynthesizerSpec());
        // Renaming the "reverb" key removes a required section, which gives IllegalStateException,
        // while a wrong version or an empty text gives IllegalArgumentException.
        assertThrows(IllegalStateException.class,
                () -> new JSONParser(config.replace("\"reverb\"", "\"echo\""), same).parseToSynthesizerSpec());
        assertThrows(IllegalArgumentException.class, () -> new JSONParser("", same).parseToSynthesizerSpec());
    }

    @Test
    public void aRecordIsEncodedOnAWorkerThreadAndTheRawRecordDeleted() throws Exception {
        AudioRecorderUnit recorder = listenedRecorder();
        File raw = new File(application.getFilesDir(), "mgae_resources/recorder/temp-record.mwma");
        File target = new File(application.getFilesDir(), "records/take.m4a");

        // The expected state path is Idle, then Recording, then Pending, then Encoding, and back
        // to Idle. Each call made in the wrong state returns its own BAD_STATUS code instead of
        // throwing.
        assertEquals(AudioRecorderResultCode.BAD_STATUS_IDLE, recorder.stopRecord());
        assertEquals(AudioRecorderResultCode.SUCCESS, recorder.startRecord());
        assertEquals(AudioRecorderResultCode.BAD_STATUS_RECORDING, recorder.startRecord());
        // The sleep lets some recording time pass, so getRecordingTimeInSeconds is above 0.
        Thread.sleep(50);
        assertEquals(AudioRecorderResultCode.SUCCESS, recorder.stopRecord());
        assertTrue(recorder.getRecordingTimeInSeconds() > 0f);
        // While the record is pending, the raw record stays in temp-record.mwma, and a new
        // recording is refused until the record is encoded or deleted.
        assertTrue(raw.exists());
        assertEquals(AudioRecorderResultCode.BAD_STATUS_PENDING, recorder.startRecord());

        // SUCCESS here only means encoding has started. The test polls the state back to Idle
        // because the work runs on another thread.
        assertEquals(AudioRecorderResultCode.SUCCESS, recorder.encodePendingRecord(target.getAbsolutePath()));
        Waits.until(() -> recorder.getRecorderState() == RecorderState.Idle);

        // The finished callback, carrying the target path, arrives before the state returns to
        // Idle.
        assertEquals(List.of("Recording", "Pending", "Encoding", "finished " + target.getAbsolutePath(), "Idle"), events);
        assertFalse(raw.exists());
        assertTrue(target.exists());
        assertEquals(1f, recorder.getEncodingProgress(), 0f);
    }

    @Test
    public void anEncoderFailureReturnsToPending() throws Exception {
        AudioRecorderUnit recorder = listenedRecorder();
        recorder.startRecord();
        recorder.stopRecord();
        // The raw record is deleted so the later encode cannot read its input.
        new File(application.getFilesDir(), "mgae_resources/recorder/temp-record.mwma").delete();
        // A plain file named not-a-folder makes any output path below it impossible to create.
        File notAFolder = new File(application.getFilesDir(), "not-a-folder");
        assertTrue(notAFolder.createNewFile());
        // The list is cleared so only the events of the encode attempts are compared.
        events.clear();

        // A folder that cannot be created fails at once and leaves the record pending.
        assertEquals(AudioRecorderResultCode.ENCODER_FAILED_CREATE_OUTPUT_FILE,
                recorder.encodePendingRecord(new File(notAFolder, "records/take.m4a").getAbsolutePath()));
        // The failure is reported through the return code alone, and the state does not change.
        assertEquals(RecorderState.Pending, recorder.getRecorderState());
        // A plain file name has no folder to create.
        assertEquals(AudioRecorderResultCode.SUCCESS, recorder.encodePendingRecord("take.m4a"));
        Waits.until(() -> recorder.getRecorderState() == RecorderState.Pending);

        // The read failure of the deleted raw record arrives through onRecorderError, and the
        // state goes back to Pending, so the record can still be deleted.
        assertEquals(List.of("Encoding", "error ENCODER_FAILED_READ_INPUT_FILE", "Pending"), events);
        recorder.deletePendingRecord();
        // deletePendingRecord returns the recorder to Idle before it returns.
        assertEquals(RecorderState.Idle, recorder.getRecorderState());
    }

    /**
     * The listener turns state changes into their enum names, errors into "error CODE" and
     * finished encodes into "finished path", which are the strings that the event lists compare.
     */
    private AudioRecorderUnit listenedRecorder() {
        AudioRecorderUnit recorder = engine.getAudioRecorderUnit();
        recorder.setListener(new AudioRecorderUnit.Listener() {
            public void onRecorderStateChanged(RecorderState state) { events.add(state.name()); }
            public void onRecorderError(AudioRecorderResultCode code) { events.add("error " + code); }
            public void onRecorderEncodingFinished(String path) { events.add("finished " + path); }
        });
        return recorder;
    }
}
