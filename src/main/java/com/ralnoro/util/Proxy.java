/*
 * Keeps objects in a static map under string keys, so one component can register an object and
 * another can fetch it with the same key.
 */
package com.ralnoro.util;

import java.util.HashMap;
import java.util.Map;

public class Proxy {

  private static Map<String, Object> map = new HashMap<>();

  public static void addProxy(String key, Object object) {
    if (map.get(key) != null) {
      throw new RuntimeException("had exist one key-object, key:" + key);
    }
    map.put(key, object);
  }

  public static <T> T getProxy(String key) {
    Object obj = map.get(key);
    if (obj != null) {
      // The cast is unchecked; a wrong T fails at the caller's assignment rather than here.
      return (T)obj;
    }
    return null;
  }

  public static void removeProxy(String key) {
    Object obj = map.get(key);
    if (obj != null) {
      map.remove(key);
    }
  }

  public static void clearAll() {
    map = new HashMap<>();
  }
}
