// Stand-in for the host plug-in SDK's config version notice handed to YmtPluginApp.onConfigUpdate.
package com.cyrotec.app.plugin.common.entity;

public class UpdateConfigVersionEntity {
    public long hq_category_version;
}
