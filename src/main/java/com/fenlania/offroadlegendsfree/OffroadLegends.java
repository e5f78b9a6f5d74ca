/*
 * Runs the game as a full-screen landscape activity. It builds a frame layout that holds a
 * multisampled Cocos2dx GL surface, captures the GL object through a wrapper, and then hands the
 * activity, surface and layout to the audio, ads, rating, billing, play-services and sharing
 * helper singletons. Lifecycle callbacks forward pause, resume, start, stop and destroy to those
 * helpers in a fixed order around the superclass calls. As IShareHelper it exposes the captured GL
 * and the surface size to the sharing code. Immersive mode is reapplied whenever the window gains
 * focus and whenever the status bar comes back.
 */
package com.fenlania.offroadlegendsfree;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

import com.nvidia.devtech.AudioHelper;
import com.nvidia.devtech.NvAPKFileHelper;
import com.utils.Admob;
import com.utils.AppRater;
import com.utils.DeviceAndSystem;
import com.utils.GPlayService;
import com.utils.IShareHelper;
import com.utils.InappPurchase;
import com.utils.ShareInterface;
import com.utils.UnityAdsInterface;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class OffroadLegends extends Cocos2dxActivity implements IShareHelper
{
	private FrameLayout 						mFrameLayout = null;
	private final String						CHART_BOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID";
	private final String						CHART_BOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE";
	private final String						APP_NAME = "Offroad Legends";
	private final String						APP_PACKAGE_NAME = "com.fenlania.offroadlegendsfree";
	
    private final String                        CODE_PART_1 = "YOUR_LICENSE_KEY_PART_1";
    private final String                        CODE_PART_3 = "YOUR_LICENSE_KEY_PART_3";
    private final String                        CODE_PART_2 = "YOUR_LICENSE_KEY_PART_2";
    private final String                        CODE_PART_4 = "YOUR_LICENSE_KEY_PART_4";
    
    private final String                        ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_ID";// admob
    private final String                        ADMOB_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
    private final String                        ADMOB_REWARDED_ID = "YOUR_ADMOB_REWARDED_ID";
    
    private final String                        UNITYADS_APP_ID = "YOUR_UNITYADS_APP_ID";
    
    /**
     * Gates _log only; setImmersiveMode and the visibility listener call Log.i whatever this flag
     * holds.
     */
    private boolean                                     mDebugMode = false;	
    
    // The GL of the surface's EGL context, handed over on the GL thread when that context is made.
    private GL10                                        mGL = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		_log("onCreate@1");
		//Displaying Full Screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//Disabling Rotation
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD )
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    
		mFrameLayout = new FrameLayout(this);
		// The surface is stored in the inherited mGLSurfaceView before super.onCreate runs, and
		// every later helper Init call receives this same instance.
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this, true/*bIsMultiSampleEnable*/);
		// GLSurfaceView passes each newly created GL through this wrapper on the GL thread.
		// Returning gl unchanged leaves rendering untouched, while mGL is refreshed each time a
		// context is created, including after a lost context is rebuilt.
		mGLSurfaceView.setGLWrapper(new GLSurfaceView.GLWrapper()
		{
			@Override
			public GL wrap(GL gl)
			{
				mGL = (GL10) gl;
				return gl;
			}
		});
		
		mFrameLayout.addView(mGLSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		setContentView(mFrameLayout);
		_log("onCreate@2");
		// The content view is already in place when the superclass onCreate runs. After it, on API
		// 11 and later, the EGL context is asked to be kept across onPause so GL state need not be
		// rebuilt on resume.
		super.onCreate(savedInstanceState);

	    //check api level
	    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
	    	mGLSurfaceView.setPreserveEGLContextOnPause(true);
	    
		// accelerometer is inherited and may be null, so it is tied to the surface only when
		// present.
		if(accelerometer != null)
			accelerometer.setGLSurfaceView(mGLSurfaceView);		
		_log("onCreate@3");
		// Hide the system UI (immersive full screen)
		setImmersiveMode();

		// Add a listener to check system visibility changes and set the flag immediately
		setSystemUiVisibilityChangeListener();

		NvAPKFileHelper.getInstance().setContext(this);
		AudioHelper.getInstance().setContext(this);
		
		Admob.getInstance().Init(this, mGLSurfaceView, mFrameLayout, ADMOB_BANNER_ID, ADMOB_INTERSTITIAL_ID, ADMOB_REWARDED_ID);
		DeviceAndSystem.getInstance().Init(this, OffroadLegends.class, R.drawable.icon);
		
		AppRater.getInstance().init(this, APP_NAME);
		AppRater.getInstance().appLaunched(APP_PACKAGE_NAME);
				
		// Billing keys are copied into InappPurchase statics before its init is called.
		initIAPBillingInterface();
		GPlayService.getInstance().init(this, mGLSurfaceView);
		
		UnityAdsInterface.getInstance().init(this, mGLSurfaceView, UNITYADS_APP_ID);
		ShareInterface.getInstance().Init(this, this, R.string.file_provider_authority);
	}
	
	@Override
	protected void onPause()
	{
		try
		{
			// An exception from a helper skips the helpers after it and is only logged;
			// super.onPause and the surface pause still run.
			AudioHelper.getInstance().onPause();
			Admob.getInstance().onPause();
			_log("onPause");
		}
		catch(Exception exp)
		{
			_log("onPause - exp: " + exp.toString());
		}
		finally
		{
		    // The superclass pause runs before the surface pause, and both run even when a helper
		    // above has thrown.
		    super.onPause();
		    mGLSurfaceView.onPause();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		mGLSurfaceView.onResume();
		// Helpers resume only after the superclass and the GL surface have resumed, the reverse of
		// onPause, where helpers go first.
		AudioHelper.getInstance().onResume();
		Admob.getInstance().onResume();
		UnityAdsInterface.getInstance().onResume();
	}

	// Native code calls ShareInterface.Send on the GL thread, where the surface's EGL context is current.
	@Override
	public GL10 getCurrentGL()
	{
		return mGL;
	}

	@Override
	public int getGLSurfaceWidth()
	{
		// View.getWidth and getHeight return 0 until the surface has been laid out, so callers see
		// 0 by 0 before the first layout pass.
		return mGLSurfaceView.getWidth();
	}

	@Override
	public int getGLSurfaceHeight()
	{
		return mGLSurfaceView.getHeight();
	}
    
	private void _log(String msg)
	{
		if ( mDebugMode )
			Log.i("game", "OffroadLegends - " + msg);
	}
	
	static 
	{ 
	    // Runs once when the class is loaded, before onCreate. If libgame.so cannot be found,
	    // UnsatisfiedLinkError is thrown here and the activity never starts.
	    System.loadLibrary("game"); 
	} 
	
	@Override
	protected void onStop()
	{
	    super.onStop();
	    DeviceAndSystem.getInstance().onStop();
	}
		
	@Override
	protected void onStart()
	{
	    super.onStart();
	    DeviceAndSystem.getInstance().onStart();
	}
	
	@Override
	protected void onDestroy()
	{
	    // The superclass is destroyed first. A failure in the ad helper is only logged, so it
	    // cannot escape onDestroy.
	    super.onDestroy();
	    try
	    {
	    	Admob.getInstance().onDestroy();
	    }
	    catch(Exception exp)
	    {
	    	_log("onDestroy - exp: " + exp.toString());
	    }
	}
	
	@Override
	public void onActivityResult ( int requestCode, int resultCode, Intent data )
	{
	   	super.onActivityResult( requestCode, resultCode, data );
	   	
	   	// Only request codes 10001 to 10003 reach GPlayService. For example, 10002 is forwarded,
	   	// while a code such as 5 is handled by the superclass alone and then just logged.
	   	switch(requestCode)
	   	{
	   		case 10001:
	    	case 10002:
	    	case 10003:
	    		GPlayService.getInstance().onActivityResult(requestCode, resultCode, data);
	    		break;
	    }
	   	_log("onActivityResult: " + resultCode + " " + requestCode);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);

		// When the window gains focus, hide the system UI.
		if (hasFocus) 
			setImmersiveMode();
	}
	
	private void setSystemUiVisibilityChangeListener()
	{
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
		{
			try
			{
				// Registered only on API 19 and later, matching setImmersiveMode, which does
				// nothing below that level.
				getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() 
				{
		    		@Override
					public void onSystemUiVisibilityChange(int visibility) 
		    		{
		    			// Detect when we go out of full screen mode, and switch back to immersive mode.
		    			if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) 
		    				setImmersiveMode();
		    		}
				});
			}
			catch(Exception exp)
			{
				Log.i("game", "setSystemUiVisibilityChangeListener - exp: " + exp.toString());
			}
		}
    }
	
	private void setImmersiveMode()
	{
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
		{
			try
			{
				if((getWindow() != null) && (getWindow().getDecorView() != null))
				{
					Log.i("game", "setImmersiveMode");		
					// The current visibility flags are kept and the layout flags are ORed in
					// first, so content is laid out as if the bars were hidden and does not resize
					// when they appear.
					int s = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
					// IMMERSIVE_STICKY lets a swipe show the bars only briefly without clearing
					// these flags. The listener covers the cases where FULLSCREEN is cleared
					// anyway.
					s = s | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
					getWindow().getDecorView().setSystemUiVisibility(s);
				}
	        }
			catch(Exception exp)
			{
				Log.i("game", "setImmersiveMode - exp: " + exp.toString());
	        }
		}
    }

	private void initIAPBillingInterface()
	{
		InappPurchase.CODE_1 = CODE_PART_1;
		// Parts 2 and 3 are assigned crosswise: CODE_2 receives CODE_PART_3 and CODE_3 receives
		// CODE_PART_2.
		InappPurchase.CODE_2 = CODE_PART_3;
		InappPurchase.CODE_3 = CODE_PART_2;
		InappPurchase.CODE_4 = CODE_PART_4;
		
		// Runs only after all four codes are in place.
		InappPurchase.getInstance().init(this, mGLSurfaceView, false);
	}
}
