/*
 * Models a named analytics event stamped with its creation time in epoch milliseconds, and turns
 * it into a JSON object with "event" and "time" keys that subclasses can extend.
 */
package com.cocos.analytics.event;

import com.cocos.analytics.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event with a name and the time it was created.
 */
public class AnalyticsEvent {

  private final String name;
  private final long time;

  public AnalyticsEvent(String name) {
    this.name = name;
    this.time = System.currentTimeMillis();
  }

  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put("event", name);
      json.put("time", time);
    } catch (JSONException e) {
      Logger.logException(e);
    }
    return json;
  }
}
