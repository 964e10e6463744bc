/*
 * Stand-in for the Bluetooth devices around the terminal, on Robolectric's Bluetooth adapter: turns
 * Bluetooth on, lets discovery find the devices named by -Dbt.devices=NAME@ADDRESS,... (default an
 * ME31 terminal and a Bluetooth printer), and is the printer at the far end of the serial link:
 * the ESC/POS bytes the app writes are read into target/device/bt-printer.txt and bt-printer-N.png
 * (posdevice.Paper; Robolectric gives every device one shared socket). Call start() once the app is
 * created (idempotent).
 */
package host.newland;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.util.UUID;

import posdevice.Paper;

public class DeviceHost {
	public static final String DEVICES = "ME31@00:11:22:33:44:31,BT-Printer@00:11:22:33:44:30";
	private static BluetoothSocket linked;

	public static synchronized void start() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		final BluetoothSocket socket;
		try {
			socket = adapter.getRemoteDevice("00:00:00:00:00:00").createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (socket == linked) return;
		linked = socket;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Paper paper = new Paper("bt-printer");
				InputStream sink = shadowOf(socket).getOutputStreamSink();
				byte[] buf = new byte[4096];
				boolean announced = false;
				while (linked == socket) {
					try {
						if (adapter.isDiscovering() && !announced) {
							for (String d : System.getProperty("bt.devices", DEVICES).split(",")) {
								BluetoothDevice dev = ShadowBluetoothDevice.newInstance(d.split("@")[1]);
								shadowOf(dev).setName(d.split("@")[0]);
								app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, dev));
							}
						}
						announced = adapter.isDiscovering();
						int n = sink.available();
						if (n > 0)
							paper.escPos(buf, sink.read(buf, 0, Math.min(n, buf.length)));
						else
							Thread.sleep(20);
					} catch (Exception e) {
						return;
					}
				}
			}
		}, "bt-far-end");
		t.setDaemon(true);
		t.start();
	}
}
