/*
 * Router for the search module, with all behavior inherited unchanged.
 */
package com.cyrotec.app.mass.search;

import com.cyrotec.app.plugin.common.BasePluginActionRouter;

public class PluginActionRouter extends BasePluginActionRouter {
}
