// Stand-in for the host app's plug-in SDK (not served): string checks.
package com.cyrotec.app.plugin.common.util;

public class StringUtil {

    /**
     * True when the text is one or more ASCII digits.
     */
    public static boolean isNumeric(String str) {
        return str.matches("[0-9]+");
    }
}
