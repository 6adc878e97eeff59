/*
 * Receives dialog outcomes: one method per button plus a close notification.
 */
package com.ralvalor.alertdialog;

public interface AlertCallback {
    void onPositive();

    void onNegative();

    void onNeutral();

    void onClose();
}
