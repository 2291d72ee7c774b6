/*
 * Buffers analytics event JSON in memory, writes it to EventDatabase as "userEvent" records and
 * starts background uploads of what is stored. addEvent appends under a shared lock and queues a
 * flush on a single-thread scheduler, which also runs the upload check every 30 seconds and the
 * heartbeat every 60. checkAndUploadLog flushes, then hands an UploadRecordsTask to a separate
 * single-thread executor. destroy flushes once more and stops both executors.
 */
package com.cocos.analytics.upload;

import android.content.Context;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.event.AnalyticsEvent;
import com.cocos.analytics.event.HeartbeatEvent;
import com.cocos.analytics.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Buffers analytics events, stores them in the local database and uploads
 * the stored records in the background.
 */
public final class EventUploader {

  /**
   * Static, so every EventUploader instance shares it; it guards pendingEvents between adding and
   * flushing, which run on different threads.
   */
  private static final Object lock = new Object();

  private ScheduledExecutorService scheduler = null;
  ExecutorService uploadExecutor = null;
  /**
   * Last submitted upload; a new one is queued only once this is done or cancelled, so uploads
   * never overlap.
   */
  Future uploadFuture = null;

  private JSONArray pendingEvents = new JSONArray();

  /**
   * Written by enable/disableHeartbeat on the caller's thread and read by sendHeartbeat on the
   * scheduler thread, hence volatile.
   */
  volatile boolean heartbeatEnabled = false;

  public EventUploader() {
    // creates a scheduler with a single thread to do polling task in background
    scheduler = Executors.newSingleThreadScheduledExecutor();
    scheduler.scheduleWithFixedDelay(new UploadTask(this), 30, 30, TimeUnit.SECONDS);
    scheduler.scheduleWithFixedDelay(new HeartbeatTask(this), 60, 60, TimeUnit.SECONDS);
    uploadExecutor = Executors.newSingleThreadExecutor();
  }

  static void checkAndUploadLog(EventUploader uploader) {
    Logger.logDebug("checkAndUploadLog");
    if (CAAgent.isInited()) {
      if (!EventDatabase.isOpen()) {
        EventDatabase.open();
      }
      // Re-checked because open() may fail; in that case nothing is flushed or uploaded this
      // round.
      if (!EventDatabase.isOpen()) {
        Logger.logError("checkAndUploadLog, database is not open!");
        return;
      }
      // Flushing first lets events added since the last flush count toward the record total
      // checked below.
      uploader.flushEvents();
      // start a new upload only when there are records and no upload is running
      if (EventDatabase.getRecordCount() != 0 && (uploader.uploadFuture == null || uploader.uploadFuture.isDone())) {
        uploader.uploadFuture = uploader.uploadExecutor.submit(new UploadRecordsTask(uploader));
      }
    }
  }

  private synchronized void addRecordToDatabase(String key, String eventData) {
    if (!EventDatabase.isOpen()) {
      Logger.logError("addRecordToDataBase, database init failed!");
      return;
    }
    EventDatabase.insertRecord(key, toUtf8Bytes(eventData));
  }

  /**
   * Returns null for null text; Java always supports UTF-8, so the catch is not expected to run.
   */
  private static byte[] toUtf8Bytes(String text) {
    byte[] contentBytes = null;
    if (text != null) {
      try {
        contentBytes = text.getBytes("UTF-8");
      } catch (UnsupportedEncodingException ex) {
        // no-op
      }
    }
    return contentBytes;
  }

  static void sendHeartbeat(EventUploader uploader) {
    if (uploader.heartbeatEnabled) {
      Logger.logDebug("send heartbeat event");
      Context context = CAAgent.sharedInstance().getContext();
      if (context != null) {
        uploader.addEvent(new HeartbeatEvent(context));
      }
    }
  }

  final void flushEvents() {
    if (pendingEvents != null) {
      synchronized (lock) {
        // save to database first
        for (int i = 0; i < pendingEvents.length(); i++) {
          try {
            String data = pendingEvents.get(i).toString();
            addRecordToDatabase("userEvent", data);
          } catch (JSONException e) {
            Logger.logException(e);
          }
        }
        // Replaced only after every element was tried, so an element that fails is logged and
        // skipped without blocking the rest.
        pendingEvents = new JSONArray();
      }
    }
  }

  public final void destroy() {
    Logger.logDebug("destroy...");
    flushEvents();
    // Tasks already handed in still run; the periodic checks and heartbeats end.
    scheduler.shutdown();
    uploadExecutor.shutdown();
  }

  /**
   * Precondition: call before destroy, since execute on the shut-down scheduler throws
   * RejectedExecutionException.
   */
  public final void addEvent(AnalyticsEvent event) {
    if (pendingEvents != null) {
      synchronized (lock) {
        pendingEvents.put(event.toJson());
        // write the pending events to the database in the background
        scheduler.execute(new FlushTask(this));
      }
    }
  }

  public final void disableHeartbeat() {
    this.heartbeatEnabled = false;
  }

  public final void enableHeartbeat() {
    this.heartbeatEnabled = true;
  }
}
