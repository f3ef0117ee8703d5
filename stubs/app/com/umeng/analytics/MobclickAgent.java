/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics), which no registry here serves: it sends nothing and
 * only logs which screen reported.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void onResume( Context context ) {
		Log.i( "MobclickAgent", "onResume " + context.getClass().getSimpleName() );
	}

	public static void onPause( Context context ) {
		Log.i( "MobclickAgent", "onPause " + context.getClass().getSimpleName() );
	}
}
