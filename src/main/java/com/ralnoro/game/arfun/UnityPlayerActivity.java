/*
 * Hosts the game player and acts as the single registered "playerActivity": on create it evicts
 * any earlier instance from Proxy, then resets BridgeSubject and registers the protocol handlers.
 * Activity lifecycle events are forwarded to the Lifecycle callback looked up for this activity,
 * and on destroy it unregisters only if it is still the registered instance. It can also overlay
 * an animated splash image on the base class frame layout.
 */
package com.ralnoro.game.arfun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralnoro.bridging.BridgeSubject;
import com.ralnoro.game.BaseGamePlayerActivity;
import com.ralnoro.game.littledoctor.R;
import com.ralnoro.game.protocol.AdmobImp;
import com.ralnoro.game.protocol.AppInfoImp;
import com.ralnoro.game.protocol.ApplicationSceneFirst;
import com.ralnoro.game.protocol.InitImp;
import com.ralnoro.game.protocol.LeaderboardImp;
import com.ralnoro.game.protocol.MarketImp;
import com.ralnoro.game.protocol.PaymentImp;
import com.ralnoro.util.Lifecycle;
import com.ralnoro.util.Proxy;

public class UnityPlayerActivity extends BaseGamePlayerActivity {

    private static final String TAG = "com.ralnoro.game.arfun.UnityPlayerActivity";

    /**
     * Null whenever no splash is shown; createLaunchImage and removeLauncherImage use it to avoid
     * adding the image twice.
     */
    private ImageView launcherView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the handlers are registered, so an older player activity has already
        // received onDestroy and lost its Lifecycle callback.
        addProxy();

        // The handlers below are registered again on every onCreate, after Dispose.
        BridgeSubject.Dispose();
        BridgeSubject.getInstance().add(new InitImp());
        BridgeSubject.getInstance().add(new AdmobImp());
        BridgeSubject.getInstance().add(new AppInfoImp());
        BridgeSubject.getInstance().add(new PaymentImp(null));
        BridgeSubject.getInstance().add(new MarketImp());
        BridgeSubject.getInstance().add(new LeaderboardImp());
        BridgeSubject.getInstance().add(new ApplicationSceneFirst());

        // Fetched after addProxy, so this instance's callback gets onCreate rather than the
        // evicted one's.
        Lifecycle.getInstance().getCallback(this).onCreate(this,savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Lifecycle.getInstance().getCallback(this).onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Lifecycle.getInstance().getCallback(this).onNewIntent(this, intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Lifecycle.getInstance().getCallback(this).onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Lifecycle.getInstance().getCallback(this).onStop(this);
    }

    @Override
    protected void onResume() {
        // Here and in onPause the callback runs before super, while onStart and onStop call super
        // first.
        Lifecycle.getInstance().getCallback(this).onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        Lifecycle.getInstance().getCallback(this).onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The Lifecycle onDestroy is dispatched only through removeProxy, and only while this is
        // still the registered activity.
        removeProxy();
        super.onDestroy();
    }

    /**
     * Keeps one activity under the key: an existing one gets onDestroy and its callback and entry
     * are removed before this registers. For example, if instance A is replaced by B, B's onCreate
     * tears A down, and A's later onDestroy finds B registered and skips cleanup.
     */
    private void addProxy() {
        Activity origin = Proxy.getProxy(UnityPlayerActivity.getPlayerActivityName());
        if(origin != null) {// set last proxy activity destroy.
            Lifecycle.getInstance().getCallback(origin).onDestroy(origin);
            Lifecycle.getInstance().removeCallbackFor(origin);
            Proxy.removeProxy(UnityPlayerActivity.getPlayerActivityName());
        }
        Proxy.addProxy(UnityPlayerActivity.getPlayerActivityName(), this);
    }

    private void removeProxy() {
        Activity origin = Proxy.getProxy(UnityPlayerActivity.getPlayerActivityName());
        // Compares identity so an instance already replaced by a newer one cannot tear the newer
        // one down.
        if(origin == this){
            Lifecycle.getInstance().getCallback(origin).onDestroy(this);
            Lifecycle.getInstance().removeCallbackFor(origin);
            Proxy.removeProxy(UnityPlayerActivity.getPlayerActivityName());
        }
    }

    public FrameLayout getFrameLayout() {
        return mFrameLayout;
    }

    /**
     * The splash drawable must be an AnimationDrawable, or the cast throws; the image is centered
     * at its own size.
     */
    public void createLaunchImage(){
        if(launcherView == null){
            launcherView = new ImageView(this);
            launcherView.setImageResource(R.drawable.splash);
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            frameParams.gravity = Gravity.CENTER;
            getFrameLayout().addView(launcherView, frameParams);
            ((AnimationDrawable)launcherView.getDrawable()).start();
        }
    }

    public void removeLauncherImage(){
        if(launcherView != null){
            getFrameLayout().removeView(launcherView);
            // Reset so a later createLaunchImage can add the image again.
            launcherView = null;
        }
    }

    /**
     * Key shared by every Proxy lookup in this class.
     */
    public static String getPlayerActivityName(){
        return "playerActivity";
    }
}
