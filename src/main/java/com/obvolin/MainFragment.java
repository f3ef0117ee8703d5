/*
 * Lists app entries fetched once from a fixed URL through HttpTask, started when the host activity
 * is created, with a progress dialog shown while loading. On success it reads the "data" array
 * into AppModel objects, adds them to the list the adapter shows and refreshes the view. A network
 * or parse failure dismisses the dialog and shows a toast. Tapping a row opens DetailActivity with
 * that entry as the "model" extra.
 */
package com.obvolin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends Fragment implements HttpTaskListener,
		AdapterView.OnItemClickListener {
	/**
	 * This fragment starts only one task, so the callbacks do not check the id.
	 */
	private static final int TASK_SEARCH = 0;
	private ListView list;
	private Activity activity;
	protected List<AppModel> appList;
	private AppAdapter adapter;
	public ProgressDialog progressBar = null;
	String myString = null;
	private TextView mTextView;
	JSONObject json;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState ) {
		return inflater.inflate( R.layout.fragment_main, container, false );
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );
		if ( getActivity() != null ) {
			activity = getActivity();
			// The list is found through the activity's view tree, so this fragment's layout must
			// be attached by the time onActivityCreated runs.
			list = (ListView) activity.findViewById( R.id.app_list );
			appList = new ArrayList<AppModel>();
			adapter = new AppAdapter( activity, appList );
			list.setAdapter( adapter );
			list.setOnItemClickListener( this );

			doSearch();

		}
	}

	private void doSearch() {
		String url = "https://www.obvolin.com/app.txt";
		HttpTask task = new HttpTask(TASK_SEARCH, this);
		task.execute(url);
		// The dialog is shown after execute, yet before any callback, because onPostExecute is
		// posted to the main thread and runs only after this method returns.
		progressBar = ProgressDialog.show(activity, null, "Loading...");
	}

	@Override
	public void onSuccess( int id, JSONObject jobj ) {
		if ( progressBar.isShowing() ) {
			progressBar.dismiss();
		}
		try {
			// optJSONArray returns null when "data" is missing or not an array. array.length()
			// then throws, and the catch turns that into onException.
			JSONArray array = jobj.optJSONArray("data");
			for(int i=0; i < array.length(); i++){
				JSONObject json = array.getJSONObject(i);
				AppModel model = new AppModel();
				// Each field uses an opt getter, so a missing key gives "" or 0 instead of an
				// exception.
				model.name = json.optString( "appname" );
				model.size = json.optLong( "size" );
				model.iconUrl = json.optString( "iconurl" );
				model.downUrl = json.optString( "downurl" );
				model.pkgname = json.optString( "pkgname");
				model.des = json.optString( "desc" );
				model.disable = json.optString( "disable" );
				appList.add( model );
			}

			adapter.notifyDataSetChanged();
			
		} catch (Exception e) {
			onException( id );
		}
	}

	@Override
	public void onException( int id ) {
		if ( progressBar.isShowing() ) {
			progressBar.dismiss();
		}
		Toast.makeText( activity, "获取失败，请稍后再试", Toast.LENGTH_LONG ).show();
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position,
			long id ) {
		// position indexes appList directly, the same list given to the adapter.
		AppModel model = appList.get( position );
		Intent intent = new Intent( activity, DetailActivity.class );
		intent.putExtra( "model", model );
		startActivity( intent );
		// 点击列表进入详情页面
	}

}
