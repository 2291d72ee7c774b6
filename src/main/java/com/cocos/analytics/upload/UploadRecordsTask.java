/*
 * Reads at most one batch of stored records, parses each into a JSON value, and posts them
 * together to the CAAgent upload url with 15 second timeouts. Any status other than 200, an I/O
 * error or a runtime failure leaves the database as it was, so a later run sends the same oldest
 * records again.
 */
package com.cocos.analytics.upload;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.log.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Posts the oldest stored records as one JSON array and deletes them once the server answers 200.
 */
final class UploadRecordsTask implements Runnable {

  /**
   * With 250 stored records and every post succeeding, three runs send 100, 100 and 50 records.
   */
  private static final int BATCH_SIZE = 100;
  private static final int TIMEOUT_MS = 15000;

  UploadRecordsTask(EventUploader uploader) {
  }

  @Override
  public void run() {
    CAAgent agent = CAAgent.sharedInstance();
    // Without an inited agent there is no upload url, so the run returns before it reads anything.
    if (agent == null) {
      return;
    }
    Map<Long, byte[]> records = EventDatabase.readRecords(BATCH_SIZE);
    if (records.isEmpty()) {
      return;
    }
    JSONArray body = new JSONArray();
    for (byte[] data : records.values()) {
      // a record that is empty or not JSON cannot be sent; it is deleted with its batch
      if (data == null) {
        continue;
      }
      try {
        body.put(new JSONTokener(new String(data, StandardCharsets.UTF_8)).nextValue());
      } catch (JSONException e) {
        Logger.logError("upload, skipping unreadable record: " + e);
      }
    }
    HttpURLConnection conn = null;
    try {
      byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
      conn = (HttpURLConnection) new URL(agent.getUploadUrl()).openConnection();
      conn.setConnectTimeout(TIMEOUT_MS);
      conn.setReadTimeout(TIMEOUT_MS);
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      // Fixed-length streaming sends the exact byte count as Content-Length instead of buffering
      // or chunking the body.
      conn.setFixedLengthStreamingMode(bytes.length);
      try (OutputStream out = conn.getOutputStream()) {
        out.write(bytes);
      }
      int status = conn.getResponseCode();
      if (status == HttpURLConnection.HTTP_OK) {
        EventDatabase.deleteRecords(records.keySet());
        Logger.logDebug("uploaded " + records.size() + " records");
      } else {
        Logger.logError("upload failed, HTTP " + status + "; records kept");
      }
    } catch (IOException | RuntimeException e) {
      Logger.logError("upload failed, records kept: " + e);
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }
}
