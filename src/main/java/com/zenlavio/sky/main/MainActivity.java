/*
 * Runs the main screen: a toolbar with search and scan buttons, a navigation drawer, three tabbed
 * lists of video entries, and a button that opens the download screen. The lists are filled at
 * start from cached server JSON, or from an assets config when that cache is missing or
 * unreadable. Scanning a QR code yields a host that connect() opens a socket to on port 2016; a
 * background task reads its lines and passes any URL it gets to FileDownloader. Choosing an entry,
 * either through the handler or from a search result, goes through itemClick. itemClick
 * rate-limits clicks, asks for confirmation, records the entry in downloadVideoInfos and sends its
 * id with sendmessage. The URL line that comes back is then attached to the most recently recorded
 * entry.
 */
package com.zenlavio.sky.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenlavio.sky.R;
import com.zenlavio.sky.adapter.MainFragmentPagerAdapter;
import com.zenlavio.sky.adapter.SearchAdapter;
import com.zenlavio.sky.config.Constants;
import com.zenlavio.sky.fragment.MainFragment;
import com.zenlavio.sky.model.DownloadVideoInfo;
import com.zenlavio.sky.model.VideoInfo;
import com.zenlavio.sky.tools.ApplicationConfig;
import com.zenlavio.sky.tools.GoloHandler;
import com.zenlavio.sky.tools.PreferencesManager;
import com.zenlavio.sky.tools.UpdateManager;
import com.zenlavio.sky.utils.WindowUtils;
import com.zenlavio.sky.view.SwitchButton;
import com.tencent.bugly.crashreport.CrashReport;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;
import org.wlf.filedownloader.util.FileUtil;

/**
 * Also serves as the click listener for the rows of the drawer header, which setupDrawerContent
 * wires to onClick.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * These fields are filled by ButterKnife.bind in onCreate, through the generated binder, and
	 * are null until then.
	 */
	@Bind(R.id.toolbar)
	Toolbar mToolbar;

	@Bind(R.id.drawer_layout)
	DrawerLayout mDrawerLayout;
	@Bind(R.id.viewpager)
	ViewPager mViewPager;
	@Bind(R.id.tabs)
	TabLayout mTabLayout;
	@Bind(R.id.nav_view)
	NavigationView mNavigationView;
	@Bind(R.id.fab)
	FloatingActionButton mFABtn;


	private Realm mRealm;
	private BenefitListFragment mBenefitListFragment;
	private MainFragmentPagerAdapter mPagerAdapter;
	private Bundle mReenterState;
	/**
	 * Holds every entry. itemClick(int) indexes into it and the download button passes it on; in
	 * the assets fallback it is sorted after loading.
	 */
	private List<VideoInfo> videoInfosAll = new ArrayList<VideoInfo>();
	/**
	 * Feeds the first tab and is the only list handed to the search screen.
	 */
	private List<VideoInfo> videoInfosSong = new ArrayList<VideoInfo>();
	private List<VideoInfo> videoInfosModel = new ArrayList<VideoInfo>();
	private List<VideoInfo> videoInfosOrg = new ArrayList<VideoInfo>();
	/**
	 * Assets JSON text read in onCreate before setupViewPager, because initViewContent parses it
	 * whenever cached data can't be used.
	 */
	private String ConfigStr;
	/**
	 * The socket and its two streams are shared by the background read task, the sendmessage
	 * thread and onDestroy, and each call to connect() replaces them.
	 */
	Socket socket = null;
	BufferedWriter writer = null;
	BufferedReader reader = null;
	public String content;//二维码获取的ip内容
	/**
	 * Set to this at the very start of onCreate, because dialogs, toasts and preference lookups
	 * all go through it.
	 */
	private Activity context;

	/**
	 * A Handler made with no arguments binds to the looper of the thread that builds the activity,
	 * which is the main thread, so itemClick can show its dialog from here.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
					case GoloHandler.CHAT_SELECT_PICTURE:
						// msg.obj must be a VideoInfo for this message type, or the cast throws.
						VideoInfo info = (VideoInfo) msg.obj;
						itemClick(info);
						break;
				}
			}
		}
	};
	long lastClickTime = 0;//短时间内多次点击无法频繁发送，5s
	/**
	 * The gap in milliseconds between the last two clicks. It stays 0 until the second click, so
	 * firstClick is what lets the very first one through.
	 */
	long clickInterval = 0;
	boolean firstClick = true;

	/**
	 * Same flow as itemClick(VideoInfo), but the entry is taken from videoInfosAll at the given
	 * position when the user confirms.
	 */
	private void itemClick(final int position) {
		// lastClickTime is updated on every click, including rejected ones. With clicks at 0 s, 3
		// s and 7 s, the 7 s click is measured against 3 s, so 4000 ≤ 5000 and it is rejected.
		if (lastClickTime == 0) {
			lastClickTime = System.currentTimeMillis();
		} else {
			long curTime = System.currentTimeMillis();
			clickInterval = curTime - lastClickTime;
			lastClickTime = curTime;
		}
		if (clickInterval > 5 * 1000 || firstClick) {
			firstClick = false;
			// Needs both a scanned host and isConnect, which is set only when the read task
			// reports a successful connection.
			if (!TextUtils.isEmpty(content) && isConnect) {
				Log.i("ip", "ip_address:" + content);
				// The one Dialog is shared with showDialogTips. Replacing the content view each
				// time lets it show either layout.
				if (dialog == null) {
					dialog = new Dialog(context);
				}
				dialog.getContext().setTheme(R.style.custom);
				dialog.setContentView(R.layout.layout_dialog_downloadtips);
				dialog.getWindow().setGravity(Gravity.CENTER);
				// Width is the display width minus 200 px; height is one third of the screen
				// height reported by WindowUtils.
				dialog.getWindow().setLayout(dialog.getWindow().getWindowManager().getDefaultDisplay()
						.getWidth() - 200, WindowUtils.getScreenWidthAndHeight()[1] / 3);
				dialog.findViewById(R.id.tv_downloadcancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.findViewById(R.id.tv_download).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadVideoInfo = new DownloadVideoInfo();
						downloadVideoInfo.setId(videoInfosAll.get(position).getId());
						// Changing downloadid away from its initial value is what lets
						// onProgressUpdate accept URL lines.
						downloadid = videoInfosAll.get(position).getId();
						downloadVideoInfo.setName(videoInfosAll.get(position).getName());
						// isAdd shows its own toast on a duplicate id, so here a duplicate only
						// closes the dialog. count then always equals the list size, and
						// onProgressUpdate relies on that.
						if (!isAdd(downloadVideoInfo.getId())) {
							downloadVideoInfos.add(downloadVideoInfo);
							count++;

							// The id is sent as a decimal string; sendmessage adds the device and
							// origin fields.
							sendmessage(videoInfosAll.get(position).getId() + "");
							dialog.dismiss();
						}else{
							dialog.dismiss();
						}
					}
				});
				dialog.show();
			} else {
				showDialogTips();
				Toast.makeText(context, "请扫描二维码连接服务器！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, "等待服务器处理，请稍后", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Used by the handler and by the search result in onActivityResult, where the entry comes in
	 * directly instead of by list position.
	 */
	private void itemClick(final VideoInfo info) {
		if (lastClickTime == 0) {
			lastClickTime = System.currentTimeMillis();
		} else {
			long curTime = System.currentTimeMillis();
			clickInterval = curTime - lastClickTime;
			lastClickTime = curTime;
		}
		if (clickInterval > 5 * 1000 || firstClick) {
			firstClick = false;
			if (!TextUtils.isEmpty(content) && isConnect) {
				Log.i("ip", "ip_address:" + content);
				if (dialog == null) {
					dialog = new Dialog(context);
				}
				dialog.getContext().setTheme(R.style.custom);
				dialog.setContentView(R.layout.layout_dialog_downloadtips);
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.getWindow().setLayout(dialog.getWindow().getWindowManager().getDefaultDisplay()
						.getWidth() - 200, WindowUtils.getScreenWidthAndHeight()[1] / 3);
				dialog.findViewById(R.id.tv_downloadcancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.findViewById(R.id.tv_download).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadVideoInfo = new DownloadVideoInfo();
						downloadVideoInfo.setId(info.getId());
						downloadid = info.getId();
						downloadVideoInfo.setName(info.getName());
						if (!isAdd(downloadVideoInfo.getId())) {
							downloadVideoInfos.add(downloadVideoInfo);
							count++;

							sendmessage(info.getId() + "");
							dialog.dismiss();
						}else{
							dialog.dismiss();
						}
					}
				});
				dialog.show();
			} else {
				showDialogTips();
				Toast.makeText(context, "请扫描二维码连接服务器！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, "等待服务器处理，请稍后", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does nothing while content is empty, so this is only effective after a scan result.
	 */
	public void connect() {
		if (!TextUtils.isEmpty(content)) {
			//连接。获取下载地址
			AsyncTask<Void, String, Void> read = new AsyncTask<Void, String, Void>() {

				@Override

				//后台运行方法

				protected Void doInBackground(Void... params) {
					// Holds this task's own socket, so the catch below can tell whether that
					// socket was closed on purpose even after the shared field points to a newer
					// one.
					Socket current = null;
					try {
						//获取socket的流以准备接收数据

						Log.i("connectIP:", content);
						// A new scan or a lost connection gets a new socket; the old one is closed,
						// which ends its task's read loop.
						if (socket != null) {
							socket.close();
						}
						// This blocking connect runs on the background thread. Every task uses
						// port 2016 on whatever host the scan returned.
						socket = current = new Socket(content, 2016);
						writer = new BufferedWriter(

								new OutputStreamWriter(socket.getOutputStream()));

						reader = new BufferedReader(

								new InputStreamReader(socket.getInputStream()));

						// A marker line sent through the same channel as server lines, so the main
						// thread learns of the connection in order, before any server data.
						publishProgress("@sucess");
						String line = null;
						//循环接收，当接收到信息时就调用onProgressUpdate方法来更新界面上的信息显示
						while ((line = reader.readLine()) != null) {
							publishProgress(line);
						}
					} catch (Exception e) {
						if (current != null && current.isClosed()) {
							return null;// closed by a newer connect() or by onDestroy, not a failure
						}
						isConnect = false;
						e.printStackTrace();
						// doInBackground is not on the main thread, so the toast has to be posted
						// with runOnUiThread.
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
					return null;
				}

				// Runs on the main thread, once for each publishProgress value, in the order they
				// were published.
				@Override
				protected void onProgressUpdate(String... values) {
					//调用onProgressUpdat方法，用来更新界面上的信息

					if (values[0].equals("@sucess")) {
						isConnect = true;
						// Storing the host here is what later lets getCacheData use the cached
						// server data.
						Constants._IP = content;
						Toast.makeText(context, "成功建立连接", Toast.LENGTH_SHORT).show();
					}
					if (values[0].contains("http") && downloadid != 400) {
						if (downloadVideoInfos != null && downloadVideoInfos.size() > 0) {
							// The URL is attached to the last entry added, at index count - 1, on
							// the assumption that replies arrive in the same order as requests.
							downloadVideoInfos.get(count - 1).setUrl(values[0]);
							String url = values[0];
							if (url.contains("?")) {
								url = url.split("\\?")[0];
							}
							FileDownloader.start(url);
							Toast.makeText(context, url + "\n任务已添加，前往我的下载查看下载详情！", Toast.LENGTH_SHORT).show();
						}
					}
					super.onProgressUpdate(values);
				}

			};

			//运行后台线程

			// Its own thread, as each task reads until its socket closes.
			read.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Sends one request line, "id:uuid:origin", on a new thread. For example, id 12 with origin
	 * switch on gives "12:<32 hex chars>:1".
	 */
	public void sendmessage(final String id) {
		// Socket I/O may not run on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					socket.sendUrgentData(0xFF);   //0xFF是11111111，仅占1个字节
				} catch (Exception e) {
					// If the probe fails, a reconnect is started in the background. The write
					// below still uses the current writer, so it can fail too and clear isConnect
					// again.
					isConnect = false;
					connect();
					e.printStackTrace();
				}
				// The stored UUID is read with a fresh random UUID as the default, with its dashes
				// removed to give 32 hex chars. The origin flag is the "1"/"0" value written by
				// the drawer switch.
				String uuid = PreferencesManager.getInstance(context).get("UUID", UUID.randomUUID().toString().replaceAll("-", ""));
				String orgin = PreferencesManager.getInstance(context).get("ORGINAL_ID", "1");
				String s = id + ":" + uuid + ":" + orgin;
				try {
					writer.write(s + "\n");
					writer.flush();
				} catch (Exception e) {
					e.printStackTrace();
					isConnect = false;
				}
			}
		}).start();
	}

	/**
	 * Set true only by the connect marker in onProgressUpdate; it is cleared by any read, probe or
	 * write failure.
	 */
	public boolean isConnect = false;//socket是否已连接

	/**
	 * Keeps 400 until the first confirmed download assigns a real id, and URL lines are ignored
	 * until then.
	 */
	private int downloadid = 400;

	private DownloadVideoInfo downloadVideoInfo = null;
	/**
	 * Created in onCreate. It only grows, and each entry's URL is filled in later by
	 * onProgressUpdate.
	 */
	private List<DownloadVideoInfo> downloadVideoInfos = null;
	private int count = 0;

	/**
	 * Linear scan by id. It returns false when the list is null or has no match, and shows a toast
	 * itself when it finds one.
	 */
	private boolean isAdd(int id) {
		if (downloadVideoInfos != null) {
			for (int i = 0; i < downloadVideoInfos.size(); i++) {
				if (downloadVideoInfos.get(i).getId() == id) {
					Toast.makeText(context, "任务已添加！", Toast.LENGTH_SHORT).show();
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// context is assigned before anything else because crash reporting, app config, the
		// dialogs and the adapters that follow all use it.
		super.onCreate(savedInstanceState);
		context = this;
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
		strategy.setAppVersion("2.0.6");
		CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
		ApplicationConfig.setAppInfo(context);
		setContentView(R.layout.activity_main);
		// Must exist before any click can reach itemClick or the download button reads it.
		downloadVideoInfos = new ArrayList<>();
		FileDownloader.registerDownloadStatusListener(mOnFileDownloadStatusListener);
		mRealm = Realm.getInstance(this);

		// Must follow setContentView, and must come before mToolbar and the other bound views are
		// used below.
		ButterKnife.bind(this);
		//使用assets文件夹中的文件
		ConfigStr = WindowUtils.getAssetsFileContent("main_layout_config.txt");
		// Set a Toolbar to replace the ActionBar.
		setSupportActionBar(mToolbar);
		ActionBar ab = getSupportActionBar();
		// Shows only the custom view. The standard title is hidden, and title_layout supplies the
		// search and scan buttons.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setCustomView(R.layout.title_layout);
		ab.setHomeAsUpIndicator(R.drawable.ic_menu);
		ab.getCustomView().findViewById(R.id.search_click).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search needs a live connection. Its result comes back to onActivityResult under
				// request code 136.
				if (!TextUtils.isEmpty(content) && isConnect) {
					Intent search = new Intent(context, SearchActivity.class);
					search.putExtra("vedioInfo", (Serializable) videoInfosSong);
					startActivityForResult(search, 136);
				} else {
					showDialogTips();
				}
			}
		});
		ab.getCustomView().findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogTips();
			}
		});

		mFABtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// downloadFlag is set only when a download has been requested in this session. The
				// full entry list is attached only when it is non-empty.
				Intent download = new Intent(context, MediaDownloadActivity.class);
				if (downloadVideoInfos != null && downloadVideoInfos.size() > 0) {
					download.putExtra("downloadFlag", true);
				}
				if (videoInfosAll != null && videoInfosAll.size() > 0) {
					download.putExtra("dowmloadinfo", (Serializable) videoInfosAll);
				}

				startActivity(download);
			}
		});
		// Setup the navigation drawer.
		setupDrawerContent(mNavigationView);

		// Initialize the ViewPager with a fragment adapter.
		setupViewPager();


		// Setup the tabs.
		mTabLayout.setupWithViewPager(mViewPager);


	}

	Dialog dialog = null;

	/**
	 * Reuses the shared dialog to offer a QR scan. The scan's result comes back under request code
	 * 87 and leads to connect().
	 */
	private void showDialogTips() {
		if (dialog == null) {
			dialog = new Dialog(context);
		}
		dialog.getContext().setTheme(R.style.custom);
		dialog.setContentView(R.layout.layout_dialog_base);
		dialog.setTitle(R.string.toast_scan_tips);
		dialog.getWindow().setGravity(Gravity.CENTER);
		// Width is the display width minus 150 px; height is half the screen height from
		// WindowUtils.
		dialog.getWindow().setLayout(dialog.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth() - 150, WindowUtils.getScreenWidthAndHeight()[1] / 2);
		dialog.findViewById(R.id.tv_title1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, QRScanActivity.class);
				startActivityForResult(intent, 87);//requestCode
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.tv_title2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar's home button opens the drawer from the start edge.
				mDrawerLayout.openDrawer(GravityCompat.START);

				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRealm.close();
		FileDownloader.unregisterDownloadStatusListener(mOnFileDownloadStatusListener);
		if (socket != null) {
			try {
				// Closing the socket makes the read task's readLine throw. Its catch then sees its
				// own socket closed and returns without a failure toast.
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the four lists from the cached server JSON, {"v", "song", "all", "scene", "origin"},
	 * where each array item has image, id, name and price. It falls back to the assets config when
	 * there is no cache or no known host.
	 */
	private void getCacheData() {

		String str = PreferencesManager.getInstance(context).get("ORGINAL_DATA");
		if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(Constants._IP)) {
			try {
				JSONObject object = new JSONObject(str);
				Log.i("net_str", str);
				// The value itself is unused, but a missing "v" key throws and sends control to
				// the assets fallback.
				object.getString("v");// 版本号
				Log.i("net_videoinfos", "sucess");
				videoInfosSong.clear();
				// getString returns the array's JSON text, which is parsed again as a JSONArray. A
				// missing key throws, the same as a bad item.
				JSONArray jsonArray = new JSONArray(object.getString("song"));//歌曲
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					VideoInfo videoInfo = new VideoInfo();
					videoInfo.setIcon(jsonObject.getString("image"));
					videoInfo.setId(jsonObject.getInt("id"));
					videoInfo.setName(jsonObject.getString("name"));
					videoInfo.setPrice(jsonObject.getString("price"));
					// add(i, ...) into a list that was just cleared keeps each item at its array
					// index.
					videoInfosSong.add(i, videoInfo);
					Log.i("net_videoinfos", videoInfosSong.get(i).getIcon() + "/" + videoInfosSong.get(i).getName());
				}
				JSONArray jsonArrayAll = new JSONArray(object.getString("all"));//搜索
				videoInfosAll.clear();
				for (int i = 0; i < jsonArrayAll.length(); i++) {
					JSONObject jsonObject = jsonArrayAll.getJSONObject(i);
					VideoInfo videoInfo = new VideoInfo();
					videoInfo.setIcon(jsonObject.getString("image"));
					videoInfo.setId(jsonObject.getInt("id"));
					videoInfo.setName(jsonObject.getString("name"));
					videoInfo.setPrice(jsonObject.getString("price"));
					videoInfosAll.add(i, videoInfo);
					Log.i("net_videoinfos_all", videoInfosAll.get(i).getIcon() + "/" + videoInfosAll.get(i).getName());
				}
				JSONArray jsonArrayMod = new JSONArray(object.getString("scene"));//情景
				videoInfosModel.clear();
				for (int i = 0; i < jsonArrayMod.length(); i++) {
					JSONObject jsonObject_s = jsonArrayMod.getJSONObject(i);
					VideoInfo videoInfo_s = new VideoInfo();
					videoInfo_s.setIcon(jsonObject_s.getString("image"));
					videoInfo_s.setId(jsonObject_s.getInt("id"));
					videoInfo_s.setName(jsonObject_s.getString("name"));
					videoInfo_s.setPrice(jsonObject_s.getString("price"));
					videoInfosModel.add(i, videoInfo_s);
					Log.i("net_videoinfos_scene", videoInfosModel.get(i).getIcon() + "/" + videoInfosModel.get(i).getName());
				}
				JSONArray jsonArrayOrg = new JSONArray(object.getString("origin"));//原创
				videoInfosOrg.clear();
				for (int i = 0; i < jsonArrayOrg.length(); i++) {
					JSONObject jsonObject = jsonArrayOrg.getJSONObject(i);
					VideoInfo videoInfo = new VideoInfo();
					videoInfo.setIcon(jsonObject.getString("image"));
					videoInfo.setId(jsonObject.getInt("id"));
					videoInfo.setName(jsonObject.getString("name"));
					videoInfo.setPrice(jsonObject.getString("price"));
					videoInfosOrg.add(i, videoInfo);
					Log.i("net_videoinfos_origin", videoInfosOrg.get(i).getIcon() + "/" + videoInfosOrg.get(i).getName());
				}
			} catch (Exception e) {
				e.printStackTrace();
				//缓存数据有误时，同样加载assets文件夹中的数据；
				videoInfosSong.clear();
				videoInfosAll.clear();
				videoInfosModel.clear();
				videoInfosOrg.clear();
				initViewContent();
			}
		} else {
			//无缓存数据或未连接时，加载assets文件夹中的数据；
			initViewContent();
		}
	}

	/**
	 * getCacheData must run first. The fragments get the list objects themselves, so whatever is
	 * in them at this point is what the tabs show.
	 */
	private void setupViewPager() {
		getCacheData();
		mPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager());
		// The song, scene and origin lists become tabs; videoInfosAll gets no tab of its own.
		mPagerAdapter.addFragment(MainFragment.newInstance(videoInfosSong, "song"), "歌曲");
		mPagerAdapter.addFragment(MainFragment.newInstance(videoInfosModel, "scene"), "情景");
		mPagerAdapter.addFragment(MainFragment.newInstance(videoInfosOrg, "origin"), "原创");
		mViewPager.setAdapter(mPagerAdapter);
	}

	/**
	 * 加载assets文件夹中的数据；
	 */
	private void initViewContent() {
		// When the config is empty, the lists are left as they are and only the sort below runs.
		if (!TextUtils.isEmpty(ConfigStr)) {
			try {
				JSONArray jsonArray = new JSONArray(ConfigStr);
				Log.i("jsonArray----", jsonArray.toString());
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					VideoInfo videoInfo = new VideoInfo();
					videoInfo.setIcon(jsonObject.getString("icon"));
					// Assets entries get their position in the array as their id.
					videoInfo.setId(i);
					// The "title" field names a string resource; WindowUtils maps that name to a
					// resource id, which is then resolved to text.
					videoInfo.setName(getResources().getString(WindowUtils.getStringResId(jsonObject.getString("title"))));
					videoInfo.setKey(jsonObject.getString("key"));
					// The same VideoInfo object goes into all four lists, so a change to one entry
					// shows in every tab.
					videoInfosSong.add(i, videoInfo);
					videoInfosModel.add(i, videoInfo);
					videoInfosOrg.add(i, videoInfo);
					videoInfosAll.add(i, videoInfo);
					Log.i("videoInfos1----", videoInfosSong.get(i).getIcon() + "/" + videoInfosSong.get(i).getName());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (videoInfosAll != null) {
			// Only the combined list is sorted, using the search adapter's collator; the tab lists
			// keep the config order.
			Collections.sort(videoInfosAll, new SearchAdapter.SortRuleCollator());
		}
	}

	private void setupDrawerContent(NavigationView navigationView) {
		View view = navigationView.inflateHeaderView(R.layout.menu_layout);
		view.findViewById(R.id.my_phote_layout).setOnClickListener(this);
		view.findViewById(R.id.my_model_layout).setOnClickListener(this);
		view.findViewById(R.id.my_download_layout).setOnClickListener(this);
		view.findViewById(R.id.my_about_layout).setOnClickListener(this);
		SwitchButton checkbtn = (SwitchButton) view.findViewById(R.id.orignal_check);
		// The switch state is stored as "1" or "0" under ORGINAL_ID, and sendmessage adds that
		// value to every request.
		checkbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					PreferencesManager.getInstance(MainActivity.this).put("ORGINAL_ID", "1");
				} else {
					PreferencesManager.getInstance(MainActivity.this).put("ORGINAL_ID", "0");
				}
			}
		});
		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem) {
				// Selecting a menu item only closes the drawer; the header rows do their work in
				// onClick.
				mDrawerLayout.closeDrawers();
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 菜单项点击处理方法
			case R.id.my_phote_layout:// 我的照片
				Intent photo = new Intent(context, MediaDownloadActivity.class);
				photo.putExtra("pageFlag", "photo");
				startActivity(photo);
				mDrawerLayout.closeDrawers();
				break;
			case R.id.my_model_layout:// 模板制作
				mDrawerLayout.closeDrawers();
				break;
			case R.id.my_download_layout:// 我的下载
				Intent dload = new Intent(context, MediaDownloadActivity.class);
				dload.putExtra("downloadFlag", true);
				startActivity(dload);
				mDrawerLayout.closeDrawers();
				break;
			case R.id.my_about_layout:// 关于我们
				startActivity(new Intent(context, AboutUSActivity.class));
				mDrawerLayout.closeDrawers();
				break;
			case R.id.my_open_layout:
				mDrawerLayout.closeDrawers();
				break;
		}
	}

	/**
	 * Starts at construction time, so a back press within 2 s of the activity being created
	 * already counts as the second press.
	 */
	private Long firstTime = System.currentTimeMillis();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Long secondTime = System.currentTimeMillis();
			// A back press at 5000 ms after the last recorded press only shows the hint and resets
			// the timer. Another press at 6500 ms is 1500 ms after that, which is under 2000, so
			// the app quits.
			if (secondTime - firstTime > 2000) {
				Toast.makeText(this, R.string.another_click_to_quit,
						Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void callWebView(String uri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(uri));
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//扫描二维码返回数据
		if (requestCode == 87 && resultCode == RESULT_OK) {
			// The scan screen returns the server host under "result". That host becomes content,
			// which both connect() and itemClick check.
			content = data.getExtras().getString("result");
			if (!TextUtils.isEmpty(content)) {
				connect();
			}

		}
		if (requestCode == 136 && resultCode == RESULT_OK) {
			// The search screen returns the chosen entry as a Serializable under "videoinfo". It
			// goes through the same rate-limited confirmation as a tab click.
			VideoInfo info = (VideoInfo) data.getExtras().getSerializable("videoinfo");
			itemClick(info);
		}

		if (requestCode == 85 && resultCode == RESULT_OK) {

			Uri uri = data.getData();

			// Prints every column of the first row for the returned content Uri, then opens the
			// Uri in an image viewer.
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);

			cursor.moveToFirst();

			for (int i = 0; i < cursor.getColumnCount(); i++) {
				System.out.println(i + "-" + cursor.getColumnName(i) + "-" + cursor.getString(i));
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri,
					"image/*");
			startActivity(intent);
		} else if (requestCode == 86 && resultCode == RESULT_OK) {
			Uri uri = data.getData();

			Cursor cursor = getContentResolver().query(uri, null, null, null, null);

			cursor.moveToFirst();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			for (int i = 0; i < cursor.getColumnCount(); i++) {

				System.out.println(i + "-" + cursor.getColumnName(i) + "-" + cursor.getString(i));

			}
			intent.setDataAndType(uri,
					"video/*");
			startActivity(intent);
		}
	}


	/**
	 * Only completion and failure do any work; every other status callback is left empty.
	 */
	private OnFileDownloadStatusListener mOnFileDownloadStatusListener = new OnSimpleFileDownloadStatusListener() {
		@Override
		public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
		}

		@Override
		public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
		}

		@Override
		public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
		}

		@Override
		public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
		}

		@Override
		public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
		}

		@Override
		public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
		}

		@Override
		public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
			// Only zip files are processed: the file is expected under UpdateManager.storePath and
			// is unpacked to UpdateManager.unZipPath after doFileTask runs.
			if ("zip".equalsIgnoreCase(FileUtil.getFileSuffix(downloadFileInfo.getFileName()))) {
				String path = UpdateManager.storePath + "/" + downloadFileInfo.getFileName();
				UpdateManager um = new UpdateManager(context);
				um.doFileTask();
				um.unzipAndSave(path, UpdateManager.unZipPath);
				Toast.makeText(context, downloadFileInfo.getFileName() + "已下载成功，请前往媒体库查看", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {

			// Starts from a general error text and adds a reason-specific text when the fail type
			// matches one of the listed types.
			String msg = context.getString(R.string.main__download_error);

			if (failReason != null) {
				if (FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failReason.getType())) {
					msg += context.getString(R.string.main__check_network);
				} else if (FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failReason.getType())) {
					msg += context.getString(R.string.main__url_illegal);
				} else if (FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failReason.getType())) {
					msg += context.getString(R.string.main__network_timeout);
				} else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failReason.getType())) {
					msg += context.getString(R.string.main__storage_space_is_full);
				} else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_CAN_NOT_WRITE.equals(failReason.getType())) {
					msg += context.getString(R.string.main__storage_space_can_not_write);
				} else if (FileDownloadStatusFailReason.TYPE_FILE_NOT_DETECT.equals(failReason.getType())) {
					msg += context.getString(R.string.main__file_not_detect);
				} else if (FileDownloadStatusFailReason.TYPE_BAD_HTTP_RESPONSE_CODE.equals(failReason.getType())) {
					msg += context.getString(R.string.main__http_bad_response_code);
				} else if (FileDownloadStatusFailReason.TYPE_HTTP_FILE_NOT_EXIST.equals(failReason.getType())) {
					msg += context.getString(R.string.main__http_file_not_exist);
				} else if (FileDownloadStatusFailReason.TYPE_SAVE_FILE_NOT_EXIST.equals(failReason.getType())) {
					msg += context.getString(R.string.main__save_file_not_exist);
				}
			}

			// The message is shown only when no file info was passed, and in that case the URL is
			// appended to it.
			if (downloadFileInfo == null) {
				Toast.makeText(context, msg + "，url：" + url, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
