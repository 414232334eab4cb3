/*
 * Declares one custom permission name as a string constant.
 */
package com.telbeto.ui;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.jzcarcommon.ui.permission.JPUSH_MESSAGE";
    }
}
