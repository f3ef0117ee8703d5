/*
 * Hosts three tab fragments, MainFragment and two web fragments, in one container and switches
 * between them by hiding and showing, so each keeps its state once added. initFragment builds the
 * list and adds only the first fragment. A tab click calls switchContent and then restyles the tab
 * labels and underline. Back needs two presses within two seconds to exit, tracked by a static
 * flag that a Timer resets.
 */
package com.obvolin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功   能:首页<br/>
 * 文 件 名:MainActivity.java<br/>
 */

public class MainActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * The fragment now shown; switchContent compares against it and hides it.
	 */
	private Fragment mContent;
	/**
	 * Index order matches the tabs in onClick: 0 main list, 1 Web1, 2 Web2.
	 */
	private List<Fragment> fragments;
	// 商品分类
	private RelativeLayout mGoodsLayout;
	private TextView mGoodsLbl;
	private View mGoodsLine;
	// 门店分类
	private RelativeLayout mShopLayout;
	private TextView mShopLbl;
	private View mShopLine;
	// 优惠劵
	private RelativeLayout mCouponLayout;
	private TextView mCouponLbl;
	private View mCouponLine;

	/**
	 * The underline now visible; it starts on the goods line because the first tab opens first.
	 */
	private View mOldLineView;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		
		setContentView( R.layout.activity_main );

		fragments = new ArrayList<Fragment>();
		// When recreated from saved state, the activity finishes instead of rebuilding fragments,
		// so fragments stays empty.
		if ( savedInstanceState != null ) {
			finish();
		} else {
			initFragment();
		}

		mGoodsLayout = (RelativeLayout) findViewById( R.id.search_main_goods_layout );
		mGoodsLayout.setOnClickListener( this );

		mShopLayout = (RelativeLayout) findViewById( R.id.search_main_shop_layout );
		mShopLayout.setOnClickListener( this );

		mCouponLayout = (RelativeLayout) findViewById( R.id.search_main_coupon_layout );
		mCouponLayout.setOnClickListener( this );

		mGoodsLbl = (TextView) findViewById( R.id.search_main_goods_lbl );
		mGoodsLine = findViewById( R.id.search_main_goods_line );
		
		mShopLbl = (TextView) findViewById( R.id.search_main_shop_lbl );
		mShopLine = findViewById( R.id.search_main_shop_line );
		
		mCouponLbl = (TextView) findViewById( R.id.search_main_coupon_lbl );
		mCouponLine = findViewById( R.id.search_main_coupon_line );
		
		mOldLineView = mGoodsLine;
	}

	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		// Always stores 1, whatever tab is selected; onCreate only checks whether a saved bundle
		// exists.
		outState.putInt( "tabPosition", 1 );
	}

	/**
	 * Needs fragments already created, as onCreate does. Only index 0 is added now; the others are
	 * added on first use by switchContent.
	 */
	public void initFragment(){
		getFragments();
		mContent = fragments.get(0);
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.add(R.id.llFragmentItem, fragments.get(0));
		t.commit();
	}
	
	/**
	 * Appends to the list, so each call adds three more fragments; initFragment calls it once.
	 */
	public List<Fragment> getFragments() {
		fragments.add(new MainFragment());
		fragments.add(new Web1Fragment());
		fragments.add(new Web2Fragment());
		return fragments;
	}
	
	/**
	 * 改变显示的内容，不会重新加载
	 **/
	public void switchContent( Fragment from, Fragment to ) {
		// Choosing the current fragment does nothing. The previous fragment is hidden, not
		// removed, so its views and loaded data survive. Example: Goods to Shop hides MainFragment
		// and adds Web1Fragment; Shop back to Goods hides Web1Fragment and only shows
		// MainFragment.
		if ( mContent != to ) {
			mContent = to;
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if ( !to.isAdded() ) // 先判断是否被add过
				transaction.hide( from ).add( R.id.llFragmentItem, to ).commit();
			else
				transaction.hide( from ).show( to ).commit();
		}
	}

	/**
	 * Greys all three labels, then highlights the chosen one; the underline is swapped only when a
	 * different tab was picked.
	 */
	private void setClassifyTextColor( TextView tv, View line ) {
		mGoodsLbl.setTextColor( getResources().getColor( R.color.gray ) );
		mShopLbl.setTextColor( getResources().getColor( R.color.gray ) );
		mCouponLbl.setTextColor( getResources().getColor( R.color.gray ) );
		tv.setTextColor( getResources().getColor( R.color.foot_selected ) );
		if ( mOldLineView != line ) {
			mOldLineView.setVisibility( View.GONE );
			line.setVisibility( View.VISIBLE );
			mOldLineView = line;
		}
	}

	/**
	 * 单击事件处理
	 */
	public void onClick( View v ) {
		// Each case passes the matching fragment index and its label and underline.
		switch ( v.getId() ) {
		// 商品筛选
		case R.id.search_main_goods_layout:
			switchContent( mContent, fragments.get( 0 ));
			setClassifyTextColor( mGoodsLbl, mGoodsLine );
			break;
			// 门店
		case R.id.search_main_shop_layout:
			switchContent( mContent, fragments.get( 1 ) );
			setClassifyTextColor( mShopLbl, mShopLine );
			break;
			// 优惠券
		case R.id.search_main_coupon_layout:
			switchContent( mContent, fragments.get( 2 ) );
			setClassifyTextColor( mCouponLbl, mCouponLine );
			break;

		default:
			break;
		}

	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the exit check and is also passed on to Web2Fragment.onKeyDown. Returning true
		// consumes Back, so the default finish never runs; other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			exitBy2Click();
			Web2Fragment.onKeyDown( keyCode, event);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown( keyCode, event );
	}
	
	
	/**
	 * Static, so the flag is shared by every instance and outlives a recreated activity within the
	 * process.
	 */
	private static Boolean isExit = false;
	/**
	 * 退出程序
	 */
	private void exitBy2Click() {
		// The first press sets the flag, shows a toast and schedules a reset 2000 ms later on the
		// Timer's thread; the Timer cancels itself after that run. A second press inside that
		// window finishes the activity and ends the process with System.exit(0).
		if (isExit == false ) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; 
					tExit.cancel();
				}
			}, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}
	

}
