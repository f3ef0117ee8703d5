/*
 * Replacement for afinal's FinalBitmap (net.tsz.afinal), which no registry here serves, with the members that the app
 * calls: display() fetches the image off the main thread into a file of the disk cache folder, reads that file instead
 * when the same url is shown again, and sets the decoded bitmap on the view on the main thread. A url that fails
 * leaves the view as it was.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FinalBitmap {

	private final Handler mainHandler = new Handler( Looper.getMainLooper() );
	private String diskCachePath;

	private FinalBitmap( Context context ) {
		diskCachePath = context.getCacheDir().getPath();
	}

	public static FinalBitmap create( Context context ) {
		return new FinalBitmap( context );
	}

	public FinalBitmap configDiskCachePath( String path ) {
		diskCachePath = path;
		return this;
	}

	public void display( final ImageView view, final String url ) {
		final String folder = diskCachePath;
		new Thread( new Runnable() {
			public void run() {
				final Bitmap bitmap = load( folder, url );
				if ( bitmap != null ) {
					mainHandler.post( new Runnable() {
						public void run() {
							view.setImageBitmap( bitmap );
						}
					} );
				}
			}
		} ).start();
	}

	private static Bitmap load( String folder, String url ) {
		try {
			File file = new File( folder, URLEncoder.encode( url, "UTF-8" ) );
			if ( !file.exists() ) {
				file.getParentFile().mkdirs();
				File part = new File( file.getPath() + ".part" );
				InputStream in = new URL( url ).openStream();
				try {
					Files.copy( in, part.toPath(), StandardCopyOption.REPLACE_EXISTING );
				} finally {
					in.close();
				}
				part.renameTo( file );
			}
			return BitmapFactory.decodeFile( file.getPath() );
		} catch ( Exception e ) {
			Log.w( "FinalBitmap", "display failed: " + url, e );
			return null;
		}
	}
}
