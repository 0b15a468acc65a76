/*
 * Shows the app's download list as list rows and keeps each row current by also acting as the
 * downloader's status listener. The list comes from FileDownloader.getDownloadFiles(). Each row
 * view is cached by its URL in mConvertViews, so getView and the status callbacks draw into the
 * same view. When a callback with a non-null info finds no cached row, it reloads everything
 * through updateShow. A tap on a row acts on the download's status: it pauses, starts, unzips or
 * offers a restart. A long press offers deletion, and checkboxes build a selection that is
 * reported to OnItemSelectListener. Completed archives are unpacked by UpdateManager from
 * storePath into unzipPath.
 */
package com.zenlavio.sky.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavio.sky.R;
import com.zenlavio.sky.fragment.DownLoadFragment;
import com.zenlavio.sky.model.VideoInfo;
import com.zenlavio.sky.tools.UpdateManager;
import com.zenlavio.sky.utils.WindowUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

/**
 * Every status callback below returns early on a null info, except onFileDownloadStatusFailed,
 * which falls back to its url argument and only shows a toast.
 */
public class DownloadFileListAdapter extends BaseAdapter implements OnRetryableFileDownloadStatusListener {
	/**
	 * Both paths are read from UpdateManager when the class loads. The completed-status branches
	 * join storePath with the file name to find the archive to unpack into unzipPath.
	 */
	public static String storePath = UpdateManager.storePath;
	public static String unzipPath = UpdateManager.unZipPath;

	private static final String TAG = DownloadFileListAdapter.class.getSimpleName();
	private Activity mActivity;
	/**
	 * The constructor replaces this list at once with the one FileDownloader.getDownloadFiles()
	 * returns. From then on, getCount, getItem and addNewDownloadFileInfo all work on that
	 * returned list.
	 */
	private List<DownloadFileInfo> mDownloadFileInfos = Collections.synchronizedList(new ArrayList<DownloadFileInfo>());
	/**
	 * One inflated row per download URL. getView ignores the recycled convertView and returns
	 * these cached rows, which is what lets each status callback find and redraw a row with only a
	 * URL.
	 */
	private Map<String, View> mConvertViews = new LinkedHashMap<String, View>();
	/**
	 * Filled and emptied by the checkbox listener in getView and cleared on every reload. The same
	 * list object is handed to OnItemSelectListener.onSelected.
	 */
	private List<DownloadFileInfo> mSelectedDownloadFileInfos = new ArrayList<DownloadFileInfo>();
	private OnItemSelectListener mOnItemSelectListener;

	private Boolean isShow = false;
	private AdapterView.OnItemLongClickListener onItemLongClickListener;
	/**
	 * The constructor overwrites this with its argument, which may be null; getFileName checks for
	 * both null and empty before searching.
	 */
	private List<VideoInfo> info = new ArrayList<>();

	/**
	 * The list loads before info is stored, which is harmless because info is only read later,
	 * when getView calls getFileName.
	 */
	public DownloadFileListAdapter(Activity activity, List<VideoInfo> info) {

		mActivity = activity;
		initDownloadFileInfos(); // 初始化下载文件列表
		this.info = info;

	}

	/**
	 * A single toast is kept so that showToast can cancel the previous message before showing the
	 * next one.
	 */
	private Toast mToast;

	/**
	 * Maps a file-name stem to a display name. Given "42", it returns the name of the first
	 * VideoInfo whose id, turned into a string, equals "42" ignoring case. With no match, it
	 * returns the stem itself.
	 */
	private String getFileName(String id) {
		if (info != null && info.size() > 0) {
			for (int i = 0; i < info.size(); i++) {
				if ((info.get(i).getId() + "").equalsIgnoreCase(id)) {
					return info.get(i).getName();
				}
			}

		}
		// Also reached when info is null or empty, so the row shows the raw stem.
		return id;
	}

	/**
	 * Maps a row position to its checked flag. It stays null until setIsSelected supplies a map,
	 * so initData needs that call to happen first.
	 */
	private HashMap<Integer, Boolean> isSelected;

	// 初始化选中的数据
	private void initData() {
		// Keys are list positions, not URLs, so the flags line up with rows only until the list is
		// reloaded or reordered.
		for (int i = 0; i < mDownloadFileInfos.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	/********
	 * 初始化下载文件列表
	 *******/
	private void initDownloadFileInfos() {
		// Clearing mConvertViews makes the next getView inflate a fresh row for every item. The
		// selection is also emptied without calling OnItemSelectListener.
		mDownloadFileInfos = FileDownloader.getDownloadFiles();
		mConvertViews.clear();
		mSelectedDownloadFileInfos.clear();
	}

	/**
	 * The fallback used by the status callbacks when a row is not cached. It reloads the list and
	 * cached rows, and notifyDataSetChanged makes the list call getView again.
	 */
	public void updateShow() {

		initDownloadFileInfos();
		notifyDataSetChanged();
	}

	public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
		this.mOnItemSelectListener = onItemSelectListener;
	}

	@Override
	public int getCount() {
		return mDownloadFileInfos.size();
	}

	@Override
	public DownloadFileInfo getItem(int position) {
		return mDownloadFileInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it changes when items are inserted or when a reload
		// reorders the list.
		return position;
	}

	/**
	 * Returns the shared map itself, so callers that change it change the adapter's own state.
	 */
	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Binds the download at this position to its cached row, inflating one the first time. It
	 * returns null when the item is null or has an empty URL. The status switch sets every icon
	 * and text, so a reused cached row is fully redrawn for statuses 0 to 9. Any other status
	 * leaves the row as it was last drawn.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DownloadFileInfo curDownloadFileInfo = getItem(position);
		if (curDownloadFileInfo == null) {
			return null;
		}
		View curConvertView = null;

		// The URL is the cache key and is also captured by the checkbox listener, so it must stay
		// the same for a download's lifetime.
		final String url = curDownloadFileInfo.getUrl();
		if (TextUtils.isEmpty(url)) {
			mConvertViews.remove(url);
			return null;
		} else {
			// A cached row is reused even when the list passes a different convertView, which
			// keeps the callbacks' view lookups valid.
			curConvertView = mConvertViews.get(url);
		}
		if (curConvertView == null) {
			// Inflating with a null parent keeps the row unattached until the list places it.
			// Caching happens before binding, so callbacks can reach the row even while it is
			// being filled.
			curConvertView = View.inflate(parent.getContext(), R.layout.main_item_download, null);
			mConvertViews.put(url, curConvertView);
		}
		final LinearLayout lnlyDownloadItem = (LinearLayout) curConvertView.findViewById(R.id.lnlyDownloadItem);
		ImageView iv_bg = (ImageView) curConvertView.findViewById(R.id.iv_bg); // 左cir
																				// View
		ImageView iv_finsh = (ImageView) curConvertView.findViewById(R.id.iv_finsh);
		ImageView iv_down = (ImageView) curConvertView.findViewById(R.id.iv_down);
		ImageView iv_error = (ImageView) curConvertView.findViewById(R.id.iv_error);
		TextView tvPercent = (TextView) curConvertView.findViewById(R.id.tvPercent);
		TextView tvFileName = (TextView) curConvertView.findViewById(R.id.tvFileName);
		TextView tv_download_time = (TextView) curConvertView.findViewById(R.id.tv_download_time);

		ProgressBar pbProgress = (ProgressBar) curConvertView.findViewById(R.id.pbProgress);
		TextView tvDownloadSize = (TextView) curConvertView.findViewById(R.id.tvDownloadSize);
		TextView tvTotalSize = (TextView) curConvertView.findViewById(R.id.tvTotalSize);
		TextView tvText = (TextView) curConvertView.findViewById(R.id.tvText);
		final CheckBox cbSelect = (CheckBox) curConvertView.findViewById(R.id.cbSelect);

		// The static DownLoadFragment.showChecked is read on each bind only. A change to it
		// appears after the list redraws, for example after notifyDataSetChanged.
		if (DownLoadFragment.showChecked) {
			cbSelect.setVisibility(View.VISIBLE);
		} else {
			cbSelect.setVisibility(View.GONE);
		}
		// The last four characters of the file name are dropped before lookup. For example, "42"
		// followed by a four-character suffix looks up "42". The name must therefore have at least
		// four characters.
		if (curDownloadFileInfo != null && curDownloadFileInfo.getFileName() != null) {
			String str = curDownloadFileInfo.getFileName();

			tvFileName.setText(getFileName(str.substring(0, str.length() - 4)));
		}

		// 大文件
		int max = (int) curDownloadFileInfo.getFileSizeLong();
		// Both raw values come from long sizes. They are used as they are only when the scale
		// check below stays at or below 1.
		int progress = (int) curDownloadFileInfo.getDownloadedSizeLong();
		// ProgressBar only takes int values, so files over Integer.MAX_VALUE bytes are scaled
		// down. For a 3,000,000,000-byte file, scale ≈ 1.397, max becomes Integer.MAX_VALUE, and
		// 1,500,000,000 downloaded bytes map to about 1,073,741,823, which is half the bar. Files
		// up to Integer.MAX_VALUE bytes use raw byte counts.
		double scale = curDownloadFileInfo.getFileSizeLong() / (double) Integer.MAX_VALUE;
		if (scale > 1) {
			max = Integer.MAX_VALUE;
			progress = (int) (curDownloadFileInfo.getDownloadedSizeLong() / scale);
		}

		// This is the only place that sets the bar's maximum. onFileDownloadStatusDownloading only
		// updates progress, so it depends on this max having been set for the same file.
		pbProgress.setMax(max);
		pbProgress.setProgress(progress);
		float downloadedKb = curDownloadFileInfo.getDownloadedSizeLong() / 1024.00f;
		double downloadedMb = downloadedKb / 1024;

		float totalKb = curDownloadFileInfo.getFileSizeLong() / 1024.00f;
		double totalMb = totalKb / 1024;
		// The two /1024 steps cancel out, so percent is simply downloaded / total * 100, computed
		// in float precision.
		double percent = downloadedMb / totalMb * 100;

		if (("100").equals(tvPercent.getText().toString())) {
			tvPercent.setText("");
		}
		// The cast applies to the rounded long, and then integer division truncates. For percent =
		// 45.678, round(4567.8) = 4568, and 4568 / 100 shows "45". With a zero total size, percent
		// is NaN or Infinity, and both paths end in "0".
		tvPercent.setText("" + (int) Math.round(percent * 100) / 100);

		// Status strings are looked up through the row's own context.
		final Context context = curConvertView.getContext();
		// The status is a plain int. Each case sets every icon's visibility and the status text,
		// so a cached row keeps nothing from an earlier status.
		switch (curDownloadFileInfo.getStatus()) {
		// Status 0 is shown with the main__can_not_download text and the error icon only. A tap
		// here only shows a toast.
		case 0: {
			/** 无法下载 **/
			tv_download_time.setVisibility(View.INVISIBLE);
			tvPercent.setVisibility(View.INVISIBLE);
			iv_bg.setVisibility(View.INVISIBLE);
			iv_finsh.setVisibility(View.INVISIBLE);
			iv_down.setVisibility(View.INVISIBLE);
			iv_error.setVisibility(View.VISIBLE);
			tvText.setText(context.getString(R.string.main__can_not_download));
		}
			break;
		case 1: {
			/** 已加入队列 **/
			tv_download_time.setVisibility(View.INVISIBLE);
			tvPercent.setVisibility(View.VISIBLE);
			iv_bg.setVisibility(View.VISIBLE);
			iv_finsh.setVisibility(View.INVISIBLE);
			iv_down.setVisibility(View.VISIBLE);
			iv_error.setVisibility(View.INVISIBLE);
			tvText.setText(context.getString(R.string.main__waiting));
		}
			break;
		case 2: {
			/** 准备资源 **/
			tv_download_time.setVisibility(View.INVISIBLE);
			tvPercent.setVisibility(View.VISIBLE);
			iv_bg.setVisibility(View.VISIBLE);
			iv_finsh.setVisibility(View.INVISIBLE);
			iv_down.setVisibility(View.VISIBLE);
			iv_error.setVisibility(View.INVISIBLE);
			tvText.setText(context.getString(R.string.main__getting_resource));
		}
			break;
		case 3: {
			/** 连接资源 **/
			tv_download_time.setVisibility(View.INVISIBLE);
			tvPercent.setVisibility(View.VISIBLE);
			iv_bg.setVisibility(View.VISIBLE);
			iv_finsh.setVisibility(View.INVISIBLE);
			iv_down.setVisibility(View.VISIBLE);
			iv_error.setVisibility(View.INVISIBLE);
			tvText.setText(context.getString(R.string.main__connected_resource));
		}
			break;
		case 4: {
			/** 下载中 **/
			tv_download_time.setVisibility(View.INVISIBLE);
			tvPercent.setVisibility(View.VISIBLE);
			iv_bg.setVisibility(View.VISIBLE);
			iv_finsh.setVisibility(View.INVISIBLE);
			iv_down.setVisibility(View.VISIBLE);
			iv_error.setVisibility(View.INVISIBLE);
			tvText.setText(context.getString(R.string.main__downloading));
		}
			break;
		case 9: {
			/** 重新连接资源 **/
			tv_download_time.setVisibility(View.INVISIBLE);
			tvPercent.setVisibility(View.INVISIBLE);
			iv_bg.setVisibility(View.VISIBLE);
			iv_finsh.setVisibility(View.INVISIBLE);
			iv_down.setVisibility(View.VISIBLE);
			iv_error.setVisibility(View.INVISIBLE);
			tvText.setText(context.getString(R.string.main__retrying_connect_resource));
		}
			break;
		case 6: {
			/** 已经暂停 **/
			tv_download_time.setVisibility(View.INVISIBLE);
			tvPercent.setVisibility(View.VISIBLE);
			iv_bg.setVisibility(View.VISIBLE);
			iv_finsh.setVisibility(View.INVISIBLE);
			iv_down.setVisibility(View.VISIBLE);
			iv_error.setVisibility(View.INVISIBLE);
			tvText.setText(context.getString(R.string.main__paused));
		}
			break;
		case 7: {
			/** 下载失败 **/
			tv_download_time.setVisibility(View.INVISIBLE);
			tvPercent.setVisibility(View.INVISIBLE);
			iv_bg.setVisibility(View.INVISIBLE);
			iv_finsh.setVisibility(View.INVISIBLE);
			iv_down.setVisibility(View.INVISIBLE);
			iv_error.setVisibility(View.VISIBLE);
			tvText.setText(context.getString(R.string.main__download_error));
		}
			break;
		case 5: {
			/** 完成 **/

			tvDownloadSize.setText("");
			// The archive path is storePath, a slash, and the downloader's file name, unchanged.
			// The four-character trim only affects the displayed title.
			String path = storePath + "/" + curDownloadFileInfo.getFileName();

			// Because this runs inside getView, the unpack runs each time a completed row is
			// bound, such as on every scroll back into view or every notifyDataSetChanged, and not
			// once per completion.
			UpdateManager um = new UpdateManager(mActivity);
			um.doFileTask();
			um.unzipAndSave(path, unzipPath);

			// The date shown is the download info's creation time, taken as the string
			// getCreateDatetime returns.
			tv_download_time.setVisibility(View.VISIBLE);
			tv_download_time.setText(curDownloadFileInfo.getCreateDatetime());
			tvPercent.setVisibility(View.INVISIBLE);
			tvPercent.setText("");
			iv_bg.setVisibility(View.VISIBLE);
			iv_finsh.setVisibility(View.VISIBLE);
			iv_down.setVisibility(View.INVISIBLE);
			iv_error.setVisibility(View.INVISIBLE);
			tvText.setText(context.getString(R.string.main__download_completed));

		}
			break;

		// Status 8 looks like the completed state with the finish icon but uses
		// main__file_not_exist text. Tapping it opens the redownload dialog in
		// setBackgroundOnClickListener.
		case 8: {
			/** 下载已结束，但是下载文件被删除 **/
			tvDownloadSize.setText("");
			tv_download_time.setVisibility(View.VISIBLE);
			tvPercent.setVisibility(View.INVISIBLE);
			tvPercent.setText("");
			iv_bg.setVisibility(View.VISIBLE);
			iv_finsh.setVisibility(View.VISIBLE);
			iv_down.setVisibility(View.INVISIBLE);
			iv_error.setVisibility(View.INVISIBLE);
			tvText.setText(context.getString(R.string.main__file_not_exist));

		}
			break;
		}

		// 复选框点击监听
		cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {// 响应当前整体背景对应的选择框

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The listener is replaced on each bind, while the checkbox's checked
						// state is never reset here. A checked row stays checked in its cached
						// view until a reload drops the cache. Items are fetched again by URL
						// through FileDownloader.getDownloadFile, so removal works only if that
						// call returns an object equal to the one added.
						if (isChecked) {
							mSelectedDownloadFileInfos.add(FileDownloader.getDownloadFile(url));
							if (mOnItemSelectListener != null) {
								mOnItemSelectListener.onSelected(mSelectedDownloadFileInfos);
							}
						} else {
							// Unchecking the last selected item sends onNoneSelect instead of
							// onSelected with an empty list.
							mSelectedDownloadFileInfos.remove(FileDownloader.getDownloadFile(url));
							if (mSelectedDownloadFileInfos.isEmpty()) {
								if (mOnItemSelectListener != null) {
									mOnItemSelectListener.onNoneSelect();
								}
							} else {
								if (mOnItemSelectListener != null) {
									mOnItemSelectListener.onSelected(mSelectedDownloadFileInfos);
								}
							}
						}

					}
				});

		// The tap handler captures this bind's info. Later status callbacks bind it again with the
		// info they receive.
		setBackgroundOnClickListener(lnlyDownloadItem, curDownloadFileInfo);
		// The long press opens a confirm dialog for deleting this one download.
		lnlyDownloadItem.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The dialog is built with mActivity, not the row's context.
				final Dialog dialog = new Dialog(mActivity);
				// The theme is applied to the dialog's existing context after construction, before
				// the content view is inflated.
				dialog.getContext().setTheme(R.style.custom);
				dialog.setContentView(R.layout.layout_dialog_delete);
				dialog.getWindow().setGravity(Gravity.CENTER);

				// Width is the display width minus 200 pixels, and height is element 1 of
				// WindowUtils.getScreenWidthAndHeight() divided by 3.
				dialog.getWindow().setLayout(dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() - 200, WindowUtils.getScreenWidthAndHeight()[1] / 3);

				dialog.findViewById(R.id.tv_downloadcancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.findViewById(R.id.tv_download).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A one-item list carries only the pressed download.
						List<DownloadFileInfo> downList = new ArrayList<>();
						downList.add(curDownloadFileInfo);
						// Deletion is delegated to deleteDownloadFiles on a new DownLoadFragment
						// built with a null argument, passing true and the one-item list.
						DownLoadFragment.newInstance(null).deleteDownloadFiles(true, downList);

						dialog.dismiss();
					}
				});
				dialog.show();

				// Returning true consumes the long press, so no click follows on release and the
				// status action from setBackgroundOnClickListener does not run.
				return true;
			}
		});
		return curConvertView;
	}

	/**
	 * Sets the row's tap action. getStatus() is read at tap time from the info given at binding,
	 * and views are found again through the row so they match what the row currently shows.
	 */
	private void setBackgroundOnClickListener(final View lnlyDownloadItem, final DownloadFileInfo curDownloadFileInfo) {
		lnlyDownloadItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked view's context is used for strings, while toasts and dialogs use
				// mActivity.
				final Context context = v.getContext();
				if (curDownloadFileInfo != null) {

					TextView tvStatusText = (TextView) lnlyDownloadItem.findViewById(R.id.tvText);
					ImageView iv_bg = (ImageView) lnlyDownloadItem.findViewById(R.id.iv_bg); // 左cir
					ImageView iv_finsh = (ImageView) lnlyDownloadItem.findViewById(R.id.iv_finsh);
					ImageView iv_down = (ImageView) lnlyDownloadItem.findViewById(R.id.iv_down);
					ImageView iv_error = (ImageView) lnlyDownloadItem.findViewById(R.id.iv_error);
					TextView tvPercent = (TextView) lnlyDownloadItem.findViewById(R.id.tvPercent);
					TextView tv_download_time = (TextView) lnlyDownloadItem.findViewById(R.id.tv_download_time);
					// A status outside the listed cases does nothing on tap.
					switch (curDownloadFileInfo.getStatus()) {
					// Status 0 only shows a toast built from two string resources around the file
					// path; nothing is started.
					case 0: {
						/** 无法下载 **/
						showToast(context.getString(R.string.main__can_not_download2)	+ curDownloadFileInfo.getFilePath() + context.getString(R.string.main__re_download));
						
					}
						break;
					// Statuses 1 to 4 and 9 all mean the download is in progress, so a tap pauses
					// it by URL. The row is redrawn as paused straight away, and
					// onFileDownloadStatusPaused later redraws it the same way.
					case 1:
					case 2:
					case 3:
					case 4:
					case 9: {
						/** 暂停下载 **/
						FileDownloader.pause(curDownloadFileInfo.getUrl());
						showToast(context.getString(R.string.main__paused_download) + curDownloadFileInfo.getFileName());
						// Only the status text is null-checked, but the other views it uses are
						// looked up in the same row.
						if (tvStatusText != null) {
							tv_download_time.setVisibility(View.INVISIBLE);
							tvPercent.setVisibility(View.VISIBLE);
							tv_download_time.setText(curDownloadFileInfo.getCreateDatetime());
							iv_bg.setVisibility(View.VISIBLE);
							iv_finsh.setVisibility(View.INVISIBLE);
							iv_down.setVisibility(View.VISIBLE);
							iv_error.setVisibility(View.INVISIBLE);
							tvStatusText.setText(context.getString(R.string.main__paused));
						}
					}
						break;
					// Paused (6) and failed (7) downloads restart by URL. The row is not redrawn
					// here; the next status callbacks update it.
					case 6:
					case 7: {
						/** 重新开始下载 **/
						FileDownloader.start(curDownloadFileInfo.getUrl());
						showToast(context.getString(R.string.main__start_download) + curDownloadFileInfo.getFileName());
					}
						break;
					// Tapping a completed row runs the same clear, unpack and redraw steps as the
					// status-5 case in getView.
					case 5: {
						/** 下载完成 **/
						TextView tvDownloadSize = (TextView) lnlyDownloadItem.findViewById(R.id.tvDownloadSize);
						if (tvDownloadSize != null) {
							tvDownloadSize.setText("");
						}

						// This builds the same archive path as in getView, so both places must
						// change together.
						String path = storePath + "/" + curDownloadFileInfo.getFileName();
						UpdateManager um = new UpdateManager(mActivity);
						um.doFileTask();
						um.unzipAndSave(path, unzipPath);
						tv_download_time.setVisibility(View.VISIBLE);
						tvPercent.setVisibility(View.INVISIBLE);
						tvPercent.setText("");
						tv_download_time.setText(curDownloadFileInfo.getCreateDatetime());
						iv_bg.setVisibility(View.VISIBLE);
						iv_finsh.setVisibility(View.VISIBLE);
						iv_down.setVisibility(View.INVISIBLE);
						iv_error.setVisibility(View.INVISIBLE);
						tvStatusText.setText(context.getString(R.string.main__download_completed));
					}
						break;
					// Status 8 asks for confirmation before calling FileDownloader.reStart. Cancel
					// only closes the dialog.
					case 8: {
						/** 重新开始下载 **/
						final Dialog dialog = new Dialog(mActivity);
						// The theme and size are set the same way as the delete dialog in getView,
						// but with the redownload layout.
						dialog.getContext().setTheme(R.style.custom);
						dialog.setContentView(R.layout.layout_dialog_redownload);
						dialog.getWindow().setGravity(Gravity.CENTER);
						dialog.getWindow().setLayout(dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() - 200, WindowUtils.getScreenWidthAndHeight()[1] / 3);

						dialog.findViewById(R.id.tv_downloadcancel).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.findViewById(R.id.tv_download).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// reStart goes through the downloader by URL. This row is redrawn
								// through the callbacks that follow.
								FileDownloader.reStart(curDownloadFileInfo.getUrl());
								showToast(context.getString(R.string.main__re_download2) + curDownloadFileInfo.getFileName());
								dialog.dismiss();
							}
						});
						dialog.show();
					}
						break;
					}
				}
			}
		});
	}

	/**
	 * Only one toast from this adapter is visible at a time.
	 */
	private void showToast(CharSequence txt) {
		if (mToast == null) {
			mToast = Toast.makeText(mActivity, txt, Toast.LENGTH_SHORT);
		} else {
			// Cancelling first makes the new message replace the old one at once instead of
			// waiting in the queue.
			mToast.cancel();
			mToast = Toast.makeText(mActivity, txt, Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	/**
	 * Returns true only when the download is new and was appended and announced with
	 * notifyDataSetChanged. It returns false for null, for an equal object already in the list, or
	 * for any entry with the same URL. For example, a new info for URL A while A is listed returns
	 * false. The incoming info's URL is compared with equals on the old URLs, so entries with a
	 * null URL must not be in the list.
	 */
	public boolean addNewDownloadFileInfo(DownloadFileInfo downloadFileInfo) {
		if (downloadFileInfo == null || mDownloadFileInfos.contains(downloadFileInfo)) {
			return false;
		}
		boolean isFind = false;
		// The URL scan catches a different object for a download already listed, which contains()
		// would miss.
		for (DownloadFileInfo oldDownloadFileInfo : mDownloadFileInfos) {
			if (oldDownloadFileInfo != null && oldDownloadFileInfo.getUrl().equals(downloadFileInfo.getUrl())) {
				isFind = true;
				break;
			}
		}
		if (isFind) {
			return false;
		}
		// The item goes to the end of the list returned by FileDownloader.getDownloadFiles().
		mDownloadFileInfos.add(downloadFileInfo);
		notifyDataSetChanged();
		return true;
	}

	private static final String refFormatNow = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Formats the current local time with the pattern above, as year-month-day and a 24-hour time.
	 */
	private String refFormatNowDate() {
		Date nowTime = new Date(System.currentTimeMillis());
		SimpleDateFormat sdFormatter = new SimpleDateFormat(refFormatNow);
		return sdFormatter.format(nowTime);
	}

	/**
	 * Waiting is the only callback that can add a row. An unknown download is appended, and a
	 * known one has its cached row redrawn as waiting.
	 */
	@Override
	public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
		if (downloadFileInfo == null) {
			return;
		}
		if (addNewDownloadFileInfo(downloadFileInfo)) {
			notifyDataSetChanged();
		} else {
			// This branch is reached for downloads already in the list.
			String url = downloadFileInfo.getUrl();
			View curConvertView = mConvertViews.get(url);
			if (curConvertView != null) {
				TextView tvText = (TextView) curConvertView.findViewById(R.id.tvText);
				TextView tvPercent = (TextView) curConvertView.findViewById(R.id.tvPercent);
				ImageView iv_bg = (ImageView) curConvertView.findViewById(R.id.iv_bg); // 左cir
																						// View
				ImageView iv_finsh = (ImageView) curConvertView.findViewById(R.id.iv_finsh);
				ImageView iv_down = (ImageView) curConvertView.findViewById(R.id.iv_down);
				ImageView iv_error = (ImageView) curConvertView.findViewById(R.id.iv_error);
				TextView tv_download_time = (TextView) curConvertView.findViewById(R.id.tv_download_time);
				tv_download_time.setVisibility(View.INVISIBLE);
				tvPercent.setVisibility(View.VISIBLE);
				iv_bg.setVisibility(View.VISIBLE);
				iv_finsh.setVisibility(View.INVISIBLE);
				iv_down.setVisibility(View.VISIBLE);
				iv_error.setVisibility(View.INVISIBLE);
				tvText.setText(curConvertView.getContext().getString(R.string.main__waiting));
				Log.d(TAG, "onFileDownloadStatusWaiting url：" + url + "，status(正常应该是1)：" + downloadFileInfo.getStatus());
			} else {
				// The download is known but has no cached row yet, so everything is reloaded and
				// redrawn.
				updateShow();
			}
		}
	}

	/**
	 * Marks the row as retrying, with the percent hidden like status 9 in getView.
	 */
	@Override
	public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
		if (downloadFileInfo == null) {
			return;
		}
		String url = downloadFileInfo.getUrl();
		View curConvertView = mConvertViews.get(url);
		if (curConvertView != null) {
			TextView tvText = (TextView) curConvertView.findViewById(R.id.tvText);
			TextView tvPercent = (TextView) curConvertView.findViewById(R.id.tvPercent);
			ImageView iv_bg = (ImageView) curConvertView.findViewById(R.id.iv_bg); // 左cir
																					// View
			ImageView iv_finsh = (ImageView) curConvertView.findViewById(R.id.iv_finsh);
			ImageView iv_down = (ImageView) curConvertView.findViewById(R.id.iv_down);
			ImageView iv_error = (ImageView) curConvertView.findViewById(R.id.iv_error);
			TextView tv_download_time = (TextView) curConvertView.findViewById(R.id.tv_download_time);
			tv_download_time.setVisibility(View.INVISIBLE);
			tvPercent.setVisibility(View.INVISIBLE);
			iv_bg.setVisibility(View.VISIBLE);
			iv_finsh.setVisibility(View.INVISIBLE);
			iv_down.setVisibility(View.VISIBLE);
			iv_error.setVisibility(View.INVISIBLE);
			// The retry count is appended in parentheses, so a second retry reads as the retrying
			// text followed by "(2)".
			tvText.setText(curConvertView.getContext().getString(R.string.main__retrying_connect_resource) + "(" + retryTimes + ")");
			Log.d(TAG, "onFileDownloadStatusRetrying url：" + url + "，status(正常应该是9)：" + downloadFileInfo.getStatus());
		} else {
			updateShow();
		}
	}

	/**
	 * Shows the main__getting_resource text, the same as status 2 in getView.
	 */
	@Override
	public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
		if (downloadFileInfo == null) {
			return;
		}
		String url = downloadFileInfo.getUrl();
		View curConvertView = mConvertViews.get(url);
		if (curConvertView != null) {
			TextView tvText = (TextView) curConvertView.findViewById(R.id.tvText);
			TextView tvPercent = (TextView) curConvertView.findViewById(R.id.tvPercent);
			ImageView iv_bg = (ImageView) curConvertView.findViewById(R.id.iv_bg); // 左cir
																					// View
			ImageView iv_finsh = (ImageView) curConvertView.findViewById(R.id.iv_finsh);
			ImageView iv_down = (ImageView) curConvertView.findViewById(R.id.iv_down);
			ImageView iv_error = (ImageView) curConvertView.findViewById(R.id.iv_error);
			TextView tv_download_time = (TextView) curConvertView.findViewById(R.id.tv_download_time);
			tvText.setText(curConvertView.getContext().getString(R.string.main__getting_resource));
			tv_download_time.setVisibility(View.INVISIBLE);
			tvPercent.setVisibility(View.VISIBLE);
			iv_bg.setVisibility(View.VISIBLE);
			iv_finsh.setVisibility(View.INVISIBLE);
			iv_down.setVisibility(View.VISIBLE);
			iv_error.setVisibility(View.INVISIBLE);
			Log.d(TAG, "onFileDownloadStatusPreparing url：" + url + "，status(正常应该是2)：" + downloadFileInfo.getStatus());
		} else {
			updateShow();
		}
	}

	/**
	 * Shows the main__connected_resource text, the same as status 3 in getView.
	 */
	@Override
	public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
		if (downloadFileInfo == null) {
			return;
		}
		String url = downloadFileInfo.getUrl();
		View curConvertView = mConvertViews.get(url);
		if (curConvertView != null) {
			TextView tvText = (TextView) curConvertView.findViewById(R.id.tvText);
			TextView tvPercent = (TextView) curConvertView.findViewById(R.id.tvPercent);
			ImageView iv_bg = (ImageView) curConvertView.findViewById(R.id.iv_bg); // 左cir
																					// View
			ImageView iv_finsh = (ImageView) curConvertView.findViewById(R.id.iv_finsh);
			ImageView iv_down = (ImageView) curConvertView.findViewById(R.id.iv_down);
			ImageView iv_error = (ImageView) curConvertView.findViewById(R.id.iv_error);
			TextView tv_download_time = (TextView) curConvertView.findViewById(R.id.tv_download_time);
			tvText.setText(curConvertView.getContext().getString(R.string.main__connected_resource));
			tv_download_time.setVisibility(View.INVISIBLE);
			tvPercent.setVisibility(View.VISIBLE);
			iv_bg.setVisibility(View.VISIBLE);
			iv_finsh.setVisibility(View.INVISIBLE);
			iv_down.setVisibility(View.VISIBLE);
			iv_error.setVisibility(View.INVISIBLE);
			Log.d(TAG, "onFileDownloadStatusPrepared url：" + url + "，status(正常应该是3)：" + downloadFileInfo.getStatus());
		} else {
			updateShow();
		}
	}

	/**
	 * Called repeatedly while data arrives. It updates the progress bar, the percent and the
	 * icons, but leaves the status text as an earlier callback set it.
	 */
	@Override
	public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
		if (downloadFileInfo == null) {
			return;
		}
		String url = downloadFileInfo.getUrl();
		View curConvertView = mConvertViews.get(url);
		if (curConvertView != null) {
			LinearLayout lnlyDownloadItem = (LinearLayout) curConvertView.findViewById(R.id.lnlyDownloadItem);
			ProgressBar pbProgress = (ProgressBar) curConvertView.findViewById(R.id.pbProgress);
			TextView tvPercent = (TextView) curConvertView.findViewById(R.id.tvPercent);
			ImageView iv_bg = (ImageView) curConvertView.findViewById(R.id.iv_bg); // 左cir
																					// View
			ImageView iv_finsh = (ImageView) curConvertView.findViewById(R.id.iv_finsh);
			ImageView iv_down = (ImageView) curConvertView.findViewById(R.id.iv_down);
			ImageView iv_error = (ImageView) curConvertView.findViewById(R.id.iv_error);
			TextView tv_download_time = (TextView) curConvertView.findViewById(R.id.tv_download_time); // 下载完成后时间显示
			// 大文件
			int progress = (int) downloadFileInfo.getDownloadedSizeLong();
			// This uses the same scaling as getView so that progress matches the maximum set
			// there. For example, a 3,000,000,000-byte file at 1,500,000,000 downloaded bytes
			// gives about 1,073,741,823, half the bar.
			double scale = downloadFileInfo.getFileSizeLong() / (double) Integer.MAX_VALUE;
			if (scale > 1) {
				progress = (int) (downloadFileInfo.getDownloadedSizeLong() / scale);
			}

			// setMax is not called here, so the bar keeps whatever maximum getView last set for
			// this row.
			pbProgress.setProgress(progress);
			float downloadedKb = downloadFileInfo.getDownloadedSizeLong() / 1024.00f;
			double downloadedMb = downloadedKb / 1024;

			float totalKb = downloadFileInfo.getFileSizeLong() / 1024.00f;
			double totalMb = totalKb / 1024;
			double percent = downloadedMb / totalMb * 100;

			if (("100").equals(tvPercent.getText().toString())) {
				tvPercent.setText("");
			}
			tvPercent.setText("" + (int) Math.round(percent * 100) / 100);
			tv_download_time.setVisibility(View.INVISIBLE);
			tvPercent.setVisibility(View.VISIBLE);
			iv_bg.setVisibility(View.VISIBLE);
			iv_finsh.setVisibility(View.INVISIBLE);
			iv_down.setVisibility(View.VISIBLE);
			iv_error.setVisibility(View.INVISIBLE);
			// Binding the tap handler again makes a later tap use this newest info.
			setBackgroundOnClickListener(lnlyDownloadItem, downloadFileInfo);
		} else {
			updateShow();
		}
		// The log runs whether or not the row was cached.
		Log.d(TAG, "onFileDownloadStatusDownloading url：" + url + "，status(正常应该是4)：" + downloadFileInfo.getStatus());
	}

	/**
	 * Redraws the row as paused, the same as status 6 in getView, and binds it again for taps.
	 */
	@Override
	public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
		if (downloadFileInfo == null) {
			return;
		}
		String url = downloadFileInfo.getUrl();
		// The pause is logged before the row lookup, so it is logged even when the list has to
		// reload.
		Log.d(TAG, "onFileDownloadStatusPaused url：" + url + "，status(正常应该是6)：" + downloadFileInfo.getStatus());
		View curConvertView = mConvertViews.get(url);
		if (curConvertView != null) {
			LinearLayout lnlyDownloadItem = (LinearLayout) curConvertView.findViewById(R.id.lnlyDownloadItem);
			TextView tvText = (TextView) curConvertView.findViewById(R.id.tvText);
			TextView tvPercent = (TextView) curConvertView.findViewById(R.id.tvPercent);
			ImageView iv_bg = (ImageView) curConvertView.findViewById(R.id.iv_bg); // 左cir
																					// View
			ImageView iv_finsh = (ImageView) curConvertView.findViewById(R.id.iv_finsh);
			ImageView iv_down = (ImageView) curConvertView.findViewById(R.id.iv_down);
			ImageView iv_error = (ImageView) curConvertView.findViewById(R.id.iv_error);
			TextView tv_download_time = (TextView) curConvertView.findViewById(R.id.tv_download_time);
			tvText.setText(curConvertView.getContext().getString(R.string.main__paused));
			tv_download_time.setVisibility(View.INVISIBLE);
			tvPercent.setVisibility(View.VISIBLE);
			iv_bg.setVisibility(View.VISIBLE);
			iv_finsh.setVisibility(View.INVISIBLE);
			iv_down.setVisibility(View.VISIBLE);
			iv_error.setVisibility(View.INVISIBLE);
			setBackgroundOnClickListener(lnlyDownloadItem, downloadFileInfo);
		} else {
			updateShow();
		}
	}

	/**
	 * Finishes a row. The size text is always cleared, but the unpack and completed drawing happen
	 * only when the reported status is 5.
	 */
	@Override
	public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
		if (downloadFileInfo == null) {
			return;
		}
		String url = downloadFileInfo.getUrl();
		View curConvertView = mConvertViews.get(url);
		if (curConvertView != null) {
			LinearLayout lnlyDownloadItem = (LinearLayout) curConvertView.findViewById(R.id.lnlyDownloadItem);
			TextView tvDownloadSize = (TextView) curConvertView.findViewById(R.id.tvDownloadSize);
			TextView tvPercent = (TextView) curConvertView.findViewById(R.id.tvPercent);
			TextView tvText = (TextView) curConvertView.findViewById(R.id.tvText);
			ImageView iv_bg = (ImageView) lnlyDownloadItem.findViewById(R.id.iv_bg); // 左cir
																						// View
			ImageView iv_finsh = (ImageView) lnlyDownloadItem.findViewById(R.id.iv_finsh);
			ImageView iv_down = (ImageView) lnlyDownloadItem.findViewById(R.id.iv_down);
			ImageView iv_error = (ImageView) lnlyDownloadItem.findViewById(R.id.iv_error);
			TextView tv_download_time = (TextView) lnlyDownloadItem.findViewById(R.id.tv_download_time);
			// Cleared even when the status turns out not to be 5.
			tvDownloadSize.setText("");
			// This extra status check means a completed callback carrying another status only
			// rebinds the tap handler.
			if (downloadFileInfo.getStatus() == 5) {
				String path = storePath + "/" + downloadFileInfo.getFileName();
				UpdateManager um = new UpdateManager(mActivity);
				um.doFileTask();
				um.unzipAndSave(path, unzipPath);

				tv_download_time.setVisibility(View.VISIBLE);
				tv_download_time.setText(downloadFileInfo.getCreateDatetime());
				tvPercent.setVisibility(View.INVISIBLE);
				tvPercent.setText("");
				iv_bg.setVisibility(View.VISIBLE);
				iv_finsh.setVisibility(View.VISIBLE);
				iv_down.setVisibility(View.INVISIBLE);
				iv_error.setVisibility(View.INVISIBLE);
				tvText.setText(curConvertView.getContext().getString(R.string.main__download_completed));
			}
			// The tap handler is rebound in both cases, so a tap on a completed row takes the
			// status-5 branch.
			setBackgroundOnClickListener(lnlyDownloadItem, downloadFileInfo);
		} else {
			updateShow();
		}
		Log.d(TAG, "onFileDownloadStatusCompleted url：" + url + "，status(正常应该是5)：" + downloadFileInfo.getStatus());
	}

	/**
	 * Builds a failure message and either toasts it or also redraws the row in the error state,
	 * the same as status 7 in getView.
	 */
	@Override
	public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
		// The message starts with the generic download-error text. A recognised reason appends one
		// more string. A null or unrecognised reason leaves the generic text alone.
		String failType = mActivity.getString(R.string.main__download_error);
		String failUrl = url;

		// Each reason type is compared with equals against the listener's constants, in order; the
		// first match wins.
		if (failReason != null) {
			if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failReason.getType())) {
				// 网络阻塞
				failType += mActivity.getString(R.string.main__check_network);
			} else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failReason.getType())) {
				// URL不合法
				failType += mActivity.getString(R.string.main__url_illegal);
			} else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failReason.getType())) {
				// 网络超时
				failType += mActivity.getString(R.string.main__network_timeout);
			} else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failReason.getType())) {
				// 存储空间已满
				failType += mActivity.getString(R.string.main__storage_space_is_full);
			} else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_CAN_NOT_WRITE.equals(failReason.getType())) {
				// 存储空间无法写入
				failType += mActivity.getString(R.string.main__storage_space_can_not_write);
			} else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_FILE_NOT_DETECT.equals(failReason.getType())) {
				// 文件不存在
				failType += mActivity.getString(R.string.main__file_not_detect);
			} else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_BAD_HTTP_RESPONSE_CODE.equals(failReason.getType())) {
				// HTTP请求异常
				failType += mActivity.getString(R.string.main__http_bad_response_code);
			} else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_HTTP_FILE_NOT_EXIST.equals(failReason.getType())) {
				// HTTP上的文件不存在
				failType += mActivity.getString(R.string.main__http_file_not_exist);
			} else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_SAVE_FILE_NOT_EXIST.equals(failReason.getType())) {
				// 本地存储的文件不存在
				failType += mActivity.getString(R.string.main__save_file_not_exist);
			}
		}
		// Without an info there is no row to redraw, so only the url argument appears in the
		// toast.
		if (downloadFileInfo == null) {
			showToast(failType + "，url：" + failUrl);
		} else {
			// The row is looked up by the info's own URL, not the url argument, and that URL is
			// also the one shown in the row's toast.
			String curUrl = downloadFileInfo.getUrl();
			View curConvertView = mConvertViews.get(curUrl);
			if (curConvertView != null) {
				LinearLayout lnlyDownloadItem = (LinearLayout) curConvertView.findViewById(R.id.lnlyDownloadItem);
				TextView tvText = (TextView) curConvertView.findViewById(R.id.tvText);
				TextView tvPercent = (TextView) curConvertView.findViewById(R.id.tvPercent);
				ImageView iv_bg = (ImageView) lnlyDownloadItem.findViewById(R.id.iv_bg); // 左cir
																							// View
				ImageView iv_finsh = (ImageView) lnlyDownloadItem.findViewById(R.id.iv_finsh);
				ImageView iv_down = (ImageView) lnlyDownloadItem.findViewById(R.id.iv_down);
				ImageView iv_error = (ImageView) lnlyDownloadItem.findViewById(R.id.iv_error);
				TextView tv_download_time = (TextView) lnlyDownloadItem.findViewById(R.id.tv_download_time);
				tvText.setText(failType);
				tv_download_time.setVisibility(View.INVISIBLE);
				tvPercent.setVisibility(View.INVISIBLE);
				iv_bg.setVisibility(View.INVISIBLE);
				iv_finsh.setVisibility(View.INVISIBLE);
				iv_down.setVisibility(View.INVISIBLE);
				iv_error.setVisibility(View.VISIBLE);
				// The toast is shown only when the row is cached. When updateShow runs instead,
				// the message is not shown.
				showToast(failType + "，url：" + curUrl);
				setBackgroundOnClickListener(lnlyDownloadItem, downloadFileInfo);
				Log.d(TAG, "onFileDownloadStatusFailed 出错回调，url：" + curUrl + "，status(正常应该是7)：" + downloadFileInfo.getStatus());
			} else {
				updateShow();
			}
		}
	}

	/**
	 * Implemented by whoever holds the adapter to follow checkbox selection changes.
	 */
	public interface OnItemSelectListener {
		void onNoneSelect();

		/**
		 * Receives the adapter's live selection list, so later checks change the list the receiver
		 * holds.
		 */
		void onSelected(List<DownloadFileInfo> selectedDownloadFileInfos);
	}

}
