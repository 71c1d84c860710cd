/*
 * Drives ObbTools under Robolectric and prints what each query returns. An external storage dir
 * gives the activity an OBB folder, and the activity is attached before any query. When the obb
 * system property names a file, that file is first copied to the primary OBB path, so the read
 * checks can report true.
 */
package com.branenix.obbtools;

import android.app.Activity;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/* Does the game engine's part: mvn -q test -Dtest=ObbToolsExample [-Dobb=FILE]
   Robolectric is the Android device; an Activity stands in for the engine's player activity. */
@RunWith(RobolectricTestRunner.class)
public class ObbToolsExample {
	@Test
	public void run() throws Exception {
		// Echoes entries logged during setup; the stream assignment after it only covers later
		// ones.
		ShadowLog.getLogs().forEach( l -> System.out.println( l.tag + ": " + l.msg ) );
		ShadowLog.stream = System.out;
		ShadowEnvironment.addExternalDir( "sdcard" );
		ObbTools tools = new ObbTools();
		tools.SetActivity( Robolectric.buildActivity( Activity.class ).setup().get() );
		String obb = System.getProperty( "obb" );
		// Files.copy without options throws if the target already exists.
		if ( obb != null ) Files.copy( new File( obb ).toPath(), new File( tools.GetPrimaryObbPath() ).toPath() );
		System.out.println( "GetObbFileName: " + tools.GetObbFileName() );
		System.out.println( "GetPrimaryObbPath: " + tools.GetPrimaryObbPath() );
		System.out.println( "GetAllObbPaths: " + Arrays.toString( tools.GetAllObbPaths() ) );
		System.out.println( "CanReadObb(): " + tools.CanReadObb() );
		System.out.println( "CanReadObb(false): " + tools.CanReadObb( false ) );
	}
}
