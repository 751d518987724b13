package com.midarex;

import java.util.HashMap;
import java.util.Map;

public class KeyedLocks {

    private static Map<Object, Map<Object, Object>> locks = new HashMap<Object, Map<Object, Object>>();

    /**
     * Returns the same object for an equal (classToLock, key) pair, creating it on first use.
     * Entries are never removed.
     */
    public static Object getLock(Object classToLock, Object key) {
        synchronized (locks) {
            if (locks.get(classToLock) == null) {
                locks.put(classToLock, new HashMap<Object, Object>());
            }
            if (locks.get(classToLock).get(key) == null) {
                locks.get(classToLock).put(key, new Object());
            }

            return locks.get(classToLock).get(key);
        }
    }
}
