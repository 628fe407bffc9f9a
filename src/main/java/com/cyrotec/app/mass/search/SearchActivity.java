/*
 * Plugin screen that adds no code to its YmtPluginActivity base.
 */
package com.cyrotec.app.mass.search;

import com.cyrotec.app.plugin.common.YmtPluginActivity;

public class SearchActivity extends YmtPluginActivity {
}
