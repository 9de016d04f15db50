/*
 * Turns navigation-style broadcast actions into global actions, volume changes, activity launches
 * or a background-process purge, as an accessibility service. On connect it sets itself up for all
 * event types and registers mBroadcastReceiver, which passes each action string to globalAction;
 * that method dispatches on the string and then vibrates if PreferenceDriver's flag is set. For
 * RECENTS and NOTIFICATIONS the static counters tell a single press from repeated presses: the
 * first press starts a 200 ms timer, and when it fires the matching is_it_ method reads the count,
 * picks one of two global actions and resets the count to zero. Accessibility events themselves
 * are only logged.
 */
package dev.zaldavel.edgepanel.navigation.pro.cocktail;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import dev.zaldavel.edgepanel.navigation.pro.preference.PreferenceDriver;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AccessibilityServiceImplement extends AccessibilityService {
	
	static final String TAG = "AccessibilityServiceImplement";
	
	/**
	 * Presses counted since the last timer fired; zero means no timer is pending. Being static,
	 * they are shared by every instance of the service.
	 */
	static int notification_count = 0; 
	static int recent_count = 0; 

	
    @Override
    protected void onServiceConnected() {
    	Log.v(TAG, "onServiceConnected");
        // Set the type of events that this service wants to listen to.  Others
        // won't be passed to this service.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Asks for every event type, although onAccessibilityEvent only logs them.
        info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
        
        // Set the type of feedback your service will provide.
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_HAPTIC;

        info.notificationTimeout = 1;
        // If you only want this service to work with specific applications, set their
        // package names here.  Otherwise, when the service is activated, it will listen
        // to events from all applications.
        info.packageNames = null;
        
        // Applies the configuration built above to the running service.
        this.setServiceInfo(info);
        
        super.onServiceConnected();
        
        // Registration waits until the service is connected and configured, so broadcasts only
        // reach globalAction after that point.
        registerBroadCastReceiver();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    	Log.v(TAG, String.format(
                    "onAccessibilityEvent: [type] %s [class] %s [package] %s [time] %s [text] %s",
                    AccessibilityEvent.eventTypeToString(event.getEventType()), event.getClassName(),
                    event.getPackageName(), event.getEventTime(), getEventText(event)));
    	
    	// Both listed cases just break, so no event type has any effect beyond the log line above.
    	switch(event.getEventType()) {
	    	case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
	    		break;
	    	case AccessibilityEvent.TYPE_VIEW_SCROLLED:
	    		break;
	    	
	    }
    }

    /**
     * Joins the event's text pieces with no separator; an event with no text gives an empty
     * string.
     */
    private String getEventText(AccessibilityEvent event) {
        StringBuilder sb = new StringBuilder();
        for (CharSequence s : event.getText()) {
            sb.append(s);
        }
        return sb.toString();
    }

    @Override
    public void onInterrupt() {
    	Log.v(TAG, "onInterrupt");
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
    	Log.v(TAG, "onUnbind");
    	// Undoes the registration made in onServiceConnected.
    	unregisterReceiver(mBroadcastReceiver);
        return super.onUnbind(intent);
    }
    
    
    /**
     * Synchronized together with the two is_it_ methods, so a counter increment here and the reset
     * on the timer thread cannot interleave. done stays false for actions that produce no result.
     */
    public synchronized void globalAction(String action) {
    	Boolean done = false;

    	if(action.equals("android.intent.action.BACK")) {
    		done = performGlobalAction(GLOBAL_ACTION_BACK);
    	}
    	else if(action.equals("android.intent.action.HOME")) {
    		done = performGlobalAction(GLOBAL_ACTION_HOME);
    	}
    	else if(action.equals("android.intent.action.RECENTS")) {
    		Log.i(TAG, "recent counter increment");
    		recent_count++;
    		// Only the first press in a window schedules the timer; later presses just raise the
    		// count. Example: three taps within 200 ms give a count of 3, one timer fires, and 3
    		// >= 2 selects the menu branch.
    		if(recent_count == 1) {
    			Log.i(TAG, "recent or menu timer register");
    			// The Handler only posts the scheduling step to the main thread; the TimerTask
    			// itself runs on the Timer's own background thread after 200 ms, and a new Timer
    			// is created for each window.
    			Handler main_loop = new Handler(Looper.getMainLooper());
    			Runnable myRunnable = new Runnable() {
    				@Override  
    				public void run() {
    					new Timer().schedule(new TimerTask() {
    					@Override  
    					public void run() {  
    						Log.i(TAG, "recent Timer start");
    						// do in background  
    						is_it_recent_or_menu();
    					            }  
    					}, 200);  
    				}
    			};
    			
    			// Records whether the post was queued, not whether the recents action later ran.
    			done = main_loop.post(myRunnable);
    			Log.i(TAG, "post to main loop post was " + done);
			}
    	}
    	else if(action.equals("android.intent.action.NOTIFICATIONS")) {
    		Log.i(TAG, "Notification counter increment");
    		notification_count++;
    		// Same single-press versus repeated-press window as RECENTS, resolved by
    		// is_it_notification_or_setting.
    		if(notification_count == 1) {
    			Log.i(TAG, "Notification or setting timer register");
    			Handler main_loop = new Handler(Looper.getMainLooper());
    			Runnable myRunnable = new Runnable() {
    				@Override  
    				public void run() {
    					new Timer().schedule(new TimerTask() {
    					@Override  
    					public void run() {  
    						Log.i(TAG, "Notification Timer start");
    						// do in background  
    						is_it_notification_or_setting();
    					            }  
    					}, 200);  
    				}
    			};
    			
    			done = main_loop.post(myRunnable);
    			Log.i(TAG, "post to main loop post was " + done);
			}
    	}
    	else if(action.equals("android.intent.action.CLEAR_MEMORY")) {
    		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    	ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			
			// Converts bytes to megabytes by dividing by 1024 * 1024.
			long beforeAvailableMEM = mi.availMem / 1048576L;
	        PackageManager pm = getPackageManager();
	        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
	        for (ApplicationInfo packageInfo : packages) {
	            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1){
	                continue;
	            }
	            if(packageInfo.packageName.equals("mypackage")){
	                continue;
	            }           

	            // Asks the system to kill each listed package's background processes, one package
	            // at a time.
	            activityManager.killBackgroundProcesses(packageInfo.packageName);
	        }

	        ActivityManager.MemoryInfo mi1 = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(mi1);
			
			// Freed memory is the available amount afterwards minus before, in MB. Other processes
			// can use memory meanwhile, so a drop such as 1500 to 1480 gives -20, which is clamped
			// to 0.
			long freedMEM = (mi1.availMem / 1048576L) - beforeAvailableMEM;
	        if(freedMEM < 0)
	        {
	        	freedMEM = 0;
	        }
	        Toast.makeText(getApplicationContext(), "Memory of " + freedMEM + "MB was freed", Toast.LENGTH_SHORT).show();
	        
    	}
    	else if(action.equals("android.intent.action.VOLUME_UP")) {
    		//volume up
    		AudioManager myAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    		myAudioManager.adjustVolume(AudioManager.ADJUST_RAISE, 5);
    	}
    	else if(action.equals("android.intent.action.VOLUME_DOWN")) {
    		//volume down
    		AudioManager myAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    		myAudioManager.adjustVolume(AudioManager.ADJUST_LOWER, 5);
    	}
    	else if(action.equals("android.intent.action.CAMERA")) {
    		Intent camera = new Intent(Intent.ACTION_MAIN);
    		// Starts a fixed, hard-coded camera activity component.
    		camera.setComponent(new ComponentName("com.sec.android.app.camera", "com.sec.android.app.camera.Camera"));
    		// A service has no task of its own, so starting an activity from it needs
    		// FLAG_ACTIVITY_NEW_TASK.
    		camera.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(camera);
    	}
    	else if(action.equals("android.intent.action.SCREENSHOT")) {
    		Intent intent = new Intent();
    		
    		// The screenshot is delegated to this app's own MediaProjectionActivity.
    		intent.setComponent(new ComponentName("dev.zaldavel.edgepanel.navigation.pro", "dev.zaldavel.edgepanel.navigation.pro.utility.MediaProjectionActivity"));
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
    	}
    	
    	// Runs after every branch, so even a press that only raised a counter, or an unmatched
    	// action, vibrates when the option is on.
    	if(PreferenceDriver.is_vibration_on) {
    		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(PreferenceDriver.how_long_vibration_duration);
    	}
    	
    	Log.v(TAG, action + " done " + done.toString());
    }
    
    private synchronized Boolean is_it_recent_or_menu() {
    	Log.i(TAG, "is_it_recent_or_menu running");
   		// Runs on the Timer thread; two or more presses in the window mean menu, one press means
   		// recents.
   		if(recent_count >= 2) {
			Log.i(TAG, "this is menu clicking");
			Handler main_loop = new Handler(Looper.getMainLooper());
			Runnable myRunnable = new Runnable() {
			    @Override  
			    public void run() {  
				 	// The toast is posted to the main looper because this code runs on the Timer's
				 	// background thread.
				 	Toast.makeText(getApplicationContext(), "menu button\nwork in progress", Toast.LENGTH_SHORT).show();
			    }  
			};

			main_loop.post(myRunnable);
		}
		else {
			Log.i(TAG, "this is recent clicking");
			performGlobalAction(GLOBAL_ACTION_RECENTS);
		}
		// Resetting lets the next press start a fresh window and timer.
		recent_count = 0;
    	
    	return false;
    }
    private synchronized Boolean is_it_notification_or_setting() {
    	Log.i(TAG, "is_it_notification_or_setting running");
    	// Two or more presses open quick settings; a single press opens the notification shade.
    	if(notification_count >= 2) {
    		Log.i(TAG, "this is setting clicking");
    		performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
    	}
		else {
			Log.i(TAG, "this is notification clicking");
			performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
		}
    	notification_count = 0;
    	
    	return false;
    }
    
    /**
     * register android standard event receiver with predefined action
     */
    private void registerBroadCastReceiver() {
     	   // Lists exactly the nine action strings that globalAction handles.
     	   IntentFilter filter = new IntentFilter();
    	   filter.addAction("android.intent.action.BACK");
    	   filter.addAction("android.intent.action.HOME");
    	   filter.addAction("android.intent.action.NOTIFICATIONS");
    	   filter.addAction("android.intent.action.RECENTS");
    	   filter.addAction("android.intent.action.CLEAR_MEMORY");
    	   filter.addAction("android.intent.action.VOLUME_UP");
    	   filter.addAction("android.intent.action.VOLUME_DOWN");
    	   filter.addAction("android.intent.action.CAMERA");
    	   filter.addAction("android.intent.action.SCREENSHOT");
    	   

    	   // From API 33 on the receiver is registered as not exported; older versions fall back
    	   // to the permission string below.
    	   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    		   registerReceiver(mBroadcastReceiver, filter, null, null, Context.RECEIVER_NOT_EXPORTED);
    	   } else {
    		   // only this app holds the signature permission, so no other app can send these actions
    		   registerReceiver(mBroadcastReceiver, filter, "dev.zaldavel.edgepanel.navigation.pro.permission.PANEL_ACTION", null);
    	   }
    }
    
    
    /**
     * Created when the service object is built, so it already exists when onServiceConnected
     * registers it and when onUnbind removes it.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
             
            Log.w(TAG, "mBroadcastReceiver " + action);
            globalAction(action);
         }            

    };

}
