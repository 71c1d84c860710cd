/*
 * Checks ObbTools against a Robolectric activity whose package versionCode is forced to 42, so
 * each expected OBB name is main.42.<package>.obb. The tests cover name and path building across
 * several OBB folders, and the primary-only versus all-folders read check. They also cover null
 * and missing inputs, and a restart that must schedule the launch intent and then exit with status
 * 2.
 */
package com.branenix.obbtools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import com.branenix.fixcrash.FixCrash;
import java.io.File;
import java.security.Permission;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ObbToolsTest {
	private Activity activity;
	private final ObbTools tools = new ObbTools();

	@Before
	public void setUp() {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// The expected OBB file name embeds this versionCode.
		shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).getInternalMutablePackageInfo( pkg ).versionCode = 42;
		activity = Robolectric.buildActivity( Activity.class ).setup().get();
		tools.SetActivity( activity );
	}

	@Test
	public void appStartsThroughFixCrash() {
		assertTrue( RuntimeEnvironment.getApplication() instanceof FixCrash );
		// The application must have logged under this tag exactly once by the time the activity is
		// up.
		assertEquals( 1, ShadowLog.getLogsForTag( "OverrideActivity" ).size() );
	}

	@Test
	public void namesAndPathsFollowVersionCodeAndObbDirs() {
		ShadowEnvironment.addExternalDir( "sd1" );
		ShadowEnvironment.addExternalDir( "sd2" );
		String name = "main.42." + activity.getPackageName() + ".obb";
		File[] dirs = activity.getObbDirs();
		assertEquals( name, tools.GetObbFileName() );
		assertEquals( new File( activity.getObbDir(), name ).getPath(), tools.GetPrimaryObbPath() );
		// Two added external dirs yield two OBB folders, and the paths must follow their order.
		assertArrayEquals( new String[] { new File( dirs[0], name ).getPath(), new File( dirs[1], name ).getPath() }, tools.GetAllObbPaths() );
		assertNull( tools.GetObbPathFromDir( null ) );
	}

	@Test
	public void primaryOnlyCheckIgnoresOtherFolders() throws Exception {
		ShadowEnvironment.addExternalDir( "sd1" );
		ShadowEnvironment.addExternalDir( "sd2" );
		assertFalse( tools.CanReadObb( false ) );
		// A file only in the second folder keeps the primary-only check false while the
		// all-folders check turns true.
		new File( tools.GetAllObbPaths()[1] ).createNewFile();
		assertFalse( tools.CanReadObb() );
		assertTrue( tools.CanReadObb( false ) );
		new File( tools.GetPrimaryObbPath() ).createNewFile();
		assertTrue( tools.CanReadObb() );
	}

	@Test
	public void nullOrMissingObbIsUnreadable() {
		assertFalse( tools.CanReadObb( false ) ); // no external storage: no OBB folder at all
		assertFalse( tools.CanReadObbFileFromDir( null ) );
		assertFalse( tools.CanReadObbFile( null ) );
		assertFalse( tools.CanReadObbFile( tools.GetObbPathFromDir( new File( "missing" ) ) ) );
	}

	@Test
	public void restartSchedulesLaunchIntentThenExitsWithStatus2() {
		int[] status = { -1 };
		// Permits everything else, but turns System.exit into a recorded status and an exception
		// so the test JVM survives the restart.
		System.setSecurityManager( new SecurityManager() {
			@Override public void checkPermission( Permission p ) { }
			@Override public void checkExit( int code ) { status[0] = code; throw new SecurityException(); }
		} );
		long now = System.currentTimeMillis();
		activity.getIntent().addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP ); // same bit as PendingIntent.FLAG_NO_CREATE
		try {
			tools.RestartApp();
			fail();
		} catch ( SecurityException e ) {
		} finally {
			// Cleared in finally so later tests do not have exits intercepted.
			System.setSecurityManager( null );
		}
		assertEquals( 2, status[0] );
		ScheduledAlarm alarm = shadowOf( activity.getSystemService( AlarmManager.class ) ).peekNextScheduledAlarm();
		assertEquals( AlarmManager.RTC, alarm.getType() );
		// The alarm should fire about one second after the call; 500 ms of slack absorbs time
		// spent between reading the clock and scheduling.
		assertEquals( now + 1000, alarm.getTriggerAtMs(), 500 );
		// filterEquals ignores flags, so the flag added above does not affect this match.
		assertTrue( activity.getIntent().filterEquals( shadowOf( alarm.operation ).getSavedIntent() ) );
	}
}
