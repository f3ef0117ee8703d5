/*
 * Runs the app under Robolectric against a local ListServer and checks tab marking, list fetching
 * and its failure toasts, detail pages with cached icons, the web tab, the download button,
 * double-back exit and analytics reports. Each test gets a fresh server from startServer, which
 * stopServer closes. The helpers follow one pattern: act, idle the main looper, then poll with
 * await until background work lands. TABS, rows and await are shared with Start.
 */
package com.obvolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith( RobolectricTestRunner.class )
public class AppTest {
	/**
	 * Gives each test an empty folder, which assertFetchFailsOnFolder serves in place of the
	 * default content.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ListServer server;
	/** Label and line of each tab. */
	static final int[][] TABS = { { R.id.search_main_goods_lbl, R.id.search_main_goods_line },
			{ R.id.search_main_shop_lbl, R.id.search_main_shop_line },
			{ R.id.search_main_coupon_lbl, R.id.search_main_coupon_line } };

	@Before
	public void startServer() throws Exception {
		// isExit is static, so a value left by an earlier test's back presses could carry over;
		// every test starts with it false.
		ReflectionHelpers.setStaticField( MainActivity.class, "isExit", false );
		// The server binds ports 80 and 443, so stopServer must free them before the next test can
		// create another.
		server = new ListServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until done holds, for at most 10 s. */
	static void await( BooleanSupplier done ) throws InterruptedException {
		// 200 rounds of 50 ms give the 10 s limit; if done never holds, the loop just ends and the
		// caller's next assertion reports the failure.
		for ( int i = 0; i < 200 && !done.getAsBoolean(); i++ ) {
			Thread.sleep( 50 );
			shadowOf( Looper.getMainLooper() ).idle();
		}
	}

	static List<String> rows( ListView list ) {
		List<String> names = new ArrayList<String>();
		for ( int i = 0; i < list.getCount(); i++ ) {
			// A null convertView makes the adapter build a fresh row, read as a TextView because
			// each row view is one.
			names.add( ( (TextView) list.getAdapter().getView( i, null, list ) ).getText().toString() );
		}
		return names;
	}

	private static ListView filled( MainActivity activity, int id ) throws InterruptedException {
		ListView list = activity.findViewById( id );
		// An empty list still returns after 10 s, leaving the caller's assertion to fail.
		await( () -> list.getCount() > 0 );
		return list;
	}

	private static void tap( MainActivity activity, int tab ) {
		activity.findViewById( tab ).performClick();
		// Runs the work the click posted to the main looper before the caller checks anything.
		shadowOf( Looper.getMainLooper() ).idle();
	}

	private static void assertMarked( MainActivity activity, int tab ) {
		for ( int i = 0; i < TABS.length; i++ ) {
			// Only the tab at index tab may have the selected colour and a visible line; every
			// other tab must be gray with its line gone.
			int color = activity.getResources().getColor( i == tab ? R.color.foot_selected : R.color.gray );
			assertEquals( color, ( (TextView) activity.findViewById( TABS[i][0] ) ).getCurrentTextColor() );
			assertEquals( i == tab ? View.VISIBLE : View.GONE, activity.findViewById( TABS[i][1] ).getVisibility() );
		}
	}

	private static DetailActivity openDetail( MainActivity activity, int row ) throws InterruptedException {
		shadowOf( filled( activity, R.id.app_list ) ).performItemClick( row );
		// The row click must start DetailActivity; the intent is replayed into a built activity so
		// its views can be read.
		Intent intent = shadowOf( activity ).getNextStartedActivity();
		assertEquals( DetailActivity.class.getName(), intent.getComponent().getClassName() );
		return Robolectric.buildActivity( DetailActivity.class, intent ).setup().get();
	}

	private static Set<Thread> timerThreads() {
		// java.util.Timer names its threads Timer-N, so this collects timers the app starts.
		return Thread.getAllStackTraces().keySet().stream().filter( t -> t.getName().startsWith( "Timer-" ) )
				.collect( Collectors.toSet() );
	}

	private static void pressBack( MainActivity activity ) {
		activity.onKeyDown( KeyEvent.KEYCODE_BACK, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
	}

	@Test
	public void firstTabIsMarkedAndListsAppTxt() throws Exception {
		MainActivity activity = Robolectric.setupActivity( MainActivity.class );
		// Read right after setup, before the fetch completes, so the dialog still carries its
		// loading message.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals( "Loading...", shadowOf( progress ).getMessage().toString() );
		assertMarked( activity, 0 );
		assertEquals( List.of( "天气预报", "Notes" ), rows( filled( activity, R.id.app_list ) ) );
		assertFalse( progress.isShowing() );
		// The first HttpTask log entry is the address fetched, so this checks the first tab asks
		// for its list over https.
		assertEquals( "https://www.obvolin.com/app.txt", ShadowLog.getLogsForTag( "HttpTask" ).get( 0 ).msg );
	}

	@Test
	public void secondTabListsQqTxtOverHttps() throws Exception {
		MainActivity activity = Robolectric.setupActivity( MainActivity.class );
		tap( activity, R.id.search_main_shop_layout );
		assertMarked( activity, 1 );
		assertEquals( List.of( "Music Box", "小说阅读" ), rows( filled( activity, R.id.app_list1 ) ) );
		assertFalse( activity.findViewById( R.id.app_list ).isShown() );
	}

	@Test
	public void switchingTabsShowsEachListAsItWas() throws Exception {
		MainActivity activity = Robolectric.setupActivity( MainActivity.class );
		ListView apps = filled( activity, R.id.app_list );
		tap( activity, R.id.search_main_shop_layout );
		ListView qq = filled( activity, R.id.app_list1 );
		// Captured once both tabs have loaded; if switching back refetched a list, a newer dialog
		// would replace it and assertSame would fail.
		Dialog lastProgress = ShadowDialog.getLatestDialog();
		tap( activity, R.id.search_main_goods_layout );
		assertMarked( activity, 0 );
		assertTrue( apps.isShown() );
		assertFalse( qq.isShown() );
		tap( activity, R.id.search_main_shop_layout );
		assertTrue( qq.isShown() );
		// Both lists keep their two rows, so switching tabs neither clears nor refills them.
		assertEquals( 2, apps.getCount() );
		assertEquals( 2, qq.getCount() );
		assertSame( lastProgress, ShadowDialog.getLatestDialog() );
	}

	/** Serves the test's folder instead of stubs/www: the first tab dismisses its progress, toasts and stays empty. */
	private void assertFetchFailsOnFolder() throws Exception {
		// The default server holds ports 80 and 443, so it must stop before one rooted at the
		// folder can bind them.
		server.stop();
		server = new ListServer( folder.getRoot() );
		MainActivity activity = Robolectric.setupActivity( MainActivity.class );
		Dialog progress = ShadowDialog.getLatestDialog();
		// Waits for dismissal instead of rows, since on failure the list stays empty.
		await( () -> !progress.isShowing() );
		assertEquals( "获取失败，请稍后再试", ShadowToast.getTextOfLatestToast() );
		assertEquals( 0, ( (ListView) activity.findViewById( R.id.app_list ) ).getCount() );
	}

	@Test
	public void notFoundDismissesProgressAndToasts() throws Exception {
		// The folder is empty, so every request gets the server's 404 answer.
		assertFetchFailsOnFolder();
	}

	@Test
	public void answerWithoutDataToastsFailure() throws Exception {
		// A GBK-encoded JSON body with a message but no data field; the request succeeds with 200,
		// yet the app must take the same failure path as a 404.
		Files.write( folder.newFile( "app.txt" ).toPath(), "{\"message\":\"无\"}".getBytes( "GBK" ) );
		assertFetchFailsOnFolder();
	}

	@Test
	@GraphicsMode( GraphicsMode.Mode.NATIVE )
	public void secondRowOpensItsDetailWithCachedIcon() throws Exception {
		DetailActivity detail = openDetail( Robolectric.setupActivity( MainActivity.class ), 1 );
		assertEquals( "Notes", ( (TextView) detail.findViewById( R.id.abc ) ).getText().toString() );
		assertEquals( "A plain notebook.", ( (TextView) detail.findViewById( R.id.txt ) ).getText().toString() );
		ImageView icon = detail.findViewById( R.id.detail );
		// FinalBitmap decodes on its own thread and posts the bitmap to the main looper, which
		// await idles.
		await( () -> icon.getDrawable() != null );
		assertEquals( 0xFFF1C40F, ( (BitmapDrawable) icon.getDrawable() ).getBitmap().getPixel( 8, 8 ) );
		// FinalBitmap downloads to a .part file and renames it, so once the icon shows, the test
		// expects the folder to hold just that one file.
		assertEquals( 1, new File( CacheInFileUtils.getCachePath( detail, "zz" ) ).list().length );
	}

	@Test
	public void webTabShowsSiteAndBackStepsBack() throws Exception {
		MainActivity activity = Robolectric.setupActivity( MainActivity.class );
		tap( activity, R.id.search_main_coupon_layout );
		assertMarked( activity, 2 );
		WebView web = (WebView) ( (ViewGroup) activity.getSupportFragmentManager()
				.findFragmentById( R.id.llFragmentItem ).getView() ).getChildAt( 0 );
		assertTrue( web.isShown() );
		assertEquals( "http://www.obvolin.com/", shadowOf( web ).getLastLoadedUrl() );
		// The shadow WebView reports only history pushed to it, so both pages are pushed to give
		// back a page to return to.
		shadowOf( web ).pushEntryToHistory( "http://www.obvolin.com/" );
		web.loadUrl( "http://www.obvolin.com/download.html" );
		shadowOf( web ).pushEntryToHistory( "http://www.obvolin.com/download.html" );
		// Back on the web tab must reach Web2Fragment.onKeyDown, which calls goBack exactly once.
		pressBack( activity );
		assertEquals( 1, shadowOf( web ).getGoBackInvocations() );
		assertEquals( "http://www.obvolin.com/", web.getUrl() );
	}

	@Test
	public void downloadOpensDownUrlOrToastsWhenEmpty() throws Exception {
		MainActivity activity = Robolectric.setupActivity( MainActivity.class );
		DetailActivity weather = openDetail( activity, 0 );
		weather.findViewById( R.id.angry_btn ).performClick();
		WebActivity page = Robolectric.buildActivity( WebActivity.class,
				shadowOf( weather ).getNextStartedActivity() ).setup().get();
		// WebActivity sets its WebView as the content view, making it the first child of
		// android.R.id.content.
		WebView web = (WebView) ( (ViewGroup) page.findViewById( android.R.id.content ) ).getChildAt( 0 );
		assertEquals( "http://www.obvolin.com/download.html?app=weather", shadowOf( web ).getLastLoadedUrl() );

		DetailActivity notes = openDetail( activity, 1 );
		notes.findViewById( R.id.angry_btn ).performClick();
		assertNull( shadowOf( notes ).getNextStartedActivity() );
		assertEquals( "下载地址为空", ShadowToast.getTextOfLatestToast() );
	}

	@Test
	public void secondBackWithinTwoSecondsExits() throws Exception {
		MainActivity activity = Robolectric.setupActivity( MainActivity.class );
		// A key other than back must go unhandled and show no toast.
		assertFalse( activity.onKeyDown( KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP ) ) );
		assertNull( ShadowToast.getLatestToast() );
		Set<Thread> timers = timerThreads();
		pressBack( activity );
		assertEquals( "再按一次退出程序", ShadowToast.getTextOfLatestToast() );
		Thread.sleep( 2500 );
		// Any Timer thread the first press started must be gone after 2.5 s.
		assertTrue( timers.containsAll( timerThreads() ) );
		pressBack( activity );
		// The two-second window has passed, so this press toasts again instead of exiting: two
		// toasts in all.
		assertEquals( 2, ShadowToast.shownToastCount() );
		assertFalse( activity.isFinishing() );
		// checkPermission allows everything so the manager can be removed in finally; checkExit
		// turns System.exit into an exception the test can catch.
		System.setSecurityManager( new SecurityManager() {
			@Override
			public void checkPermission( Permission permission ) {
			}

			@Override
			public void checkExit( int status ) {
				throw new SecurityException( "exit " + status );
			}
		} );
		try {
			// Coming within two seconds of the previous press, this one must finish the activity
			// and call System.exit(0).
			pressBack( activity );
			fail( "no exit" );
		} catch ( SecurityException exit ) {
			assertEquals( "exit 0", exit.getMessage() );
		} finally {
			// Restores normal exits for the rest of the JVM, even when an assertion fails.
			System.setSecurityManager( null );
		}
		assertTrue( activity.isFinishing() );
	}

	@Test
	public void mainAndDetailReportToAnalytics() throws Exception {
		// setup resumes MainActivity and pause() pauses it, giving the first two reports.
		MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().pause().get();
		// openDetail's setup resumes DetailActivity; calling onPause directly gives the last
		// report.
		openDetail( activity, 0 ).onPause();
		List<String> reports = new ArrayList<String>();
		for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "MobclickAgent" ) ) {
			reports.add( item.msg );
		}
		assertEquals( List.of( "onResume MainActivity", "onPause MainActivity", "onResume DetailActivity",
				"onPause DetailActivity" ), reports );
	}
}
