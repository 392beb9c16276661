/*
 * Plays a song that is found by name on external storage, shows its position on a seek bar, and
 * lets the user drag two markers to choose the start and end of a cut. onCreate reads the intent,
 * builds the views and starts PlaySongThread. That thread searches the storage for the file,
 * prepares and starts the player, then starts GetProgressThread, which posts a tick every 100 ms
 * to GetProgressHandler on the main thread. The flag isRun pauses these ticks while the seek bar
 * is being dragged, and isRunProcess ends the loop when the screen is destroyed. Apply asks for a
 * file name, turns the marker positions into milliseconds and runs CutThread, which reports back
 * through the same handler.
 */
package com.valratro.mp3cutter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import normera.MP3Exception;
import normera.MP3File;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import utils.Constant;

import view.CustomAdView;

public class Mp3Cut extends Activity implements View.OnClickListener,View.OnTouchListener {
    private SeekBar seekBar;
    private ImageView startImageView;
    private ImageView endImageView;
    private Button btnApply;
    private Button btnCancel;
    private MediaPlayer mediaPlayer;
    private boolean isClickStart=false;
    private boolean isClickEnd=false;
    private int songId=-1;
    private String songName;
    private static final String TAG="Mp3Cut";
    private TextView textInfo;
    private boolean isRun;
    private boolean isRunProcess;
    private long start;
    private long end;
    private String dataSourceUrl;
    private String dataSourcePreUrl;
    private String outfileName;
    private GetProgressHandler getProgressHandler;
    private ProgressDialog progressDialog;
    private Toast toast;
    private CustomAdView adView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mediaPlayer=new MediaPlayer();
        isRun=true;
        isRunProcess=true;
		setContentView(R.layout.mp3_cut);
        initializeIntent();
        initializeViews();
        // The handler is created on the main thread before the playback thread starts, because the
        // thread's error path already sends message 3 to it.
        getProgressHandler=new GetProgressHandler();
        PlaySongThread playSongThread=new PlaySongThread();
        playSongThread.start();
	}
	
	@Override
	protected void onDestroy() {
		if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		isRunProcess=false;
		// Released here, so a song that the search finds after this can't be started.
		mediaPlayer.release();
		super.onDestroy();
	}

	private void initializeIntent(){
        Intent intent=getIntent();
        songId=intent.getIntExtra("id", -1);
        songName=intent.getStringExtra("name");
        Log.i(TAG,songName);
	}
	
	private void initializeViews(){
        LinearLayout linearLayout=(LinearLayout)this.findViewById(R.id.mp3_cut_layout);
        linearLayout.setBackgroundResource(R.drawable.bg3);
        adView=new CustomAdView(this, Color.GRAY, Color.BLACK, 100);
        adView.setFullScreen(false);
        adView.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addContentView(adView, layoutParams);
        
        textInfo=(TextView)this.findViewById(R.id.mp3_cut_txtInfo);
        seekBar=(SeekBar)this.findViewById(R.id.main_seekbar);
        seekBar.setProgress(2);
        seekBar.setMax(95);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				int dest=seekBar.getProgress();
				int duration=mediaPlayer.getDuration();
				int barMax=seekBar.getMax();
				// Maps bar progress to milliseconds; for example, progress 19 of 95 on a 200000 ms
				// song seeks to 40000 ms.
				mediaPlayer.seekTo(duration*dest/barMax);
				isRun=true;
				if(!mediaPlayer.isPlaying()){
					mediaPlayer.start();	
				}
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops the ticks from moving the bar under the user's finger until the drag ends.
				isRun=false;
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
        // Markers are 15 by 14 pixels. The start marker begins at x 0 and the end marker at screen
        // width minus 15, and that width is stored in Constant.androidWidth by
        // Mp3Cutter.getWindowAttrs.
        AbsoluteLayout.LayoutParams startLayoutParams=new AbsoluteLayout.LayoutParams(15, 14, 0, 0);
        startImageView=(ImageView)this.findViewById(R.id.main_startimageview);
        startImageView.setOnClickListener(this);
        startImageView.setOnTouchListener(this);
        startImageView.setLayoutParams(startLayoutParams);
        AbsoluteLayout.LayoutParams endLayoutParams=new AbsoluteLayout.LayoutParams(15, 14, (Constant.androidWidth-15), 0);
        endImageView=(ImageView)this.findViewById(R.id.main_endimageview);
        endImageView.setOnClickListener(this);
        endImageView.setOnTouchListener(this);
        endImageView.setLayoutParams(endLayoutParams);
        
        btnApply=(Button)this.findViewById(R.id.mp3_cut_btnApply);
        btnApply.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				final Dialog dialog = new Dialog(Mp3Cut.this);
			    dialog.setContentView(R.layout.input_name_dialog);
			    dialog.setTitle("请输入切割后彩铃的名字");
			    dialog.show();
			    final EditText editTextName=(EditText)dialog.findViewById(R.id.input_name_dialog_editText);
			    Button btnInputApply=(Button)dialog.findViewById(R.id.input_name_dialog_btnApply);
			    btnInputApply.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						outfileName=editTextName.getText().toString().trim();
						// A name that is empty after trimming keeps the dialog open and shows a
						// toast; the single Toast is reused so repeated messages replace its text.
						if(outfileName.length()==0){
							if(toast==null){
								toast=Toast.makeText(Mp3Cut.this, "名字不能为空.", Toast.LENGTH_LONG);
							}else{
								toast.setText("名字不能为空.");
							}
							toast.show();
						}else{
							dialog.dismiss();
							progressDialog=ProgressDialog.show(Mp3Cut.this, "提示", "正在进行切割，请稍候...");
							int startX=startImageView.getLeft();
							int endX=endImageView.getLeft();
							Log.i(TAG,"startX:"+startX);
							Log.i(TAG,"endX:"+endX);
							Log.i(TAG,"mediaPlayer.getDuration():"+mediaPlayer.getDuration());
							// Treats each marker's left edge and the seek bar width as one scale.
							// For a 180000 ms song, startX 120 and width 480 give 45000 ms; the
							// cast to long keeps the product from overflowing int.
							start=(long)mediaPlayer.getDuration()*startX/seekBar.getWidth();
							end=(long)mediaPlayer.getDuration()*endX/seekBar.getWidth();
							CutThread cutThread=new CutThread();
							cutThread.start();
						}
						
					}
				});
			    Button btnInputCancel=(Button)dialog.findViewById(R.id.input_name_dialog_btnCancel);
			    btnInputCancel.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
        
        btnCancel=(Button)this.findViewById(R.id.mp3_cut_btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Mp3Cut.this.finish();
			}
		});
	}
	
	private class PlaySongThread extends Thread{
		@Override
		public void run() {
			playSong();
		}
	}
	
	private void playSong(){
		// The search and playback run only for a name that is not blank after trimming.
		if(songName.trim().length()>0){
	        try {
				String sdpath=getSDPath();
				// Fills dataSourceUrl and dataSourcePreUrl by a recursive search; the folder is
				// later used as the output directory for the cut.
				getDataSource(sdpath);
				Log.i(TAG,"dataSourceUrl:"+dataSourceUrl);
					mediaPlayer.setDataSource(dataSourceUrl);
					mediaPlayer.prepare();
					mediaPlayer.start();
					// The tick thread starts only after start(), so every tick queries a player
					// that is already prepared.
					GetProgressThread getProgressThread=new GetProgressThread(100);
					getProgressThread.start();
				
			} catch (IllegalArgumentException e) {
				Log.e(TAG,"playSong",e);
				// Each caught failure sends message 3, which closes the screen while it is still
				// active.
				getProgressHandler.sendEmptyMessage(3);
			} catch (IllegalStateException e) {
				Log.e(TAG,"playSong",e);
				getProgressHandler.sendEmptyMessage(3);
			} catch (NullPointerException e) {
				Log.e(TAG,"playSong",e);
				getProgressHandler.sendEmptyMessage(3);
			} catch (IOException e) {
				Log.e(TAG,"playSong",e);
				getProgressHandler.sendEmptyMessage(3);
			}
	        
		}
	}
	
	private void getDataSource(String dir){
        File file=new File(dir);
        File files[]=file.listFiles();
        // A folder that can't be listed, such as a protected one, is skipped.
        if(files==null){
        	return;
        }
        List<File> dirfiles=new ArrayList<File>();
        // Files in this folder are checked before any subfolder is searched. Every match
        // overwrites both fields, so the last match visited wins.
        for(int i=0;i<=files.length-1;i++){
        	if(files[i].getName().equals(songName)){
        		dataSourcePreUrl=dir;
        		dataSourceUrl=dir+"/"+songName;
        	}else if(files[i].isDirectory()){
        		dirfiles.add(files[i]);
        	}
        }
        
        for(int i=0;i<=dirfiles.size()-1;i++){
        	if(dirfiles.get(i).isDirectory()){
        		if(dirfiles.get(i).getAbsolutePath()!=null){
        			getDataSource(dirfiles.get(i).getAbsolutePath());
        		}
        	}
        }
		
	}
	
	private String getSDPath(){ 
        File sdDir = null; 
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在 
        if (sdCardExist) {
        	sdDir = Environment.getExternalStorageDirectory();//获取跟目录 
        }
        // When storage is not mounted sdDir stays null, so toString throws a NullPointerException
        // that playSong catches and reports as message 3.
        return sdDir.toString(); 
 } 
	
	private class GetProgressThread extends Thread{
		int milliseconds;
		public GetProgressThread(int milliseconds){
			this.milliseconds=milliseconds;
		}
		
		public void run(){
			// The flag is checked once per period, so after onDestroy the loop ends within one
			// more sleep.
			while(isRunProcess){
				try{
					sleep(milliseconds);
				}catch (Exception e) {
					e.getStackTrace();
				}
				if(isRun){
					getProgressHandler.sendEmptyMessage(0);	
				}
			}	
		}	
	}
	
	private class GetProgressHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// what 0 is a progress tick. what 1 means the cut finished, 2 that it failed, and 3
			// that the song could not be played.
			switch(msg.what){
			case 0:
				// A tick that comes after onDestroy released the player is dropped.
				if(!isRunProcess){
					break;
				}
				int position=mediaPlayer.getCurrentPosition();
				int maxPosition=mediaPlayer.getDuration();
				int max=seekBar.getMax();
				// Converts milliseconds to bar steps; for example, 60000 of 180000 ms on a 95-step
				// bar gives progress 31.
				seekBar.setProgress(position*max/maxPosition);
				textInfo.setText("拖动左右箭头确定切割的位置("+getSongLength(position)+"/"+getSongLength(maxPosition)+")");	
				break;
			case 1:
				progressDialog.dismiss();
				System.out.println("MP3 file is cut successfully");
				if(toast==null){
					toast=Toast.makeText(Mp3Cut.this, "切割成功，已保存到同目录下.", Toast.LENGTH_LONG);
				}else{
					toast.setText("切割成功，已保存到同目录下.");
				}
				toast.show();
				break;
			case 2:
				progressDialog.dismiss();
				if(toast==null){
					toast=Toast.makeText(Mp3Cut.this, "切割失败.", Toast.LENGTH_LONG);
				}else{
					toast.setText("切割失败.");
				}
				toast.show();
				break;
			case 3:
				// Without a playing song there is nothing to cut, so the screen closes. Once the
				// user has left it, nothing is shown.
				if(isRunProcess){
					Toast.makeText(Mp3Cut.this, "无法播放这首歌.", Toast.LENGTH_LONG).show();
					finish();
				}
				break;
			}
		}
	}
	
	private String getSongLength(int length){
		int minute=length/(60*1000);
		// Splits milliseconds into minutes and leftover seconds without zero padding; for example,
		// 125000 gives "2:5".
		int second=(length-minute*60*1000)/1000;
		return (minute+":"+second);
	}

	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.main_startimageview){
			Log.i(TAG,"isClickStart");
			isClickStart=true;
		}else if(id==R.id.main_endimageview){
			Log.i(TAG,"isClickEnd");
			isClickEnd=true;
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		int id=v.getId();
		// The raw screen x is clamped to the range 0 to width minus 15, so a marker stays fully on
		// screen.
		int x=(int)event.getRawX();
		if(x>=(Constant.androidWidth-15)){
			x=(Constant.androidWidth-15);
		}
		if(x<0){
			x=0;
		}
	    switch(event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
    		if(id==R.id.main_startimageview){
    			Log.i(TAG,"isClickStart");
    			isClickStart=true;
    			isClickEnd=false;
    		}else if(id==R.id.main_endimageview){
    			Log.i(TAG,"isClickEnd");
    			isClickEnd=true;
    			isClickStart=false;
    		}
    		break;
	    case MotionEvent.ACTION_UP:
	    	Log.i(TAG,"ACTION_UP");
	        isClickEnd=false;
	        isClickStart=false;
	        break;
	    case MotionEvent.ACTION_MOVE:
	        if(isClickStart){
	        	// Keeps the start marker at least its width plus 10 pixels left of the end marker.
	        	// With the end at 300 and a width of 15, any x of 274 or more pins it at 275.
	        	int interval=endImageView.getLeft()-x-startImageView.getWidth()-10;
	        	if(interval<=1){
	        		x=endImageView.getLeft()-startImageView.getWidth()-10;
	        	}
	        	AbsoluteLayout.LayoutParams layoutParams=new AbsoluteLayout.LayoutParams(15, 14, x, 0);
	        	startImageView.setLayoutParams(layoutParams);
	        }else if(isClickEnd){
	        	// Mirrors the start rule: the end marker's left edge is never closer than the
	        	// start marker's left edge plus its width plus 10.
	        	int interval=x-startImageView.getLeft()-startImageView.getWidth()-10;
	        	if(interval<=1){
	        		x=startImageView.getLeft()+startImageView.getWidth()+10;
	        	}
	        	AbsoluteLayout.LayoutParams layoutParams=new AbsoluteLayout.LayoutParams(15, 14, x, 0);
	        	endImageView.setLayoutParams(layoutParams);
	        }
	        break;
	        
	    }
	    // Returning false leaves the event unconsumed, so the click listener still runs.
	    return false;
	}
	
	/**
	 * Cutting runs off the main thread. A successful cut sends message 1 and a failed one message 2;
	 * both dismiss the progress dialog.
	 */
	private class CutThread extends Thread{
		@Override
		public void run() {
			 MP3File f;
				try {
					f = new MP3File(dataSourceUrl);
					Log.i(TAG,"start:"+start);
					Log.i(TAG,"end:"+end);
					// The output goes into the folder where the song was found, named exactly as
					// typed; start and end are in milliseconds.
					f.cut(start,end,dataSourcePreUrl+"/"+outfileName);
					getProgressHandler.sendEmptyMessage(1);
				} catch (MP3Exception e) {
					e.printStackTrace();
					getProgressHandler.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					getProgressHandler.sendEmptyMessage(2);
				}
		}
		
	}

}
