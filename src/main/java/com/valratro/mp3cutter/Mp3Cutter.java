/*
 * Serves as the entry screen and fills shared screen metrics in Constant, which the other screens
 * read. The display size is stored at once in onCreate. The status bar and title bar heights are
 * measured only after the first layout pass, through a posted Runnable. Two buttons open Mp3List
 * with the extra "action" set to "cut" or "join", and an ad banner is added over the layout.
 */
package com.valratro.mp3cutter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import net.youmi.android.AdManager;

import utils.Constant;

import view.CustomAdView;

public class Mp3Cutter extends Activity {
    private LinearLayout linearLayout;
    private Button btnCut;
    private Button btnJoin;
    private CustomAdView adView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp3cutter);
		getWindowAttrs();
		initializeViews();
        // Posting defers the measurement until the view has been laid out; read directly in
        // onCreate, the frame and content positions would not yet be set.
        ViewGroup layoutMain = (ViewGroup) findViewById(R.id.mp3cutter_manlayout);
		// 布局完成后查询状态栏高度和标题栏高度
        layoutMain.post(new Runnable() {
        	@Override
            public void run() {
            	getBarAttrs();
            }
        });
        
        // 初始化广告条
        adView=new CustomAdView(this, Color.GRAY, Color.BLACK, 100);
        adView.setFullScreen(false);
        adView.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // addContentView adds the banner next to the existing content view instead of inside the
        // layout.
        addContentView(adView, layoutParams);
	}

	private void getWindowAttrs(){
        WindowManager wm=getWindowManager();
        Display display=wm.getDefaultDisplay();
        Constant.androidHeight=display.getHeight();
        Constant.androidWidth=display.getWidth();
	}
	
	private void getBarAttrs() {
		// 状态栏高度
		Rect outRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		Constant.statusBarHeight = outRect.top;

		// 标题栏高度
		int contentTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT)
				.getTop();
		// The title bar height is the content top minus the status bar; for example, a content top
		// of 75 and a status bar of 25 give 50.
		Constant.titleBarHeight = contentTop - outRect.top;
	}
	
	private void initializeViews(){
        linearLayout=(LinearLayout)this.findViewById(R.id.mp3cutter_manlayout);
        linearLayout.setBackgroundResource(R.drawable.bg3);
        btnCut=(Button)this.findViewById(R.id.mp3cutter_btnCut);
        btnCut.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent=new Intent(Mp3Cutter.this, Mp3List.class);
				intent.putExtra("action", "cut");
				Mp3Cutter.this.startActivity(intent);
			}
		});
        btnJoin=(Button)this.findViewById(R.id.mp3cutter_btnJoin);
        btnJoin.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent=new Intent(Mp3Cutter.this, Mp3List.class);
				intent.putExtra("action", "join");
				Mp3Cutter.this.startActivity(intent);
			}
		});
	}
	
	// 初始化广告SDK
    static{
    	// Runs once when the class is loaded, before any Mp3Cutter instance is created.
    	AdManager.init("YOUR_APP_ID", "YOUR_APP_SECRET", 30, false, "1.0");
    }
}
