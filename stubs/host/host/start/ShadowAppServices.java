/*
 * Stands in for Android creating the app's own service when it is bound: Robolectric creates no
 * service on bindService. For a service of the app's own package (AllPosApp binds
 * com.torritor.allpos.service.TransReverseService in its onCreate) this creates the service (onCreate),
 * takes its onBind binder and hands it to the connection on the main looper, as Android does.
 * Other services go to Robolectric as before.
 */
package host.start;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowAppServices extends ShadowContextImpl {
	@RealObject
	private Context realContext;

	@Implementation
	@Override
	protected boolean bindService(final Intent intent, final ServiceConnection conn, int flags) {
		final ComponentName cn = intent.getComponent();
		if (cn == null || !cn.getPackageName().equals(realContext.getPackageName())) {
			return super.bindService(intent, conn, flags);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Class<? extends Service> cls = Class.forName(cn.getClassName(), true,
							ShadowAppServices.class.getClassLoader()).asSubclass(Service.class);
					Service service = Robolectric.buildService(cls, intent).create().get();
					conn.onServiceConnected(cn, service.onBind(intent));
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		return true;
	}
}
