/*
 * Tracks which payment terminal or printer the app is paired with and brings that device up. The
 * pairing choices (terminal type, Bluetooth address and name, printer type, bill count and login
 * type) live in the app's preference store, and the getters re-read them on every call.
 * connectDevice picks a branch by terminal type. Some types get a printer object built at once,
 * while the Bluetooth-linked types bind BluetoothService; its connection callback calls
 * startConnectService, which waits on a worker thread and then creates mPrinter and mSwipper. The
 * public handler turns status codes into toasts and can restart or drop the link, and close tears
 * everything down.
 */
package com.torritor.allpos.device;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.device.bluetooth.PrinterBluetooth;
import com.torritor.allpos.device.cpos.PrinterCPos;
import com.torritor.allpos.device.huiyin.PrinterHuiyin;
import com.torritor.allpos.device.newland.PrinterNewland;
import com.torritor.allpos.device.newland.SwipperNewland;
import com.torritor.allpos.device.shimai.PrinterShimai;
import com.torritor.allpos.device.sunmi.PrinterSunmi;
import com.torritor.allpos.device.wangpos.PrinterWangPos;
import com.torritor.allpos.service.BluetoothService;
import com.torritor.sdk.PosPCaller;
import com.torritor.sdk.util.StringUtil;
import com.torritor.tool.util.DialogUtils;
import com.torritor.tool.util.WaitingDialog;
import com.newland.mtype.DeviceOutofLineException;

public class AllPayDeviceManager {

    //POSP连接相关
    public static final int POS_TYPE_NONE = 0;
    /**
     * Type codes are the values stored under the BTConnectType key and read back by getPosType;
     * connectDevice and startConnectService switch on them. POS_TYPE_NONE (0) is also what any
     * negative stored value becomes.
     */
    public static final int POS_TYPE_NEWLAND_ME31 = 1;
    public static final int POS_TYPE_NEWLAND_ME30 = 2;
    public static final int POS_TYPE_MINSHENG_CPOS = 3;
    public static final int POS_TYPE_WANG_POS = 4;
    public static final int POS_TYPE_SHIMAI_POS = 5;
    public static final int POS_TYPE_NEWLAND_N900 = 6;
    public static final int POS_TYPE_HUIYIN = 7;                //辉银pos
    public static final int POS_TYPE_SUNMI = 8;
    public static final int POS_TYPE_PRINTER = 9;               //蓝牙打印的
    /**
     * Codes 600 and 601 have no case in connectDevice, so they fall into its default branch and
     * create nothing there, while needLoadParams treats them as needing parameters.
     */
    public static final int POS_TYPE_NEWLAND_AUDIO = 600;       //纽畅品，音频机
    public static final int POS_TYPE_NEWLAND_IM81 = 601;               //im81

    //设备类型名称
    public static final int[] DEVICE_TYPE_STRING_ARRAY = {
            R.string.str_pos_none
            , R.string.str_pos_mepos31
            , R.string.str_pos_mepos30
            , R.string.str_pos_cpos
            , R.string.str_pos_wpos
            , R.string.str_pos_shimai_pos
            , R.string.str_pos_newland
            , R.string.str_pos_huiyin
            , R.string.str_pos_sunmi
            , R.string.str_printer_bt
    };

    //每种型号的POS每行可打印字符数
    public static final int[][] FONT_LINE_COUNT = {
            {32, 48, 48, 32}           //标准
            , {32, 48, 48, 32}           //纽畅品
            , {32, 48, 48, 32}           //重量级
            , {32, 32, 32, 16}   //民生
            , {32, 42, 16, 16}     //王POS
            , {32, 32, 32, 16}   //石脉
            , {32, 48, 32, 16}     //纽畅品
            , {32, 42, 32, 16}    //辉银
            , {32, 45, 24, 24}         //商米
            , {32, 48, 48, 32}   //标准
    };

    public static final int[] PRINTER_TYPE_STRING_ARRAY = {R.string.str_printer_none, R.string.str_printer_bt};


    private AllPosApp mApp = null;

    /**
     * Cache of the terminal type, -1 until getPosType or setPosType runs. startConnectService
     * reads this cache without refreshing it, so with -1 it takes the non-N900 branch and its
     * switch builds nothing.
     */
    private int mPosType = -1;

    private int mPrinterBillCount = 0;
    private int mPrinterType = 0;
    private int mLoginType = 0;

    /**
     * Assigned either directly in connectDevice or from a worker thread in startConnectService
     * once the link is up; null before that and after close.
     */
    public PrinterAbstract mPrinter;
    /**
     * Only the ME31 and N900 paths in startConnectService assign it, and needLoadParams returns
     * false while it is null.
     */
    public SwipperAbstract mSwipper;
    public PosParamsLoader mParamsLoader;
    private WaitingDialog mProgressBar;
    /**
     * Codes sent to handler. OUTOF_PAPER, POS_REMOVED_FAIL, BLUETOOTH_SEARCH_END and
     * BLUETOOTH_CLOSED have no case there and only cause the progress dialog to be dismissed.
     */
    public static final int PRINT_END = 125;
    public static final int PRINT_ERROR = 126;
    public static final int OUTOF_PAPER = 124;//缺纸
    public static final int NO_PRINTER = 126;//未连接打印机

    public static final int POS_REMOVED = 201;
    public static final int POS_REMOVED_FAIL = 202;
    public static final int BLUETOOTH_CONNECT_FAIL = 222;
    public static final int POS_DISCONNECTED = 2453;
    public static final int POS_REGISTERED = 2454;
    public static final int BLUETOOTH_SEARCH_END = 2455;
    public static final int BLUETOOTH_CLOSED = 2457;

    public AllPayDeviceManager(AllPosApp app) {
        this.mApp = app;
    }

    public String getPosBTAddress() {
        return mApp.mPrefsService.getString("BTAddress");
    }

    public String getPosBTName() {
        return mApp.mPrefsService.getString("BTName");
    }

    /**
     * Clears the three terminal keys, then writes them. The type goes to BTConnectType, the same
     * key setPosType writes and getPosType reads, so pairing a terminal also sets the terminal
     * type.
     */
    public void setPosBT(int type, String add, String name) {
        removePosBT();
        mApp.mPrefsService.putInt("BTConnectType", type);
        mApp.mPrefsService.putString("BTAddress", add);
        mApp.mPrefsService.putString("BTName", name);
    }

    /**
     * Removing BTAddress makes isDeviceRegistered false, which blocks the non-N900 path in
     * startConnectService, and removing BTConnectType resets the type getPosType reports.
     */
    public void removePosBT() {
        mApp.mPrefsService.removeKey("BTConnectType");
        mApp.mPrefsService.removeKey("BTAddress");
        mApp.mPrefsService.removeKey("BTName");
    }

    public String getPrinterBTAddress() {
        return mApp.mPrefsService.getString("BTAddressPrinter");
    }

    public String getPrinterBTName() {
        return mApp.mPrefsService.getString("BTNamePrinter");
    }

    /**
     * Same pattern as setPosBT, using printer keys. The type lands in BTPrinterType, which
     * setPrinterType and getPrinterType share.
     */
    public void setPrinterBT(int type, String add, String name) {
        removePrinterBT();
        mApp.mPrefsService.putInt("BTPrinterType", type);
        mApp.mPrefsService.putString("BTAddressPrinter", add);
        mApp.mPrefsService.putString("BTNamePrinter", name);
    }

    public void removePrinterBT() {
        mApp.mPrefsService.removeKey("BTPrinterType");
        mApp.mPrefsService.removeKey("BTAddressPrinter");
        mApp.mPrefsService.removeKey("BTNamePrinter");
    }

    /**
     * Reads the preference each call and caches it in mPosType as a side effect. A negative value
     * is replaced by POS_TYPE_NONE, so callers never get -1 from here.
     */
    public int getPosType() {
        mPosType = mApp.mPrefsService.getInt("BTConnectType");
        if (mPosType < 0) {
            mPosType = POS_TYPE_NONE;
        }
        return mPosType;
    }

    public void setPosType(int type) {
        mPosType = type;
        mApp.mPrefsService.putInt("BTConnectType", type);
    }

    /**
     * Same pattern as getPosType, for the printer type key; negative becomes POS_TYPE_NONE.
     */
    public int getPrinterType() {
        mPrinterType = mApp.mPrefsService.getInt("BTPrinterType");
        if (mPrinterType < 0) {
            mPrinterType = POS_TYPE_NONE;
        }
        return mPrinterType;
    }

    public void setPrinterType(int type) {
        mPrinterType = type;
        mApp.mPrefsService.putInt("BTPrinterType", type);
    }

    public void setPrinterBillCount(int count) {
        mPrinterBillCount = count;
        mApp.mPrefsService.putInt("PrintType", count);
    }

    /**
     * Stored under the key PrintType; a negative value read back is reported as 0.
     */
    public int getPrinterBillCount() {
        mPrinterBillCount = mApp.mPrefsService.getInt("PrintType");
        if (mPrinterBillCount < 0) {
            mPrinterBillCount = 0;
        }
        return mPrinterBillCount;
    }

    public int getLoginType() {
        mLoginType = mApp.mPrefsService.getInt("LoginType");
        if (mLoginType < 0) {
            mLoginType = 0;
        }
        return mLoginType;
    }

    public void setLoginType(int type) {
        mLoginType = type;
        mApp.mPrefsService.putInt("LoginType", type);
    }

    /**
     * Null until the bind callback delivers it, and null again after onServiceDisconnected or
     * close.
     */
    public BluetoothService mService;

    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Non-null from the first bind request until close; bindDeviceService uses it to tell whether
     * a bind was already requested.
     */
    private DeviceServiceConnection mConnection;

    /**
     * Refreshes mPosType first. SUNMI, HUIYIN, CPOS, WANG_POS and SHIMAI get a printer built here;
     * ME31, ME30 and N900 go through BluetoothService. Any other code, including POS_TYPE_NONE,
     * does nothing.
     */
    public void connectDevice() {
        getPosType();
        switch (this.mPosType) {
            default:

                break;
            case POS_TYPE_SUNMI:
                this.mPrinter = new PrinterSunmi(mApp.getMainActivity());
                break;
            case POS_TYPE_HUIYIN:
                this.mPrinter = new PrinterHuiyin(mApp.getMainActivity());
                break;
            case POS_TYPE_NEWLAND_ME31:
            case POS_TYPE_NEWLAND_ME30:
                if (this.mBluetoothAdapter == null) {
                    this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                }
                // When Bluetooth is off, only the settings dialog appears and nothing is bound, so
                // connectDevice has to run again after the user turns it on.
                if (!this.mBluetoothAdapter.isEnabled()) {
                    showBlueToothSettings(this.mApp.getMainActivity(), R.string.str_pos_bluetooth_disable);
                } else {
                    Intent intent = new Intent(mApp, BluetoothService.class);
                    // Binds once; later calls reuse the bound service.
                    bindDeviceService(intent);

                }
                break;
            case POS_TYPE_NEWLAND_N900:
                // N900 binds without checking the adapter, and the N900 branch of
                // startConnectService also skips the adapter and stored-address checks.
                Intent intent = new Intent(mApp, BluetoothService.class);
                bindDeviceService(intent);
                break;
            case POS_TYPE_MINSHENG_CPOS:
                this.mPrinter = new PrinterCPos(this.mApp.getMainActivity());
                break;
            case POS_TYPE_WANG_POS:
                this.mPrinter = new PrinterWangPos(this.mApp.getMainActivity());
                break;
            case POS_TYPE_SHIMAI_POS:
                this.mPrinter = new PrinterShimai(this.mApp.getMainActivity());
                break;
        }
    }

    /**
     * Three outcomes. The first call binds and leaves onServiceConnected to start the connection.
     * A later call with the service already delivered starts it directly. A later call while the
     * bind is still pending does nothing, because the pending callback will start it.
     */
    private void bindDeviceService(Intent intent) {
        if (mConnection == null) {
            mConnection = new DeviceServiceConnection();
            this.mApp.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } else if (mService != null) {
            startConnectService();
        }
    }

    /**
     * The worker threads in startConnectService call this so that the toast runs on the handler's
     * thread rather than on the background thread.
     */
    private void postToast(final int resId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AllPosApp.getInstance().showToast(resId);
            }
        });
    }

    public void onDeviceConnected() {
    }

    /**
     * Order matters here. stopConnectService needs mService, so it runs before unbinding, which
     * nulls mService. Nulling mConnection makes the next connectDevice bind anew instead of
     * reusing the old connection.
     */
    public void close() {
        if (this.mPrinter != null) {
            this.mPrinter.close();
            this.mPrinter = null;
        }
        if (this.mSwipper != null) {
            this.mSwipper.close();
        }
        stopConnectService();
        if (mConnection != null) {
            mApp.unbindService(mConnection);
            mConnection = null;
            mService = null;
        }
    }

    /**
     * Disconnects the device and asks the service to stop itself; does nothing when no service has
     * been delivered.
     */
    public void stopConnectService() {
        if (mService != null) {
            mService.disconnectDevice();
            mService.stopSelf();
        }
    }

    /**
     * Uses the cached mPosType without re-reading preferences. Both branches run the blocking
     * connect and wait on a new thread, so the caller (the service callback or the handler)
     * returns at once.
     */
    public void startConnectService() {
        if (this.mPosType == POS_TYPE_NEWLAND_N900) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mService.connectDevice();
                        // waitForDeviceConnected blocks this thread. If it throws, the catch
                        // blocks only print the trace, so no toast appears and no printer or
                        // swiper is created.
                        try {
                            mService.waitForDeviceConnected();
                            postToast(R.string.str_pos_connected);
                            switch (mPosType){
                                case POS_TYPE_NEWLAND_N900:
                                    mPrinter = new PrinterNewland(mService, mPosType);
                                    mSwipper = new SwipperNewland(mService, mPosType);
                                    break;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (DeviceOutofLineException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception ex) {
                // Reached only if starting the thread fails. Failures inside run() are reported by
                // BluetoothService through BLUETOOTH_CONNECT_FAIL.
                mApp.showToast(R.string.str_pos_default_bluetooth_disable);
            }
        } else {
            if (this.mBluetoothAdapter == null) {
                this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            // Needs a bound service, Bluetooth on and a stored POS address. Otherwise nothing is started.
            if (mService != null && this.mBluetoothAdapter.isEnabled() && isDeviceRegistered()) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mService.connectDevice();
                            try {
                                mService.waitForDeviceConnected();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            } catch (DeviceOutofLineException e) {
                                e.printStackTrace();
                                return;
                            }
                            // Reached only once the device is connected.
                            postToast(R.string.str_pos_connected);
                            // ME31 gets both a printer and a swiper built on the service; ME30
                            // gets only a Bluetooth printer.
                            switch (mPosType) {
                                case POS_TYPE_NEWLAND_ME31:
                                    mPrinter = new PrinterNewland(mService, mPosType);
                                    mSwipper = new SwipperNewland(mService, mPosType);
                                    break;
                                case POS_TYPE_NEWLAND_ME30:
                                    mPrinter = new PrinterBluetooth(mService);
                                    break;
                            }
                        }
                    }).start();
                } catch (Exception ex) {
                    mApp.showToast(R.string.str_pos_default_bluetooth_disable);
                }
            }
        }
    }

    /**
     * Android delivers these callbacks for the bind made in bindDeviceService.
     * onServiceDisconnected only clears mService and keeps mConnection, so bindDeviceService will
     * not rebind; if the bound service comes back, onServiceConnected runs again and restarts the
     * connection.
     */
    public class DeviceServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService=null;
        }

        @Override
        public void onServiceConnected(ComponentName name, final IBinder service) {
            // The binder must be a BluetoothService.BluetoothServiceBinder, otherwise this cast
            // throws ClassCastException.
            AllPayDeviceManager.this.mService = ((BluetoothService.BluetoothServiceBinder) service).getService();
            startConnectService();
        }
    }

    /**
     * The settings button opens the system Bluetooth settings screen through that intent action;
     * the exit button's listener is empty.
     */
    public static final void showBlueToothSettings(final Context ctx, int idInfo) {
        DialogUtils.showAlertDialog(ctx, R.string.str_confirm, idInfo, R.string.str_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent("android.settings.BLUETOOTH_SETTINGS");
                ctx.startActivity(i);
            }
        }, R.string.str_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * The only test is a stored, non-empty BTAddress, so removePosBT turns this false.
     */
    public boolean isDeviceRegistered() {
        return StringUtil.notEmpty(getPosBTAddress());
    }

    /**
     * The checks run left to right and stop at the first false, so mService is never dereferenced
     * while null.
     */
    public boolean isDeviceConnected() {
        return isDeviceRegistered() && this.mService != null && this.mService.isDeviceConnected();
    }

    public boolean needLoadParams() {
        boolean need = false;
        // Requires a signed-in user with the bank card right and an existing swiper. SUNMI, Bluetooth printer, none and
        // CPOS never need parameters. This also refreshes mPosType from preferences.
        if (PosPCaller.mUser != null && PosPCaller.mUser.hasBankCardRight() && this.mSwipper != null) {
            this.mPosType = getPosType();
            // Example: a stored type of 7 gives true; 8 or 3 falls through to break and stays
            // false; a negative stored value becomes 0 and stays false.
            switch (this.mPosType) {
                case POS_TYPE_SUNMI:
                case POS_TYPE_PRINTER:

                case POS_TYPE_NONE:
                case POS_TYPE_MINSHENG_CPOS:
                    break;
                default:
                    need = true;
                    break;
            }
        }
        return need;
    }

    public void loadPosParams() {
        if (this.needLoadParams()) {
            String url = "";
            if (StringUtil.notEmpty(url)) {
                // Confirming creates a new PosParamsLoader for the main activity and calls
                // checkPublicKey; choosing later does nothing.
                DialogUtils.showAlertDialog(this.mApp.getMainActivity(), R.string.str_info, R.string.str_pos_download_ask, R.string.str_update_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PosParamsLoader p = new PosParamsLoader(mApp.getMainActivity());
                        p.checkPublicKey();
                    }
                }, R.string.str_update_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructed this manager. Every message first dismisses the progress dialog if it is
     * showing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mProgressBar != null && mProgressBar.isShowing()) {
                mProgressBar.dismiss();
            }
            try {

                switch (msg.what) {
                    case PRINT_END:
                        AllPosApp.getInstance().showToast(R.string.str_pos_print_end);
                        break;

                    case POS_REGISTERED:
                        // startConnectService returns as soon as its thread starts; that thread
                        // shows the connected toast once the device is connected.
                        startConnectService();
                        break;

                    // Only disconnects the device. The service stays bound and the stored address
                    // is kept.
                    case POS_REMOVED:
                        AllPosApp.getInstance().showToast(R.string.str_pos_removed);
                        if (mService != null) {
                            mService.disconnectDevice();
                        }
                        break;
                    case POS_DISCONNECTED:
                        AllPosApp.getInstance().showToast(R.string.str_pos_disconnected);
                        break;

                    case PRINT_ERROR:
                        AllPosApp.getInstance().showToast(R.string.str_pos_print_error);
                        break;
                    case BLUETOOTH_CONNECT_FAIL:
                        AllPosApp.getInstance().showToast(R.string.str_pos_default_bluetooth_disable);
                        break;

                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    };

}
