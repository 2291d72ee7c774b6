/*
 * Keeps one process-wide registry that lets code outside an activity attach listeners to that
 * activity's lifecycle events. getCallback(activity) finds, or creates on first use, a
 * LifecycleCallback with one listener list per event type. Whoever receives the activity's events
 * calls the matching on* method, which runs that event's listeners in the order they were added.
 * removeCallbackFor drops the entry; until then the map holds the callback and all its listeners.
 */
package com.ralnoro.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Lifecycle {

  private static final Lifecycle instance = new Lifecycle();

  public static Lifecycle getInstance() {
    return instance;
  }

  /**
   * Keys come from Activity.toString(), so two activities whose toString() returns the same text
   * share one callback and one set of listeners.
   */
  private Map<String, LifecycleCallback> stringCallbackMap = new HashMap<>();

  public LifecycleCallback getCallback(Activity activity) {
    return getCallback(activity.toString());
  }

  /**
   * A repeated lookup for the same key returns the same instance, so listeners added through one
   * call are seen by later calls.
   */
  private LifecycleCallback getCallback(String act) {
    LifecycleCallback callback = stringCallbackMap.get(act);
    if (callback == null) {
      callback = new LifecycleCallback();
      stringCallbackMap.put(act, callback);
    }
    return callback;
  }

  public void removeCallbackFor(Activity activity) {
    removeCallbackFor(activity.toString());
  }

  private void removeCallbackFor(String act) {
    LifecycleCallback callback = stringCallbackMap.get(act);
    if (callback != null) {
      stringCallbackMap.remove(act);
    }
  }

  public void clearCallback() {
    // The map is replaced rather than emptied, so callbacks already handed out keep their
    // listeners but can no longer be reached; the next getCallback for any activity starts a
    // fresh, empty one.
    stringCallbackMap = new HashMap<>();
  }

  public interface Start {

    void onStart(Activity activity);
  }

  public interface Stop {

    void onStop(Activity activity);
  }

  public interface Resume {

    void onResume(Activity activity);
  }

  public interface Pause {

    void onPause(Activity activity);
  }

  public interface Destroy {

    void onDestroy(Activity activity);
  }

  public interface NewIntent {

    void onNewIntent(Activity activity, Intent intent);
  }

  public interface ActivityResult {

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);
  }

  public interface Create {

    void onCreate(Activity activity, Bundle savedInstanceState);
  }

  /**
   * Each list accepts duplicates. Adding the same listener twice makes it fire twice, and each
   * remove takes out only the first match, so two removes are needed to undo two adds.
   */
  public static class LifecycleCallback {

    private List<Start> starts;
    private List<Stop> stops;
    private List<Resume> resumes;
    private List<Pause> pauses;
    private List<Destroy> destroys;
    private List<NewIntent> newIntents;
    private List<ActivityResult> activityResults;
    private List<Create> creates;

    public LifecycleCallback() {
      starts = new LinkedList<>();
      stops = new LinkedList<>();
      resumes = new LinkedList<>();
      pauses = new LinkedList<>();
      destroys = new LinkedList<>();
      newIntents = new LinkedList<>();
      activityResults = new LinkedList<>();
      creates = new LinkedList<>();
    }

    public void addStart(Start start) {
      starts.add(start);
    }

    public void removeStart(Start start) {
      starts.remove(start);
    }

    public boolean hasStart(Start start) {
      return starts.contains(start);
    }

    public void onStart(Activity activity) {
      // Dispatch walks over a copy, so a listener that removes itself or adds another during
      // onStart does not break the loop; a listener added now first fires on the next onStart.
      for (Start start : new LinkedList<>(starts)) {
        start.onStart(activity);
      }
    }

    public void addStop(Stop stop) {
      stops.add(stop);
    }

    public void removeStop(Stop stop) {
      stops.remove(stop);
    }

    public boolean hasStop(Stop stop) {
      return stops.contains(stop);
    }

    public void onStop(Activity activity) {
      for (Stop stop : new LinkedList<>(stops)) {
        stop.onStop(activity);
      }
    }

    public void addResume(Resume resume) {
      resumes.add(resume);
    }

    public void removeResume(Resume resume) {
      resumes.remove(resume);
    }

    public boolean hasResume(Resume resume) {
      return resumes.contains(resume);
    }

    public void onResume(Activity activity) {
      for (Resume resume : new LinkedList<>(resumes)) {
        resume.onResume(activity);
      }
    }

    public void addPause(Pause pause) {
      pauses.add(pause);
    }

    public void removePause(Pause pause) {
      pauses.remove(pause);
    }

    public boolean hasPause(Pause pause) {
      return pauses.contains(pause);
    }

    public void onPause(Activity activity) {
      for (Pause pause : new LinkedList<>(pauses)) {
        pause.onPause(activity);
      }
    }

    public void addDestroy(Destroy destroy) {
      destroys.add(destroy);
    }

    public void removeDestroy(Destroy destroy) {
      destroys.remove(destroy);
    }

    public boolean hasDestroy(Destroy destroy) {
      return destroys.contains(destroy);
    }

    public void onDestroy(Activity activity) {
      for (Destroy destroy : new LinkedList<>(destroys)) {
        destroy.onDestroy(activity);
      }
    }

    public void addCreate(Create create) {
      creates.add(create);
    }

    public void removeCreate(Create create) {
      creates.remove(create);
    }

    public boolean hasCreate(Create create) {
      return creates.contains(create);
    }

    /**
     * The saved state is passed as received; on a first launch Android hands activities a null
     * bundle, so listeners must accept null.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
      for (Create create : new LinkedList<>(creates)) {
        create.onCreate(activity, savedInstanceState);
      }
    }

    public void addNewIntent(NewIntent newIntent) {
      newIntents.add(newIntent);
    }

    public void removeNewIntent(NewIntent newIntent) {
      newIntents.remove(newIntent);
    }

    public boolean hasNewIntent(NewIntent newIntent) {
      return newIntents.contains(newIntent);
    }

    /**
     * Listeners run in the order they were added, and each one receives the same intent object.
     */
    public void onNewIntent(Activity activity, Intent intent) {
      for (NewIntent newIntent : new LinkedList<>(newIntents)) {
        newIntent.onNewIntent(activity, intent);
      }
    }

    public void addActivityResult(ActivityResult activityResult) {
      activityResults.add(activityResult);
    }

    public void removeActivityResult(ActivityResult activityResult) {
      activityResults.remove(activityResult);
    }

    public boolean hasActivityResult(ActivityResult activityResult) {
      return activityResults.contains(activityResult);
    }

    /**
     * Every registered listener gets each result whatever its requestCode, so each listener must
     * check the request code itself.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
      for (ActivityResult activityResult : new LinkedList<>(activityResults)) {
        activityResult.onActivityResult(activity, requestCode, resultCode, data);
      }
    }
  }
}
