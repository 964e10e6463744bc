/*
 * Checks a server for a newer build of the app and, if the user accepts, downloads the package to
 * external storage and starts the system installer. checkNewVersion reads the installed
 * versionCode. A worker thread then fetches a JSON version list and posts a result code to
 * handlerVersionCheck. That handler shows prompts or, in check-only or auto mode, broadcasts the
 * code under ACTION_CHECK_NEW_VERSION. Accepting the prompt runs updateNewVersion, whose worker
 * streams each matched package through download and reports progress to handlerDownloading, which
 * drives the progress dialog and finally the install. Both handlers bind to the looper of the
 * constructing thread, so the manager must be built on a UI thread.
 */
package com.torritor.tool.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineUpdateManager {
	private Context ctxMain = null;

	/**
	 * Used both as the broadcast action and as the int extra key carrying one of the MSG_ codes
	 * below.
	 */
	public final static String ACTION_CHECK_NEW_VERSION = "ACTION_CHECK_NEW_VERSION";
	public final static int MSG_HAS_NEW_VERSION = 0; // 有新版本
	public final static int MSG_NO_NEW_VERSION = 1; // 未检测到升级
	public final static int MSG_NET_ERROR = 2;// 网络错误，更新失败
	private final static int MSG_DOWNLOAD_START = 3; // 开始下载
	private final static int MSG_DOWNLOAD_CONTINUE = 4; // 正在下载中
	public final static int MSG_DOWNLOAD_DONE = 5; // 下载结束
	public final static int MSG_DOWNLOAD_INTERRUPTED = 6; // 下载中断

	/**
	 * When set, every version-check result is only broadcast: no prompt is shown and nothing is
	 * downloaded.
	 */
	private boolean bCheckVersionOnly = false; // 只检查版本是否有更新。既不进行提示，也不下载更新版本。
	/**
	 * Set on each check. In auto mode no waiting dialog is shown, and a no-update or error result
	 * is broadcast instead of shown; a found update is still prompted.
	 */
	private boolean bAutoDownload;
	private boolean bDownInterrupted = false; // 下载过程是否被用户中断

	private int oldVerCode; // 当前程序版本
	private String fileNameLocal; // 下载后本地文件名称
	/**
	 * Package names matched by the last check; updateNewVersion downloads each of them.
	 */
	private ArrayList<String> listUpdateName = new ArrayList<String>();
	/**
	 * fileSize is the server's content length and downloadFileSize the bytes written so far; both
	 * are written by the download thread and read by handlerDownloading to update progress.
	 */
	private int fileSize;
	private int downloadFileSize;

	private ProgressDialog dlgVersionCheck;
	private ProgressDialog dlgDownloading = null;
	
	private Thread mThreadDownLoad = null;
	
	private int mIntIconId = 0;

	private Handler handlerVersionCheck = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// dlgVersionCheck is only created when the check was not automatic, so it is only
			// cancelled in that case.
			if(!bAutoDownload)
				dlgVersionCheck.cancel();
			
			
			if (!bCheckVersionOnly) {
				switch (msg.what) {
				case MSG_HAS_NEW_VERSION:
					DialogUtils.showAlertDialog(ctxMain, R.string.str_info,
							R.string.str_update_info, R.string.str_update_btn,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									updateNewVersion();
								}
							}, R.string.str_update_later,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Choosing to update later is reported to listeners as
									// MSG_NO_NEW_VERSION.
									sendBroadCast(MSG_NO_NEW_VERSION);
								}
							});
					break;
				case MSG_NO_NEW_VERSION:
					// Outside auto mode the result is shown in a dialog with only an OK button;
					// the -1 id is never read because the cancel listener is null.
					if(bAutoDownload)
						sendBroadCast(msg.what);
					else
						DialogUtils.showAlertDialog(ctxMain, R.string.str_info,
								R.string.str_update_no, R.string.str_ok,
								new DialogInterface.OnClickListener() {						
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}, -1, null);
					break;
				// Covers MSG_NET_ERROR, the only other code the check thread sends.
				default:
					if(bAutoDownload)
						sendBroadCast(msg.what);
					else
						showToast(R.string.str_update_error_net);
					break;
				}
			} else {
				sendBroadCast(msg.what);
			}
		}
	};

	private Handler handlerDownloading = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This runs on the handler's looper thread, so it tests that thread's interrupt flag,
			// not the download worker's.
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case MSG_DOWNLOAD_START:
					dlgDownloading.setMax(fileSize);
					dlgDownloading.setProgress(downloadFileSize);
					break;
				case MSG_DOWNLOAD_CONTINUE:
					dlgDownloading.setProgress(downloadFileSize);
					break;
				case MSG_DOWNLOAD_DONE:
					// The worker sends MSG_DOWNLOAD_DONE even after an interrupted download, but
					// MSG_DOWNLOAD_INTERRUPTED is queued before it and sets bDownInterrupted
					// first, so this branch then skips the install.
					if (!bDownInterrupted) {
						showToast(R.string.str_update_done);
						// Posting defers closing the dialog and launching the installer until
						// after this message, so the toast and broadcast are issued first.
						handlerDownloading.post(new Runnable() {
							public void run() {
								dlgDownloading.cancel();
								// 更新程序到最新版本
								installNewVersion();
							}
						});
						sendBroadCast(msg.what);
					}
					break;
				case MSG_DOWNLOAD_INTERRUPTED:
					dlgDownloading.cancel();
					bDownInterrupted = true;
					showToast(R.string.str_update_error_cancel);
					sendBroadCast(msg.what);
					break;
				// Reached by MSG_NET_ERROR from the download worker.
				default:
					// 下载出错
					dlgDownloading.cancel();
					showToast(R.string.str_update_error_down);
					sendBroadCast(msg.what);
					break;
				}

			}
			super.handleMessage(msg);
		}
	};
	public OnlineUpdateManager(Context context,int iIconId) {
		ctxMain = context;
		mIntIconId = iIconId;
	}
	public boolean isCheckVersionOnly() {
		return bCheckVersionOnly;
	}

	// 设置是否只进行最新版本更新检查，无升级提示以及无自动安装更新功能
	public void setCheckVersionOnly(boolean checkVersionOnly) {
		bCheckVersionOnly = checkVersionOnly;
	}
	private void sendBroadCast(int msg){
		Intent intent = new Intent(ACTION_CHECK_NEW_VERSION);
		intent.putExtra(ACTION_CHECK_NEW_VERSION,msg);
		ctxMain.sendBroadcast(intent);
		
	}
		
	public boolean checkNewVersion(boolean autoDownload,final String strNormalName,final int ver) {
		
		bAutoDownload = autoDownload;
		// Cleared so a previously cancelled download does not suppress the next completion.
		bDownInterrupted = false;		
        PackageInfo packageInfo;
		try {
			packageInfo = ctxMain.getPackageManager().getPackageInfo(ctxMain.getPackageName(), 0);
			// If the package lookup fails, oldVerCode keeps its previous value, which is 0 on
			// first use.
			oldVerCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mThreadDownLoad = new Thread(){
			@Override
			public void run() {
				JsonHttpClient jsonHttp = new JsonHttpClient();
				// Stays -1 when no entry matches strNormalName, which makes the comparison below
				// report no new version.
				int mServerVer=-1;
				try {				
					JSONArray verArray = jsonHttp.getJSONversion(
							ctxMain.getString(ver));
					if (verArray.length() > 0) {
						listUpdateName.clear();

						for (int i = 0; i < verArray.length(); i++) {
							JSONObject item = verArray.getJSONObject(i);
							String strName = item.getString("apkname");
							// Only the first entry whose apkname equals strNormalName is used, and
							// its verCode must be a decimal string; with installed version 12, a
							// server value of "13" gives MSG_HAS_NEW_VERSION and "12" gives
							// MSG_NO_NEW_VERSION.
							if(strName.equals(strNormalName)){
								mServerVer = Integer.parseInt(item
										.getString("verCode"));
								listUpdateName.add(item.getString("apkname"));
								break;
							}
						}
						// 服务器版本号高于当前版本号时提示有新版本
						if (oldVerCode < mServerVer) {
							handlerVersionCheck
									.sendEmptyMessage(MSG_HAS_NEW_VERSION);
						} else {
							handlerVersionCheck
									.sendEmptyMessage(MSG_NO_NEW_VERSION);
						}
					} else {
						handlerVersionCheck
								.sendEmptyMessage(MSG_NO_NEW_VERSION);
					}
				} catch (Exception e) {
					// Any failure in fetching or parsing, including a non-numeric verCode, is
					// reported as a network error.
					handlerVersionCheck.sendEmptyMessage(MSG_NET_ERROR);
				} 
			}
		};		
		if (!bAutoDownload) {
			// 非自动下载时显示检查版本等待框
			dlgVersionCheck = new ProgressDialog(ctxMain,
					AllPosApp.getAlertTheme());
			dlgVersionCheck.setIcon(mIntIconId);
			dlgVersionCheck.setTitle(R.string.str_update);
			dlgVersionCheck.setMessage(ctxMain
					.getString(R.string.str_update_check));
			dlgVersionCheck.setButton(ProgressDialog.BUTTON_NEGATIVE,
					ctxMain.getResources().getString(R.string.str_cancel),

					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mThreadDownLoad.interrupt();
						}

					});
			// Returning true consumes every key, so Back does not close the dialog; it only
			// interrupts the worker.
			dlgVersionCheck.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击返回键
						mThreadDownLoad.interrupt();
					}

					return true;
				}
			});

			dlgVersionCheck.show();				
		}
		mThreadDownLoad.start();
		
		// Always true; the actual outcome arrives later through handlerVersionCheck.
		return true;
	}
	/**
	 * 下载并更新到最新版本
	 */
	private void updateNewVersion() {
		mThreadDownLoad = new Thread() {
			public void run() {
				try {
					// Each name is appended to the update base address and downloaded in turn;
					// fileNameLocal ends up holding the last file, which is the one installed.
					for (int i = 0; i < listUpdateName.size(); i++) {
						String url = ctxMain
								.getString(R.string.str_update_address)
								+ listUpdateName.get(i).toString();
						download(url);
					}

					handlerDownloading.sendEmptyMessage(MSG_DOWNLOAD_DONE);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handlerDownloading.sendEmptyMessage(MSG_NET_ERROR);
				} catch (IOException e) {
					e.printStackTrace();
					handlerDownloading.sendEmptyMessage(MSG_NET_ERROR);
				}
			}
		};
		dlgDownloading = new ProgressDialog(ctxMain, AllPosApp.getAlertTheme());
		dlgDownloading.setTitle(R.string.str_update);
		dlgDownloading.setMessage(ctxMain.getString(R.string.str_update_doing));
		dlgDownloading.setIcon(mIntIconId);
		dlgDownloading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dlgDownloading.setButton(ProgressDialog.BUTTON_NEGATIVE,
				ctxMain.getResources().getString(R.string.str_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 终止正在下载的程序
						mThreadDownLoad.interrupt();
						// Cancel ends the whole process right after interrupting the worker, so no
						// interrupted message is handled.
						System.exit(0);
					}

				});
		dlgDownloading.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击返回键
					// 终止正在下载的程序
					mThreadDownLoad.interrupt();
				}

				return true;
			}
		});
		// The worker starts before the dialog is shown; it reaches the dialog only through handler
		// messages, which run on the looper after this method returns.
		mThreadDownLoad.start();// 下载最新的版
		dlgDownloading.show();
	}
	private void download(String url) throws IOException {
		// The local path is the external storage root plus the URL's last segment, so for a URL
		// ending in /app.apk it is the root followed by /app.apk, and any existing file there is
		// overwritten.
		fileNameLocal = Environment.getExternalStorageDirectory().getPath()
				+ url.substring(url.lastIndexOf("/"));
		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		this.fileSize = conn.getContentLength();
		// A missing or non-positive content length becomes an IOException, because the progress
		// dialog needs a known maximum.
		if (this.fileSize <= 0 || is == null) {
			// 文件大小无效或无法获取输入流，按网络错误处理
			if (is != null)
				is.close();
			throw new IOException("invalid content length");
		} else {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fileNameLocal);
				byte buf[] = new byte[1024];
				downloadFileSize = 0;
				// The counter is reset before MSG_DOWNLOAD_START so the handler sets the dialog's
				// maximum and zero progress together.
				handlerDownloading.sendEmptyMessage(MSG_DOWNLOAD_START);
				do {
					// The interrupt flag is checked before each read of up to 1024 bytes, and each
					// written chunk posts a progress message.
					if (mThreadDownLoad.isInterrupted()){						
						break;										
					}
					// 循环读取
					int numread = is.read(buf);
					if (numread == -1) {
						break;
					}
					fos.write(buf, 0, numread);
					downloadFileSize += numread;
					handlerDownloading.sendEmptyMessage(MSG_DOWNLOAD_CONTINUE);
				} while (true);
				is.close();
				fos.close();
				// 用户中断下载进程
				if (mThreadDownLoad.isInterrupted()) {
					File file = new File(fileNameLocal);
					if (file.exists() && file.isFile())
						file.delete();
					handlerDownloading
							.sendEmptyMessage(MSG_DOWNLOAD_INTERRUPTED);

				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// Failures are rethrown as IOException so that updateNewVersion reports them as a
				// network error.
				throw new IOException(ex);
			} finally {
				// Streams are closed again here so they are also released on the exception path;
				// closing an already closed stream has no effect.
				try {
					is.close();
				} catch (IOException e) {
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
	private void showToast(int stringId){
		Toast.makeText(ctxMain, stringId, Toast.LENGTH_SHORT).show();
	}
	private void installNewVersion() {
		// Hands the downloaded file to the package installer through an ACTION_VIEW intent with
		// the APK MIME type.
		Uri uri = Uri.fromFile(new File(fileNameLocal));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		ctxMain.startActivity(intent);
		
			
	}

}
