/*
 * Builds one AccountManager shared by the whole process. On the first getAccountManager call, it
 * chains shared-preference storage, the device language and an AccountManagerNetwork, then wraps
 * the result in AccountManagerNetworkWrapper. Because the manager is held in a static field, later
 * AccountModule instances get that first manager, and their own appId, installId, debug flag and
 * listener are not used.
 */
package com.ralvalor.sdk.accountkit;

import android.content.Context;

public class AccountModule {

    /**
     * Shared by all instances and guarded by the class lock in getAccountManager.
     */
    private static AccountManager accountManager;

    private final Context context;
    private final String appId;
    private final String installId;
    private final boolean debug;
    private final AccountManager.Listener accountManagerListener;

    public AccountModule(
            Context context,
            String appId,
            String installId,
            boolean debug,
            AccountManager.Listener accountManagerListener) {

        Precondition.checkNotNull(context);
        // Keeps the application context, so a passed Activity is not held for the process
        // lifetime.
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.installId = installId;
        this.debug = debug;
        this.accountManagerListener = accountManagerListener;
    }

    public AccountManager getAccountManager() {
        // Locks on the class object because the field is static. Two instances calling at once
        // still get a single manager.
        synchronized (AccountModule.class) {
            if (accountManager == null) {
                accountManager = createAccountManager();
            }
            return accountManager;
        }
    }

    private AccountManager createAccountManager() {
        AccountStorage accountStorage = createAccountStorage();
        String language = LanguageHelper.getDeviceCurrentLanguage(context);
        AccountManagerNetwork network = new AccountManagerNetwork(accountStorage, appId, installId, language, debug, accountManagerListener);
        AccountManagerNetworkWrapper wrapper = new AccountManagerNetworkWrapper(network);
        if (accountManager == null) {
            accountManager = wrapper;
        }
        return wrapper;
    }

    private AccountStorage createAccountStorage() {
        return new AccountStorageSharedPref(context);
    }
}
