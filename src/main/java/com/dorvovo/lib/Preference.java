package com.dorvovo.lib;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings, read once from preference.properties on the class path.
 */
public class Preference {
    private static final Properties properties = new Properties();

    static {
        try (InputStream in = Preference.class.getResourceAsStream("/preference.properties")) {
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getModel() {
        return properties.getProperty("model");
    }

    /**
     * The model server's URL for the model, ending in "/".
     */
    public static String getEndpoint(String model) {
        return properties.getProperty("endpoint." + model);
    }

    public static String getBpeFolder() {
        return properties.getProperty("bpe");
    }
}
