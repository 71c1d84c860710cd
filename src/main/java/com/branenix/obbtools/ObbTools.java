/*
 * Finds and tests the app's main expansion (OBB) file, and can relaunch the app. SetActivity must
 * come first, because the directory and package lookups go through the stored activity. CanReadObb
 * tries the primary OBB directory and, when asked, every OBB directory. Each directory becomes a
 * full path through GetObbPathFromDir, which appends the name from GetObbFileName. CanReadObbFile
 * then only checks that the file opens.
 */
package com.branenix.obbtools;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/* This class contains OBB storage access utility functions.
 */

public class ObbTools {
	/**
	 * Null until SetActivity is called.
	 */
	private Activity activity;
	
	public void SetActivity( Activity act ) { activity = act; }
	
	public boolean CanReadObb() { return CanReadObb( true ); } /// Default: only read from the primary OBB directory
	
	public boolean CanReadObb( boolean primaryOnly ) {
		if ( CanReadObbFileFromDir( activity.getObbDir() ) ) {
			Log.i( getClass().getName(), "CanReadObb: true from primary location." );
			return true;
		}
		
		// getObbDirs normally lists the primary directory first, so that directory is tested a
		// second time in this loop.
		if ( !primaryOnly ) {
			for ( File f : activity.getObbDirs() ) {
				if ( CanReadObbFileFromDir( f ) ) {
					Log.i( getClass().getName(), "CanReadObb: true from all locations." );
					return true;
				}
			}
			Log.i( getClass().getName(), "CanReadObb: false." );
		}
		else Log.i( getClass().getName(), "CanReadObb: false (primary only)." );

		return false;
	}
	
	public boolean CanReadObbFileFromDir( File path ) {
		// getObbDirs can hold null entries for storage that is not available, so null counts as
		// not readable.
		if ( path == null ) return false;
		
		return CanReadObbFile( GetObbPathFromDir( path ) );
	}
	
	public boolean CanReadObbFile( String path ) {
		if ( path == null ) return false;
		
		BufferedReader br;
		
		try {
			// Opening the reader is the whole test; nothing is read. A missing or unreadable file
			// throws FileNotFoundException, which is an IOException.
			br = new BufferedReader( new FileReader( path ) );
			Log.i( getClass().getName(), "CanReadObbFile: SUCCESS at " + path );
		} catch ( IOException e ) {
			Log.i( getClass().getName(), "CanReadObbFile: FAILED at " + path );
			return false;
		}
		
		// A failed close is ignored, since the open already showed the file is readable.
		try { br.close(); } catch ( IOException e ) { }
		
		return true;
	}
	
	public String GetObbPathFromDir( File path ) {
		if ( path == null ) return null;
		
		return path.getAbsolutePath() + File.separator + GetObbFileName();
	}
	
	public String GetObbFileName() {
		/// Build OBB file name from the version code
		int code = 0;
		
		try {
			// If the lookup throws, code stays 0, giving a name like main.0.com.example.app.obb.
			PackageInfo info = activity.getPackageManager().getPackageInfo( activity.getPackageName(), 0 );
			code = info.versionCode;
		} catch ( PackageManager.NameNotFoundException e ) { }
		
		// For example, versionCode 12 and package com.example.app give
		// main.12.com.example.app.obb.
		return "main." + code + "." + activity.getPackageName() + ".obb" ;
	}
	
	public String GetPrimaryObbPath() {
		String path = GetObbPathFromDir( activity.getObbDir() );
		Log.i( getClass().getName(), "GetPrimaryObbPath: " + path );
		return path;
	}
	
	public String[] GetAllObbPaths() {
		File[] obbs = activity.getObbDirs();
		String[] paths = new String[obbs.length];
		
		// Paths line up by index with getObbDirs; a null directory gives a null path.
		for ( int n = 0; n < obbs.length; n++ ) paths[n] = GetObbPathFromDir( obbs[n] );
		return paths;
	}
	
	/* @Brief                            Restarts the app
	   @Pre  activity set with SetActivity
	   @Post application restarted
	*/
	public void RestartApp() {
		Log.i( getClass().getName(), "Restarting app..." );
		// Reuses the launching intent, with its own flags, so the same activity restarts.
		PendingIntent restartIntent = PendingIntent.getActivity(activity.getBaseContext(), 0, new Intent(activity.getIntent()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE );
		AlarmManager mgr = (AlarmManager)activity.getSystemService( Context.ALARM_SERVICE );
		// RTC uses wall-clock time, so the intent fires about one second after the exit below ends
		// the current process.
		mgr.set( AlarmManager.RTC, System.currentTimeMillis()+1000, restartIntent );
		System.exit( 2 );         
	}    
}
