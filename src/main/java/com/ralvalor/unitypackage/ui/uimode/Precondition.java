/*
 * Throws IllegalStateException when a required argument is null.
 */
package com.ralvalor.unitypackage.ui.uimode;

class Precondition {

    static void checkNotNull(Object obj) {
        if (obj == null) {
            throw new IllegalStateException("Parameter should not be null");
        }
    }
    
}
