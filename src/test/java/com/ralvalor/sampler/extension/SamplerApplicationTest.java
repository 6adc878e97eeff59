/*
 * Checks that Robolectric starts SamplerApplication as the manifest's application and that
 * UiModeModule already has a UiModeManager once startup is done.
 */
package com.ralvalor.sampler.extension;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralvalor.unitypackage.ui.uimode.UiModeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SamplerApplicationTest {

    @Test
    public void androidStartsTheApplicationOfTheManifestWhichInitialisesTheUiMode() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SamplerApplication);
        assertNotNull(UiModeModule.getInstance().getUiModeManager());
    }
}
