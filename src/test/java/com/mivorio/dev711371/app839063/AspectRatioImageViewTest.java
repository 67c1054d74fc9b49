/*
 * A Robolectric test that measures AspectRatioImageView twice, first matching its width and then
 * its height. Each time the matched side is capped by a fraction of an ancestor frame named
 * through ratioParent. The 200×100 drawable's 2:1 aspect then fixes the other side.
 */
package com.mivorio.dev711371.app839063;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioImageViewTest {

    @Test
    public void matchesOneSideWithinTheAncestorsCapAndKeepsTheAspect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShapeDrawable image = new ShapeDrawable();
        image.setIntrinsicWidth(200);
        image.setIntrinsicHeight(100);
        FrameLayout frame = new FrameLayout(activity);
        // This id is what the view's ratioParent attribute points to, and the frame's 400 by 400
        // layout params are the size the caps are fractions of.
        frame.setId(R.id.drawer_layout);
        frame.setLayoutParams(new ViewGroup.LayoutParams(400, 400));
        // Both specs are exactly 600, larger than either cap, so the expected sizes come from the
        // cap and the aspect, not from the spec.
        int exactly600 = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);

        // Width matched, capped at half the frame's 400: 200 wide, so 100 high. Height matched,
        // capped at a quarter of the frame: 100 high, so 200 wide.
        for (Object[] side : new Object[][] {{"width", R.attr.widthRatio, "0.5"}, {"height", R.attr.heightRatio, "0.25"}}) {
            AspectRatioImageView view = new AspectRatioImageView(activity, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.aspectMatch, (String) side[0]).addAttribute(R.attr.ratioParent, "@id/drawer_layout")
                    .addAttribute((Integer) side[1], (String) side[2]).build());
            view.setImageDrawable(image);
            // Emptied each round so the frame holds only the view being measured.
            frame.removeAllViews();
            frame.addView(view);
            view.measure(exactly600, exactly600);
            assertEquals(200, view.getMeasuredWidth());
            assertEquals(100, view.getMeasuredHeight());
        }
    }
}
