// Stand-in for the Cocos2d-x engine's activity, which is not served in any registry: just what the
// app uses. Its content is a FrameLayout, as the real engine's is; the game's view is not drawn here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
