package com.cocos.analytics;

import android.content.Context;

import com.cocos.analytics.log.Logger;
import com.cocos.analytics.upload.EventDatabase;
import com.cocos.analytics.upload.EventUploader;

/**
 * Entry point of the analytics library: keeps the application context, the upload url and the
 * event uploader between init and destroy.
 */
public final class CAAgent {

  /**
   * Volatile so isInited and sharedInstance can read it without taking the class lock.
   */
  private static volatile CAAgent instance = null;

  private final Context context;
  private final String uploadUrl;
  private final EventUploader uploader;

  private CAAgent(Context context, String uploadUrl) {
    this.context = context;
    this.uploadUrl = uploadUrl;
    this.uploader = new EventUploader();
  }

  /**
   * Only the first call after start or destroy takes effect.
   */
  public static synchronized void init(Context context, String uploadUrl) {
    if (instance != null) {
      Logger.logDebug("init, already inited");
      return;
    }
    // Must be assigned before EventDatabase.open(), which gets the context through
    // sharedInstance() and gives up while that is null. The application context is kept, not the
    // caller's.
    instance = new CAAgent(context.getApplicationContext(), uploadUrl);
    // Opened here, so events flushed before the first upload check are stored, not dropped.
    EventDatabase.open();
    instance.uploader.enableHeartbeat();
  }

  public static boolean isInited() {
    return instance != null;
  }

  /**
   * Returns null while not inited.
   */
  public static CAAgent sharedInstance() {
    return instance;
  }

  public Context getContext() {
    return context;
  }

  public String getUploadUrl() {
    return uploadUrl;
  }

  /**
   * Flushes the buffered events to the database and forgets the instance.
   */
  public static synchronized void destroy() {
    CAAgent agent = instance;
    if (agent == null) {
      return;
    }
    agent.uploader.disableHeartbeat();
    agent.uploader.destroy();
    // Cleared last; a later init then builds a new agent and a new uploader.
    instance = null;
  }
}
