/*
 * Robolectric tests of the event uploader against a local analytics server. Events are buffered,
 * flushed into EventDatabase, uploaded in batches, and must be removed from the database once the
 * server has them. Each test starts a new server and re-inits CAAgent with that server's /upload
 * URL. Each test also tags its event with a name unique to the test instance, so records in the
 * database from other runs never match.
 */
package com.cocos.analytics.upload;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.event.AnalyticsEvent;
import com.cocos.analytics.event.HeartbeatEvent;
import com.cocos.analytics.server.AnalyticsServer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventUploaderTest {

  /**
   * nanoTime keeps the name distinct per test instance, so hasMark finds only this test's event.
   */
  private final String mark = "test-event-" + System.nanoTime();
  private AnalyticsServer server;

  @Before
  public void setUp() throws Exception {
    server = new AnalyticsServer(0);
    // Destroying first means each test starts from a newly initialised agent rather than one left
    // by an earlier test.
    CAAgent.destroy();
    CAAgent.init(RuntimeEnvironment.getApplication(), "http://localhost:" + server.getPort() + "/upload");
  }

  @After
  public void tearDown() {
    server.stop();
    CAAgent.destroy();
  }

  private static List<String> stored() {
    List<String> texts = new ArrayList<>();
    // Integer.MAX_VALUE reads every stored record, and a null payload becomes an empty string so
    // hasMark simply finds no match in it.
    for (byte[] data : EventDatabase.readRecords(Integer.MAX_VALUE).values()) {
      texts.add(data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }
    return texts;
  }

  private boolean hasMark(List<String> texts) {
    // Matching the mark with its surrounding quotes requires the exact JSON string value, so a
    // longer name that only starts with the mark does not count.
    return texts.stream().anyMatch(t -> t.contains("\"" + mark + "\""));
  }

  /** Uploads batches until the server got the marked event or nothing is left to try. */
  private void uploadUntilReceived(EventUploader uploader) throws Exception {
    // Stops after 20 rounds, once the server has the mark, or when the database is empty. Each
    // round waits up to 30 s for its own upload, so rounds never overlap.
    for (int i = 0; i < 20 && !hasMark(server.getBodies()) && EventDatabase.getRecordCount() > 0; i++) {
      EventUploader.checkAndUploadLog(uploader);
      uploader.uploadFuture.get(30, TimeUnit.SECONDS);
    }
  }

  @Test
  public void flushStoresEventsAndUploadSendsThenDeletesThem() throws Exception {
    EventUploader uploader = new EventUploader();
    uploader.addEvent(new AnalyticsEvent(mark));
    uploader.addEvent(new HeartbeatEvent(RuntimeEnvironment.getApplication()));
    // addEvent only buffers the events; flushEvents writes them to the database, which the next
    // assert checks before any upload.
    uploader.flushEvents();
    assertTrue(hasMark(stored()));

    uploadUntilReceived(uploader);
    boolean heartbeat = false;
    boolean marked = false;
    for (String body : server.getBodies()) {
      JSONArray array = new JSONArray(body);
      for (int i = 0; i < array.length(); i++) {
        String event = array.getJSONObject(i).getString("event");
        heartbeat |= event.equals("heartbeat");
        marked |= event.equals(mark);
      }
    }
    assertTrue(marked);
    assertTrue(heartbeat);
    // Sent records must also be gone from the database, not just received by the server.
    assertFalse(hasMark(stored()));
  }

  @Test
  public void recordsStayWhileServerIsDownAndGoWhenItIsBack() throws Exception {
    int port = server.getPort();
    // With the server stopped the upload fails, and the record must stay stored for a later try.
    server.stop();
    EventUploader uploader = new EventUploader();
    uploader.addEvent(new AnalyticsEvent(mark));
    EventUploader.checkAndUploadLog(uploader);
    uploader.uploadFuture.get(30, TimeUnit.SECONDS);
    assertTrue(hasMark(stored()));

    // The same port is reused because the agent's URL was fixed in setUp.
    server = new AnalyticsServer(port);
    uploadUntilReceived(uploader);
    assertTrue(hasMark(server.getBodies()));
    assertFalse(hasMark(stored()));
  }

  @Test
  public void destroyFlushesBufferedEvents() throws Exception {
    EventUploader uploader = new EventUploader();
    // hold the uploader's background thread so the event stays buffered until destroy
    Field field = EventUploader.class.getDeclaredField("scheduler");
    field.setAccessible(true);
    CountDownLatch release = new CountDownLatch(1);
    ((ScheduledExecutorService) field.get(uploader)).execute(() -> {
      try {
        release.await();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    });
    try {
      uploader.addEvent(new AnalyticsEvent(mark));
      // The event is still only in the buffer, since the blocked thread cannot flush it.
      assertFalse(hasMark(stored()));
      // destroy must write the buffer itself, because the background thread is still blocked.
      uploader.destroy();
      assertTrue(hasMark(stored()));
    } finally {
      // Released in finally, so the blocked thread ends even when an assertion fails.
      release.countDown();
    }
  }
}
