package com.mivorio.dev711371.app839063;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide settings made once at start: which ad networks are on (a missing key means on), and
 * the foreground listener that pauses and resumes ads.
 */
public final class AppInitializer {

    private static AppInitializer instance;

    public final Map<String, Boolean> adNetworkEnabled = new HashMap<>();

    static void initialize() {
        // getInstance returns null until this runs; a second call replaces the instance and its
        // settings.
        instance = new AppInitializer();
        MivorioApplication.foregroundListener = MivorioApplication::notifyForegroundChanged;
    }

    static AppInitializer getInstance() {
        return instance;
    }
}
