/*
 * Checks the main screen under Robolectric: it copies the display's size into Constant, pads the
 * ad view so its banner sits at the bottom of the room left under the bars, and starts Mp3List
 * from the cut and join buttons, each with its own "action" extra.
 */
package com.valratro.mp3cutter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import utils.Constant;
import view.CustomAdView;

@RunWith(RobolectricTestRunner.class)
public class Mp3CutterTest {
	@Test
	public void mainScreenRecordsSizesShowsAdAndOpensListInEachMode() {
		Mp3Cutter activity = Robolectric.buildActivity(Mp3Cutter.class).setup().get();
		// Runs the work posted to the main looper, so the sizes are in place before they are read.
		shadowOf(getMainLooper()).idle();
		assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), Constant.androidWidth);
		assertEquals(activity.getWindowManager().getDefaultDisplay().getHeight(), Constant.androidHeight);

		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The ad view must be the content frame's last child, or this cast fails.
		CustomAdView ad = (CustomAdView) content.getChildAt(content.getChildCount() - 1);
		ad.requestLayout(); // as an ad refresh does, once the bar heights are known
		shadowOf(getMainLooper()).idle();
		assertEquals(25, Constant.titleBarHeight);
		// The ad view's top padding is the screen height less the status bar, the 25-pixel title
		// bar and the banner's adH pixels, so the banner fills the bottom adH pixels.
		assertEquals(Constant.androidHeight - Constant.statusBarHeight - Constant.titleBarHeight - ad.getAdH(), ad.getPaddingTop());

		((Button) activity.findViewById(R.id.mp3cutter_btnCut)).performClick();
		// getNextStartedActivity takes the intent off the queue, so the join check below sees only
		// the second click's intent.
		Intent cut = shadowOf(activity).getNextStartedActivity();
		assertEquals(Mp3List.class.getName(), cut.getComponent().getClassName());
		assertEquals("cut", cut.getStringExtra("action"));

		((Button) activity.findViewById(R.id.mp3cutter_btnJoin)).performClick();
		assertEquals("join", shadowOf(activity).getNextStartedActivity().getStringExtra("action"));
	}
}
