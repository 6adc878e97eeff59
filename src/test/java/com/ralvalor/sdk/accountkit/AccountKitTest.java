/*
 * Robolectric tests of the account kit against the server run by AccountServer. Each test builds
 * an AccountManager through AccountModule, sends requests whose outcomes arrive on callbacks, and
 * blocks until they come. Outcome turns every callback into an int, 0 on success or else the error
 * code, so tests compare numbers. AccountServer's hit counters and helpers set server state
 * (grantFeature, confirmEmail, markPaid, expireAccessToken) and count requests by path.
 * Persistence is checked through the account-kit_storage preferences and through a fresh
 * AccountManagerNetwork built over the same storage.
 */
package com.ralvalor.sdk.accountkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralvalor.stubs.AccountServer;
import com.ralvalor.testing.Waits;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AccountKitTest {

    private static final String APP_ID = "sampler-app";

    /** Hears one request's outcome: 0 on success, else the error code. */
    private static final class Outcome implements AccountManager.SimpleRequestCallback,
            AccountManager.InAppStateCallback {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * These fields are volatile because callbacks may run on a thread other than the test's;
         * code stays null until finish runs.
         */
        volatile Integer code;
        volatile boolean unlocked;

        public void onRequestSucceeded() { finish(0); }
        public void onRequestFailed(int errorCode) { finish(errorCode); }
        /**
         * unlocked is written before finish counts down, so the thread returning from await sees
         * it.
         */
        public void onInAppStateSucceeded(String productId, boolean activated) { unlocked = activated; finish(0); }
        public void onInAppStateFailed(int errorCode) { finish(errorCode); }

        private void finish(int value) {
            code = value;
            done.countDown();
        }

        /**
         * Returns the stored code, unboxed to int, once Waits.await(done) returns.
         */
        int await() throws InterruptedException {
            Waits.await(done);
            return code;
        }
    }

    private Application application;
    private AccountManager manager;

    @Before
    public void setUp() throws Exception {
        AccountServer.start();
        application = RuntimeEnvironment.getApplication();
        // The module shares one manager per process; each test's app gets its own.
        Field shared = AccountModule.class.getDeclaredField("accountManager");
        shared.setAccessible(true);
        // For a static field the first argument of set is ignored; the second clears the shared
        // manager, so the next AccountModule builds one for this test's application.
        shared.set(null, null);
        manager = new AccountModule(application, APP_ID, "install-1", false, null).getAccountManager();
    }

    @Test
    public void anonymousSignUpStoresTheSessionAndNotifiesListeners() throws Exception {
        // The counters sit in an array because lambdas can only capture effectively final locals.
        // Slot 0 counts the listener that stays registered, slot 1 the one removed before sign-up.
        int[] notified = new int[2];
        AccountManager.OnUserChangedListener registered = () -> notified[0]++;
        AccountManager.OnUserChangedListener unregistered = () -> notified[1]++;
        manager.registerOnUserChangedListener(registered);
        manager.registerOnUserChangedListener(unregistered);
        manager.unregisterOnUserChangedListener(unregistered);

        assertEquals(0, signUpAnonymously());

        User user = manager.getCurrentUser();
        assertEquals(AuthType.Anonymous, user.getAuthType());
        assertFalse(user.getUserInstanceId().isEmpty());
        // The session is checked in the account-kit_storage preferences under access_token,
        // user_id and auth_type.
        SharedPreferences preferences = application.getSharedPreferences("account-kit_storage", Context.MODE_PRIVATE);
        assertEquals(manager.getTokenInfos().getAccessToken(), preferences.getString("access_token", null));
        assertEquals(user.getUserInstanceId(), preferences.getString("user_id", null));
        assertEquals("anonymous", preferences.getString("auth_type", null));
        assertTrue(notified[0] > 0);
        assertEquals(0, notified[1]);
    }

    @Test
    public void concurrentAnonymousSignUpsShareOneRequest() throws Exception {
        // Comparing with the count taken before the calls keeps the check free of registrations
        // made by earlier tests.
        int before = AccountServer.hits("/user/anonymous/register");
        Outcome first = new Outcome();
        Outcome second = new Outcome();

        // Both requests start before either finishes; exactly one extra register hit means the
        // second caller got the first request's result.
        manager.signUpAnonymously(first);
        manager.signUpAnonymously(second);

        assertEquals(0, first.await());
        assertEquals(0, second.await());
        assertEquals(before + 1, AccountServer.hits("/user/anonymous/register"));
    }

    @Test
    public void emailSignUpChecksLocallyThenRegistersAnUnverifiedUser() throws Exception {
        int before = AccountServer.hits("/user/mail/register");
        // A mail with no @ and the password 1234 are refused with their malformed codes, and the
        // unchanged hit count shows neither reached the server.
        assertEquals(AccountManager.REQUEST_ERROR_CODE_MAIL_MALFORMED, signUpEmail("no-at-sign", "secret"));
        assertEquals(AccountManager.REQUEST_ERROR_CODE_PASSWORD_MALFORMED, signUpEmail(newEmail(), "1234"));
        assertEquals(before, AccountServer.hits("/user/mail/register"));

        String email = newEmail();
        assertEquals(0, signUpEmail(email, "secret"));
        assertEquals(AuthType.Registered, manager.getCurrentUser().getAuthType());
        assertFalse(manager.getCurrentUser().isMailVerified());

        String[] state = new String[1];
        CountDownLatch read = new CountDownLatch(1);
        manager.getMyCredentialAccountState(new AccountManager.GetMyCredentialAccountStateCallback() {
            public void onGetMyCredentialAccountStateSucceeded(AuthType authType, String mail, String name, boolean needToConfirm) {
                state[0] = authType + " " + mail + " " + needToConfirm;
                read.countDown();
            }

            public void onGetMyCredentialAccountStateFailed(int errorCode) {
                state[0] = "failed " + errorCode;
                read.countDown();
            }
        });
        Waits.await(read);
        // needToConfirm is true because the mail has not been confirmed yet.
        assertEquals("Registered " + email + " true", state[0]);

        // Signing up again with the same address is refused as an existing user.
        assertEquals(AccountManager.REQUEST_ERROR_CODE_REGISTER_USER_ALREADY_EXIST, signUpEmail(email, "secret"));
    }

    @Test
    public void emailSignInTakesActiveFeaturesAndTheVerifiedFlag() throws Exception {
        String email = newEmail();
        assertEquals(0, signUpEmail(email, "secret"));
        String userId = manager.getCurrentUser().getUserInstanceId();
        // Two features are granted, one of them inactive. After sign-in only the active pro_sounds
        // is expected, and confirmEmail is what turns isMailVerified true.
        AccountServer.grantFeature(userId, APP_ID, "pro_sounds", true);
        AccountServer.grantFeature(userId, APP_ID, "old_pack", false);
        AccountServer.confirmEmail(email);

        assertEquals(AccountManager.REQUEST_ERROR_CODE_INVALID_MAIL_CREDENTIALS, signInEmail(email, "wrong-password"));

        assertEquals(0, signInEmail(email, "secret"));
        User user = manager.getCurrentUser();
        assertEquals(userId, user.getUserInstanceId());
        // List.equals compares elements with Feature.equals, so this check relies on how Feature
        // defines equality.
        assertEquals(List.of(new Feature("pro_sounds", true)), user.getFeatures());
        assertTrue(user.isMailVerified());
    }

    @Test
    public void attachingAProviderMakesTheAnonymousUserRegistered() throws Exception {
        assertEquals(0, signUpAnonymously());
        Outcome attached = new Outcome();

        // Attaching a provider id token to the anonymous session is expected to turn that session
        // Registered.
        manager.attachProviderToAnonymousUser("google", "id-token", true, attached);

        assertEquals(0, attached.await());
        assertEquals(AuthType.Registered, manager.getCurrentUser().getAuthType());
    }

    @Test
    public void purchasesAreUnpaidUntilTheStoreMarksTheTokenPaid() throws Exception {
        assertEquals(0, signUpAnonymously());
        assertFalse(inAppState("premium_pack"));
        String token = UUID.randomUUID().toString();
        // An unpaid purchase token is refused with 403, and the same token validates with 0 once
        // markPaid has been called.
        assertEquals(403, validate("premium_pack", token));

        AccountServer.markPaid(token);

        assertEquals(0, validate("premium_pack", token));
        assertTrue(inAppState("premium_pack"));
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedByTheAuthenticator() throws Exception {
        assertEquals(0, signUpAnonymously());
        String expired = manager.getTokenInfos().getAccessToken();
        // Expiring the stored access token makes the next call need a refresh. getFeatures is
        // still expected to succeed, with a new token that is also written to storage.
        AccountServer.expireAccessToken(expired);

        Outcome features = new Outcome();
        manager.getFeatures(features);

        assertEquals(0, features.await());
        String refreshed = manager.getTokenInfos().getAccessToken();
        assertNotEquals(expired, refreshed);
        assertEquals(refreshed, application.getSharedPreferences("account-kit_storage", Context.MODE_PRIVATE)
                .getString("access_token", null));
    }

    @Test
    public void termsAcceptanceIsSentForTheCurrentUser() throws Exception {
        assertEquals(0, signUpAnonymously());
        int before = AccountServer.hits("/user/me/accept-terms/update");

        manager.updateTermsAcceptance(true);

        // updateTermsAcceptance takes no callback, so Waits.until polls for exactly one more
        // accept-terms hit.
        Waits.until(() -> AccountServer.hits("/user/me/accept-terms/update") == before + 1);
    }

    @Test
    public void featuresNeedASession() throws Exception {
        Outcome features = new Outcome();
        manager.getFeatures(features);
        // With no sign-up in this test the manager has no session, and the request is expected to
        // fail with -1.
        assertEquals(-1, features.await());
    }

    @Test
    public void aNewInstanceRestoresTheSessionFromStorage() throws Exception {
        // getFeatures runs before restoring, so the granted feature is stored along with the
        // session.
        assertEquals(0, signUpAnonymously());
        AccountServer.grantFeature(manager.getCurrentUser().getUserInstanceId(), APP_ID, "pro_sounds", true);
        Outcome features = new Outcome();
        manager.getFeatures(features);
        assertEquals(0, features.await());

        // restore reads only what the first manager wrote to storage.
        AccountManagerNetwork restored = restore();

        assertEquals(manager.getCurrentUser().getUserInstanceId(), restored.getCurrentUser().getUserInstanceId());
        assertEquals(AuthType.Anonymous, restored.getCurrentUser().getAuthType());
        assertEquals(manager.getTokenInfos(), restored.getTokenInfos());
        assertEquals(List.of(new Feature("pro_sounds", true)), restored.getCurrentUser().getFeatures());
    }

    @Test
    public void aNewAccountDoesNotRestoreThePreviousUsersFeatures() throws Exception {
        // First the withFeature address signs up, gets pro_sounds and signs in again, so the
        // restored user shows the feature. Signing up a second address must then restore an empty
        // list. So must signing in to the first address and then to the second, since storage
        // holds only the last user's features.
        String withFeature = newEmail();
        assertEquals(0, signUpEmail(withFeature, "secret"));
        AccountServer.grantFeature(manager.getCurrentUser().getUserInstanceId(), APP_ID, "pro_sounds", true);
        assertEquals(0, signInEmail(withFeature, "secret"));
        assertEquals(List.of(new Feature("pro_sounds", true)), restore().getCurrentUser().getFeatures());

        String without = newEmail();
        assertEquals(0, signUpEmail(without, "secret"));
        assertEquals(List.of(), restore().getCurrentUser().getFeatures());

        assertEquals(0, signInEmail(withFeature, "secret"));
        assertEquals(0, signInEmail(without, "secret"));
        assertEquals(List.of(), restore().getCurrentUser().getFeatures());
    }

    private AccountManagerNetwork restore() {
        // Builds a separate AccountManagerNetwork over the same shared-preference storage, leaving
        // the manager held by AccountModule untouched.
        return new AccountManagerNetwork(new AccountStorageSharedPref(application), APP_ID, "install-1", "EN", false, null);
    }

    private int signUpAnonymously() throws InterruptedException {
        Outcome outcome = new Outcome();
        manager.signUpAnonymously(outcome);
        return outcome.await();
    }

    private int signUpEmail(String email, String password) throws InterruptedException {
        Outcome outcome = new Outcome();
        manager.signUpEmail(email, password, true, outcome);
        return outcome.await();
    }

    private int signInEmail(String email, String password) throws InterruptedException {
        Outcome outcome = new Outcome();
        manager.signInEmail(email, password, outcome);
        return outcome.await();
    }

    private int validate(String productId, String token) throws InterruptedException {
        Outcome outcome = new Outcome();
        manager.validatePurchase(productId, InAppType.Product, token, outcome);
        return outcome.await();
    }

    private boolean inAppState(String productId) throws InterruptedException {
        Outcome outcome = new Outcome();
        manager.getInAppState(productId, outcome);
        assertEquals(0, outcome.await());
        return outcome.unlocked;
    }

    private static String newEmail() {
        // A random UUID makes each address new, so sign-ups never meet accounts made by other
        // tests.
        return "user-" + UUID.randomUUID() + "@example.org";
    }
}
