// Stand-in for the host app's plug-in SDK (not served): base of the plug-in's preferences.
package com.cyrotec.app.plugin.common;

public class YmtPluginPrefrences {
}
