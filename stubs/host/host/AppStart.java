/*
 * The start (not a test): runs the app as Android would under Robolectric - the payment host
 * (host.PaymentHost) on loopback and the stand-in services the app binds by name, the real AllPosApp,
 * then StartActivity as the launcher starts it -
 * follows every activity the app starts, prints each screen reached with its visible texts, saves a
 * PNG of it under target/screens, then takes steps one a line from the file named by -Dsteps:
 *   tap ID | type ID TEXT | back | wait SECONDS
 * ID is a view id name (R.id or android:id); when no view has that id, a visible view showing that
 * text is tapped. Run: mvn -q -B test -Dtest=AppStart -Dsteps=FILE [-Dscreens=DIR] [-Dapp.label=NAME]
 * -Dapp.label installs the app as the build whose manifest label is @string/NAME (app_name_cpos: platform 2,
 * whose StartActivity asks MinshengVersion), set before AllPosApp starts.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = AppStart.Installed.class)
public class AppStart {
	/** AllPosApp as installed: with -Dapp.label the package's label is that string before AllPosApp starts. */
	public static class Installed extends com.torritor.allpos.application.AllPosApp {
		@Override
		public void onCreate() {
			String label = System.getProperty("app.label", "");
			if (!label.isEmpty()) {
				// Robolectric's package record gets the named string as its label, whereas an
				// installed package on a device takes its label from its manifest alone.
				shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.labelRes =
						getResources().getIdentifier(label, "string", getPackageName());
			}
			super.onCreate();
		}
	}

	static class Entry {
		ActivityController<? extends Activity> ctl;
		int requestCode;
		Entry(ActivityController<? extends Activity> c, int r) { ctl = c; requestCode = r; }
		Activity a() { return ctl.get(); }
	}

	final List<Entry> stack = new ArrayList<>();
	String lastShown = "";
	int shots = 0;
	boolean exited;
	int toasts = 0;

	@BeforeClass
	public static void startHost() {
		PaymentHost.start();
	}

	@Test
	public void run() throws Exception {
		java.util.Locale.setDefault(java.util.Locale.CHINA); // the merchant's device: amounts in yuan
		try {
			System.setSecurityManager(new SecurityManager() {
				@Override public void checkPermission(java.security.Permission p) {}
				@Override public void checkExit(int status) { throw new SecurityException("exit"); }
			});
		} catch (UnsupportedOperationException e) {
			// the app's System.exit ends the run
		}
		Application app = RuntimeEnvironment.getApplication();
		host.libs.CposSdkServices.register(app);
		host.appcenter.AppCenterService.register(app);
		host.newland.DeviceHost.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, "com.torritor.allpos.view.StartActivity");
		File[] old = new File(System.getProperty("screens", "target/screens")).listFiles();
		for (File f : old == null ? new File[0] : old) f.delete();
		try {
			open(launch, -1);
			settle(30);
			List<String> steps = new ArrayList<>();
			String file = System.getProperty("steps");
			if (file != null && !file.isEmpty() && !file.startsWith("$")) {
				steps = Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8);
			}
			for (String line : steps) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				if (stack.isEmpty()) break;
				System.out.println("> " + line);
				step(line);
				settle(30);
			}
		} catch (SecurityException e) {
			exited = true;
		} finally {
			try {
				System.setSecurityManager(null);
			} catch (UnsupportedOperationException e) {
				// none was set
			}
		}
		if (exited || stack.isEmpty()) System.out.println("== the app has ended");
		System.out.flush();
	}

	void step(String line) throws Exception {
		String[] w = line.split("\\s+", 3);
		Activity a = top();
		switch (w[0]) {
		case "tap": {
			View v = find(w[1]);
			if (v == null) { System.out.println("  no view " + w[1]); return; }
			View p = v;
			while (p.getParent() instanceof View && !(p.getParent() instanceof AdapterView)) {
				if (p.isClickable() || p.hasOnClickListeners()) break;
				p = (View) p.getParent();
			}
			if (p.getParent() instanceof AdapterView && !p.isClickable()) {
				AdapterView<?> av = (AdapterView<?>) p.getParent();
				int pos = av.getPositionForView(p);
				av.performItemClick(p, pos, av.getItemIdAtPosition(pos));
			} else {
				(p.isClickable() || p.hasOnClickListeners() ? p : v).performClick();
			}
			break;
		}
		case "type": {
			View v = find(w[1]);
			if (v instanceof TextView) {
				v.requestFocus();
				((TextView) v).setText(w.length > 2 ? w[2] : "");
			} else {
				System.out.println("  no text view " + w[1]);
			}
			break;
		}
		case "back": {
			Dialog d = topDialog();
			KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
			if (d != null) {
				d.dispatchKeyEvent(down);
				d.dispatchKeyEvent(up);
			} else {
				a.dispatchKeyEvent(down);
				a.dispatchKeyEvent(up);
			}
			break;
		}
		case "wait":
			run(Math.round(Double.parseDouble(w[1]) * 1000));
			break;
		case "pay": // the customer's side: pays the newest unpaid QR bill with this pay code
			System.out.println("  " + PaymentHost.customerPays(null, w[1]));
			break;
		default:
			System.out.println("  unknown step (tap ID | type ID TEXT | back | wait SECONDS | pay PAYER)");
		}
	}

	/** A view of the shown dialog or the top screen, by id name, else by its visible text. */
	View find(String name) {
		List<View> roots = new ArrayList<>();
		Dialog d = topDialog();
		if (d != null) roots.add(d.getWindow().getDecorView());
		roots.add(top().getWindow().getDecorView());
		Application app = RuntimeEnvironment.getApplication();
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		int sysId = app.getResources().getIdentifier(name, "id", "android");
		for (View r : roots) {
			View v = id != 0 ? r.findViewById(id) : null;
			if (v == null && sysId != 0) v = r.findViewById(sysId);
			if (v != null && v.isShown()) return v;
		}
		for (View r : roots) {
			View v = byText(r, name);
			if (v != null) return v;
		}
		return null;
	}

	static View byText(View v, String text) {
		if (!v.isShown()) return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = byText(g.getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	Activity top() { return stack.get(stack.size() - 1).a(); }

	static Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) return shown.get(i);
		}
		return null;
	}

	/** Runs the main looper with the clock moving as the wall clock does. */
	void run(long millis) throws Exception {
		for (long t = 0; t < millis && !stack.isEmpty(); t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			follow();
		}
	}

	/** Runs until the screen stays the same for 1.5 s and no waiting dialog shows; then shows it. */
	void settle(int maxSeconds) throws Exception {
		String last = null;
		long same = 0;
		for (long t = 0; t < maxSeconds * 1000L && !stack.isEmpty(); t += 50) {
			shadowOf(Looper.getMainLooper()).idle();
			follow();
			if (stack.isEmpty()) break;
			String now = describe();
			Dialog d = topDialog();
			boolean waiting = d instanceof ProgressDialog;
			same = now.equals(last) && !waiting ? same + 50 : 0;
			last = now;
			if (same >= 1500) break;
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		if (!stack.isEmpty()) show();
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Starts what the app asked for and closes what it finished. */
	void follow() throws Exception {
		boolean changed = true;
		while (changed) {
			changed = false;
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.IntentForResult next = stack.isEmpty() ? null
					: shadowOf(top()).getNextStartedActivityForResult();
			if (next != null) {
				open(next.intent, next.requestCode);
				shadowOf(Looper.getMainLooper()).idle();
				if (!stack.isEmpty()) show();
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Entry e = stack.get(i);
				if (e.a().isFinishing() || e.a().isDestroyed()) {
					close(i, true);
					changed = true;
				}
			}
		}
	}

	void open(Intent intent, int requestCode) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
			if (ri != null && ri.activityInfo != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
				cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
			}
		}
		if (cn == null || !app.getPackageName().equals(cn.getPackageName())) {
			// An intent that resolves to another package is only printed and never started, where
			// Android would open that app's activity.
			System.out.println("-> outside the app: " + intent);
			return;
		}
		// FLAG_ACTIVITY_CLEAR_TASK clears the whole stack here even without
		// FLAG_ACTIVITY_NEW_TASK, which Android requires alongside it.
		int from = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 ? 0 : -1;
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = 0; i < stack.size(); i++) {
				if (stack.get(i).a().getClass().getName().equals(cn.getClassName())) from = i;
			}
		}
		for (int i = stack.size() - 1; i >= from && from >= 0; i--) {
			stack.get(i).a().finish();
			close(i, false);
		}
		Class<? extends Activity> cls = Class.forName(cn.getClassName(), true, AppStart.class.getClassLoader())
				.asSubclass(Activity.class);
		intent.setComponent(cn);
		Activity prev = stack.isEmpty() ? null : top();
		if (prev != null && !prev.isFinishing()) stack.get(stack.size() - 1).ctl.pause();
		ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, intent);
		stack.add(new Entry(ctl, requestCode));
		ctl.setup();
		if (prev != null && !prev.isFinishing() && !prev.isDestroyed()) {
			for (Entry e : stack) if (e.a() == prev) e.ctl.stop();
		}
	}

	void close(int i, boolean resumeBelow) {
		Entry e = stack.remove(i);
		Activity a = e.a();
		if (!a.isDestroyed()) {
			try {
				e.ctl.pause().stop().destroy();
			} catch (RuntimeException ex) {
				// already past that state
			}
		}
		if (resumeBelow && i == stack.size() && !stack.isEmpty()) {
			Entry below = stack.get(stack.size() - 1);
			if (e.requestCode >= 0) {
				ShadowActivity sa = shadowOf(a);
				shadowOf(below.a()).callOnActivityResult(e.requestCode, sa.getResultCode(), sa.getResultIntent());
			}
			if (!below.a().isFinishing()) below.ctl.restart().resume();
		}
	}

	String describe() {
		StringBuilder sb = new StringBuilder(top().getClass().getName());
		Dialog d = topDialog();
		if (d != null) texts(d.getWindow().getDecorView(), sb.append("\n  [dialog]"));
		texts(top().getWindow().getDecorView(), sb);
		return sb.toString();
	}

	static void texts(View v, StringBuilder sb) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t == null || t.length() == 0) t = ((TextView) v).getHint();
			if (t != null && t.length() > 0) {
				String name = v.getId() > 0 ? idName(v) : "";
				sb.append("\n  ").append(name.isEmpty() ? "" : name + ": ").append(t.toString().replace('\n', ' '));
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
		}
	}

	static String idName(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	void show() throws Exception {
		String now = describe();
		if (now.equals(lastShown)) return;
		lastShown = now;
		Activity a = top();
		System.out.println("== " + now);
		View decor = a.getWindow().getDecorView();
		int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.WHITE);
		decor.draw(c);
		Dialog d = topDialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			c.drawColor(0x80000000);
			c.save();
			c.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
			dv.draw(c);
			c.restore();
		}
		File dir = new File(System.getProperty("screens", "target/screens"));
		dir.mkdirs();
		File f = new File(dir, String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + f.getPath());
	}
}
