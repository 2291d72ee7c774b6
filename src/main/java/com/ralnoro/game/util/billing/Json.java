/*
 * Wraps an org.json JSONObject so that parsing, putting and getting never throw: each operation
 * catches any exception, prints its stack trace and falls back to a default. The put methods
 * return this so calls can be chained. The getters return 0, false or null when a key is missing
 * or its value cannot be converted, so a caller cannot tell that default apart from a stored
 * value.
 */
package com.ralnoro.game.util.billing;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json {
    private JSONObject jsonObject;

    public Json() {
        this(new JSONObject());
    }

    /**
     * 使用注意:当解析字符串异常,会把内部属性设置为空的实例
     *
     * @param json
     */
    public Json(String json) {
        // For example, Json("not json") yields an object whose toString is "{}".
        try {
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            jsonObject = new JSONObject();
            e.printStackTrace();
        }
    }

    /**
     * The object is kept by reference, so a put through either this wrapper or the original is
     * seen by both.
     */
    public Json(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public Json put(String key, boolean value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public Json put(String key, int value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public Json put(String key, long value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * JSONObject rejects NaN and infinite values by throwing, so such a put leaves the key
     * unchanged.
     */
    public Json put(String key, double value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * In org.json, putting a null value removes the key instead of storing it.
     */
    public Json put(String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Returns null for a missing key, and also when the stored value is JSONObject.NULL's absence;
     * any other stored type comes back unconverted.
     */
    public Object get(String key) {
        Object ret = null;
        try {
            ret = jsonObject.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * org.json converts where it can: a stored string "12" or a double 12.7 both give 12.
     */
    public int getInt(String key) {
        int ret = 0;
        try {
            ret = jsonObject.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Accepts a real boolean or the strings "true" and "false"; anything else gives false.
     */
    public boolean getBoolean(String key) {
        boolean ret = false;
        try {
            ret = jsonObject.getBoolean(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public double getDouble(String key) {
        double ret = 0d;
        try {
            ret = jsonObject.getDouble(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public JSONArray getJSONArray(String key) {
        JSONArray ret = null;
        try {
            ret = jsonObject.getJSONArray(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public JSONObject getJSONObject(String key) {
        JSONObject ret = null;
        try {
            ret = jsonObject.getJSONObject(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public long getLong(String key) {
        long ret = 0;
        try {
            ret = jsonObject.getLong(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Non-string values are returned in their string form, so a stored 5 gives "5"; a missing key
     * gives null.
     */
    public String getString(String key) {
        String ret = null;
        try {
            ret = jsonObject.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The text is compact JSON, and an object that failed to parse gives "{}".
     */
    @Override
    public String toString() {
        return jsonObject.toString();
    }
}
