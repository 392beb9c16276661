/*
 * Stand-in for the ad SDK's banner view, which is not rebuilt here: it fetches no ads and shows a
 * plain banner, one line of text in the colours it is given, at the bottom of its own area.
 */
package net.youmi.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	private static final int BANNER_DIP = 48;

	public AdView(Context context) {
		this(context, null, 0, Color.GRAY, Color.BLACK);
	}

	public AdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0, Color.GRAY, Color.BLACK);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, Color.GRAY, Color.BLACK);
	}

	public AdView(Context context, int backgroundColor, int textColor, int backgroundTransparent) {
		this(context, null, 0, backgroundColor, textColor);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle, int backgroundColor, int textColor,
			int backgroundTransparent) {
		this(context, attrs, defStyle, backgroundColor, textColor);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle, int backgroundColor, int textColor) {
		super(context, attrs, defStyle);
		TextView banner = new TextView(context);
		banner.setText("广告");
		banner.setGravity(Gravity.CENTER);
		banner.setBackgroundColor(backgroundColor);
		banner.setTextColor(textColor);
		addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, getAdH()));
	}

	/** Height of the banner in pixels. */
	public int getAdH() {
		return (int) (BANNER_DIP * getResources().getDisplayMetrics().density);
	}
}
