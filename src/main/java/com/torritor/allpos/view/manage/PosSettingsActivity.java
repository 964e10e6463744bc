/*
 * Sets the POS device type, the printer type and the number of bills to print, and picks Bluetooth
 * devices to connect or test-print with. Choosing a type or a bill count writes it to the device
 * manager at once, and resetData redraws the rows from the stored values. Bluetooth names and
 * addresses picked from a scan stay in fields until Submit or Connect stores them. startDiscovery
 * registers discoveryReciever to fill two parallel lists, and a background thread ends the scan
 * after seven seconds and posts BLUETOOTH_SEARCH_END to handler, which opens showPairedDevice.
 * handler also handles device messages by switching the Print button and the Connect caption.
 */
package com.torritor.allpos.view.manage;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;
import com.torritor.allpos.application.BaseActivity;
import com.torritor.allpos.device.AllPayDeviceManager;
import com.torritor.allpos.device.PosParamsLoader;
import com.torritor.tool.util.DialogUtils;
import com.torritor.tool.util.TitleBar;
import com.torritor.tool.util.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

public class PosSettingsActivity extends BaseActivity {
    LinearLayout layoutPosBT;
    LinearLayout layoutPrinter;
    Button btnConnect;
    Button btnPrint;
    Button btnLoadParams;
    /**
     * Copies of the stored settings, refreshed in resetData. Each one indexes its string array, so
     * the bill count must be 0 to 2 and the types must stay within their array lengths.
     */
    int mPosType;
    int mBillCount;
    int mPrinterType;
    TextView tvPosType;
    TextView tvBillCount;
    TextView tvPrinter;
    TextView tvPosName;
    TextView tvPrinterName;
    String[] arrayPosType;
    String[] arrayPrinterType;
    String[] arrayBillCount;
    /**
     * AllPosApp.mIntSkin picks one of these two layouts.
     */
    int[] layoutArray = {R.layout.activity_manage_mpos_settings, R.layout.activity_manage_mpos_settings_1};
    /**
     * The waiting dialog shown during a scan. handler dismisses it on any message, so connect
     * messages also close it.
     */
    WaitingDialog mProgressBar;
    /**
     * Captions that btnConnect's text is compared with: strFind starts a scan and strConnect
     * connects. Other code sets the caption to choose which branch the next press takes.
     */
    String strFind;
    String strConnect;
    private AllPayDeviceManager mDeviceManager;

    /**
     * These stay empty until a device is picked on this screen. A non-empty address is what makes
     * Submit store the device.
     */
    String mPosName = "";
    String mPosAddress = "";
    String mPrinterName = "";
    String mPrinterAddress = "";
    /** Set when the printer name row, not the POS name row or Connect, opened the device list. */
    boolean bPickPrinter = false;

    /**
     * Parallel lists: the name at index i belongs to the address at index i. The receiver always
     * adds to both together, and startDiscovery clears both together.
     */
    private List<String> discoveredDeviceNames = new ArrayList();
    private List<String> discoveredDeviceAddresses = new ArrayList();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeviceManager = AllPosApp.getInstance().mDeviceManager;
        setContentView(layoutArray[AllPosApp.mIntSkin]);
        ((TitleBar) findViewById(R.id.titleBar)).setTitle(true, R.string.str_manage_pos);
        layoutPosBT = (LinearLayout) findViewById(R.id.layoutPos);
        layoutPrinter = (LinearLayout) findViewById(R.id.layoutPrinter);

        // The display strings are built from the device manager's resource id arrays, so entry i
        // is the label for stored type value i.
        arrayPosType = new String[AllPayDeviceManager.DEVICE_TYPE_STRING_ARRAY.length];
        for (int i = 0; i < arrayPosType.length; i++)
            arrayPosType[i] = getString(AllPayDeviceManager.DEVICE_TYPE_STRING_ARRAY[i]);
        arrayPrinterType = new String[AllPayDeviceManager.PRINTER_TYPE_STRING_ARRAY.length];
        for (int i = 0; i < arrayPrinterType.length; i++)
            arrayPrinterType[i] = getString(AllPayDeviceManager.PRINTER_TYPE_STRING_ARRAY[i]);
        // Three labels, for stored bill counts 0, 1 and 2.
        arrayBillCount = new String[3];
        arrayBillCount[0] = getString(R.string.str_printer_count_none);
        arrayBillCount[1] = getString(R.string.str_printer_count_one);
        arrayBillCount[2] = getString(R.string.str_printer_count_two);
        strFind = getString(R.string.str_device_find);
        strConnect = getString(R.string.str_device_connect);

        tvBillCount = (TextView) findViewById(R.id.tvBillCount);
        tvPrinter = (TextView) findViewById(R.id.tvPrinter);
        tvPosType = (TextView) findViewById(R.id.tvPos);
        tvPosName = (TextView) findViewById(R.id.tvPosName);
        tvPrinterName = (TextView) findViewById(R.id.tvPrinterName);
        btnConnect = (Button) findViewById(R.id.btnConnect);
        btnPrint = (Button) findViewById(R.id.btnPrint);
        btnLoadParams = (Button) findViewById(R.id.btnLoadParams);

        // Called last, since it needs every view looked up above.
        resetData();
    }

    /**
     * Rereads the three settings and sets which rows and buttons apply to the current POS type. It
     * is called again after each type change, so the screen always reflects the stored type.
     */
    private void resetData() {
        mPosType = mApp.mDeviceManager.getPosType();
        mBillCount = mApp.mDeviceManager.getPrinterBillCount();
        mPrinterType = mApp.mDeviceManager.getPrinterType();
        // An out-of-range stored value throws here, because each value is used directly as an
        // array index.
        tvBillCount.setText(arrayBillCount[mBillCount]);
        tvPosType.setText(arrayPosType[mPosType]);
        tvPrinter.setText(arrayPrinterType[mPrinterType]);

        switch (mPosType) {
            // With no POS, everything but the type row is hidden, and the bill count row is
            // disabled.
            case AllPayDeviceManager.POS_TYPE_NONE:
                tvPosType.setEnabled(true);
                layoutPosBT.setVisibility(View.GONE);
                tvBillCount.setEnabled(false);
                layoutPrinter.setVisibility(View.GONE);
                btnConnect.setVisibility(View.GONE);
                btnPrint.setVisibility(View.GONE);
                break;
            // This type shows both Bluetooth rows and fills both the POS name and the printer name
            // from the stored values.
            case AllPayDeviceManager.POS_TYPE_NEWLAND_ME31:
                tvPosType.setEnabled(true);
                layoutPosBT.setVisibility(View.VISIBLE);
                tvBillCount.setEnabled(true);
                layoutPrinter.setVisibility(View.VISIBLE);
                btnConnect.setVisibility(View.VISIBLE);
                btnPrint.setVisibility(View.VISIBLE);
                tvPosName.setText(mDeviceManager.getPosBTName());
                tvPrinterName.setText(mDeviceManager.getPrinterBTName());
                break;
            // Same as the type above, except that the printer name is not filled in from storage.
            case AllPayDeviceManager.POS_TYPE_NEWLAND_ME30:
                tvPosType.setEnabled(true);
                layoutPosBT.setVisibility(View.VISIBLE);
                tvBillCount.setEnabled(true);
                layoutPrinter.setVisibility(View.VISIBLE);
                btnConnect.setVisibility(View.VISIBLE);
                btnPrint.setVisibility(View.VISIBLE);
                tvPosName.setText(mDeviceManager.getPosBTName());
                btnPrint.setVisibility(View.VISIBLE);
                break;
            // This type and the next disable the type row and hide every Bluetooth part, leaving
            // only Print and the bill count.
            case AllPayDeviceManager.POS_TYPE_MINSHENG_CPOS:
                tvPosType.setEnabled(false);
                layoutPosBT.setVisibility(View.GONE);
                tvBillCount.setEnabled(true);
                layoutPrinter.setVisibility(View.GONE);
                btnConnect.setVisibility(View.GONE);
                btnPrint.setVisibility(View.VISIBLE);
                break;
            case AllPayDeviceManager.POS_TYPE_WANG_POS:
                tvPosType.setEnabled(false);
                layoutPosBT.setVisibility(View.GONE);
                tvBillCount.setEnabled(true);
                layoutPrinter.setVisibility(View.GONE);
                btnConnect.setVisibility(View.GONE);
                btnPrint.setVisibility(View.VISIBLE);
                break;
            // Any other type keeps the type row enabled, hides the Bluetooth parts and shows
            // Print.
            default:
                tvPosType.setEnabled(true);
                layoutPosBT.setVisibility(View.GONE);
                tvBillCount.setEnabled(true);
                layoutPrinter.setVisibility(View.GONE);
                btnConnect.setVisibility(View.GONE);
                btnPrint.setVisibility(View.VISIBLE);
                break;
        }

        // Load params is shown only while the device manager reports that parameters still need
        // loading.
        btnLoadParams.setVisibility(mApp.mDeviceManager.needLoadParams() ? View.VISIBLE : View.GONE);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Stores the current type with the chosen address and name, only when a device was
                // picked on this screen. A printer picked on the printer row is stored the same way.
                if (!mPosAddress.isEmpty())
                    mApp.mDeviceManager.setPosBT(this.mPosType, mPosAddress, mPosName);
                // The printer is stored with the printer type read in resetData, not a value
                // passed back from the picker.
                if (!mPrinterAddress.isEmpty())
                    mApp.mDeviceManager.setPrinterBT(mPrinterType, mPrinterAddress, mPrinterName);
                DialogUtils.showAlertDialog(this, R.string.str_confirm, R.string.str_pos_end, R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        mApp.restart(PosSettingsActivity.this);
                    }
                }, -1, null);
                break;
            // The new type is stored at once, and resetData redraws the rows. Any device picked
            // earlier keeps its address and is stored with the new type on Submit.
            case R.id.tvPos:
                DialogUtils.showSingleChoiceItemDialog(this, R.string.str_pos_select, arrayPosType, mPosType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mPosType = which;
                        tvPosType.setText(arrayPosType[which]);
                        mApp.mDeviceManager.setPosType(which);
                        resetData();
                    }
                });
                break;
            case R.id.tvPosName:
                bPickPrinter = false;
                showPairedDevice();
                break;
            // The count is stored and its label updated, but resetData is not called, so
            // mBillCount keeps its old value until the next redraw.
            case R.id.tvBillCount:
                DialogUtils.showSingleChoiceItemDialog(this, R.string.str_printer_count_select, arrayBillCount, mApp.mDeviceManager.getPrinterBillCount(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        tvBillCount.setText(arrayBillCount[which]);
                        mApp.mDeviceManager.setPrinterBillCount(which);
                    }
                });
                break;
            // Unlike the bill count, a printer type change calls resetData, so the cached
            // mPrinterType is updated.
            case R.id.tvPrinter:
                DialogUtils.showSingleChoiceItemDialog(this, R.string.str_printer_select, arrayPrinterType, mApp.mDeviceManager.getPrinterType(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        tvPrinter.setText(arrayPrinterType[which]);
                        mApp.mDeviceManager.setPrinterType(which);
                        resetData();
                    }
                });
                break;
            case R.id.tvPrinterName:
                bPickPrinter = true;
                showPairedDevice();
                break;
            case R.id.btnLoadParams:
                // needLoadParams is checked again at click time, so the loader is created only
                // while parameters are still needed.
                if (mApp.mDeviceManager.needLoadParams()) {
                    PosParamsLoader p = new PosParamsLoader(this);
                    p.checkPublicKey();
                }
                break;
            // bPickPrinter is cleared so that a list opened from here, either after the scan or
            // through the mismatch dialog, fills the POS fields.
            case R.id.btnConnect:
                bPickPrinter = false;
                String caption = (String) ((Button) v).getText();
                // The caption decides the action: Find scans first, and Connect uses the device
                // already picked.
                if (caption.equals(strFind)) {
                    startDiscovery();
                } else if (caption.equals(strConnect)) {
                    // A name check against the chosen type. For example, type ME31 with a device
                    // named "ABC" has no "ME" in its name, so the user is asked to confirm. Type
                    // ME30 needs "rinter" in the name.
                    if ((mPosType == AllPayDeviceManager.POS_TYPE_NEWLAND_ME31 && !mPosName.contains("ME")) || (mPosType == AllPayDeviceManager.POS_TYPE_NEWLAND_ME30 && !mPosName.contains("rinter"))) {
                        // The str_modify button reopens the device list. The OK button stores the
                        // device anyway and connects.
                        DialogUtils.showAlertDialog(this, R.string.str_confirm, R.string.str_device_type_unmatch, R.string.str_modify, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                showPairedDevice();
                            }
                        }, R.string.str_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                mApp.mDeviceManager.setPosBT(mPosType, mPosAddress, mPosName);
                                handler.sendEmptyMessage(AllPayDeviceManager.POS_REGISTERED);
                            }
                        });
                    } else {
                        // The device is stored before POS_REGISTERED is posted, so connectDevice
                        // runs with the new address and name.
                        mApp.mDeviceManager.setPosBT(mPosType, mPosAddress, mPosName);
                        handler.sendEmptyMessage(AllPayDeviceManager.POS_REGISTERED);
                    }
                }
                break;
            case R.id.btnPrint:
                // the printer of a type just chosen comes only with its connection
                if (mApp.mDeviceManager.mPrinter == null)
                    mApp.showToast(R.string.str_pos_print_connect);
                else
                    mApp.mDeviceManager.mPrinter.printTest();
                break;
        }
    }

    /**
     * Scans for nearby Bluetooth devices for seven seconds. If Bluetooth is off, it shows the
     * Bluetooth settings prompt and scans nothing.
     */
    public void startDiscovery() {
        final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter.isEnabled()) {
            // Both lists are emptied together, so each scan rebuilds the pairs from scratch.
            if (discoveredDeviceNames != null) {
                discoveredDeviceNames.clear();
                discoveredDeviceAddresses.clear();
            }

            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            // The receiver is registered on the application object, so handler unregisters it
            // there too when the scan ends.
            mApp.registerReceiver(discoveryReciever, filter);
            btAdapter.startDiscovery();
            mProgressBar = WaitingDialog.show(this, R.string.str_searching, false);

            // The timer runs off the main thread so the sleep doesn't block the UI.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(7000);
                    } catch (InterruptedException e) {

                    } finally {
                        // The cancel is in finally, so the scan is cancelled even if the sleep is
                        // interrupted.
                        btAdapter.cancelDiscovery();
                    }
                    // The end of the scan is handed to the main thread through handler, which owns
                    // the dialogs and the receiver cleanup.
                    handler.sendEmptyMessage(AllPayDeviceManager.BLUETOOTH_SEARCH_END);
                }
            }).start();
        } else {
            AllPayDeviceManager.showBlueToothSettings(this, R.string.str_pos_bluetooth_disable);
        }
    }

    /**
     * Created as a field without a looper argument, so it uses the looper of the thread that
     * builds the activity and runs its messages there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mProgressBar != null && mProgressBar.isShowing()) {
                mProgressBar.dismiss();
            }
            // An IllegalArgumentException from any case, such as unregistering a receiver that is
            // not registered, is logged instead of ending the app.
            try {
                switch (msg.what) {
                    // discovery finished
                    case AllPayDeviceManager.BLUETOOTH_SEARCH_END:
                        mApp.unregisterReceiver(discoveryReciever);
                        // The list opens only when the scan found something. Calling
                        // showPairedDevice with an empty list would start another scan, and that
                        // would repeat without end.
                        if (!discoveredDeviceNames.isEmpty())
                            showPairedDevice();
                        break;
                    // connect to the selected device
                    case AllPayDeviceManager.POS_REGISTERED:
                        // The device manager shows the connected toast once the device is connected.
                        mDeviceManager.connectDevice();
                        btnPrint.setVisibility(View.VISIBLE);
                        break;
                    // device disconnected
                    case AllPayDeviceManager.POS_DISCONNECTED:
                        AllPosApp.getInstance().showToast(R.string.str_pos_disconnected);
                        btnPrint.setVisibility(View.GONE);
                        // The caption goes back to Connect, so the next press reconnects to the
                        // stored device without a new scan.
                        btnConnect.setText(strConnect);
                        break;
                    // device removed
                    case AllPayDeviceManager.POS_REMOVED:
                        AllPosApp.getInstance().showToast(R.string.str_pos_removed);
                        // The connection service is stopped, and the caption goes back to Find, so
                        // the next press starts a new scan.
                        mDeviceManager.stopConnectService();
                        btnPrint.setVisibility(View.GONE);
                        btnConnect.setText(strFind);
                        break;
                    // bluetooth disabled
                    case AllPayDeviceManager.BLUETOOTH_CONNECT_FAIL:
                        AllPosApp.getInstance().showToast(R.string.str_pos_default_bluetooth_disable);
                        btnPrint.setVisibility(View.GONE);
                        // As on a disconnect, the next press retries the connection rather than
                        // scanning.
                        btnConnect.setText(strConnect);
                        break;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens a list of the devices found in the last scan. It falls back to startDiscovery when
     * none were found, and to the Bluetooth settings prompt when Bluetooth is off.
     */
    void showPairedDevice() {
        final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter.isEnabled()) {
            if (discoveredDeviceNames.size() != 0) {
                // The pairs are copied into arrays, so the click listener reads the same snapshot
                // the dialog shows, even if a later scan clears the lists.
                final String[] names = new String[discoveredDeviceNames.size()];
                final String[] addresses = new String[discoveredDeviceNames.size()];
                for (int i = 0; i < discoveredDeviceNames.size(); i++) {
                    names[i] = discoveredDeviceNames.get(i);
                    addresses[i] = discoveredDeviceAddresses.get(i);
                }
                // The preselected item is the address already picked for the row being edited.
                // indexOf gives -1 when that address is empty or was not found in this scan.
                DialogUtils.showSingleChoiceItemDialog(PosSettingsActivity.this, R.string.str_printer_select_paired, names, discoveredDeviceAddresses.indexOf(bPickPrinter ? mPrinterAddress : mPosAddress), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // On a real selection, the button switches to Connect and the chosen name
                        // and address are remembered. The name is also shown in the type field.
                        // A printer choice is remembered and shown on the printer row instead.
                        if (which != -1 && bPickPrinter) {
                            // A printer choice only updates the printer fields and does not change
                            // the Connect caption.
                            mPrinterAddress = addresses[which];
                            mPrinterName = names[which];
                            tvPrinterName.setText(names[which]);
                        } else if (which != -1) {
                            dialog.dismiss();
                            btnConnect.setText(strConnect);
                            mPosAddress = addresses[which];
                            mPosName = names[which];
                            tvPosName.setText(names[which]);
                        }
                    }
                });
            } else
                startDiscovery();
        } else {
            AllPayDeviceManager.showBlueToothSettings(this, R.string.str_pos_bluetooth_disable);
        }
    }

    /**
     * Collects each device found during a scan into the two parallel lists.
     */
    private final BroadcastReceiver discoveryReciever = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device =
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Devices are matched by address, so a device reported several times in one scan
                // is listed once.
                for (String devcie : discoveredDeviceAddresses) {
                    if (device.getAddress().equals(devcie)) {
                        return;
                    }
                }
                // A device with no name is listed under its address, so every entry in the list
                // has visible text.
                discoveredDeviceNames.add(device.getName() == null ? device.getAddress() :
                        device.getName());
                discoveredDeviceAddresses.add(device.getAddress());
            }
        }
    };
}
