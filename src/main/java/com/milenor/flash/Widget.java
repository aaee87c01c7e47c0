/*
 * A home-screen widget whose image, when tapped, switches the camera flash on or off as a torch.
 * onUpdate and the first START broadcast attach a click PendingIntent that sends START back to
 * this provider. onReceive sets up the shared static state once (wake lock, RemoteViews, vibrator,
 * feature flags), then flips camera_open and calls processOnClick or processOffClick. Static
 * fields hold the camera, its parameters and the toggle state between broadcasts. onDisabled
 * releases the wake lock and the camera and clears the toggle.
 */
package com.milenor.flash;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

public class Widget extends AppWidgetProvider {
	private Context ctx;
	private static final String START = "START";

    private static PowerManager.WakeLock wakeLock;
    
    private static boolean init = false;
	private static boolean hasCamera;
	private static boolean hasFlash;
	
	private static Vibrator vibe;
	
	private static RemoteViews remoteViews;
	private static Camera cam;
	private static Parameters p;
	
	private static boolean camera_open = false;
	
	/**
	 * Addresses the broadcast to this same class with the given action, so a tap comes back into
	 * onReceive; with request code 0 and no flags, each call with the same action matches the same
	 * PendingIntent.
	 */
	protected PendingIntent getPendingSelfIntent(Context context, String action) {
	    Intent intent = new Intent(context, getClass());
	    intent.setAction(action);
	    return PendingIntent.getBroadcast(context, 0, intent, 0);
	}
	
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	    super.onUpdate(context, appWidgetManager, appWidgetIds);
	    Log.d("Widget.java", "onUpdate");

	    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
	    ComponentName watchWidget = new ComponentName(context, Widget.class);
	    remoteViews.setOnClickPendingIntent(R.id.imageView1, getPendingSelfIntent(context, START));
	    appWidgetManager.updateAppWidget(watchWidget, remoteViews);
	}

    @SuppressLint("Wakelock")
	@Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Log.d("Widget.java", "onReceive");

        // Only START is handled here; any other action gets just the base class behaviour.
        if (START.equals(intent.getAction())) {
        	ctx = context;
        	// Setup runs once while init stays true; if the process restarts, the static fields
        	// are cleared and setup runs again on the next tap.
        	if (!init) {
            	
            	try {
            		 PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            		 wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
        		} catch (Exception e) {
        			Log.e("exception", "wakelock");
        		}
        		
            	remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
                remoteViews.setOnClickPendingIntent(R.id.imageView1, getPendingSelfIntent(context, START));

                vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE); 
            	hasFlash = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            	hasCamera = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
            	init = true;
        	}
        	// Without either feature only a toast is shown, and the RemoteViews are still pushed
        	// unchanged below.
        	if(!hasFlash || !hasCamera){
        		Toast.makeText(context, "The device's doesn't support camera flash!", Toast.LENGTH_LONG).show();
        	} else {
        		// camera_open is set before the camera is opened, so if processOnClick fails the
        		// widget still shows on; the next tap then takes the off branch, where
        		// processOffClick does nothing for a null camera.
        		if(!camera_open) {
            		camera_open = true;
            		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.widget_on);
            		processOnClick();
            		vibe.vibrate(10);
            		try {
            			// The partial wake lock is held while the torch is on; any exception from
            			// acquire or release is ignored.
            			wakeLock.acquire();
            		} catch (Exception e) {}
            	} else {
            		remoteViews.setImageViewResource(R.id.imageView1, R.drawable.widget_off);
            		processOffClick();
            		vibe.vibrate(10);
            		try {
            			wakeLock.release();
            		} catch (Exception e) {}
            		camera_open = false;
            	}
        	}
        	
    	    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    	    ComponentName watchWidget = new ComponentName(context, Widget.class);
    	    // Pushes the one shared RemoteViews to every instance of this widget, so all copies
    	    // show the same image.
    	    appWidgetManager.updateAppWidget(watchWidget, remoteViews);
        }
    }
    
    private void processOnClick() {
    	// A camera is opened only if none is held; when one is already held, torch mode is set on
    	// it with the existing parameters.
    	if(cam == null){
    		try {
    			cam = Camera.open();
    			p = cam.getParameters();
    			// On API 21 and above, a SurfaceTexture on texture name 0 is set as the preview
    			// target before startPreview; an IOException there is ignored.
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    				try {
    					cam.setPreviewTexture(new SurfaceTexture(0));
    				} catch (IOException e) {}
    			}
                cam.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ctx, "Unable to open Camera.", Toast.LENGTH_LONG).show();
			}
    		
    		if (cam != null) {
    			// Torch mode is applied only if FLASH_MODE_TORCH is listed; otherwise the method
    			// returns with the camera still open and previewing.
    			List<String> modes = p.getSupportedFlashModes();
    			if (modes != null && modes.contains(Parameters.FLASH_MODE_TORCH)){
    			}
    			else
    				return;
    		}
    		else
    			return;
    	}
    	else if (cam == null)
    		return;
    	
    	Log.d("Widget.java", "FLASH ON");
		p.setFlashMode(Parameters.FLASH_MODE_TORCH);
		cam.setParameters(p);
    }

    /**
     * Turns the torch off, stops the preview and releases the camera; nulling cam makes the next
     * processOnClick open it again.
     */
    private void processOffClick() {
    	if (cam != null) {	
        	Log.d("Widget.java", "FLASH OFF");
    		p.setFlashMode(Parameters.FLASH_MODE_OFF);
    		cam.setParameters(p);
    		cam.setPreviewCallback(null);
    		cam.stopPreview();
            cam.release();
            cam = null;
    	} 
    }

	@Override
	public void onDisabled(Context context) {
	    super.onDisabled(context);
	    Log.d("Widget.java", "onDisabled");
	    
	    // Runs when the last instance of the widget is removed; an exception from releasing the
	    // wake lock is ignored.
	    try {
	    	wakeLock.release();
		} catch (Exception e) {}
	    
	    if(cam != null) {
	    	cam.stopPreview();
    		cam.setPreviewCallback(null);
	        cam.release();
	        cam = null;
	    }
	    // Clears the toggle so the next tap turns the torch on; init and the cached RemoteViews
	    // keep their values.
	    camera_open = false;
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	    Log.d("Widget.java", "onEnabled");
	}
}
