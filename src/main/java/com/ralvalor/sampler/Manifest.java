/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant string.
 */
package com.ralvalor.sampler;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE="com.ralvalor.sampler.permission.C2D_MESSAGE";
    }
}
