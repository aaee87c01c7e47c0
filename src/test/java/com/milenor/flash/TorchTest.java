/*
 * Sends two taps to the widget on a device that has a flash: the first must start the torch,
 * preview, buzz and wake lock, and the second must undo them.
 */
package com.milenor.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera.Parameters;
import android.os.PowerManager;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPowerManager;

public class TorchTest extends Host {
	@Test
	public void tapTurnsTorchOnAndNextTapOff() {
		withCameraFlash();
		tap();
		// The shadow is taken once so the second tap is checked on the camera the first tap
		// opened.
		ShadowCamera camera = shadowOf(TorchCamera.opened);
		assertEquals(Parameters.FLASH_MODE_TORCH, TorchCamera.opened.getParameters().getFlashMode());
		assertTrue(camera.isPreviewing());
		assertEquals(10, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// Kept for the second tap's check that this same lock is let go.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());

		tap();
		assertEquals(Parameters.FLASH_MODE_OFF, TorchCamera.opened.getParameters().getFlashMode());
		assertFalse(camera.isPreviewing());
		assertTrue(camera.isReleased());
		assertFalse(wakeLock.isHeld());
	}
}
