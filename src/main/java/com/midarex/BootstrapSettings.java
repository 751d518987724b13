package com.midarex;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds settings fetched remotely: URLs, setting values, checklists, an expiry time and the latest
 * version. Subclasses supply the settings URL.
 */
abstract class BootstrapSettings {

    protected static int environment = 0;
    private static boolean enabled = true;
    private static boolean envLookupEnabled = true;
    private static boolean platformLookupEnabled = true;
    private long expiryTime = 0;
    private List<String> processNames = new ArrayList<String>();
    private List<String> executableNames = new ArrayList<String>();
    private List<String> fileNames = new ArrayList<String>();
    private List<String> packageNames = new ArrayList<String>();
    private Map<String, String> urls = new ConcurrentHashMap<String, String>();
    private Map<String, String> settings = new ConcurrentHashMap<String, String>();
    private String latestVersion = null;
    private static BootstrapSettings instance = null;
    private boolean initializing = false;

    protected static void setEnabled(boolean state) {
        enabled = state;
    }

    /**
     * For example, "a" and "b" give "a_b".
     */
    protected static String combineKey(String key1, String key2) {
        return key1 + "_" + key2;
    }

    protected static boolean isEnabled() {
        return enabled;
    }

    private void setExpireTime(String expireString) {
        // Used when "expire" is not numeric. "abc" expires 60000 ms from now, while "300000"
        // expires in five minutes.
        long expire = 60 * 1000; // 1 minute
        try {
            expire = Long.parseLong(expireString);
        } catch (NumberFormatException nfe) {
            Logger.logException(BootstrapSettings.class.toString(),
                    "Error when parsing expire key", nfe);
        }
        expiryTime = System.currentTimeMillis() + expire;
    }

    protected abstract String getSettingsUrl();

    protected void initialize(ApiClient client) {
        instance = this;
        try {
            initializing = true;
            Logger.logDebug("[Settings] initialize");
            String url = getSettingsUrl();
            Logger.logDebug("[Settings] fetch");
            // Both timeout arguments are 60000 ms.
            JSONObject jsonObject = client.requestData(url, null, 60000, 60000);
            Logger.logDebug("[Settings] decode");
            parseResponse(jsonObject);
            return;
        } catch (SdkException e) {
            Logger.logDebug("[Settings] failed to fetch");
            // Zero makes isExpired() return true on the next check.
            expiryTime = 0;
            Logger.logException(getClass().toString(),
                    "Exception when contacting settings list API : ",
                    e);
        } catch (org.json.JSONException e) {
            Logger.logDebug("[Settings] failed to decode");
            expiryTime = 0;
            Logger.logException(getClass().toString(),
                    "Exception when decoding settings list : ",
                    e);
            Logger.logError("Error in content for initialization");
        }
        initializing = false;
    }

    protected void parseResponse(JSONObject jsonObject) throws org.json.JSONException {
        long startDecode = System.currentTimeMillis();

        // "expire" is required. If it is missing, JSONException is thrown before any other field
        // loads.
        setExpireTime(jsonObject.getString("expire"));

        // The maps and lists are only added to, never cleared, so a later parse keeps earlier
        // entries alongside the new ones.
        loadStringMap(jsonObject, "urls", urls);
        loadStringMap(jsonObject, "settings", settings);

        if (jsonObject.has("checklist")) {
            JSONObject checklist = jsonObject.getJSONObject("checklist");
            loadStringList(checklist, "processes", processNames);
            loadStringList(checklist, "executables", executableNames);
            loadStringList(checklist, "files", fileNames);
            loadStringList(checklist, "packageNames", packageNames);
        }

        if (jsonObject.has("latestVersion")) {
            latestVersion = jsonObject.getString("latestVersion");
        }

        Logger.logTiming(BootstrapSettings.class.toString(), "decode bootstrap response", startDecode);
    }

    protected boolean isExpired() {
        if (expiryTime < System.currentTimeMillis()) {
            Logger.logDebugWithTag(BootstrapSettings.class.toString(),
                    "Settings has expired");
            return true;
        }
        return false;
    }

    protected List<String> getProcessNames() {
        return processNames;
    }
    protected List<String> getExecutableNames() {
        return executableNames;
    }
    protected List<String> getFileNames() {
        return fileNames;
    }
    protected List<String> getPackageNames() { return packageNames; }
    protected String getLatestVersion() {
        return latestVersion;
    }
    protected Map<String, String> getSettings() {
        return settings;
    }
    protected Map<String, String> getUrls() {
        return urls;
    }

    // reads the environment from an optional Config class; a change invalidates the cached settings
    protected static int getEnvironment() {
        if (envLookupEnabled) {
            try {
                Class<?> clazz = Class.forName("com.midarex.Config");
                Method method = clazz.getMethod("getEnv");
                // Any failure disables the lookup for the rest of the process and keeps the last
                // environment value. A null result also fails, when it is unboxed for the
                // comparison.
                Integer env = (Integer) method.invoke(null);
                if (environment != env) {
                    environment = env;
                    if (instance != null) {
                        instance.expiryTime = 0;
                    }
                }
            } catch (Exception e) {
                envLookupEnabled = false;
            }
        }
        return environment;
    }

    protected static String getPlatform() {
        // Falls back to "Native" when the class is missing or returns null or empty. The first
        // failure stops later lookups.
        String platform = "Native";
        if (platformLookupEnabled) {
            try {
                Class<?> clazz = Class.forName("com.midarex.UnityWrapper");
                Method method = clazz.getMethod("getPlatform");
                platform = (String) method.invoke(null);
                if (platform == null || platform.length() == 0)
                    platform = "Native";
            } catch (Exception e) {
                platformLookupEnabled = false;
            }
        }

        return platform;
    }

    private void loadStringList(JSONObject jsonObject, String key, List<String> list) throws JSONException {
        if (!jsonObject.has(key)) return;

        JSONArray array = jsonObject.getJSONArray(key);
        for (int i=0; i<array.length(); i++) {
            list.add(array.getString(i));
            Logger.logDebugWithTag(getClass().toString(), i + " -> " + list.get(i));
        }
    }

    /**
     * One level of nested objects is flattened with combineKey. For example, {"a":{"b":"x"}}
     * stores "a_b" -> "x". A value that is not an object is stored under its own key.
     */
    private void loadStringMap(JSONObject jsonObject, String key, Map<String, String> map) throws JSONException {
        if (!jsonObject.has(key)) return;

        JSONObject entries = jsonObject.getJSONObject(key);
        Iterator<String> names = entries.keys();
        while (names.hasNext()) {
            String name = names.next();
            try {
                JSONObject nested = entries.getJSONObject(name);
                for (Iterator<String> subnames = nested.keys(); subnames.hasNext();) {
                    String subname = subnames.next();
                    String combinedKey = combineKey(name, subname);
                    map.put(combinedKey, nested.getString(subname));
                    Logger.logDebugWithTag(getClass().toString(), combinedKey + " -> " + map.get(combinedKey));
                }
            } catch (JSONException ignored) {
                map.put(name, entries.getString(name));
                Logger.logDebugWithTag(getClass().toString(), name + " -> " + map.get(name));
            }
        }
    }
}
