package com.zoho.security.agent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The local copy of the AppSense configuration.
 */
class LocalConfigurations {

    private static JSONObject propertyObject;

    /** The property object of this run, read once from PROPERTY_FILE; empty when there is no file. */
    static synchronized JSONObject getPropertyObject() {
        if (propertyObject == null) {
            Path file = Path.of(AppSenseConstants.PROPERTY_FILE);
            try {
                propertyObject = Files.exists(file) ? new JSONArray(Files.readString(file)).getJSONObject(0) : new JSONObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return propertyObject;
    }

    /** Writes one configuration on a new thread; its name selects which (see AppSenseFileStore). */
    static void saveToFile(String name) {
        new Thread(new AppSenseFileStore(), name).start();
    }
}
