/*
 * Lists the audio files from the MediaStore and runs in one of two modes chosen by the intent's
 * "action" extra. In "cut" mode a tapped row opens Mp3Cut with that song's id and display name. In
 * "join" mode rows are checked into fileNameModelList, and the apply button looks up each chosen
 * name on the SD card, checks the total size and asks for an output name. It then starts
 * JoinThread, which concatenates the files into one, and TipThread, which polls the output size
 * once a second. Both threads report to JoinHandler on the main thread and share the isRun flag,
 * fileUrlList, outfile and joinSize.
 */
package com.valratro.mp3cutter;

import adapter.Mp3ListAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import normera.ID3V2;
import normera.MP3Exception;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.FileNameModel;

import utils.Constant;

import view.CustomAdView;

public class Mp3List extends Activity
{
	private static String TAG = "Mp3List";
	
	/**
	 * Holds the mode; after trimming only "join" and "cut" pick a layout and adapter, and any
	 * other value, or none, sets up neither.
	 */
	private String actionString = "";
	private LinearLayout btnLinearLayout;
	private Button btnApply;
	private Button btnCancel;
	/**
	 * TipThread loops while this is true; JoinThread clears it when it finishes or fails.
	 */
	private boolean isRun = true;
	private ListView listView;
	private BaseAdapter adapter = null;
	
	/**
	 * Rebuilt by isShouldJoin from the names in fileNameModelList, in click order; getDataSource
	 * uses each entry as the file name to search for.
	 */
	private List<String> fileNameList = new ArrayList<String>();
	/**
	 * Checked rows in the order they were checked; a row is added when checked and removed by its
	 * MediaStore id when unchecked.
	 */
	public List<FileNameModel> fileNameModelList = new ArrayList<FileNameModel>();
	/**
	 * Full paths found by getDataSource. Every match is added, so a name present in two folders
	 * contributes two paths, and all of them are sized and joined.
	 */
	private List<String> fileUrlList = new ArrayList<String>();
	
	//存放已经选定的位置
	private List<Integer> selectedPositionList = new ArrayList<Integer>();
	
	private CustomAdView adView;
	private Toast toast;
	
	/**
	 * Sum of the lengths of every file in fileUrlList, computed before the join and sent by
	 * TipThread as the progress total.
	 */
	private int joinSize;
	private JoinHandler joinHandler = new JoinHandler();
	
	private ProgressDialog progressDialog;
	/**
	 * Trimmed name typed in the dialog; JoinThread and TipThread both build the output path sdpath
	 * + "/" + outfile + ".mp3" from it.
	 */
	private String outfile;
	/**
	 * Path JoinThread actually writes, shown in the toast when the join completes.
	 */
	private String outputFilePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp3_list);
		
		// The intent is read first because both initializeViews and addDataToListView branch on
		// actionString.
		initializeIntent();
		initializeViews();
		addDataToListView();
	}

	/**
	 * 初始化Intent
	 */
	private void initializeIntent()
	{
		Intent intent = this.getIntent();
		if(null != intent)
		{
			// getStringExtra gives null when the extra is absent, which is why later checks test
			// for null before using the string.
			actionString = intent.getStringExtra("action");
		}
	}

	/**
	 * 初始化视图
	 */
	private void initializeViews()
	{
		LinearLayout layout = (LinearLayout)findViewById(R.id.mp3_list_layout);
		layout.setBackgroundResource( R.drawable.bg3 );
		//广告视图
		adView = new CustomAdView(this, Color.GRAY, Color.BLACK, 100);
		adView.setFullScreen(false);
		adView.setPadding(0, 0, 0, 0);
		
		//设置广告位置
		LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addContentView(adView, adLayoutParams);
		
		listView = (ListView) findViewById(R.id.mp3_list_listview);
		if(null != actionString && actionString.length() > 0)
		{
			if(actionString.trim().equals("join"))
			{
				Log.i(TAG, "join");
				btnLinearLayout = (LinearLayout)findViewById(R.id.mp3_list_btnLinearLayout);
				
				// UNSPECIFIED specs let the button row report its natural height through
				// getMeasuredHeight before any layout pass has run.
				int widthMeasureSpec =  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int heightMeasureSpec =	View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				
				btnLinearLayout.measure(widthMeasureSpec, heightMeasureSpec);
				btnLinearLayout.setVisibility(View.VISIBLE);
				
				Log.i(TAG, "btnLinearLayout.getHeight():" + btnLinearLayout.getMeasuredHeight());
				
				int listViewHeight = 0;
				// The list gets whatever height remains once the bars, the ad and the button row
				// are taken out; for example 800 - 38 - 50 - 75 - 60 gives 577 pixels.
				listViewHeight = Constant.androidHeight - Constant.statusBarHeight - 
												 Constant.titleBarHeight - adView.getAdH() - btnLinearLayout.getMeasuredHeight();
				//设置listView的大小
				LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(
														LinearLayout.LayoutParams.FILL_PARENT, listViewHeight);
				listView.setLayoutParams(listLayoutParams);
			}
			else if(actionString.trim().equals("cut"))
			{
				//设置listView的大小
				LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(
														LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Cut mode has no button row, so the list wraps its content and a bottom margin
				// the height of the ad keeps the last rows clear of the ad view.
				listLayoutParams.bottomMargin = adView.getAdH();
				listView.setLayoutParams(listLayoutParams);
			}
		}
		
		btnApply = (Button)findViewById(R.id.mp3_list_btnApply);
		btnApply.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Besides checking the count, isShouldJoin rebuilds fileNameList, which the search
				// loop below depends on.
				boolean shouldJoin = isShouldJoin();
				if(shouldJoin)
				{
					//获取选中铃声在sd卡内的绝对路径
					String sdpathString = getSDPath();
					if(null == sdpathString)
					{
						showToast("请插入SD卡.");
						return;
					}
					// A new list on every press keeps paths found by an earlier press from being
					// joined again.
					fileUrlList = new ArrayList<String>();
					
					// Each selected name starts its own recursive walk from the SD card root.
					for(int i=0; i<=fileNameList.size() - 1; i++)
					{
						getDataSource(sdpathString, i);
					}
					joinSize = getJoinSize();
					// 50 MiB, 52,428,800 bytes; a total at or above it is refused before the name
					// dialog appears.
					int maxJoinSize = 50 * 1024 * 1024;
					if(joinSize >= maxJoinSize)
					{
						showToast("合并的铃声太大，请选择小的铃声.");
						return;
					}
					
					//输入合并后铃声名字的对话框
					final Dialog dialog = new Dialog(Mp3List.this);
					dialog.setContentView(R.layout.input_name_dialog);
					dialog.setTitle("请输入合并后铃声的名字");
					dialog.show();
					
					final EditText editTextName = (EditText)dialog.findViewById(R.id.input_name_dialog_editText);
					Button btnInputApply = (Button)dialog.findViewById(R.id.input_name_dialog_btnApply);
					btnInputApply.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							//获取铃声名字
							outfile = editTextName.getText().toString().trim();
							// An empty name only shows a toast and leaves the dialog open, so no
							// join starts.
							if(outfile.length() == 0)
							{
								showToast("名字不能为空.");
							}
							else
							{
								dialog.dismiss();
								//弹出等待窗
								progressDialog = ProgressDialog.show(Mp3List.this, "提示", "正在进行铃声合并，请稍候...");
								// A join that failed before cleared isRun.
								isRun = true;
								//开启合并线程
								JoinThread joinThread = new JoinThread();
								joinThread.start();
								//开启提示进度线程
								TipThread tipThread = new TipThread();
								tipThread.start();
							}
						}
					});
					
					Button btnInputCancel = (Button)dialog.findViewById(R.id.input_name_dialog_btnCancel);
					btnInputCancel.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});
				}
			}
		});
		
		btnCancel = (Button)findViewById(R.id.mp3_list_btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * 添加数据到listView
	 */
	private void addDataToListView()
	{
		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
				null,
				null,
				null, 
				MediaStore.Audio.Media.TITLE_KEY);
		// The activity closes the cursor when it is destroyed.
		if(null != cursor)
		{
			startManagingCursor(cursor);
		}
		
		if(null != cursor && cursor.getCount() != 0)
		{
			//设置适配器
			String[] from = {MediaStore.Audio.Media.DISPLAY_NAME,MediaStore.Audio.Media._ID};
			if(null != actionString && actionString.length() > 0)
			{
				if(actionString.trim().equals("join"))
				{
					// Join mode binds through Mp3ListAdapter with a row layout that also holds the
					// checkbox read in the click handler.
					adapter = new Mp3ListAdapter(
							this,
							R.layout.mp3_join_list_item, 
							cursor,
							from,
							new int[]{R.id.mp3_join_item_txtName,R.id.mp3_join_item_txtId});
				}
				else if(actionString.trim().equals("cut"))
				{
					//剪切模式使用simpleCursorAdapter
					adapter = new SimpleCursorAdapter(
							this,
							R.layout.mp3_cut_list_item, 
							cursor,
							from,
							new int[]{R.id.mp3_list_item_txtName,R.id.mp3_list_item_txtId});
				}
			}
			
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
				{
					Log.i(TAG, "onItemClick:" + pos);
					
					if(null != actionString && actionString.length() > 0)
					{
						if(actionString.trim().equals("join"))
						{
							// The list shows only some rows, and child i holds position
							// firstVisible + i; with the first visible row at 10 and a tap on 12,
							// child 2 is the one toggled.
							int startIndex = listView.getFirstVisiblePosition();
							Log.i(TAG, "startIndex:" + startIndex);
							for(int i=0;i<=listView.getChildCount()-1;i++)
							{
								//获取某一项position后，去检查组件的状态
								if(startIndex + i == pos)
								{
									LinearLayout layout = (LinearLayout) parent.getChildAt(i);
									CheckBox checkBox = (CheckBox) layout.findViewById(R.id.mp3_join_item_checkbox);
									TextView txtName = (TextView) layout.findViewById(R.id.mp3_join_item_txtName);
									TextView txtId = (TextView) layout.findViewById(R.id.mp3_join_item_txtId);
									
									if(checkBox.isChecked())
									{
										checkBox.setChecked(false);
										//每次点击都把selectedPositionList中已经选择的去掉
										removeUnselectPos(pos);
										
										// The id is parsed from the row's id text and used to
										// remove the matching entry from fileNameModelList.
										int fileId = Integer.parseInt(txtId.getText().toString());
										removeFileName(fileId);
									}
									else
									{
										checkBox.setChecked(true);
										//每次把选择的行设置为true后，将pos放到selectedPositionList
										selectedPositionList.add(pos);
										
										FileNameModel fileNameModel = new FileNameModel();
										fileNameModel.id = Integer.parseInt(txtId.getText().toString());
										fileNameModel.name = txtName.getText().toString();
										fileNameModelList.add(fileNameModel);
									}
									
									Log.i(TAG, "fileNameModelList:" + fileNameModelList.size());
									for(int j=0;j<=selectedPositionList.size()-1;j++)
									{
										Log.i(TAG, "selectedPositionList:" + selectedPositionList.get(j));
									}
								}
							}
						}
						else if(actionString.trim().equals("cut"))
						{
							//获取id
							TextView txtId = (TextView)view.findViewById(R.id.mp3_list_item_txtId);
							//获取ringName
							TextView txtName = (TextView)view.findViewById(R.id.mp3_list_item_txtName);
							//跳转到Mp3Cut界面
							Intent intent = new Intent(Mp3List.this, Mp3Cut.class);
							// Mp3Cut receives the MediaStore id as an int extra together with the
							// display name.
							intent.putExtra("id", Integer.parseInt(txtId.getText().toString()));
							intent.putExtra("name", txtName.getText().toString());
							startActivity(intent);
						}
					}
				}
			});
			
		}
		else
		{
			// With no cursor or no songs, a single placeholder row is shown and no click listener
			// is attached.
			String[] nullString = new String[]{"歌曲列表为空"};
			adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,nullString);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * 每次点击都把selectedPositionList中已经选择的去掉
	 * @param pos
	 */
	private void removeUnselectPos(int pos)
	{
		// Only the first entry equal to pos is removed, and the break stops the loop right after
		// it.
		for(int i=0;i<=selectedPositionList.size()-1;i++)
		{
			if(selectedPositionList.get(i).intValue() == pos)
			{
				selectedPositionList.remove(i);
				break;
			}
		}
	}

	/**
	 * 确认fileNameModelList中未选择的id删除掉
	 * @param unSeleId
	 */
	private void removeFileName(int unSeleId)
	{
		// The size is read once before the loop; the break right after the removal keeps the loop
		// from running past the shortened list.
		int len = fileNameModelList.size();
		for(int i=0;i<=len-1;i++)
		{
			FileNameModel fileNameModel = fileNameModelList.get(i);
			if(fileNameModel.id == unSeleId)
			{
				fileNameModelList.remove(i);
				break;
			}
		}
	}

	/**
	 * 判断是否应该合并
	 * @return
	 */
	private boolean isShouldJoin()
	{
		//合并
		boolean shouldJoin = true;
		//记录选中的音乐名字
		fileNameList = new ArrayList<String>();

		for(int i=0;i<=fileNameModelList.size()-1;i++)
		{
			//获取文件id和名字
			FileNameModel fileNameModel = fileNameModelList.get(i);
			fileNameList.add(fileNameModel.name);
		}

		int selectNum = fileNameList.size();
		Log.i(TAG, "selectNum:" + selectNum);

		// Only two or three selections pass; zero or one, and four or more, each show their own
		// toast and return false.
		if(selectNum <= 1)
		{
			shouldJoin =  false;
			showToast("请选择一个以上铃声文件");
		}
		else if(selectNum >= 4)
		{
			shouldJoin =  false;
			showToast("Sorry，最多只能合并3个铃声文件");
		}

		return shouldJoin;
	}

	private void showToast(String str)
	{
		// One Toast is reused so that a new message replaces the text on screen instead of queuing
		// behind the last one.
		if(toast == null)
		{
			toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
		}
		else
		{
			toast.setText(str);
		}
		toast.show();
	}

	/**
	 * 获取Sd卡路径
	 * @return
	 */
	private String getSDPath()
	{
		File sdDir = null;
		// Only the MEDIA_MOUNTED state counts; any other state, such as a read-only mount, makes
		// this return null.
		boolean sdCardExist = Environment.getExternalStorageState()
		.equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在

		if (sdCardExist)
		{
			sdDir = Environment.getExternalStorageDirectory();//获取跟目录
		}
		// null when there is no SD card.
		return null != sdDir ? sdDir.toString() : null;
	}

	/**
	 * 获取数据源
	 * @param sdpath
	 * @param index
	 */
	private void getDataSource(String sdpath, int index)
	{
		// Depth-first search: a folder's own files are matched by exact name first, and its
		// subfolders are searched afterwards, so shallower matches come earlier in fileUrlList.
		String songName = fileNameList.get(index);

		File file = new File(sdpath);
		File[] files = file.listFiles();
		// A folder that can't be listed, such as a protected one, is skipped.
		if(null == files)
		{
			return;
		}

		List<File> dirfiles = new ArrayList<File>();
		for(int i=0; i<=files.length-1; i++)
		{
			if(files[i].getName().equals(songName))
			{
				// Built from the folder path and the song name, which gives the path of the
				// matching entry files[i].
				String fullUrl = sdpath + "/" + songName;
				fileUrlList.add(fullUrl);
			}
			else
			{
				if(files[i].isDirectory())
				{
					dirfiles.add(files[i]);
				}
			}
		}

		for(int j=0;j<=dirfiles.size()-1;j++)
		{
			getDataSource(dirfiles.get(j).getAbsolutePath(), index);
		}
	}
	
	/**
	 * 获取文件的合并后的总大小
	 * @return
	 */
	private int getJoinSize()
	{
		int joinSize = 0;
		int len = fileUrlList.size();
		for(int i=0;i<=len-1;i++)
		{
			String fileUrl = fileUrlList.get(i);
			File file = new File(fileUrl);
			// Each length is cast to int and added to an int total; a path that no longer exists
			// adds 0.
			int size = (int)file.length();
			joinSize += size;
		}
		
		Log.i(TAG, "joinSize:" + joinSize);
		
		return joinSize;
	}
	
	/**
	 * 合并线程
	 *
	 */
	private class JoinThread extends Thread
	{
		@Override
		public void run()
		{
			// The first file is copied whole, tags included, and each later file is appended after
			// its leading header bytes are skipped.
			String sdpath = getSDPath();

			//合并后的铃声名字
			String newFilename = "";
			//第一个文件
			String firstFileUrl = fileUrlList.get(0);
			File file = new File(firstFileUrl);

			if(outfile.length() == 0)
			{
				String firstFileUrlWithoutExtension = firstFileUrl.substring(0, firstFileUrl.length()-4);
				newFilename = firstFileUrlWithoutExtension + System.currentTimeMillis() + ".mp3";
			}
			else
			{
				// The output goes to the SD card root, whatever folders the source files came
				// from; TipThread polls this same path.
				newFilename = sdpath + "/" + outfile + ".mp3";
			}
			
			outputFilePath = newFilename;
			
			File singleFile = new File(newFilename);

			try
			{
				FileInputStream fis = new FileInputStream(file);
				BufferedInputStream bis = new BufferedInputStream(fis);
				FileOutputStream fos = new FileOutputStream(singleFile);
				BufferedOutputStream bos = new BufferedOutputStream(fos);

				//批量读取
				byte[] buffer = new byte[1024];
				int readCount;
				while((readCount = bis.read(buffer))!=-1)
				{
					bos.write(buffer, 0, readCount);
				}
				// Only the first input is closed here; the output stays open so that the remaining
				// files can be appended to it.
				bis.close();

				int len = fileUrlList.size();
				for(int i=1;i<=len-1;i++)
				{
					String url = fileUrlList.get(i);
					File furl = new File(url);
					ID3V2 id3v2 = new ID3V2(furl);

					try
					{
						// If the tag cannot be read, id3v2 is set to null, and a fixed 20 bytes
						// are skipped below instead of a measured length.
						id3v2.initialize();
					}
					catch (MP3Exception e)
					{
						id3v2 = null;
						e.printStackTrace();
					}
					catch (IOException e)
					{
						id3v2 = null;
						e.printStackTrace();
					}

					int tagSize = 0;  //需要跳过的头部长度
					if(id3v2 == null)
					{
						tagSize = 20;
					}
					else
					{
						tagSize =  id3v2.getTagSize();
						// The skip length is the reported tag size plus 10; a tag size of 4086
						// gives 4096 bytes skipped.
						tagSize += 10;
					}
					Log.i(TAG, "secondFileUrl:" + url);
					FileInputStream fisafter = new FileInputStream(furl);
					BufferedInputStream bisafter = new BufferedInputStream(fisafter);

					//跳过头部
					byte[] inbuffer = new byte[tagSize];
					// The header bytes are read into inbuffer and discarded, so the copy loop
					// below starts after them.
					bisafter.read(inbuffer);
					Log.i(TAG, "startIndex:" + tagSize);

					//批量读取
					while((readCount = bisafter.read(buffer))!=-1)
					{
						bos.write(buffer, 0, readCount);
					}

					bos.flush();
					bisafter.close();

				}
				// The output is closed before isRun is cleared, so the file is complete by the
				// time TipThread stops and message 0 is handled.
				bos.close();
				isRun = false;
				joinHandler.sendEmptyMessage(0);
			}
			catch (Exception e)
			{
				Log.e(TAG, "join", e);
				// Message 2 goes out before isRun is cleared, so that it is handled before
				// TipThread's closing message 0.
				joinHandler.sendEmptyMessage(2);
				isRun = false;
			}
		}
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so messages are handled
	 * there. Message 0 means the join is done and message 2 that it failed. Message 1 is progress:
	 * arg1 holds the bytes written so far and arg2 the total size.
	 */
	private class JoinHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					Log.i(TAG, "handleMessage0");
					// The toast and finish run only while the progress dialog exists; after a
					// failure, case 2 has set it to null.
					if(progressDialog!=null)
					{
						progressDialog.dismiss();
						showToast("文件已经合并到" + outputFilePath + "下.");
						finish();
					}
					break;
				case 1:
					Log.i(TAG, "handleMessage1");
					if(progressDialog!=null)
					{
						// Both values come from TipThread's message 1: arg1 is the current output
						// length and arg2 is joinSize.
						int joinedSize = msg.arg1; //已经合并到多大
						int maxSize = msg.arg2;		//合并总大小是多大
						String content = "正在进行铃声合并，请稍候(总大小:" + maxSize + "字节.已经合并:" + joinedSize + "字节.)";
						
						progressDialog.setMessage(content);
					}
					break;
				case 2:
					// The screen stays open. Without the dialog, TipThread's closing message 0
					// does nothing.
					progressDialog.dismiss();
					progressDialog = null;
					showToast("铃声合并失败.");
					break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * 铃声合并提示线程
	 *
	 */
	private class TipThread extends Thread
	{
		@Override
		public void run()
		{
			// Once a second the output file's current length is posted as message 1; when isRun
			// turns false the loop ends and message 0 is sent.
			while(isRun)
			{
				try
				{
					sleep(1000);
					String sdpath = getSDPath();
					File file = new File(sdpath + "/" + outfile + ".mp3");
					Message msg = new Message();
					msg.what = 1;
					// Before the output file exists its length is 0, so the first progress message
					// can show 0 bytes.
					msg.arg1 = (int)file.length();
					msg.arg2 = joinSize;
					joinHandler.sendMessage(msg);
				}
				catch(Exception e)
				{
					e.getStackTrace();
				}
			}
			Log.i(TAG, "TipThread.sendEmptyMessage");
			joinHandler.sendEmptyMessage(0);
		}
	}
}
