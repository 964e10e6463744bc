/*
 * Declares calls to apply, set and remove custom boot music and boot animation from a source path,
 * each returning a boolean. As shown, the constructor and every method throw RuntimeException, so
 * any call fails.
 */
package android.newland;

public class BootProvider {
	public BootProvider() {
		throw new RuntimeException("Stub!");
	}

	public boolean bootmusic(String musicSrc) {
		throw new RuntimeException("Stub!");
	}
	
	public boolean bootanimation(String animationSrc) {
		throw new RuntimeException("Stub!");
	}
	
	public boolean SetCustomBootMusic(String srcPath) {
		throw new RuntimeException("Stub!");
	}
	
	public boolean SetCustomBootAnimation(String srcPath) {
		throw new RuntimeException("Stub!");
	}
	
	public boolean RemoveCustomBootMusic() {
		throw new RuntimeException("Stub!");
	}
	
	public boolean RemoveCustomBootAnimation() {
		throw new RuntimeException("Stub!");
	}
}
