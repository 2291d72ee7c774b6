package com.cocos.analytics.event;

import android.content.Context;

import com.cocos.analytics.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sent periodically while the app runs; carries the package name of the app.
 */
public class HeartbeatEvent extends AnalyticsEvent {

  private final String packageName;

  public HeartbeatEvent(Context context) {
    super("heartbeat");
    // Read once, when the event is built.
    this.packageName = context.getPackageName();
  }

  @Override
  public JSONObject toJson() {
    // Adds "package" to the base keys, e.g. {"event":"heartbeat","time":…,"package":…}.
    JSONObject json = super.toJson();
    try {
      json.put("package", packageName);
    } catch (JSONException e) {
      Logger.logException(e);
    }
    return json;
  }
}
