/*
 * These Robolectric tests cover the UiModeManager taken from the UiModeModule singleton. A
 * configuration pushed through Application.onConfigurationChanged should notify each registered
 * listener once for each real night-mode change. UiModeManagerImpl derives its type from the night
 * bits of the resources configuration. setUp pushes light mode so each test starts from a known
 * mode.
 */
package com.ralvalor.unitypackage.ui.uimode;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UiModeTest {

    private Application application;
    private UiModeManager manager;
    private final int[] notified = new int[1];
    /**
     * The counter is a one-element array so the lambda can increment it.
     */
    private final UiModeManager.OnUiModeTypeChangedListener listener = () -> notified[0]++;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        manager = UiModeModule.getInstance().getUiModeManager();
        application.onConfigurationChanged(configuration(Configuration.UI_MODE_NIGHT_NO));
    }

    @Test
    public void aChangeFromLightToDarkThroughTheApplicationNotifiesOnce() {
        manager.registerOnUiModeTypeChangedListener(listener);
        // Two registrations and two dark configurations still give one notification: the duplicate
        // registration counts once, and an unchanged mode notifies nothing.
        manager.registerOnUiModeTypeChangedListener(listener);

        application.onConfigurationChanged(configuration(Configuration.UI_MODE_NIGHT_YES));
        application.onConfigurationChanged(configuration(Configuration.UI_MODE_NIGHT_YES));

        assertEquals(1, notified[0]);
        // The listener is unregistered so it does not stay registered on the singleton manager
        // after this test.
        manager.unregisterOnUiModeTypeChangedListener(listener);
    }

    @Test
    public void anUnregisteredListenerIsNotNotified() {
        manager.registerOnUiModeTypeChangedListener(listener);
        manager.unregisterOnUiModeTypeChangedListener(listener);

        application.onConfigurationChanged(configuration(Configuration.UI_MODE_NIGHT_YES));

        assertEquals(0, notified[0]);
    }

    @Test
    public void theTypeFollowsTheNightBitsOfTheResources() {
        Configuration configuration = application.getResources().getConfiguration();
        // This changes the resources configuration in place, and each new UiModeManagerImpl reads
        // it: NIGHT_UNDEFINED gives None and NIGHT_YES gives Dark.
        configuration.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_UNDEFINED;
        assertEquals(UiModeType.None, new UiModeManagerImpl(application.getResources()).getUiModeType());
        configuration.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
        assertEquals(UiModeType.Dark, new UiModeManagerImpl(application.getResources()).getUiModeType());
    }

    /**
     * The normal UI type is combined with the given night bits, so tests vary only the night mode.
     */
    private static Configuration configuration(int night) {
        Configuration configuration = new Configuration();
        configuration.uiMode = Configuration.UI_MODE_TYPE_NORMAL | night;
        return configuration;
    }
}
