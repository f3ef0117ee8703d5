/*
 * Shows one app entry received as the Serializable "model" extra: its icon, name and description.
 * The icon is loaded through FinalBitmap with a disk cache under the "zz" cache path. The button
 * opens WebActivity with the entry's download URL, or shows a toast when that URL is empty. Resume
 * and pause are reported to MobclickAgent.
 */
package com.obvolin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

public class DetailActivity extends Activity {
	private ImageView img;
	private TextView tx;
	private AppModel model;
	private FinalBitmap finalBitmap;
	private String cacheDir;

	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.activity_detail );
		img = (ImageView) findViewById( R.id.detail );
		tx = (TextView) findViewById( R.id.txt );

		Intent intent = getIntent();
		// The launching Intent must carry this extra, as MainFragment's row click does; without
		// it, model is null and the reads below throw.
		model = (AppModel) intent.getSerializableExtra( "model" );

		cacheDir = CacheInFileUtils.getCachePath( this, "zz" );
		finalBitmap = FinalBitmap.create( this );
		// The cache path is set before display so the loaded icon is cached in that folder.
		finalBitmap.configDiskCachePath( cacheDir );
		finalBitmap.display( img, model.iconUrl );
		tx.setText( model.des );
		TextView appname = (TextView) findViewById( R.id.abc );
		appname.setText( model.name );
		findViewById( R.id.angry_btn ).setOnClickListener(
				new View.OnClickListener() {
					public void onClick( final View v ) {
						// Read at click time from the entry passed in; null and "" both take the
						// toast branch.
						String url = model.downUrl;
						if ( !TextUtils.isEmpty( url ) ) {
							Intent intent = new Intent( DetailActivity.this, WebActivity.class );
							intent.putExtra( "url", url );
							startActivity( intent );
						} else {
							Toast.makeText(getApplicationContext(), "下载地址为空", Toast.LENGTH_SHORT).show();
						}
					}
				} );

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume( this );
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause( this );
	}
}
