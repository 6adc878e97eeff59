/*
 * Lazily created process-wide holder that builds one UiModeManager from the application context's
 * resources. initialize must be called with a non-null Context before getUiModeManager, which
 * otherwise throws IllegalStateException. The first successful call creates the manager and later
 * calls return that same one.
 */
package com.ralvalor.unitypackage.ui.uimode;

import android.content.Context;
import android.content.res.Resources;

public class UiModeModule {

    private static UiModeModule instance = null;

    public static UiModeModule getInstance() {
        if (instance == null) {
            instance = new UiModeModule();
        }
        return instance;
    }

    private UiModeModule() {

    }

    private Context context;

    private UiModeManager uiModeManager;

    public void initialize(Context context) {
        Precondition.checkNotNull(context);

        this.context = context.getApplicationContext();
    }

    public UiModeManager getUiModeManager() {
        if (context == null) {
            throw new IllegalStateException("Method Initialize must be call before.");
        }
        // Created once; a later initialize call changes the stored context but does not rebuild
        // the manager.
        if (uiModeManager == null) {
            uiModeManager = createUiModeManager();
            
        }
        return uiModeManager;
    }

    private UiModeManager createUiModeManager() {
        Resources resources = this.context.getResources();
        return new UiModeManagerImpl(resources);
    }
}
