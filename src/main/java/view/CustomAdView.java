/*
 * Ad view that resets its top padding after each layout pass so its content is pushed toward the
 * bottom of the screen area. The padding comes from the screen sizes in Constant, so those must be
 * set before layout; left at zero, the padding turns negative. Flags decide whether the bars are
 * subtracted and whether padding is applied at all.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;

import net.youmi.android.AdView;

import utils.Constant;

public class CustomAdView extends AdView {
	private boolean isFullScreen = false;
	public boolean isBottom = false;
	public boolean isSet = true;
	
	public CustomAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomAdView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CustomAdView(Context context) {
		super(context);
	}
	
	public CustomAdView(Context context, int backgroundColor,int textColor, int backgroundTransparent) {
		super(context, backgroundColor, textColor, backgroundTransparent);
	}

	public CustomAdView(Context context, AttributeSet attrs, int defStyle,int backgroundColor, int textColor,int backgroundTransparent) {
		super(context, attrs, defStyle, backgroundColor, textColor, backgroundTransparent);
	}
	
	public CustomAdView(Context context, AttributeSet attrs, int defStyle,int backgroundColor, int textColor) {
		super(context, attrs, defStyle, backgroundColor, textColor);
	}
	
	// pushes the ad down to the bottom of the visible screen area
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		int padding;
		// Example: height 800, status bar 25, title bar 50 and ad 48 give 800-25-50-48 = 677 when
		// not full screen.
		if (isFullScreen) {
			padding = Constant.androidHeight - this.getAdH();
		} else {
			padding = Constant.androidHeight 
					- Constant.statusBarHeight 
					- Constant.titleBarHeight 
					- this.getAdH();
		}
		
		if (isSet) {
			if (isBottom) {
				// Adds the ad height back, less 8, pushing the content further down.
				this.setPadding(0, padding+this.getAdH()-8, 0, 0);
			} else {
				this.setPadding(0, padding, 0, 0);
			}
		}
	}
	
	public void setFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}
}
