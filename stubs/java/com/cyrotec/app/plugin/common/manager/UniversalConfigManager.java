// Stand-in for the host app's plug-in SDK (not served): the host's cached config, read from universal_config.json.
package com.cyrotec.app.plugin.common.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class UniversalConfigManager {
    private static UniversalConfigManager instance;
    private final Map<String, String> config;

    private UniversalConfigManager() {
        try (InputStream in = UniversalConfigManager.class.getResourceAsStream("/universal_config.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            config = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized UniversalConfigManager getInstance() {
        if (instance == null) {
            instance = new UniversalConfigManager();
        }
        return instance;
    }

    /**
     * The config value for the key, or null when the host has none.
     */
    public String getYmtConfig(String key) {
        return config.get(key);
    }
}
