/*
 * Checks a server list for a newer build of the installed app, then downloads, verifies and
 * installs its APK, reporting results through dialogs, toasts or broadcasts. checkNewVersion runs
 * the lookup on a worker thread and posts a result code to handlerVersionCheck. When the user
 * accepts, updateNewVersion starts a second worker that calls download, which posts progress and
 * outcome codes to handlerDownloading. On MSG_DOWNLOAD_DONE that handler calls installNewVersion,
 * which installs only if isSignedAsInstalledApp matches. The workers and handlers share fields
 * such as listUpdateName, fileSize, downloadFileSize and fileNameLocal, so a check must find a
 * name before updateNewVersion has anything to fetch.
 */
package com.torritor.allpos.tool.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AppBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be constructed on a thread with a Looper, because both handlers use the no-argument Handler
 * constructor when the instance is built and later run their messages on that thread.
 */
public class OnlineUpdateManager {

    /**
     * The two download-progress codes are private because they are handled only inside
     * handlerDownloading; the public codes below may also reach receivers as broadcast extras.
     */
    private static final int MSG_DOWNLOAD_START = 3;

    private static final int MSG_DOWNLOAD_CONTINUE = 4;

    public static final int MSG_HAS_NEW_VERSION = 0;

    public static final int MSG_NO_NEW_VERSION = 1;

    public static final int MSG_NET_ERROR = 2;

    public static final int MSG_DOWNLOAD_DONE = 5;

    public static final int MSG_DOWNLOAD_INTERRUPTED = 6;

    public static final int MSG_DOWNLOAD_ERROR_NO_PERMISSION = 7;

    public static final int MSG_DOWNLOAD_ERROR_NO_INSTALL_PERMISSION = 8;

    /**
     * Serves both as the broadcast action and as the extra key that carries the status code.
     */
    public static final String ACTION_CHECK_NEW_VERSION = "ACTION_CHECK_NEW_VERSION";

    private Context ctxMain;

    private int mIntIconId;

    /**
     * True for a background check: no checking dialog is created, and outcomes are broadcast
     * instead of being shown in dialogs and toasts.
     */
    private boolean bAutoDownload;

    private boolean bCheckVersionOnly = false;

    /**
     * Set on cancellation so that a later MSG_DOWNLOAD_DONE does not start an install;
     * checkNewVersion resets it.
     */
    private boolean bDownInterrupted = false;

    /**
     * Worker threads write these and the handlers read them: fileSize and downloadFileSize drive
     * the progress bar, and fileNameLocal names the saved APK.
     */
    private int oldVerCode;
    private String fileNameLocal;
    private int fileSize;
    private int downloadFileSize;
    /**
     * Holds at most one APK name, the first server entry that matches the requested name, and
     * updateNewVersion downloads it.
     */
    private ArrayList<String> listUpdateName = new ArrayList<>();

    private ProgressDialog dlgVersionCheck, dlgDownloading = null;
    /**
     * Holds the current worker, either the version check or the download; the dialogs' cancel and
     * back actions interrupt whichever thread is stored here.
     */
    private Thread mThreadDownLoad = null;

    public OnlineUpdateManager(Context ctx, int intIcon) {
        ctxMain = ctx;
        mIntIconId = intIcon;
    }

    private void sendBroadCast(int statusCode) {
        Intent intent = new Intent(ACTION_CHECK_NEW_VERSION);
        intent.putExtra(ACTION_CHECK_NEW_VERSION, statusCode);
        ctxMain.sendBroadcast(intent);
    }

    /**
     * Receives the check result on the thread that built this object. In manual mode it first
     * closes the checking dialog, which exists only in that mode.
     */
    private Handler handlerVersionCheck = new Handler() {
        public void handleMessage(Message message) {

            if (!bAutoDownload) dlgVersionCheck.cancel();

            // With check-only set, every result is broadcast and no result dialog or toast
            // appears.
            if (!bCheckVersionOnly) {
                switch (message.what) {
                    case MSG_HAS_NEW_VERSION:
                        // Accepting starts the download; choosing later is reported to receivers
                        // as MSG_NO_NEW_VERSION.
                        DialogUtils.showAlertDialog(ctxMain, R.string.info, R.string.update_info,
                                R.string.update_btn, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        updateNewVersion();
                                    }
                                }, R.string.update_later, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        sendBroadCast(MSG_NO_NEW_VERSION);
                                    }
                                });
                        break;
                    case MSG_NO_NEW_VERSION:
                        if (!bAutoDownload)
                            DialogUtils.showAlertDialog(ctxMain, R.string.info,
                                    R.string.update_no, R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }, -1, null);
                        else sendBroadCast(message.what);
                        break;
                    // Reached for MSG_NET_ERROR, which the worker sends when the lookup or the
                    // parsing fails in any way.
                    default:
                        if (!bAutoDownload) showToast(R.string.update_error_net);
                        else sendBroadCast(message.what);
                        break;
                }
            } else sendBroadCast(message.what);

        }
    };

    /**
     * Turns download codes into progress updates, dialogs and the install step; the progress
     * values come from the shared size fields, not from the message.
     */
    private Handler handlerDownloading = new Handler() {
        public void handleMessage(Message message) {
            // This tests the interrupt flag of the thread running the handler, not that of the
            // download thread.
            if (!Thread.currentThread().isInterrupted()) {
                switch (message.what) {
                    case MSG_DOWNLOAD_START:
                        // Progress is counted in bytes: for a 2,048,000-byte APK the maximum is
                        // 2,048,000, and each full 1024-byte block moves the bar by 1024.
                        dlgDownloading.setMax(fileSize);
                        dlgDownloading.setProgress(downloadFileSize);
                        break;
                    case MSG_DOWNLOAD_CONTINUE:
                        dlgDownloading.setProgress(downloadFileSize);
                        break;
                    case MSG_DOWNLOAD_DONE:
                        if (!bDownInterrupted) {
                            showToast(R.string.update_done);
                            // Cancelling the dialog and installing are posted to run after this
                            // message is finished, so the broadcast below goes out before the
                            // install starts.
                            this.post(new Runnable() {
                                public void run() {
                                    dlgDownloading.cancel();
                                    installNewVersion();
                                }
                            });
                            sendBroadCast(MSG_DOWNLOAD_DONE);
                        }
                        break;
                    case MSG_DOWNLOAD_INTERRUPTED:
                        dlgDownloading.cancel();
                        bDownInterrupted = true;
                        showToast(R.string.update_error_cancel);
                        sendBroadCast(message.what);
                        break;
                    // Catches MSG_NET_ERROR from download or updateNewVersion; unlike the other
                    // outcomes, it sends no broadcast.
                    default:
                        dlgDownloading.cancel();
                        showToast(R.string.update_error_down);
                        break;
                    // Sent when external storage is not mounted or the APK file cannot be created.
                    // The settings button opens the app's settings and then ends the process.
                    case MSG_DOWNLOAD_ERROR_NO_PERMISSION:
                        DialogUtils.showAlertDialog(ctxMain, R.string.info,
                                R.string.update_no_permission, R.string.settings, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppBase.getAppDetailSettingIntent(AppBase.mContext);
                                        Process.killProcess(Process.myPid());
                                    }
                                }, R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        break;
                    case MSG_DOWNLOAD_ERROR_NO_INSTALL_PERMISSION:
                        DialogUtils.showAlertDialog(ctxMain, R.string.info,
                                R.string.update_no_install_permission, R.string.settings, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The install-permission code is sent only on API 26 and
                                        // above, where this settings screen exists.
                                        if (Build.VERSION.SDK_INT >= 26) {
                                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                            ctxMain.startActivity(intent);
                                            Process.killProcess(Process.myPid());
                                        }
                                    }
                                }, R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        break;
                }
            }
            super.handleMessage(message);
        }
    };

    /**
     * Records the mode and the installed versionCode, then starts the lookup worker. It returns
     * true whatever the outcome, which arrives later through handlerVersionCheck. If the package
     * lookup fails, oldVerCode keeps its earlier value, which is 0 on a fresh instance.
     */
    public boolean checkNewVersion(boolean fAuto, final String strName, final int intId) {
        bAutoDownload = fAuto;
        bDownInterrupted = false;
        try {
            PackageInfo pin = ctxMain.getPackageManager().getPackageInfo(ctxMain.getPackageName(), 0);
            oldVerCode = pin.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mThreadDownLoad = new Thread() {
            public void run() {
                JsonHttpClient client = new JsonHttpClient();
                try {
                    JSONArray jsa;
                    // An empty list counts as no new version.
                    if ((jsa = client.getJSONversion(ctxMain.getString(intId))).length() > 0) {
                        // Stays -1 when no entry names strName; with installed version 12, the
                        // test 12 < -1 is false and MSG_NO_NEW_VERSION follows.
                        int vnum = -1;
                        JSONObject jsob;
                        listUpdateName.clear();
                        for (int i = 0; i < jsa.length(); i++) {
                            jsob = jsa.getJSONObject(i);
                            if (jsob.getString("apkname").equals(strName)) {
                                // verCode is read as a string and then parsed, so a non-numeric
                                // value throws and is reported as MSG_NET_ERROR. For example,
                                // installed 12 and server 15 gives MSG_HAS_NEW_VERSION.
                                vnum = Integer.parseInt(jsob.getString("verCode"));
                                listUpdateName.add(jsob.getString("apkname"));
                                break;
                            }
                        }
                        if (oldVerCode < vnum) {
                            handlerVersionCheck.sendEmptyMessage(MSG_HAS_NEW_VERSION);
                        } else {
                            handlerVersionCheck.sendEmptyMessage(MSG_NO_NEW_VERSION);
                        }
                    } else {
                        handlerVersionCheck.sendEmptyMessage(MSG_NO_NEW_VERSION);
                    }

                } catch (Exception e) {
                    handlerVersionCheck.sendEmptyMessage(MSG_NET_ERROR);
                }
            }
        };

        // The worker is assigned above before these listeners are set, so cancel and back
        // interrupt the thread that is about to start.
        if (!bAutoDownload) {
            dlgVersionCheck = new ProgressDialog(ctxMain, AppBase.getAlertTheme());
            dlgVersionCheck.setIcon(mIntIconId);
            dlgVersionCheck.setTitle(R.string.update);
            dlgVersionCheck.setMessage(ctxMain.getString(R.string.update_check));
            dlgVersionCheck.setButton(AlertDialog.BUTTON_NEGATIVE, ctxMain.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mThreadDownLoad.interrupt();
                }
            });
            dlgVersionCheck.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                        mThreadDownLoad.interrupt();
                    // Returning true consumes every key, so back interrupts the check without
                    // dismissing the dialog.
                    return true;
                }
            });
            dlgVersionCheck.show();
        }
        mThreadDownLoad.start();
        return true;
    }

    /**
     * Downloads the name chosen by the last check. The dialog is created before the worker starts
     * because handlerDownloading uses dlgDownloading as soon as progress arrives.
     */
    private void updateNewVersion() {
        mThreadDownLoad = new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < listUpdateName.size(); i++)
                        download(ctxMain.getString(R.string.update_address) + listUpdateName.get(i).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    handlerDownloading.sendEmptyMessage(MSG_NET_ERROR);
                }
            }
        };

        dlgDownloading = new ProgressDialog(ctxMain, AppBase.getAlertTheme());
        dlgDownloading.setTitle(R.string.update);
        dlgDownloading.setMessage(ctxMain.getString(R.string.update_doing));
        dlgDownloading.setIcon(mIntIconId);
        dlgDownloading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dlgDownloading.setButton(AlertDialog.BUTTON_NEGATIVE, ctxMain.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mThreadDownLoad.interrupt();
                // Unlike back, cancel ends the whole process after interrupting the worker.
                System.exit(0);
            }
        });
        dlgDownloading.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) mThreadDownLoad.interrupt();
                return true;
            }
        });
        mThreadDownLoad.start();
        dlgDownloading.show();
    }


    /**
     * Runs on the download worker. It checks storage and, on API 26+, install permission, saves
     * the APK under the external storage root and reports each stage to handlerDownloading;
     * connection errors before the copy loop propagate to updateNewVersion.
     */
    private void download(String downloadUrlStr)
            throws IOException {
        String status = Environment.getExternalStorageState();

        int BLOCK_SIZE = 1024;

        if (status == null || !status.equals(Environment.MEDIA_MOUNTED)) {
            handlerDownloading.sendEmptyMessage(MSG_DOWNLOAD_ERROR_NO_PERMISSION);
            return;
        }
        if (Build.VERSION.SDK_INT >= 26 && !ctxMain.getPackageManager().canRequestPackageInstalls()) {
            handlerDownloading.sendEmptyMessage(MSG_DOWNLOAD_ERROR_NO_INSTALL_PERMISSION);
            return;
        }

        // Keeps the last path segment together with its slash, so a URL ending in /pos.apk is
        // saved as the external root path plus /pos.apk.
        fileNameLocal = Environment.getExternalStorageDirectory().getPath() + downloadUrlStr.substring(downloadUrlStr.lastIndexOf("/"));

        URL httpurl = new URL(downloadUrlStr);
        URLConnection conn = httpurl.openConnection();
        conn.connect();
        InputStream is = conn.getInputStream();
        FileOutputStream fos = null;
        // getContentLength returns -1 when the size is unknown, so a response without a length is
        // treated as a network error.
        if ((fileSize = conn.getContentLength()) <= 0 || is == null) {
            closeQuietly(is);
            handlerDownloading.sendEmptyMessage(MSG_NET_ERROR);
            return;
        }
        try {
            fos = new FileOutputStream(fileNameLocal);
            byte[] buf = new byte[BLOCK_SIZE];
            downloadFileSize = 0;
            int numread;
            handlerDownloading.sendEmptyMessage(MSG_DOWNLOAD_START);
            // The interrupt flag is checked before each read of at most 1024 bytes, and one
            // progress message is posted for each block.
            while (!mThreadDownLoad.isInterrupted() && (numread = is.read(buf)) != -1) {
                fos.write(buf, 0, numread);
                downloadFileSize += numread;
                handlerDownloading.sendEmptyMessage(MSG_DOWNLOAD_CONTINUE);
            }
            is.close();
            fos.close();
            // An interrupted copy is partial, so the file is removed and MSG_DOWNLOAD_INTERRUPTED
            // is sent in place of done.
            if (mThreadDownLoad.isInterrupted()) {
                File file = new File(fileNameLocal);
                if (file.exists() && file.isFile())
                    file.delete();
                handlerDownloading.sendEmptyMessage(MSG_DOWNLOAD_INTERRUPTED);
                return;
            }
            handlerDownloading.sendEmptyMessage(MSG_DOWNLOAD_DONE);


        } catch (java.io.FileNotFoundException ex) {
            // Here this means the target file could not be opened for writing, which is reported
            // the same way as missing storage access.
            ex.printStackTrace();
            handlerDownloading.sendEmptyMessage(MSG_DOWNLOAD_ERROR_NO_PERMISSION);
        } catch (Exception ex) {
            ex.printStackTrace();
            handlerDownloading.sendEmptyMessage(MSG_NET_ERROR);
        } finally {
            // The streams may already be closed above; these calls cover the error paths as well.
            closeQuietly(fos);
            closeQuietly(is);
        }


    }

    private void showToast(int strID) {
        Toast.makeText(ctxMain, strID, Toast.LENGTH_SHORT).show();
    }

    /**
     * A close that accepts null and swallows IOException, so a failed close cannot replace the
     * outcome already reported.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns true only when the archive parses, carries this app's package name and has exactly
     * the same set of signatures as the installed app. Order is ignored, and missing or empty
     * arrays or any exception give false.
     */
    private boolean isSignedAsInstalledApp(String archivePath) {
        PackageManager pm = ctxMain.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
            if (archive == null || !ctxMain.getPackageName().equals(archive.packageName)) return false;
            PackageInfo installed = pm.getPackageInfo(ctxMain.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archive.signatures;
            Signature[] installedSigs = installed.signatures;
            if (archiveSigs == null || archiveSigs.length == 0 || installedSigs == null || installedSigs.length == 0)
                return false;
            return new HashSet<>(Arrays.asList(archiveSigs)).equals(new HashSet<>(Arrays.asList(installedSigs)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs on the handler thread after a completed download. A file that fails the signature check
     * is deleted and reported as a download error instead of being offered for install.
     */
    private void installNewVersion() {
        File file = new File(fileNameLocal);
        if (!isSignedAsInstalledApp(fileNameLocal)) {
            if (file.exists() && file.isFile())
                file.delete();
            showToast(R.string.update_error_down);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {//判断版本是否在7.0以上
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //参数一：上下文, 参数二：Provider主机地址 和配置文件中保持一致,参数三：共享的文件,即apk包的file类
            Uri apkUri = FileProvider.getUriForFile(ctxMain, ctxMain.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // setFlags replaces all flags, so the branch above carries only the read grant and
            // this branch only FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Starts the installer only if some activity can handle the APK; otherwise nothing happens
        // and no message is shown.
        List<ResolveInfo> resInfoList = ctxMain.getPackageManager().queryIntentActivities(intent, 0);
        if (resInfoList.size() > 0)
            try {
                ctxMain.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public boolean isCheckVersionOnly() {
        return bCheckVersionOnly;
    }

    /**
     * When true, handlerVersionCheck broadcasts every result it handles afterwards and shows no
     * result dialog or toast.
     */
    public void setCheckVersionOnly(boolean bCheckVersionOnly) {
        this.bCheckVersionOnly = bCheckVersionOnly;
    }
}
