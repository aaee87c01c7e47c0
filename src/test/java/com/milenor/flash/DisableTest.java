/*
 * Turns the torch on with one tap, then checks that a widget-disabled broadcast releases the
 * camera and drops the wake lock.
 */
package com.milenor.flash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

public class DisableTest extends Host {
	@Test
	public void removingLastWidgetWhileOnFreesCamera() {
		withCameraFlash();
		tap();
		send(toWidget(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		// The camera the tap opened through the shadow's open().
		assertTrue(shadowOf(TorchCamera.opened).isReleased());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
