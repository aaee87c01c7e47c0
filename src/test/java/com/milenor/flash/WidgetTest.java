/*
 * Checks that placing the widget binds its tap to START, and that a tap without a flash ends in a
 * toast.
 */
package com.milenor.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Robolectric's device has no camera flash. */
public class WidgetTest extends Host {
	@Test
	public void placingBindsTapToStart() throws Exception {
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName())
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
		// FLAG_NO_CREATE yields only the PendingIntent the update already made, so sending it
		// proves the binding.
		PendingIntent.getBroadcast(app, 0, toWidget("START"), PendingIntent.FLAG_NO_CREATE).send();
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void tapWithoutFlashShowsToastAndOpensNoCamera() {
		tap();
		assertEquals("The device's doesn't support camera flash!", ShadowToast.getTextOfLatestToast());
		// Still null because the shadow's open() was never called.
		assertNull(TorchCamera.opened);
	}
}
