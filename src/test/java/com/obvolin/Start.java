/*
 * Launches the activity the manifest marks as launcher, with a ListServer answering its fetch,
 * then prints each tab's label, colour and marking and the list's rows. It asserts nothing, and
 * stops the server in finally so ports 80 and 443 are freed even on failure.
 */
package com.obvolin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a phone would (README): with the list server replacement running, the manifest's launcher
 * activity starts under Robolectric and what its screen shows is printed. It asserts nothing.
 */
@RunWith( RobolectricTestRunner.class )
public class Start {

	@Test
	public void start() throws Exception {
		ListServer server = new ListServer();
		try {
			Context context = RuntimeEnvironment.getApplication();
			// The package manager builds this intent from the manifest's launcher entry.
			Intent launch = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
			// asSubclass throws ClassCastException if the launcher class is not an Activity.
			Class<? extends Activity> launcher = Class.forName( launch.getComponent().getClassName() )
					.asSubclass( Activity.class );
			Activity activity = Robolectric.buildActivity( launcher, launch ).setup().get();
			ListView list = activity.findViewById( R.id.app_list );
			AppTest.await( () -> list.getCount() > 0 );
			System.out.println( "Launched " + launcher.getName() );
			for ( int[] tab : AppTest.TABS ) {
				TextView label = activity.findViewById( tab[0] );
				boolean marked = activity.findViewById( tab[1] ).getVisibility() == View.VISIBLE;
				// Masking drops the alpha byte: 0xFF336699 prints as #336699.
				System.out.printf( "tab %s: colour #%06X%s%n", label.getText(), label.getCurrentTextColor() & 0xFFFFFF,
						marked ? ", line shown (marked)" : "" );
			}
			System.out.println( "list: " + AppTest.rows( list ) );
		} finally {
			server.stop();
		}
	}
}
