/*
 * Records a tap on a campaign and reports it through the Notification interface as a small status
 * machine. A new tap starts at status 0 and sends a tap event. markNotified then moves it to 10,
 * an install-check stage, when the server answers detect_install true, and to 20 otherwise; a
 * successful install report moves 10 to 20. canSend gates each stage: at 0 it waits until no
 * Impression with the same id is among the other notifications, and at 10 it waits until the
 * package is installed. Every status change resets retryCount.
 */
package com.midarex;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

final class TapConversion
	implements Notification {
		private String campaignId;
		private String packageName;
		private long tappedAt;
		// 0: tap to send, 10: install to check, 20: sent, 100: cancelled
		private int status;
		private String impressionId;
		private boolean testMode;
		private int campaignType;
		private String data;
		private boolean installed = false;
		private int retryCount = 0;

	private TapConversion() {  }

	/**
	 * Starts at status 0 with tappedAt set to now. installed is checked once here against the
	 * SDK's activity, and only when a package name is given.
	 */
	protected TapConversion(String campaignId, String packageName, String impressionId,
                            final int campaignType, final String data, final boolean testMode) {
		this.campaignId   = campaignId;
		this.packageName  = packageName;
		this.tappedAt 	  = System.currentTimeMillis();
		this.status 	  = 0;
		this.impressionId = impressionId;
        this.testMode     = testMode;
		this.campaignType = campaignType;
        this.data         = data;

		if (packageName != null && packageName.length() > 0) {
			this.installed = DeviceUtils.isPackageInstalled(AdSdk.getInstance().getActivity(), this.packageName);
		}
	}


	/**
	 * Resets the retry count only on a real change. For example, status 0 with retryCount 2 moving
	 * to 10 gives retryCount 0.
	 */
	private void setStatus(int newStatus) {
		if (this.status != newStatus) {
			this.status = newStatus;
			this.retryCount = 0;
		}
	}


	@Override
	public JSONObject toJson() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("campaign_id", this.campaignId);
			obj.put("package_name", this.packageName);
            obj.put("data", this.data);
			obj.put("tapped_at", this.tappedAt);
			obj.put("status", this.status);
			obj.put("impression_id", this.impressionId);
			obj.put("campaign_type", this.campaignType);
			obj.put("test_mode", this.testMode);
			obj.put("installed_when_tapped", this.installed);
			obj.put("retry", this.retryCount);
			return obj;
		} catch (JSONException e) { Logger.logException(getClass().toString(), "Failed to convert to JSON Object", e); return null; }
	}


	@Override
	public void markNotified(JSONObject response) {
		// From 0, detect_install true leads to 10. A false value, a missing key or null response,
		// or a failed decode falls through to 20. Status 10 always goes to 20, and 20 or 100 stay
		// unchanged.
		if (status == 0) {
			if (response != null && response.has("detect_install")) {
				try {
					if (response.getBoolean("detect_install")) {
						setStatus(10);
						return;
					}
				} catch (JSONException e) { Logger.logException(TapConversion.class.toString(), "Failed to decode API response on success", e); }
			}
			setStatus(20);
		} else if (status == 10) {
			setStatus(20);
		}
	}

	/**
	 * setStatus runs before the increment. For example, status 0 with retryCount 3 and success
	 * gives status 100 and retryCount 1.
	 */
	@Override
	public void recordAttempt(boolean success) {
		if (success) { setStatus(100); }
		++retryCount;
	}

    @Override
	public boolean isDuplicateOf(Notification target) {
		// Only a strictly later tap of the same campaign and test mode counts as a duplicate of
		// the target.
		return target instanceof TapConversion && campaignId.equals(((TapConversion) target).campaignId) &&
                testMode == ((TapConversion) target).testMode && tappedAt > ((TapConversion) target).tappedAt;
	}


	@Override
	public boolean canSend(List<Notification> others) {
		// The tap is held back while its impression is still pending among the others. Status 20
		// or 100 never sends.
		if (status == 0) {
			return !hasMatchingImpression(others);
		} else if (status == 10) {
			if (packageName != null && packageName.length() > 0) {
				// Installation is rechecked on each call; with no package name the install event
				// is sent at once.
				boolean result = DeviceUtils.isPackageInstalled(AdSdk.getInstance().getActivity(), packageName);
				if (result == false) {
					Logger.logDebugWithTag(TapConversion.class.toString(), "This app is not yet installed " + describe());
				}
				return result;
			} else {
				return true;
			}
		}
		return false;
	}


	private boolean hasMatchingImpression(List<Notification> others) {
		for (Notification notification: others) {
			if (notification instanceof Impression) {
				Impression impression = (Impression) notification;
				// Other notification types are skipped; ids are compared with equals on this tap's
				// impressionId.
				if (impressionId.equals(impression.getImpressionId())) {
					Logger.logDebugWithTag(TapConversion.class.toString(), "Find the DTImpression corresponding to this instance " + impressionId);
					return true;
				}
			}
		}
		return false;
	}


	@Override
	public List<NameValuePair> getParams() {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("impression_id", impressionId));
		values.add(new BasicNameValuePair("campaign_id", campaignId));
		values.add(new BasicNameValuePair("campaign_type", String.valueOf(campaignType)));
        values.add(new BasicNameValuePair("data", data));
		// Only the tap event carries the tap time, formatted in GMT; for example, tappedAt 0 gives
		// 1970/01/01 00:00:00. installed=1 reflects the state at tap time.
		if (status == 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			values.add(new BasicNameValuePair("tapped_at", sdf.format(new Date(tappedAt))));
			if (installed) {
				values.add(new BasicNameValuePair("installed", String.valueOf(1)));
			}
		}
		if (testMode && !Settings.isProduction()) {
            values.add(new BasicNameValuePair("test", String.valueOf(1)));
        }
		if (retryCount > 0) {
			values.add(new BasicNameValuePair("retry", String.valueOf(retryCount)));
		}
		return values;
	}

	@Override
	public long getTimestamp() { return tappedAt; }

	@Override
	public String getEventName() {
		String eventName = null;
		// Statuses 20 and 100 have no event name, so null is returned.
		if (status == 0) {
			eventName = Settings.getUrl("tap");
		} else if (status == 10) {
			eventName = Settings.getUrl("install");
		}
		return eventName;
	}

	/**
	 * Status 20 (sent) and 100 (cancelled) are the finished states.
	 */
	@Override
	public boolean isActive() { return status != 20 && status != 100 ; }

	@Override
	public String describe() {
		StringBuffer sb = new StringBuffer();
		sb.append(TapConversion.class.toString());
		sb.append( " packageName=[" ).append( packageName ).append( "]" );
		sb.append( " campaignId=[" ).append( campaignId ).append( "]" );
		sb.append( " impression_id=[" ).append( impressionId ).append( "] " );
		sb.append(installed ? "installed when tapped" : "");
		sb.append(retryCount > 0 ? " retry count : " + retryCount : "");
		return sb.toString();
	}

	/**
	 * The retry period comes from the install_check_period setting.
	 */
	@Override
	public long getRetryPeriod() { return Settings.getLongSetting("install_check_period"); }
}
