/*
 * Drives the app's plug-ins in one Robolectric test, in the order a game would: alert dialog, UI
 * mode, account kit, asset extraction, sampler, recorder and multi-player. It prints what each
 * call returns. Asynchronous results are bridged in two ways. Account calls count down a
 * CountDownLatch that run awaits for up to 20 s. Engine states are polled by waitFor, which also
 * idles the main looper so callbacks posted there get to run. main runs the class through
 * JUnitCore so it can start as an ordinary program.
 */
package com.ralvalor.sampler.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;

import com.ralvalor.alertdialog.AlertCallback;
import com.ralvalor.alertdialog.NativeAlertDialog;
import com.ralvalor.sdk.accountkit.AccountManager;
import com.ralvalor.sdk.accountkit.AccountModule;
import com.ralvalor.sdk.audioengine.musicgaming.AudioEngine;
import com.ralvalor.sdk.audioengine.musicgaming.AudioEngineConfig;
import com.ralvalor.sdk.audioengine.musicgaming.AudioRecorderUnit;
import com.ralvalor.sdk.audioengine.musicgaming.AudioRecorderResultCode;
import com.ralvalor.sdk.audioengine.musicgaming.Extraction;
import com.ralvalor.sdk.audioengine.musicgaming.MultiPlayerConfig;
import com.ralvalor.sdk.audioengine.musicgaming.MultiPlayerUnit;
import com.ralvalor.sdk.audioengine.musicgaming.RecorderState;
import com.ralvalor.sdk.audioengine.musicgaming.SamplerConfig;
import com.ralvalor.sdk.audioengine.musicgaming.SamplerUnit;
import com.ralvalor.sdk.audioengine.musicgaming.SamplingSynthConfig;
import com.ralvalor.stubs.AccountServer;
import com.ralvalor.unitypackage.ui.uimode.UiModeManager;
import com.ralvalor.unitypackage.ui.uimode.UiModeModule;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Does the engine's part: Android (Robolectric, with the real manifest) starts the app, and this
 * calls the plug-ins as the engine's scripts do, printing what each call gave.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    public static void main(String[] args) {
        // JUnitCore honours @RunWith, so even when started from main the test runs under
        // RobolectricTestRunner, with an Android environment built from the manifest.
        Result result = JUnitCore.runClasses(StartExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when the test passed; System.exit also ends the JVM if threads
        // started during the run are still alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // getApplication returns the instance Robolectric created from the manifest, the same
        // object later handed to the account module, the engine and extraction.
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + application.getClass().getName());

        // The engine's player activity.
        ActivityController<Activity> player = Robolectric.buildActivity(Activity.class).setup();

        // Alert dialog.
        NativeAlertDialog.receiveUnityActivity(player.get());
        // The neutral label is a single space, and NativeAlertDialogTest shows that a blank label
        // leaves its button hidden, so the next print should read neutral shown=false;
        // getVisibility() == 0 tests for View.VISIBLE.
        new NativeAlertDialog().showAlert("Save", "Keep this beat?", "Yes", "No", " ", true,
                new AlertCallback() {
                    public void onPositive() { System.out.println("Alert: onPositive"); }
                    public void onNegative() { System.out.println("Alert: onNegative"); }
                    public void onNeutral() { System.out.println("Alert: onNeutral"); }
                    public void onClose() { System.out.println("Alert: onClose"); }
                });
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("Alert buttons: positive=" + alert.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                + " negative=" + alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText()
                + " neutral shown=" + (alert.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() == 0));
        // Clicking positive and then idling the main looper lets the queued work run, so by
        // NativeAlertDialogTest's rule the prints are onPositive followed by onClose.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // UI mode.
        UiModeManager uiModeManager = UiModeModule.getInstance().getUiModeManager();
        // The listener is registered before the qualifier change, so it is in place when the
        // change arrives.
        uiModeManager.registerOnUiModeTypeChangedListener(() ->
                System.out.println("UI mode listener: changed to " + uiModeManager.getUiModeType()));
        System.out.println("UI mode before: " + uiModeManager.getUiModeType());
        // setQualifiers changes the configuration Robolectric reports; passing that configuration
        // to onConfigurationChanged by hand delivers it to the application's own code, which is
        // how night mode can reach the UI mode manager before the after line.
        RuntimeEnvironment.setQualifiers("+night");
        application.onConfigurationChanged(application.getResources().getConfiguration());
        System.out.println("UI mode after: " + uiModeManager.getUiModeType());

        // Account kit against the stand-in of its servers.
        AccountServer.start();
        AccountManager accountManager = new AccountModule(application, "sampler-app", "install-1", false,
                (tag, message) -> System.out.println("Account error report: " + tag + " " + message))
                .getAccountManager();
        // Each latch holds one count, released by either callback of simpleCallback; await gives
        // up after 20 s and the code moves on either way, so later prints may show the state
        // before the request finished.
        CountDownLatch signedUp = new CountDownLatch(1);
        accountManager.signUpAnonymously(simpleCallback("Anonymous sign-up", signedUp));
        signedUp.await(20, TimeUnit.SECONDS);
        System.out.println("Current user: " + accountManager.getCurrentUser().getAuthType()
                + " " + accountManager.getCurrentUser().getUserInstanceId());
        CountDownLatch featuresRead = new CountDownLatch(1);
        accountManager.getFeatures(simpleCallback("Features", featuresRead));
        featuresRead.await(20, TimeUnit.SECONDS);
        System.out.println("Features: " + accountManager.getCurrentUser().getFeatures().size());
        CountDownLatch stateRead = new CountDownLatch(1);
        // Both outcomes count down stateRead, so the wait ends on success and on failure alike.
        accountManager.getInAppState("premium_pack", new AccountManager.InAppStateCallback() {
            public void onInAppStateSucceeded(String productId, boolean activated) {
                System.out.println("In-app state of " + productId + ": unlocked=" + activated);
                stateRead.countDown();
            }

            public void onInAppStateFailed(int errorCode) {
                System.out.println("In-app state failed: " + errorCode);
                stateRead.countDown();
            }
        });
        stateRead.await(20, TimeUnit.SECONDS);

        // Audio engine.
        AudioEngine engine = new AudioEngine(application,
                new AudioEngineConfig(2, AudioEngine.AUDIO_MODE_SHARED, true),
                new SamplerConfig(4, 2), new SamplingSynthConfig(2, 16), new MultiPlayerConfig(2));

        // The clap loop is requested by asset path; the sampler below loads it under the same path
        // string.
        Extraction.Request request = Extraction.createRequestForSamplerFiles();
        request.addAssetPath("loops/Clap.opus");
        Extraction.Job job = Extraction.extract(application, request);
        System.out.println("Extraction: " + job.getStatus());
        // Status is printed once before and once after waiting; waitFor stops polling when the
        // status leaves InProgress or after its 200 tries.
        waitFor(() -> job.getStatus() != Extraction.Status.InProgress);
        System.out.println("Extraction: " + job.getStatus());

        SamplerUnit sampler = engine.getSamplerUnit();
        CountDownLatch loaded = new CountDownLatch(1);
        // The listener is set before loadSample, so the onSampleLoaded that counts down loaded
        // cannot be missed.
        sampler.setListener(new SamplerUnit.Listener() {
            public void onSampleStarted(int index) { System.out.println("Sampler: started " + index); }
            public void onSampleStopped(int index) { System.out.println("Sampler: stopped " + index); }
            public void onSampleLoaded(int index) { System.out.println("Sampler: loaded " + index); loaded.countDown(); }
            public void onSampleUnloaded(int index) { System.out.println("Sampler: unloaded " + index); }
        });
        sampler.loadSample("loops/Clap.opus", 0);
        loaded.await(10, TimeUnit.SECONDS);
        System.out.println("Sampler: slot 0 loaded=" + sampler.isSampleLoaded(0)
                + " duration=" + sampler.getDuration(0) + " s");
        // Play and stop follow each other with no wait, so any started and stopped prints depend
        // on when the engine reports them.
        sampler.playSample(0);
        sampler.stopSample(0);

        AudioRecorderUnit recorder = engine.getAudioRecorderUnit();
        recorder.setListener(new AudioRecorderUnit.Listener() {
            public void onRecorderStateChanged(RecorderState state) { System.out.println("Recorder: " + state); }
            public void onRecorderError(AudioRecorderResultCode code) { System.out.println("Recorder error: " + code); }
            public void onRecorderEncodingFinished(String path) { System.out.println("Recorder: encoded " + path); }
        });
        // About 200 ms of recording is made before stopping, and the recorded time is read after
        // stop.
        recorder.startRecord();
        Thread.sleep(200);
        recorder.stopRecord();
        System.out.println("Recorder: recorded " + recorder.getRecordingTimeInSeconds() + " s");
        String take = new File(application.getFilesDir(), "records/take.m4a").getAbsolutePath();
        // The return value of encodePendingRecord is printed; the end of encoding is then awaited
        // by polling until the recorder is Idle again.
        System.out.println("Recorder: encode " + recorder.encodePendingRecord(take));
        waitFor(() -> recorder.getRecorderState() == RecorderState.Idle);

        // Multi-player, then the app going to the background and back.
        String music = new File(application.getFilesDir(), "mgae_resources/sampler/loops_clap.mwma").getAbsolutePath();
        // Registers this path with the shadow MediaPlayer as 60 000 ms long with a preparation
        // delay of 0, so loading the file can complete under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        MultiPlayerUnit multiPlayer = engine.getMultiPlayerUnit();
        multiPlayer.loadMusic(0, music);
        // Idling runs the prepared callback before playMusic; Player.play, for one, returns
        // without playing until that callback has set its prepared flag.
        shadowOf(Looper.getMainLooper()).idle();
        multiPlayer.playMusic(0);
        System.out.println("Player 0 playing: " + multiPlayer.isPlaying(0));
        // The activity is paused and stopped, then the main looper advances 2 s of virtual time,
        // so whatever the app schedules on going to the background has run before isPlaying is
        // read.
        player.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("Player 0 playing in the background: " + multiPlayer.isPlaying(0));
        player.start().resume();
        System.out.println("Player 0 playing again: " + multiPlayer.isPlaying(0));

        engine.destroy();
    }

    /**
     * Builds a callback that prints the named outcome and counts the latch down on success and on
     * failure alike, so an await on it ends either way.
     */
    private static AccountManager.SimpleRequestCallback simpleCallback(String name, CountDownLatch latch) {
        return new AccountManager.SimpleRequestCallback() {
            public void onRequestSucceeded() {
                System.out.println(name + ": succeeded");
                latch.countDown();
            }

            public void onRequestFailed(int errorCode) {
                System.out.println(name + ": failed " + errorCode);
                latch.countDown();
            }
        };
    }

    /**
     * Checks the condition before each sleep, so it returns at once when the condition already
     * holds. Otherwise it sleeps 25 ms and idles the main looper, up to 200 times or about 5 s in
     * all, and returns without reporting whether the condition ever held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
