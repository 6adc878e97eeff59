/*
 * Values the manager reports, with None when night mode is undefined.
 */
package com.ralvalor.unitypackage.ui.uimode;

public enum UiModeType {
    None,
    Light,
    Dark
}
