package com.milenor.flash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Android, played by Robolectric: the device's features and camera, and the broadcasts that reach
 * the manifest's receiver. Each test class runs in a JVM of its own, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.TorchCamera.class)
abstract class Host {
	/** Test-only shadow: the device's camera lists torch mode, or fails to open. */
	@Implements(Camera.class)
	public static class TorchCamera extends ShadowCamera {
		static boolean failsToOpen;
		static Camera opened;

		@Implementation
		protected static Camera open() {
			if (failsToOpen)
				throw new RuntimeException("Fail to connect to camera service");
			opened = ShadowCamera.open(0);
			shadowOf(opened.getParameters()).setSupportedFlashModes(Parameters.FLASH_MODE_OFF, Parameters.FLASH_MODE_TORCH);
			return opened;
		}
	}

	final Application app = RuntimeEnvironment.getApplication();

	void withCameraFlash() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
	}

	void send(Intent intent) {
		app.sendBroadcast(intent);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent toWidget(String action) {
		return new Intent(app, Widget.class).setAction(action);
	}

	void tap() {
		send(toWidget("START"));
	}
}
