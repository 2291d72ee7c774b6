/*
 * Game activity that starts the analytics agent on create, using the URL from resources. On
 * destroy it stops the agent, but only while getContext() still returns this activity.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import com.cocos.analytics.CAAgent;
import com.ralnoro.game.littledoctor.R;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CAAgent.init(this, getString(R.string.analytics_url));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer activity that replaced this one keeps the agent.
        if (getContext() == this) {
            CAAgent.destroy();
        }
    }
}
