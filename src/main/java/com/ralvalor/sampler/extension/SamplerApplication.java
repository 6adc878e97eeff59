/*
 * Application subclass that sets up the MoPub Networking user agent and the UI mode module when
 * the app starts, then forwards each configuration change to that module's manager.
 */
package com.ralvalor.sampler.extension;

import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import com.mopub.network.Networking;
import com.ralvalor.unitypackage.ui.uimode.UiModeModule;

public class SamplerApplication extends MultiDexApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        Networking.getUserAgent(this);
        UiModeModule.getInstance().initialize(this);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        // The super call dispatches the change to registered component callbacks before the UI
        // mode manager receives it.
        super.onConfigurationChanged(configuration);
        UiModeModule.getInstance().getUiModeManager().onConfigurationChanged(configuration);
    }

}
