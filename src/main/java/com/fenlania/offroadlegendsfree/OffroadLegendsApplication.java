/*
 * Installs a default uncaught-exception handler when the application is created. It wraps each
 * crash in an Error whose message carries the device build fingerprint and forwards that Error to
 * the handler that was default before.
 */
package com.fenlania.offroadlegendsfree;

import android.app.Application;
import android.os.Build;

public class OffroadLegendsApplication extends Application 
{
	private Thread.UncaughtExceptionHandler 	androidDefaultUEH;
	
	// Wraps uncaught exceptions with the device fingerprint before passing them to the default handler
	private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler()
	{
	        @Override
	        public void uncaughtException(Thread thread, Throwable ex)
	        {
	        	Error error = new Error("Fingerprint: " + Build.FINGERPRINT, ex);
	        	// Emptying the wrapper's own trace leaves the original exception as its cause, so
	        	// the report shows that trace under the fingerprint line.
	        	error.setStackTrace(new StackTraceElement[0]);
	        	androidDefaultUEH.uncaughtException(thread, error);
	        }
	};
	
    @Override
    public void onCreate() 
    {
        super.onCreate();
        try
        {
        	// The previous handler is saved before being replaced, so the wrapper forwards to it
        	// rather than to itself.
        	androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        	Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        catch(Exception exp)
        {
        }
    }

    @Override
    public void onTerminate() 
    {
        super.onTerminate();
    }    
}
