/*
 * Robolectric tests of NativeAlertDialog: each test shows an alert through showAlert with a
 * recording callback, then checks the dialog Robolectric reports as the latest. The callback
 * appends each event name to calls, so one assertEquals checks both which events came and their
 * order.
 */
package com.ralvalor.alertdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAlertDialogTest {

    private final List<String> calls = new ArrayList<>();
    private final AlertCallback callback = new AlertCallback() {
        public void onPositive() { calls.add("positive"); }
        public void onNegative() { calls.add("negative"); }
        public void onNeutral() { calls.add("neutral"); }
        public void onClose() { calls.add("close"); }
    };

    @Before
    public void setUp() {
        // Before each test, showAlert's activity is replaced by a newly set-up one.
        NativeAlertDialog.receiveUnityActivity(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void pressingPositiveCallsOnPositiveThenOnClose() {
        AlertDialog dialog = show("OK", "Cancel", "Later", false);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the click queued on the main looper, such as the dismissal, before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("positive", "close"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void blankOrNullLabelsLeaveTheirButtonsOut() {
        // A label made only of spaces counts as blank, just as null does, so only the positive
        // button is expected to be visible.
        AlertDialog dialog = show("OK", "  ", null, true);

        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void canceledOnTouchOutsideIsHonoured() {
        assertTrue(shadowOf(show("OK", null, null, true)).isCancelableOnTouchOutside());
        // Each show builds a new dialog and getLatestDialog returns that one, so the two asserts
        // look at different dialogs.
        assertFalse(shadowOf(show("OK", null, null, false)).isCancelableOnTouchOutside());
    }

    private AlertDialog show(String positive, String negative, String neutral, boolean cancelOutside) {
        new NativeAlertDialog().showAlert("Title", "Message", positive, negative, neutral, cancelOutside, callback);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }
}
