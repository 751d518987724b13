package com.amazon.device.ads;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.amazon.device.ads.Metrics.MetricKey;
import com.amazon.device.ads.MetricsCollection.CounterEntry;
import com.amazon.device.ads.MetricsCollection.EndTimerEntry;
import com.amazon.device.ads.MetricsCollection.LongEntry;
import com.amazon.device.ads.MetricsCollection.MetricEntry;
import com.amazon.device.ads.MetricsCollection.StartTimerEntry;
import com.amazon.device.ads.MetricsCollection.ValueEntry;

/**
 * AdMetricsSubmitter contains the logic for creating a metrics request to be
 *  sent to ad metrics server. The submitter takes the metrics tracked by AdData
 * and the metrics set on it and creates the metric request from them.
 */
class AdMetricsSubmitter {
    private AdData adSession;
    private MetricsCollection metrics;

    /**
     * The session may be null; shouldSubmit then returns false, and the request-building methods
     * must not be called.
     */
    public AdMetricsSubmitter(AdData session) {
        adSession = session;
    }

    /**
     * Builds the url parameters from the defined metrics.
     *
     * @return
     *      the url parameters to be submitted to the metrics server
     */
    private String buildUrlParams() {
        String encodedParams = AdUtils.urlEncode(getMetricsParams());
        //Add SlotID to the params
        String urlParams = adSession.getSlotId() + encodedParams;
        // Clears the session tracker, so each createWebRequest call takes the session's tracked
        // metrics once; a second call carries only this submitter's metrics.
        adSession.resetTracker();
        return urlParams;
    }

    /**
     * Creates a metric web request to be read by the server with the
     * given parameters.
     *
     * @return
     *      the metric web requests
     */
    public WebRequest createWebRequest() {
        final WebRequest metricsWebRequest = WebRequest.create();
        metricsWebRequest.setUrlParams(buildUrlParams());
        return metricsWebRequest;
    }

    /**
     * Returns true if a metric request should be submitted.
     *
     * @return
     *      true if metrics should be submitted, false if it should not
     */
    public boolean shouldSubmit() {
        //If adsession is not assigned or slotid is missing or slot id is empty, we should not submit anything
        //to metric server
        if (adSession == null) {
            return false;
        }
        final String slotId = adSession.getSlotId();
        if (slotId == null || slotId.equals("")) {
            return false;
        }

        // No metrics are sent without an app key or with the test app key
        final String appKey = AdSdkInstance.getInstance().getConfig().getAppKey();
        // A null app key or the test key "123" blocks submission even when a slot ID is set.
        if (appKey == null || appKey.equals("123")) {
            AdLog.info("AdMetrics", "Not submitting metrics because the AppKey is either not set or set to a test key.");
            return false;
        }
        return true;
    }

    /**
     * Sets metricsCollection for this request.
     *
     * @param metricsCollection
     *      metricsCollection to be set
     */
    public void setMetrics(MetricsCollection metricsCollection) {
        metrics = metricsCollection;
    }

    /**
     * Adds all of the metrics to a single
     * JSON object and returns the string
     * representation of it
     *
     * @return
     *      URL request parameters in JSON format
     */
    protected String getMetricsParams() {
        final JSONObject json = new JSONObject();

        JsonUtils.put(json, "c", "msdk");

        // SDK version
        JsonUtils.put(json, "v", SdkInfo.getDisplayVersion());

        // Add the metrics tracked by the ad session.
        addMetricsToJson(json, adSession.getTracker());

        // Add the metrics set on this submitter
        addMetricsToJson(json, metrics);

        String result = json.toString();
        // Strips the outer braces so the fields can follow the slot ID, e.g. {"c":"msdk","v":"x"}
        // becomes "c":"msdk","v":"x".
        return result.substring(1, result.length() - 1);
    }

    /**
     * Adds the metrics to a JSON object. Metric values are added with
     * the name '[prefix]_[name]' if the collection has a prefix and the
     * metric key is prefixed, or with '[name]' otherwise.
     *
     * @param json
     *            a non-null JSON object to append to
     * @param metrics
     *            the metrics collection that contains all of the metrics
     */
    protected static void addMetricsToJson(final JSONObject json,
            final MetricsCollection metrics)
    {
        if (metrics == null) {
            return;
        }

        // Timing events
        final HashMap<MetricKey, Long> timerStarts = new HashMap<MetricKey, Long>();

        // Counters
        final HashMap<MetricKey, Integer> counters = new HashMap<MetricKey, Integer>();

        // Obtain the prefix of the metrics
        String prefix = metrics.getPrefix();
        // A prefix "ad" becomes "ad_", so a prefixed key named "t" is written as "ad_t"; keys not
        // marked as prefixed keep their bare name.
        if (prefix != null)
            prefix += "_";

        // Collect the desired values
        MetricEntry[] entryCollection;
        // The loop runs over this array snapshot rather than the live entry collection.
        entryCollection = metrics.getEntries().toArray(
                new MetricEntry[metrics.getEntries().size()]);

        for (MetricEntry m : entryCollection) {
            String name = m.key.getName();
            if (prefix != null && m.key.isPrefixed()) name = prefix + name;

            // Go through each entry
            if (m instanceof StartTimerEntry) {
                StartTimerEntry startTimer = (StartTimerEntry) m;
                timerStarts.put(m.key, startTimer.startTime);
            } else if (m instanceof EndTimerEntry) {
                EndTimerEntry endTimer = (EndTimerEntry) m;
                // A timer is written only if a start entry for the same key came earlier in the
                // collection. A later start replaces an earlier one, so the end is measured from
                // the most recent start.
                Long startTime = timerStarts.get(m.key);
                if (startTime != null) {
                    JsonUtils.put(json, name, endTimer.endTime - startTime);
                }
            } else if (m instanceof LongEntry) {
                LongEntry longEntry = (LongEntry) m;
                JsonUtils.put(json, name, longEntry.value);
            } else if (m instanceof CounterEntry) {
                CounterEntry counterEntry = (CounterEntry) m;
                // Counter entries for one key are summed, e.g. counts 2 and 3 give 5. The total is
                // written once, after all entries are read.
                Integer count = counters.get(m.key);
                if (count == null) {
                    count = counterEntry.count;
                } else {
                    count = count + counterEntry.count;
                }
                counters.put(m.key, count);
            } else if (m instanceof ValueEntry) {
                ValueEntry valueEntry = (ValueEntry) m;
                JsonUtils.put(json, name, valueEntry.value);
            }
        }

        // Add counters to the request
        for (Map.Entry<MetricKey, Integer> entry : counters.entrySet()) {
            String name = entry.getKey().getName();
            if (prefix != null && entry.getKey().isPrefixed()) name = prefix + name;
            JsonUtils.put(json, name, entry.getValue().intValue());
        }
    }
}
