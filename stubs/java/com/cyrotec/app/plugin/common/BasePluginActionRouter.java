// Stand-in for the host app's plug-in SDK (not served): base of the plug-in's action router.
package com.cyrotec.app.plugin.common;

public class BasePluginActionRouter {
}
