/*
 * Downloads EMV card parameters and public keys through mRemoteCaller and loads them into the
 * connected card reader, showing progress in a dialog. After the user confirms, a worker thread
 * sends the first query, and every later request is sent from onAllPayResponse as the previous
 * reply arrives. searchType marks the stage: list AIDs, list key identifiers, fetch each key,
 * fetch each AID's parameters, then finish. Replies are paged hex TLV data, which getEMVTlv walks
 * using the shared positionData cursor. Progress and errors go as messages to handlerDownloading,
 * which updates the dialog and, at the end, passes the collected lists to the reader.
 */
package com.torritor.allpos.device;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.TlvUtil;
import com.torritor.sdk.model.Tlv;
import com.torritor.sdk.util.ByteUtil;
import com.torritor.tool.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the SDK response callback, so remote replies arrive in onAllPayResponse; all progress
 * lives in instance fields, which updateNewVersion clears at the start of each run.
 */
public class PosParamsLoader implements PosPCaller.AllPayListener{

	private static final String TAG = "POS_PARAMS_LOADER";

	private Activity ctxMain;

	/**
	 * 下载公钥
	 */
	public static final String IC_PUBLIC_KEY_DOWNLOAD = "370";
	/**
	 * 下载公钥结束
	 */
	public static final String IC_PUBLIC_KEY_DOWNLOAD_END = "371";
	/**
	 * 查询公钥并保存
	 */
	private static final String IC_PUBLIC_KEY_SEARCH = "372";

	/**
	 * 下载IC卡参数
	 */
	public static final String IC_PARAMS_DOWNLOAD = "380";
	/**
	 * 下载IC卡参数结束
	 */
	public static final String IC_PARAMS_DOWNLOAD_END = "381";
	/**
	 * 查询所有的AID
	 */
	private static final String IC_PARAMS_SEARCH = "382";

	/**
	 * 消息
	 */
	private static final int MSG_DOWNLOAD_START = 900;
	private static final int MSG_PARAM_SEARCH_END = 901;
	private static final int MSG_PUBLICKEY_SEARCH_END = 902;
	private static final int MSG_PARAM_DOWNLOAD_SINGLE = 903;
	private static final int MSG_PARAM_DOWNLOAD_END = 904;
	private static final int MSG_PUBLICKEY_DOWNLOAD_SINGLE = 905;
	private static final int MSG_PUBLICKEY_DOWNLOAD_END = 906;
	private static final int MSG_DOWNLOAD_END = 907;
	private static final int MSG_DOWNLOAD_ERROR = 908;
	/**
	 * 下载参数完成
	 */
	public static final int MSG_PARAM_LOAD_POS_END = 909;
	
	private static final int MSG_PUBLICKEY_SEARCH = 910;
	
	/**
	 * 加载设备参数出错
	 */
	public static final int MSG_LOAD_ERROR = 911;
	/**
	 * 取消下载
	 */
	private static final int MSG_DOWNLOAD_INTERRUPTED = 912;

	private static final int start = 900;

	/**
	 * Hex AID values collected during the parameter search; each one later becomes one parameter
	 * download request.
	 */
	private ArrayList<String> listAid = new ArrayList<String>();
	/**
	 * One TLV list per downloaded AID, filled by setDownloadData and handed to the reader when the
	 * download ends.
	 */
	private ArrayList<ArrayList<Tlv>> listAidParam = new ArrayList<ArrayList<Tlv>>();
	/**
	 * Key search results grouped in threes; the first two TLVs of each group form one key download
	 * request.
	 */
	private ArrayList<ArrayList<Tlv>> listKeyAid = new ArrayList<ArrayList<Tlv>>();
	/**
	 * One TLV list per downloaded public key, handed to the reader together with listAidParam.
	 */
	private ArrayList<ArrayList<Tlv>> listPublicKey = new ArrayList<ArrayList<Tlv>>();

	/**
	 * Current stage; onAllPayResponse compares it by reference with the END constants, which
	 * matches because it is only ever assigned the constants themselves.
	 */
	private String searchType = IC_PARAMS_SEARCH;
	/**
	 * Index of the next item to request in the current download list; getSearchStatus increments
	 * it after building each request.
	 */
	private int nextIndex = 0;
	private ProgressDialog dlgDownloading = null;
	private Thread mThreadDownLoad = null;
	private boolean mBoolThreadInterrupted = false;
	private boolean bDownInterrupted = false;
	private AllPosApp mApp;

	/**
	 * Read cursor into the reply bytes; it is reset to 1 before each parse to skip the page-status
	 * byte, and getEMVTlv advances it.
	 */
	private int positionData = 0;
	private int totalCountToDownload = 0;

	public PosParamsLoader(Activity ctx) {
		mApp = AllPosApp.getInstance();
		this.ctxMain = ctx;
	}

	/**
	 * Built as a field initializer, so it uses the looper of the thread that constructs this
	 * object; the worker thread and callback only send messages, and all dialog changes happen
	 * here. Progress bands: searches up to about 15, key downloads 15 to 80, parameter downloads
	 * 80 to 95, device load 100.
	 */
	private Handler handlerDownloading = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case MSG_DOWNLOAD_START:
					dlgDownloading.setMessage(ctxMain
							.getString(R.string.str_pos_download_step_1));
					dlgDownloading.setMax(100);
					dlgDownloading.setProgress(2);
					break;
				case MSG_PARAM_SEARCH_END:
				case MSG_PUBLICKEY_SEARCH:
					String message = ctxMain
							.getString(R.string.str_pos_download_step_2);
					// During the parameter search listKeyAid is still empty, so the count shown is
					// the number of key groups found so far.
					message = String.format(message, listKeyAid.size());
					dlgDownloading.setMessage(message);
					dlgDownloading.setProgress(dlgDownloading.getProgress() + 3);
					break;
				case MSG_PUBLICKEY_SEARCH_END:
					dlgDownloading.setProgress(15);
					break;
				case MSG_PARAM_DOWNLOAD_SINGLE:
					message = ctxMain.getString(R.string.str_pos_download_step_4);
					message = String.format(message, nextIndex,
							totalCountToDownload);
					dlgDownloading.setMessage(message);
					// nextIndex is read when the message is handled, not when it was sent; e.g. 2
					// of 4 gives 2*15/4 + 80 = 87. totalCountToDownload is non-zero here because
					// startDownload runs only for a non-empty list.
					dlgDownloading.setProgress(nextIndex * 15 / totalCountToDownload + 80);
					break;
				case MSG_PUBLICKEY_DOWNLOAD_SINGLE:
					message = ctxMain
							.getString(R.string.str_pos_download_step_3);
					message = String.format(message, nextIndex,
							totalCountToDownload);
					dlgDownloading.setMessage(message);
					// Example: 3 of 5 keys gives 3*65/5 + 15 = 54.
					dlgDownloading
							.setProgress(nextIndex * 65 / totalCountToDownload + 15);
					break;
				case MSG_PARAM_DOWNLOAD_END:
					dlgDownloading.setProgress(95);
					break;
				case MSG_PUBLICKEY_DOWNLOAD_END:
					dlgDownloading.setProgress(80);
					break;
				case MSG_DOWNLOAD_END:
					dlgDownloading.setMessage(ctxMain
							.getString(R.string.str_pos_download_step_5));
					dlgDownloading.setProgress(95);
					// Both downloaded lists go to the reader along with this handler; with no
					// reader, MSG_LOAD_ERROR is not matched by any case and ends in the default
					// error branch.
					if (mApp.mDeviceManager.mSwipper != null) {
						mApp.mDeviceManager.mSwipper.loadParams(listAidParam,
								listPublicKey, handlerDownloading);
					} else {
						Log.i(TAG, "设备连接异常，无法加载AID参数！");
						sendEmptyMessage(MSG_LOAD_ERROR);
					}
					break;
				case MSG_PARAM_LOAD_POS_END:
					message = ctxMain.getString(R.string.str_pos_download_step_6);
					dlgDownloading.setMessage(message);
					dlgDownloading.setProgress(100);
					// The close button is added only if the run was not already cancelled or
					// failed.
					if (!bDownInterrupted) {
						dlgDownloading.setButton(
								ProgressDialog.BUTTON_POSITIVE,
								ctxMain.getResources().getString(
										R.string.str_close),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Runnable runClose = new Runnable() {
											public void run() {
												dlgDownloading.cancel();
											}
										};
										post(runClose);
									}
								});
					}

					break;
				case MSG_DOWNLOAD_INTERRUPTED:
					bDownInterrupted = true;
					post(new Runnable() {
						public void run() {
							dlgDownloading.cancel();
							mApp.showToast(R.string.str_update_error_cancel);
						}
					});
					break;
				// Every other code, including MSG_DOWNLOAD_ERROR and MSG_LOAD_ERROR, ends the run:
				// the dialog closes and the generic error toast is shown.
				default:
					bDownInterrupted = true;
					post(new Runnable() {
						public void run() {
							dlgDownloading.cancel();
							mApp.showToast(R.string.str_pos_download_error);
						}
					});
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Parses one TLV at positionData and moves the cursor past it, or returns null if the bytes
	 * run out or the declared length exceeds what remains. strdata must be the uppercase hex text
	 * of data, since character positionData*2 is read as the high nibble of byte positionData.
	 * Example: bytes 9F 06 05 01 02 03 04 05 give tag 0x9F06, length 5, value 0102030405, and move
	 * the cursor 8 bytes.
	 */
	private Tlv getEMVTlv(byte[] data, String strdata) {
		int tag;
		if (positionData >= data.length) {
			return null;
		}
		// A first byte whose low nibble is F marks a two-byte tag.
		if (strdata.charAt(positionData * 2 + 1) == 'F') {
			if (positionData + 1 >= data.length) {
				return null;
			}
			tag = ((data[positionData] & 0xFF) << 8)
					+ (data[positionData + 1] & 0xFF);
			positionData += 2;
		} else {
			tag = data[positionData] & 0xFF;
			positionData += 1;
		}
		int length = 0;
		if (positionData >= data.length) {
			return null;
		}
		// A length byte with high nibble 8 is a prefix: 81 means one length byte follows, any
		// other 8x means two; e.g. 82 01 00 gives 256.
		if (strdata.charAt(positionData * 2) == '8') {
			if (strdata.charAt(positionData * 2 + 1) == '1') { // 81 后跟一个字节长度
				if (positionData + 1 >= data.length) {
					return null;
				}
				length = data[positionData + 1] & 0xFF;
				positionData += 2;
			} else { // 82 后跟两个字节长度
				if (positionData + 2 >= data.length) {
					return null;
				}
				length = ((data[positionData + 1] & 0xFF) << 8)
						+ (data[positionData + 2] & 0xFF);
				positionData += 3;
			}
		} else { // 长度小于128，单字节表示
			length = data[positionData] & 0xFF;
			positionData += 1;
		}
		if (length > data.length - positionData) {
			return null;
		}
		byte[] temp_data = new byte[length];

		System.arraycopy(data, positionData, temp_data, 0, length);
		positionData += length;

		return new Tlv(tag, length, ByteUtil.getHexStr(temp_data),
				temp_data);
	}

	/**
	 * Only the update button starts the download; the other choice closes the prompt and does
	 * nothing else.
	 */
	public void checkPublicKey() {
		DialogUtils.showAlertDialog(ctxMain,
				R.string.str_info,
				R.string.str_pos_download_confirm,
				R.string.str_update_btn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						updateNewVersion();
					}
				},
				R.string.str_update_later,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Not now, continue
					}
				});
	}

	/**
	 * Creates the worker thread and the progress dialog, then starts both; the thread only clears
	 * earlier results and sends the first parameter query with status 100, after which the reply
	 * chain does the work.
	 */
	private void updateNewVersion() {
		mThreadDownLoad = new Thread() {
			public void run() {
				try {
					listPublicKey.clear();
					listAid.clear();
					listKeyAid.clear();
					listAidParam.clear();
					searchType = IC_PARAMS_SEARCH;
					handlerDownloading.sendEmptyMessage(MSG_DOWNLOAD_START);
					mApp.mRemoteCaller.getCardParams(PosParamsLoader.this,
							"100", searchType);
				} catch (Exception e) {
					e.printStackTrace();
					handlerDownloading.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
				}
			}
		};
		dlgDownloading = new ProgressDialog(ctxMain, AllPosApp.getAlertTheme());
		dlgDownloading.setTitle(R.string.str_update_pos);
		dlgDownloading.setCancelable(false);
		dlgDownloading.setMessage(ctxMain
				.getString(R.string.str_pos_download_step_1));
		dlgDownloading.setIcon(mApp.mIconId);
		dlgDownloading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dlgDownloading.setButton(ProgressDialog.BUTTON_NEGATIVE, ctxMain
				.getResources().getString(R.string.str_cancel),
				new DialogInterface.OnClickListener() {
					// Cancelling interrupts the worker and sets mBoolThreadInterrupted, which
					// makes onAllPayResponse ignore later replies and so stops the request chain.
					public void onClick(DialogInterface dialog, int which) {
						mThreadDownLoad.interrupt();
						mBoolThreadInterrupted = true;
					}
				});
		dlgDownloading.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mThreadDownLoad.interrupt();
					mBoolThreadInterrupted = true;
				}
				// Returning true consumes every key, so Back only sets the cancel flag and does
				// not close the dialog.
				return true;
			}
		});
		mThreadDownLoad.start();
		dlgDownloading.show();

	}

	/**
	 * Resets the index, sets the stage and item count, and sends the first request of that
	 * download; callers pass only a stage whose list is non-empty.
	 */
	private void startDownload(String downType) {
		nextIndex = 0;
		searchType = downType;
		if (searchType.equals(IC_PARAMS_DOWNLOAD))
			totalCountToDownload = listAid.size();
		else
			totalCountToDownload = listKeyAid.size();
		mApp.mRemoteCaller.getCardParams(this, getSearchStatus(), searchType);
	}

	/**
	 * For a parameter download the request is 9F06, a hex length byte and the AID, e.g. AID
	 * 0102030405 gives 9F06050102030405; for a key download it is the first two TLVs of the group,
	 * each as a four-digit tag, two-digit length and value. It also posts the progress message and
	 * advances nextIndex.
	 */
	private String getSearchStatus() {
		String status;
		if (searchType.equals(IC_PARAMS_DOWNLOAD)) {
			String aid = listAid.get(nextIndex);
			status = "9F06" + String.format("%02x", aid.length() / 2);
			status += aid;
			handlerDownloading.sendEmptyMessage(MSG_PARAM_DOWNLOAD_SINGLE);
		} else {
			ArrayList<Tlv> s = listKeyAid.get(nextIndex);
			Tlv t1 = s.get(0);
			Tlv t2 = s.get(1);
			status = String.format("%04x", t1.getTag())
					+ String.format("%02x", t1.getLength()) + t1.getValue()
					+ String.format("%04x", t2.getTag())
					+ String.format("%02x", t2.getLength()) + t2.getValue();
			handlerDownloading.sendEmptyMessage(MSG_PUBLICKEY_DOWNLOAD_SINGLE);
		}
		nextIndex++;

		return status.toUpperCase();
	}

	/**
	 * Page status 1 means a record follows, and all its TLVs become one entry of listTopStep; any
	 * other status adds nothing. It then requests the next item, or after the last one switches to
	 * nextType and sends an empty request whose reply starts the next stage.
	 */
	private void setDownloadData(byte[] datas, String sdata,
			ArrayList<ArrayList<Tlv>> listTopStep, String nextType) {
		// Turns the leading ASCII digit into its value, e.g. '1' becomes 1.
		int pageStatus = datas[0] - 48;
		positionData = 1;

		if (pageStatus == 1) {

			ArrayList<Tlv> listTlv = new ArrayList<Tlv>();
			// Parsing stops once fewer than four bytes remain after the cursor.
			while (positionData + 3 < datas.length) {
				Tlv t = getEMVTlv(datas, sdata);
				if (t == null) {
					// No further request is sent, so the chain stops here.
					handlerDownloading.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
					return;
				}
				listTlv.add(t);
			}
			listTopStep.add(listTlv);

		} else {
			Log.i(TAG, "No public key!");
		}

		if (nextIndex >= totalCountToDownload) {
			searchType = nextType;
			mApp.mRemoteCaller.getCardParams(this, "", searchType);
		} else
			mApp.mRemoteCaller.getCardParams(this, getSearchStatus(),
					searchType);
	}

	/**
	 * Each reply is parsed according to searchType, and the next request is sent from here.
	 * Replies after a cancel, or with a non-zero result, are dropped without sending another
	 * request.
	 */
	public void onAllPayResponse(int iCmd, int iRet, String sPrivateData) {
		if (mThreadDownLoad.isInterrupted() || mBoolThreadInterrupted)
			return;
		if (iRet != 0)
			return;
		// END stages are set by setDownloadData after the last item; their reply carries nothing
		// to parse.
		if (searchType == IC_PUBLIC_KEY_DOWNLOAD_END) {
			if (this.listAid.size() > 0)
				startDownload(IC_PARAMS_DOWNLOAD);
			else
				handlerDownloading.sendEmptyMessage(MSG_DOWNLOAD_END);
		} else if (searchType == IC_PARAMS_DOWNLOAD_END) {
			handlerDownloading.sendEmptyMessage(MSG_DOWNLOAD_END); // 下载结束
		} else {
			List<Tlv> tlvList = TlvUtil.getTlvList(sPrivateData);
			// The payload is the hex value of tag 0x20; a reply without it is ignored.
			if (TlvUtil.getTlv(tlvList, 0x20) == null) {
				return;
			}
			String sdata = TlvUtil.getTlv(tlvList, 0x20).getValue();
			byte[] datas = ByteUtil.getHexByte(sdata);
			if (datas == null || datas.length == 0) {
				handlerDownloading.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
				return;
			}
			// A status above 0 means the page holds data, and 2 means another page follows.
			int pageStatus = datas[0] - 48;
			positionData = 1;
			if (searchType.equals(IC_PARAMS_SEARCH)
					|| searchType.equals(IC_PUBLIC_KEY_SEARCH)) {
				if (pageStatus > 0) {
					Tlv t;
					if (searchType.equals(IC_PARAMS_SEARCH)) {
						while (positionData + 3 < datas.length) {
							t = getEMVTlv(datas, sdata);
							if (t == null) {
								handlerDownloading.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
								return;
							}
							listAid.add(t.getValue());
						}
					} else if (searchType.equals(IC_PUBLIC_KEY_SEARCH)) {
						ArrayList<Tlv> temp = new ArrayList<Tlv>();
						// j counts TLVs in the current group of three; a trailing group of fewer
						// than three at the end of a page is not kept.
						int j = 1;
						while (positionData + 3 < datas.length) {
							t = getEMVTlv(datas, sdata);
							if (t == null) {
								handlerDownloading.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
								return;
							}
							temp.add(t);
							if (j == 3) {
								listKeyAid.add(temp);
								temp = new ArrayList<Tlv>();
								j = 1;
							} else
								j++;
						}
						handlerDownloading.sendEmptyMessage(MSG_PUBLICKEY_SEARCH);
					}
				}

				if (pageStatus == 2) {
					// 下一页
					String cur = String.format("1%02x", listKeyAid.size());
					if (searchType.equals(IC_PARAMS_SEARCH))
						cur = String.format("1%02x", listAid.size());
					mApp.mRemoteCaller.getCardParams(this, cur, searchType);
				} else if (searchType.equals(IC_PARAMS_SEARCH)) {
					searchType = IC_PUBLIC_KEY_SEARCH;
					handlerDownloading.sendEmptyMessage(MSG_PARAM_SEARCH_END);
					mApp.mRemoteCaller.getCardParams(this, "100", searchType);
				} else if (searchType.equals(IC_PUBLIC_KEY_SEARCH)) {

					// Key downloads come first, then AID parameters, skipping any empty list; with
					// neither, the empty lists go straight to the reader.
					if (listKeyAid.size() > 0) {
						startDownload(IC_PUBLIC_KEY_DOWNLOAD);
					} else {
						if (listAid.size() > 0) {
							startDownload(IC_PARAMS_DOWNLOAD);
						} else {
							handlerDownloading
									.sendEmptyMessage(MSG_DOWNLOAD_END);
						}
					}
				} // if type=IC_PUBLIC_KEY_SEARCH
			} else if (searchType.equals(IC_PUBLIC_KEY_DOWNLOAD)) {
				setDownloadData(datas, sdata, listPublicKey,
						IC_PUBLIC_KEY_DOWNLOAD_END);
			} else if (searchType.equals(IC_PARAMS_DOWNLOAD)) {
				setDownloadData(datas, sdata, listAidParam,
						IC_PARAMS_DOWNLOAD_END);
			}
		}
	}
}
