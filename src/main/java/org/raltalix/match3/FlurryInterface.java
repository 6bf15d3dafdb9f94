/*
 * Static wrappers that forward analytics calls to FlurryAgent. setAppVersion, startSession, both
 * stopSession overloads and logError put the agent call in a try/catch that only writes the
 * exception message to Gamelog.debug, so callers never see those failures.
 * setShowErrorInLogEnabled, setAge and setUserID call the agent directly and let exceptions
 * through. The remaining setters and loggers have empty bodies, so calls to them have no effect.
 * Session calls take their activity from GameEngineInterface, which holds nothing until its
 * Initialize has run.
 */
package org.raltalix.match3;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import org.raltalix.match3.util.Gamelog;

public class FlurryInterface {

	public static void setAppVersion (String pAppVersion){
		try { 
			FlurryAgent.setVersionName (pAppVersion);
		} catch (Exception e) {
			Gamelog.debug("FlurryInterface.setAppVersion error! Details:\n " + e.getMessage()) ;	
		} 
	} 
	
	/**
	 * Returns an empty string, whatever agent is linked.
	 */
	public static String getFlurryAgentVersion()
    {
        return "";
    }
	 
	public static void setShowErrorInLogEnabled (boolean pIsEnableLog){
		FlurryAgent.setLogEnabled (pIsEnableLog);
	}
	
	public static void setDebugLogEnabled (boolean pIsEnableLog){
		
	}
	
	public static void setSessionContinueSeconds (int pSeconds){
	
	}
	
	public static void setSecureTransportEnabled (boolean pUseHttps) {
		
	} 
	
	/** Let Flurry know it's time to start a session. **/
	public static void startSession (String apiKey) {
		try
		{
			// GetActivity returns null until GameEngineInterface.Initialize has run, and in that
			// case null is handed to the agent.
			FlurryAgent.onStartSession (GameEngineInterface.GetActivity(), apiKey);
		}
		catch (Exception e)
		{
			Gamelog.debug("FlurryInterface.startSession error! Details:\n " + e.getMessage()) ;
		}
	}
	
	/**  Let Flurry know it's time to stop a session. */
	public static void stopSession (){
		try {
			FlurryAgent.onEndSession (GameEngineInterface.GetActivity());
		} catch (Exception e) {
			Gamelog.debug("FlurryInterface.stopSession FlurryAgent.onEndSession() error! Details:\n " + e.getMessage()) ;	
		} 
		
	}
 
	/**
	 * Ends the session for a Context supplied by the caller instead of the activity held by
	 * GameEngineInterface.
	 */
	public static void stopSession (Context ctx){
		try {
			FlurryAgent.onEndSession (ctx);
		} catch (Exception e) {
			Gamelog.debug("FlurryInterface.stopSession FlurryAgent.onEndSession(Context) error! Details:\n " + e.getMessage()) ;	
		} 
		
	}
	
	public static void logPageView() {
		
	}

	public static void logEvent(String eventID) {
		
	}
	public static void logEvent(String eventID, boolean timed) {
		
		
	}  
	 
	/**
	 * Reports an error to Flurry.
	 * @param errorID 	Some definition that groups similar errors
	 * @param mess_ 	Message describing the exception
	 * @param error_ 	A string representation of the unhandled exception
	 */
	public static void logError (String errorID, String mess_, String error_) {
		try
		{
			FlurryAgent.onError (errorID,mess_,error_);
		}
		catch (Exception e)
		{
			Gamelog.debug("FlurryInterface.logError() error! Details:\n " + e.getMessage()) ;	
		}
		
	}
 
	public static void logAllPageViews (int flags) {
		
	} 
	 
	public static void setSessionReportsOnCloseEnabled (boolean sendSessionReportOnClose){
		
	}
	
	public static void setSessionReportsOnPauseEnabled (boolean sendSessionReportOnPauseEnabled){
		
	}
	
	public static void setLatitude(double latitude, double longitude, float horizontalAccuracyMeters, float verticalAccuracyMeters) {
	}
	
	public static void setAge (int pUserAge) {
		// Unlike the guarded wrappers, an exception from the agent here reaches the caller.
		FlurryAgent.setAge (pUserAge);
	} 
	
	public static void setUserID (String UserID) {
		FlurryAgent.setUserId (UserID);
	} 
		
	public static void setGender (String pGender) { 
	}
 
	public static void setEventLoggingEnabled (boolean value) { 
	}
	
	
}
