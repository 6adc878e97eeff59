/*
 * Tracks the night-mode bits of Android's Configuration and tells registered listeners when they
 * change. The constructor records the starting type, and onConfigurationChanged compares each new
 * Configuration against it, notifying only on a real change, so listeners hear nothing unless that
 * method is called. getUiModeType instead reads the Resources configuration afresh on every call
 * and does not use the stored value.
 */
package com.ralvalor.unitypackage.ui.uimode;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

class UiModeManagerImpl implements UiModeManager {

    private Resources resources;
    /**
     * Last type seen; set from the Resources configuration at construction and updated only in
     * onConfigurationChanged.
     */
    private UiModeType currentUiModeType;
    private List<OnUiModeTypeChangedListener> onUiModeTypeChangedListeners;

    UiModeManagerImpl(Resources resources) {
        Precondition.checkNotNull(resources);
        this.resources = resources;
        this.onUiModeTypeChangedListeners = new ArrayList<>();
        this.currentUiModeType = resolveUiModeType(resources.getConfiguration());
    }

    @Override
    public UiModeType getUiModeType() {
        return resolveUiModeType(resources.getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        UiModeType newUiModeType = resolveUiModeType(configuration);
        if (this.currentUiModeType == newUiModeType) {
            return;
        }
        this.currentUiModeType = newUiModeType;
        notifyOnUiModeTypeChanged();
    }

    @Override
    public void registerOnUiModeTypeChangedListener(OnUiModeTypeChangedListener listener) {
        Precondition.checkNotNull(listener);

        // Duplicate registrations are ignored, so each listener is called once per change.
        if (!this.onUiModeTypeChangedListeners.contains(listener)) {
            this.onUiModeTypeChangedListeners.add(listener);
        }
    }

    @Override
    public void unregisterOnUiModeTypeChangedListener(OnUiModeTypeChangedListener listener) {
        Precondition.checkNotNull(listener);
            
        this.onUiModeTypeChangedListeners.remove(listener);
    }

    private UiModeType resolveUiModeType(Configuration configuration) {
        // Masking keeps only the night bits; e.g. a value with UI_MODE_NIGHT_YES set maps to Dark,
        // while an undefined night state falls to None.
        int uiModeFlags = (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK);
        switch (uiModeFlags) {
            case Configuration.UI_MODE_NIGHT_NO: {
                return UiModeType.Light;
            }
            case Configuration.UI_MODE_NIGHT_YES: {
                return UiModeType.Dark;
            }
            default:
                return UiModeType.None;
        }
    }

    private void notifyOnUiModeTypeChanged() {
        // Listeners are called synchronously, in registration order, on the thread that reported
        // the configuration change.
        for(UiModeManager.OnUiModeTypeChangedListener listener : this.onUiModeTypeChangedListeners) {
            listener.onUiModeTypeChanged();
        }
    }
    
}
