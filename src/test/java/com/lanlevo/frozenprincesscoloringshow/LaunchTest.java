/*
 * Checks the state right after launch. The helper singleton is a MyHelperGDT. The activity and the
 * helper share one AbsoluteLayout, which is the child of the content view's first child. That
 * layout's first child is the splash ImageView built from R.drawable.loading.
 */
package com.lanlevo.frozenprincesscoloringshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.lantarel.MyHelper;
import com.lantarel.MyHelperGDT;

import org.junit.Test;

public class LaunchTest extends AppTest {
    @Test
    public void launchShowsTheSplashOnTheHelpersLayout() {
        assertTrue(MyHelper.getInstance() instanceof MyHelperGDT);
        AbsoluteLayout layout = MyHelper.getInstance().getAbsLayout();
        assertSame(layout, activity.getLayout());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(content.getChildAt(0), layout.getParent());
        ImageView splash = (ImageView) layout.getChildAt(0);
        assertEquals(R.drawable.loading, shadowOf(splash.getDrawable()).getCreatedFromResId());
    }
}
