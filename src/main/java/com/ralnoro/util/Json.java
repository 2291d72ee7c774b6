/*
 * Wraps an org.json JSONObject so callers never handle its exceptions: each put and get method
 * catches any exception, prints the stack trace and carries on. Puts return this wrapper, so calls
 * can be chained. Getters return null, 0 or false when the key is missing or its value can't be
 * converted. The string constructor falls back to an empty object when the text does not parse, so
 * later calls still have an object to work on.
 */
package com.ralnoro.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json {

  private JSONObject jsonObject;

  public Json() {
    this(new JSONObject());
  }

  public Json(String string) {
    try {
      jsonObject = new JSONObject(string);
    } catch (Exception e) {
      // Keeping a non-null empty object here lets later put and get calls behave normally instead
      // of failing on a null field.
      jsonObject = new JSONObject();
      e.printStackTrace();
    }
  }

  public Json(JSONObject jsonObject) {
    // The wrapper stores this reference as given, so changes made through either the wrapper or
    // the original reference show up in both.
    this.jsonObject = jsonObject;
  }

  public JSONObject getJsonObject() {
    return jsonObject;
  }

  public Json put(String name, boolean value) {
    try {
      jsonObject.put(name, value);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return this;
  }

  public Json put(String name, int value) {
    try {
      jsonObject.put(name, value);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return this;
  }

  public Json put(String name, long value) {
    try {
      jsonObject.put(name, value);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return this;
  }

  public Json put(String name, double value) {
    try {
      jsonObject.put(name, value);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return this;
  }

  public Json put(String name, Object value) {
    try {
      jsonObject.put(name, value);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return this;
  }

  public Object get(String name) {
    try {
      return jsonObject.get(name);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Null here means the lookup failed, either because the key is missing or because of another
    // error that was printed above.
    return null;
  }

  public int getInt(String name) {
    try {
      return jsonObject.getInt(name);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The 0 fallback looks the same as a stored 0; check the key through getJsonObject() when the
    // difference matters.
    return 0;
  }

  public boolean getBoolean(String name) {
    try {
      return jsonObject.getBoolean(name);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public double getDouble(String name) {
    try {
      return jsonObject.getDouble(name);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Same fallback rule as getInt: a missing or non-numeric value reads as 0.
    return 0;
  }

  public JSONArray getJSONArray(String name) {
    try {
      return jsonObject.getJSONArray(name);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public JSONObject getJSONObject(String name) {
    try {
      return jsonObject.getJSONObject(name);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public long getLong(String name) {
    try {
      return jsonObject.getLong(name);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  public String getString(String name) {
    try {
      return jsonObject.getString(name);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public String toString() {
    return jsonObject.toString();
  }
}
