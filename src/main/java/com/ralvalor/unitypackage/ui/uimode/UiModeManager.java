/*
 * Contract for reading the current light or dark UI mode and for notifying registered listeners
 * when a configuration change alters it.
 */
package com.ralvalor.unitypackage.ui.uimode;

import android.content.res.Configuration;

public interface UiModeManager {

    UiModeType getUiModeType();

    void onConfigurationChanged(Configuration configuration);

    void registerOnUiModeTypeChangedListener(OnUiModeTypeChangedListener listener);

    void unregisterOnUiModeTypeChangedListener(OnUiModeTypeChangedListener listener);

    interface OnUiModeTypeChangedListener {

        /**
         * Carries no argument; listeners read the new value through getUiModeType.
         */
        void onUiModeTypeChanged();

    }
    
}
