/*
 * Builds an ad impression from a view API JSON response and reports it through the Notification
 * interface. parse reads the HTML ads, the impression id, the impression payload and up to five
 * button URLs keyed 0 to 4. Views then claim HTML ads through acquireAd, and tryShow lets only one
 * caller show the impression. For reporting, getParams builds the request fields. markNotified or
 * a true recordAttempt makes isActive false, and markNotified also makes canSend false.
 */
package com.midarex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Impression
	implements Notification {

	private boolean ready;
	private int viewId;
	private List<AdHtml> htmlAds = new ArrayList<AdHtml>();
	private String impressionId = null;
	private JSONObject impression = null;
	private Map<Integer, String> buttonUrls = new HashMap<Integer, String>();
	private long creationTime;
	private boolean notified;
	private boolean shown;
    private boolean testMode;
	private int retryCount = 0;
	private boolean cancelled = false;

	private Impression() {  }

	/**
	 * Returns null for an empty object or on any JSONException. The impression keeps its
	 * creationTime; startTime only feeds the timing log.
	 */
	protected static Impression parse(JSONObject json, int viewId, boolean testMode) {
		long startTime = System.currentTimeMillis();
		Impression impression = new Impression();
		impression.creationTime = System.currentTimeMillis();
		try {
			if (json.length() == 0) {
				Logger.logDebugWithTag(Impression.class.toString(), "No content for this type of view");
                return null;
			}
			if (json.has("htmls")) {
				// parseAll drops entries that fail to parse, so htmlAds can be shorter than the
				// array.
				impression.htmlAds = AdHtml.parseAll(json.getJSONArray("htmls"));
			}
			// getString throws when impression_id is absent or null, so the whole parse returns
			// null.
			impression.setImpressionId(json.getString("impression_id"));
			if (json.has("impression")) {
				impression.setImpression(json.getJSONObject("impression"));
                // The payload object is changed in place, and a loaded_at value sent by the server
                // is kept rather than overwritten.
                if (impression.getImpression() != null && !impression.getImpression().has("loaded_at")) {
                    impression.getImpression().put("loaded_at", DeviceUtils.currentTimestamp());
                }
			}
			if (json.has("close_button_url")) {
				impression.setButtonUrl(0, json.getString("close_button_url"));
			}
			if (json.has("back_button_url")) {
				impression.setButtonUrl(1, json.getString("back_button_url"));
			}
			if (json.has("finish_button_url")) {
				impression.setButtonUrl(2, json.getString("finish_button_url"));
			}
			if (json.has("back_landscape_button_url")) {
				impression.setButtonUrl(3, json.getString("back_landscape_button_url"));
			}
			if (json.has("finish_landscape_button_url")) {
				impression.setButtonUrl(4, json.getString("finish_landscape_button_url"));
			}
			impression.setViewId(viewId);
			impression.setTestMode(testMode);
		} catch (JSONException e) {
			Logger.logException(Impression.class.toString(), "Error with the response from view API", e);
			Logger.logError("Error in view content");
			return null;
		}
		Logger.logTiming(Impression.class.toString(), "build impression from JSON", startTime);
		return impression;
	}


	/**
	 * Synchronized so that two views cannot claim the same ad. Each call marks the first unused ad
	 * with matching number and size as used. For example, with two matching ads, the first two
	 * calls return them in list order and the third returns null.
	 */
	protected synchronized AdHtml acquireAd(int adNum, int adSize) {
		AdHtml chosenAd = null;
		for (AdHtml ad : this.htmlAds) {
			if (ad.getAdNum() == adNum && ad.getAdSize() == adSize  && !ad.isUsed()) {
				ad.setUsed(true);
				chosenAd = ad;
				break;
			}
		}
		return chosenAd;
	}


	static final class AdHtml {
		private String html;
		private int adNum = 0;
		private int adSize = 0;
		private boolean used = false;

		/**
		 * html and ad_num are required and throw when missing. An empty html is only logged, and
		 * an absent or null ad_size leaves the size at 0.
		 */
		public AdHtml(JSONObject json) throws JSONException {
			String html = json.getString("html");
			if (html == null || html.length() == 0) {
				Logger.logDebugWithTag(Impression.class.toString(), "No html for this impression");
			}
			this.setHtml(html);
			this.setAdNum(json.getInt("ad_num"));
			if (json.has("ad_size") && !json.isNull("ad_size")) {
				this.setAdSize(json.getInt("ad_size"));
			}
		}


		protected static List<AdHtml> parseAll(JSONArray array) {
			List<AdHtml> ads = new ArrayList<AdHtml>();
			for (int i = 0; i < array.length(); i++) {
				try {
					ads.add(new AdHtml(array.getJSONObject(i)));
				} catch (JSONException e) {
					Logger.logException(AdHtml.class.toString(), "Failed to obtain JSONObject", e);
				}
			}
			return ads;
		}

		protected String getHtml() {
			return this.html;
		}
		protected void setAdNum(int adNum) {
			this.adNum = adNum;
		}
		protected void setHtml(String html) {
			this.html = html;
		}
		protected void setUsed(boolean used) {
			this.used = used;
		}
		protected int getAdNum() {
			return this.adNum;
		}
		protected void setAdSize(int adSize) {
			this.adSize = adSize;
		}
		protected int getAdSize() {
			return this.adSize;
		}

		protected boolean isUsed() {
			return this.used;
		}
	}


	protected String getButtonUrl(int index) {
		return buttonUrls.get(Integer.valueOf(index));
	}

	/**
	 * Returns null if serialization fails. Ready, shown, cancelled, button URLs and HTML ads are
	 * not included.
	 */
	@Override
	public JSONObject toJson() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("impression", this.impression);
			obj.put("impression_id", this.impressionId);
			obj.put("view_id", this.viewId);
			obj.put("creation_time", this.creationTime);
			obj.put("notified", this.notified);
            obj.put("test_mode", this.testMode);
			obj.put("retry", this.retryCount);
			return obj;
		} catch (JSONException e) { Logger.logException(getClass().toString(), "Failed to convert to JSON Object", e); return null; }
	}


	protected void setButtonUrl(int index, String url) {
		buttonUrls.put(Integer.valueOf(index), url);
	}


	protected void setImpressionId(String impressionId) {
		this.impressionId = impressionId;
	}


	/**
	 * The response body is ignored; only the notified flag changes.
	 */
	@Override
	public void markNotified(JSONObject response) { this.notified = true; }

	/**
	 * A true argument sets cancelled, which makes isActive false. Every call raises retryCount,
	 * which getParams then sends as retry.
	 */
	@Override
	public void recordAttempt(boolean success) {
		this.cancelled = success;
		++retryCount;
	}

    @Override
	public boolean isDuplicateOf(Notification target) { return false; }

	/**
	 * The other pending notifications are ignored; the impression can be sent until markNotified
	 * runs.
	 */
	@Override
	public boolean canSend(List<Notification> others) { return !notified; }


	/**
	 * data is sent only when a payload exists. test=1 is sent only in test mode outside
	 * production, and retry only after at least one recorded attempt.
	 */
	@Override
	public List<NameValuePair> getParams() {
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("impression_id", getImpressionId()));
		if (getImpression() != null) {
			data.add(new BasicNameValuePair("data", getImpression().toString()));
		}
		data.add(new BasicNameValuePair("view_id", String.valueOf(getViewId())));
        if (testMode && !Settings.isProduction()) {
            data.add(new BasicNameValuePair("test", String.valueOf(1)));
        }
        if (retryCount > 0) {
            data.add(new BasicNameValuePair("retry", String.valueOf(retryCount)));
        }
		return data;
	}


	protected void setImpression(JSONObject impression) {
		this.impression = impression;
	}


	protected void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}


	protected boolean hasButtonUrl(int index) {
		return getButtonUrl(index) != null;
	}

	@Override
	public long getTimestamp() {
		return this.creationTime;
	}


	protected boolean isReady() {
		return ready;
	}


	protected void setReady(boolean ready) {
		this.ready = ready;
	}


	protected void setViewId(int viewId) {
		this.viewId = viewId;
	}

	@Override
	public String getEventName() {
		return Settings.getUrl("impression");
	}


	/**
	 * The first event id wins: a later call only logs and keeps the earlier value. Nothing happens
	 * when there is no payload.
	 */
	protected void addEventId(int eventId) {
		if (impression != null) {
			try {
				if (!impression.has("event_id")) {
					impression.put("event_id", eventId);
				} else {
					Logger.logDebugWithTag(Impression.class.toString(), "Impression object has already an event_id key");
				}
			} catch (JSONException e) { Logger.logException(Impression.class.toString(), "Error when adding event_id to impression object", e); }
		}
	}


	@Override
	public String describe() {
		StringBuffer sb = new StringBuffer();
		sb.append(Impression.class.toString());
		sb.append( " impression_id=[" );
		sb.append(impressionId);
		sb.append("]");
		sb.append(retryCount > 0 ? " retry count : " + retryCount : "");
		return sb.toString();
	}


	/**
	 * A zero retry period applies to impressions.
	 */
	@Override
	public long getRetryPeriod() { return 0; }

	@Override
	public boolean isActive() { return !notified && !cancelled; }


	protected String getImpressionId() { return impressionId; }


	protected JSONObject getImpression() {
		return impression;
	}


	protected int getViewId(){
		return viewId;
	}


    /**
     * An atomic check-and-set: the first call returns true and marks the impression shown, and
     * every later call returns false.
     */
    public synchronized boolean tryShow() {
        if (!isShown()) {
		    shown = true;
            return true;
        }
        return false;
	}


	public synchronized boolean isShown() {
	    return shown;
    }
}
