package com.midarex;

import android.content.SharedPreferences;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pending notifications are stored as one JSON array in SharedPreferences under preferenceKey. A
 * background thread sends them and stops once storage is empty. queueLock guards each
 * load-modify-save sequence, and storageLock guards a single read or write.
 */
@SuppressWarnings("unchecked")
final class NotificationQueue {

    private List<Class<?>> classes = null;

    private ApiClient client = null;
    private SharedPreferences preferences;
    private String preferenceKey;

    private Thread senderThread = null;
    private long sleepInterval;

    private Object queueLock = new Object();
    private Object storageLock = new Object();

    protected NotificationQueue(List<Class<?>> classes, ApiClient client, SharedPreferences preferences, String preferenceKey, long sleepInterval) {
        this.classes = classes;
        this.client = client;
        this.preferences = preferences;
        this.preferenceKey = preferenceKey;
        this.sleepInterval = sleepInterval;
    }

    private Notification instantiateNotification(Class<?> notificationClass, JSONObject object) {
        Notification notification = null;
        try {
            Method method = notificationClass.getMethod("instantiateFromJSONObject", JSONObject.class);
            // Calls the static instantiateFromJSONObject(JSONObject) by reflection. Any failure,
            // including a result of the wrong type, is logged and gives null.
            notification = (Notification) method.invoke(null, object);

        } catch (Exception e) {
            Logger.logException(NotificationQueue.class.toString(),
                    "Error when instantiate from JSON", e);
        }
        return notification;
    }

    private void saveNotifications(List<Notification> notifications) {
        synchronized(storageLock) {
            JSONArray array = new JSONArray();
            // A null list writes an empty array, which clears storage.
            if (notifications != null)
                for (Notification n : notifications) {
                    array.put(n.toJson());
                }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(preferenceKey, array.toString());
            editor.commit();
        }
    }

    private boolean hasNotifications() {
        synchronized(queueLock) {
            return !loadNotifications().isEmpty();
        }
    }

    private boolean isExpired(Notification n) {
        long lifetime = n.getLifetime();
        if (lifetime > 0) {
            long nowMillis = System.currentTimeMillis();
            long createdAt = n.getCreationTime();
            long diff = nowMillis - createdAt;
            // A lifetime of 0 or less never expires. For example, lifetime 60000 with creation
            // 90000 ms ago gives 60000 - 90000 <= 0, so it is expired.
            if (lifetime > 0 && lifetime - diff <= 0) {
                Logger.logDebugWithTag(NotificationQueue.class.toString(), "This notification " + n.getName() + " is too old");
                return true;
            }
        }
        return false;
    }

    private void startSenderThread() {
        if (senderThread == null || !senderThread.isAlive()) {
            senderThread = new SenderThread();
            senderThread.start();
        }
    }

    // returns true when the request succeeded, false when it failed
    private boolean sendNotification(Notification n) {
        boolean sent = false;
        List<NameValuePair> params = n.getParameters();
        try {
            String json = client.requestJson(n.getUrl(), params);
            n.onResponse(json);
            sent = true;
        } catch (SdkException e) {
            // Records on the notification whether this error forbids further attempts.
            n.setNoRetry(e.isNoRetry());
            Logger.logException(NotificationQueue.class.toString(),
                    "Notification failed - no retry ? " + e.isNoRetry(),
                    e);
        }
        return sent;
    }

    private List<Notification> loadNotifications() {
        synchronized (storageLock) {
            List<Notification> list = new ArrayList<Notification>();

            String json = preferences.getString(preferenceKey, "");
            if (json.length() > 0) {
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i=0; i<array.length(); i++) {
                        // Every registered class is tried on each stored object, and every
                        // non-null result is kept. An entry two classes accept therefore loads
                        // twice. A JSONException drops the remaining entries but keeps those
                        // already parsed.
                        for (Class<?> notificationClass : classes) {
                            Notification notification = instantiateNotification(notificationClass, array.getJSONObject(i));
                            if (notification != null)
                                list.add(notification);
                        }
                    }
                } catch (JSONException json_e) {
                    Logger.logException(NotificationQueue.class.toString(),
                            "Failed to decode stored JSON Object",
                            json_e);
                }
            }

            return list;
        }
    }

    private void sendPendingNotifications() {
        // get queued notifications
        List<Notification> queue = loadNotifications();
        List<Notification> failedNotifications = new ArrayList<Notification>();

        // An empty queue leaves storage untouched.
        if (queue != null && !queue.isEmpty()) {
            Logger.logDebugWithTag(NotificationQueue.class.toString(), "********* There are " + queue.size() + " notifications to send *********");
            for(final Notification n : queue) {
                Logger.logDebugWithTag(NotificationQueue.class.toString(), "---> Try to notify : " + n.getName());
                if (!isExpired(n)) {
                    // Keeps sending while the previous send succeeded and canSend(queue) allows
                    // it, and stops at the first failure. Expired notifications are never added to
                    // the failed list, so the save below drops them.
                    for (boolean retry = true; retry && n.canSend(queue); retry = sendNotification(n)) { }
                    if (n.hasFailed()) {
                        failedNotifications.add(n);
                        Logger.logDebugWithTag(NotificationQueue.class.toString(), "-x- Notification failed : " + n.getName());
                    } else {
                        Logger.logDebugWithTag(NotificationQueue.class.toString(), "-o- Notification succeed : " + n.getName());
                    }
                }
            }
            // keep only the failed notifications in storage
            saveNotifications(failedNotifications);
        }
    }

    protected synchronized void ensureSenderRunning() {
        synchronized(queueLock) {
            // hasNotifications reads storage. The thread is started only when none is alive and
            // something is stored.
            if ((senderThread == null || !senderThread.isAlive()) && hasNotifications()) {
                startSenderThread();
            }
        }
    }

    protected void addNotification(Notification n) {
        synchronized (queueLock) {
            List<Notification> list = loadNotifications();
            for (int i = 0; i < list.size(); i++) {
                // Only the first matching entry is removed. The new notification always goes to
                // the end of the list.
                if (n.isSameAs(list.get(i))) {
                    Logger.logDebugWithTag(NotificationQueue.class.toString(),
                            "This notification is already in notifications " +
                                    "list so we remove the old one to add the new one");
                    list.remove(i);
                    break;
                }
            }
            Logger.logDebugWithTag(NotificationQueue.class.toString(), "Add this notification to the list " + n.getName());
            list.add(n);

            saveNotifications(list);
            // startSenderThread has no locking of its own. Callers hold queueLock so two threads
            // cannot both start one.
            startSenderThread();
        }
    }

    final class SenderThread extends Thread {
        @Override
        public void run() {
            this.setPriority(NORM_PRIORITY - 1);
            boolean threadStatus = true;
            // A zero interval would make the loop spin. Instead the thread exits at once and
            // leaves the queue stored.
            if (sleepInterval == 0) {
                Logger.logError("Error in initialization of notification thread");
                Logger.logErrorWithTag(NotificationQueue.class.toString(), "Notification thread can't be started because sleep time is set to 0");
                return;
            }
            while (threadStatus) {
                // queueLock is held through the whole pass, network calls included, so
                // addNotification blocks until the pass ends.
                synchronized (queueLock) {
                    sendPendingNotifications();
                }
                try {
                    Logger.logDebugWithTag(NotificationQueue.class.toString(),
                            "********* Sleeping " + sleepInterval + " ms *********");
                    Thread.sleep(sleepInterval);
                } catch (InterruptedException e) {
                    Logger.logException(NotificationQueue.class.toString(),
                            "Exception in notification thread why waiting for next loop", e);
                }
                synchronized (queueLock) {
                    // The thread ends only when storage is empty. Failed notifications kept in
                    // storage make it run again every sleepInterval.
                    threadStatus = hasNotifications();
                    if (!threadStatus) {
                        senderThread = null;
                        Logger.logDebugWithTag(NotificationQueue.class.toString(),
                                "Will finish : No more to notify");
                    } else {
                        Logger.logDebugWithTag(NotificationQueue.class.toString(),
                                "Will continue : Still to notify");
                    }
                }
            }
        }
    }
}
