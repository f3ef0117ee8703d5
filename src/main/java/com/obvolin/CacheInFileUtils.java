/*
 * Static helpers that save streams as files and read them back as Drawables. getCachePath picks
 * the folder: the external storage root when it is mounted, otherwise the app's internal files
 * folder. cacheInFile writes a stream there under a name. The getDrawableFromCacheFile methods
 * decode such a file and delete it when decoding yields nothing. The class holds no state and
 * cannot be instantiated.
 */
package com.obvolin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public final class CacheInFileUtils {

	private static final String LOG_TAG = "CacheInFileUtils";

	public final static String APP_DIR = ".mo";

	private CacheInFileUtils() {

	}

	/**
	 * 缓存文件到本地
	 * 
	 * @param path
	 * @param name
	 * @param is
	 */
	public static boolean cacheInFile( String path, String name, InputStream is ) {
		// Returns true only when the whole stream was copied. An older file of the same name is
		// deleted first, and a failed copy removes the partial file.
		boolean result = false;
		File tmpFolder = new File( path );
		if ( !tmpFolder.exists() ) {
			// The mkdirs result is ignored; if the folder still can't be made, opening the output
			// stream throws and the method returns false.
			tmpFolder.mkdirs();
		}

		File tmpFile = new File( path + "/" + name );

		if ( tmpFile.exists() ) {
			tmpFile.delete();
		}
		// Try-with-resources closes only the output; the caller's input stream is left open for
		// the caller to close.
		try ( BufferedOutputStream bop = new BufferedOutputStream(
				new FileOutputStream( tmpFile ) ) ) {
			byte[] buf = new byte[1024];
			int len;
			while ( ( len = is.read( buf ) ) != -1 ) {
				bop.write( buf, 0, len );
			}

			result = true;
		} catch ( Exception e ) {
			e.printStackTrace();
			if ( tmpFile != null && tmpFile.exists() ) {
				tmpFile.delete();
			}
		}

		return result;
	}
	
	/**
	 * Example: with storage mounted and type "zz" the result is the external root plus "/.mo/zz";
	 * otherwise it is filesDir plus "/zz". The folder itself is not created here. A null context
	 * falls back to App.getInstance(), which needs App.onCreate to have run.
	 */
	public static String getCachePath(Context context,String type){
		String path = "";
		if ( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) {
			File sdDir = Environment.getExternalStorageDirectory();
			path = sdDir.getPath() + "/" + APP_DIR + "/" + type;
		}else { 
			File cacheDir = null;
			if(context != null){
				cacheDir = context.getFilesDir();
			}else {
				Log.i("msg", "getFilesDir == null");
				cacheDir = App.getInstance().getFilesDir();
			}
			path = cacheDir.getPath() + "/" + type ;
		}
		
		return path;
	}

	/**
	 * 通过imgUrl截取图片名称
	 * 
	 * @param imgUrl
	 * @return
	 */
	public static String cutUrlForName( String imgUrl ) {
		String imgName = "";
		try {
			imgName = imgUrl.substring( imgUrl.lastIndexOf( "/" ) + 1 );
		} catch ( Exception e ) {
			// do nothing
		}
		return imgName;
	}

	/**
	 * 获取缓存的Drawable对象
	 * 
	 * @param path
	 * @param url
	 * @return
	 */
	public static WeakReference<Drawable> getDrawableFromCacheFile(
			String path, String url ) {
		// The url argument is used as a file name under path. Returns null when that file does not
		// exist. Only a weak reference is returned, so the caller must take a strong reference at
		// once before the collector clears it.
		WeakReference<Drawable> drawable = null;

		File tmpFile = new File( path + "/" + url );
		if ( !tmpFile.exists() ) {
			return drawable;
		}

		FileInputStream is = null;
		try {
			is = new FileInputStream( tmpFile );
			try {
				drawable = new WeakReference<Drawable>(
						Drawable.createFromStream( is, null ) );
			} catch ( OutOfMemoryError e ) {
				Log.e( LOG_TAG, "getDrawableFromCacheFile", e );
				System.gc();
				is.close();
				is = new FileInputStream( tmpFile );
				drawable = new WeakReference<Drawable>(
						Drawable.createFromStream( is, null ) );
			}
			// An undecodable file shows up as a reference whose get() is null. Such a file is
			// deleted so later calls stop retrying it, and null is returned.
			if ( drawable == null ) {
				tmpFile.delete();
			} else if ( drawable.get() == null ) {
				tmpFile.delete();
				drawable = null;
			}
		} catch ( Exception e ) {
			Log.w( LOG_TAG, e.toString() );
			drawable = null;
		} finally {
			if ( is != null ) {
				try {
					is.close();
				} catch ( IOException e ) {
					e.printStackTrace();
				}
			}
		}
		return drawable;
	}
	
	/**
	 * Does the same lookup as above but returns a SoftReference, which the collector clears only
	 * under memory pressure. It makes no retry on OutOfMemoryError.
	 */
	public static SoftReference<Drawable> getDrawableFromCacheFile2( Context context, String path, String url ) {
		SoftReference<Drawable> drawable = null;
		File tmpFile = new File( path + "/" + url );
		if ( !tmpFile.exists() ) {
			return drawable;
		}
		FileInputStream is = null;
		try {
			is = new FileInputStream( tmpFile );
			if ( is != null ) {
				drawable = new SoftReference<Drawable>( Drawable.createFromStream( is, null ) );
			}
			if ( drawable == null ) {
				tmpFile.delete();
			} else if ( drawable.get() == null ) {
				tmpFile.delete();
				drawable = null;
			}
		} catch ( Exception e ) {
			Log.w( LOG_TAG, e.toString() );
			drawable = null;
		} finally {
			if ( is != null ) {
				try {
					is.close();
				} catch ( IOException e ) {
					e.printStackTrace();
				}
			}
		}
		return drawable;
	}
	
	/**
	 * 删除旧版本文件夹
	 */
	public static void delOldFolder() {
		// Acts only when external storage is mounted; any exception is logged and swallowed.
		try {
			if ( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) {
				File sdDir = Environment.getExternalStorageDirectory();
				String path = sdDir.getPath() + "/com.chinamobile.storealliance";
				File tmpFolder = new File( path );
				deleteFile( tmpFolder );
			} 
		} catch (Exception e) {
			Log.w( LOG_TAG, "delete old folder error", e );
		}
	}

	/**
	 * Deletes depth-first, children before the parent, because File.delete fails on a non-empty
	 * directory. When listFiles returns null, the directory delete is simply attempted.
	 */
	private static void deleteFile( File file ) {
		if ( file != null && file.exists() ) {
			if ( file.isFile() ) {
				file.delete();
			} else if ( file.isDirectory() ) {
				File[] files = file.listFiles();
				if ( files == null || files.length == 0) {
					file.delete();
				}else {
					for ( int i = 0; i < files.length; i++ ) {
						deleteFile( files[i] );
					}
					file.delete();
				}
			}
		}
	}

}
