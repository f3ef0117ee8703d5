/*
 * Loads a list of apps from a remote JSON file into a ListView and opens a detail screen for the
 * tapped entry. Once the host activity exists, the fragment builds an adapter over the shared
 * appList, starts an HttpTask and shows a progress dialog. The task reports back through onSuccess
 * or onException, and both dismiss that dialog. onSuccess turns each "data" element into an
 * AppModel, appends it to appList and refreshes the adapter. A tap sends the chosen AppModel to
 * DetailActivity as the "model" extra.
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

public class Web1Fragment extends Fragment implements HttpTaskListener, AdapterView.OnItemClickListener {
	
	private Activity activity;
	private TextView mTextView;
	private ListView list;
	private AppAdapter adapter;
	protected List<AppModel> appList;
	private static final int TASK_SEARCH = 0;
	public ProgressDialog progressBar;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main1, container, false);
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		  // The view lookup and the dialog need a live activity. With none, nothing is set up and
		  // no fetch runs.
		  if (getActivity() != null) {
		    this.activity = getActivity();
		    list = (ListView) activity.findViewById(R.id.app_list1);
		    appList = new ArrayList<AppModel>();
		    adapter = new AppAdapter(activity, appList);
		    list.setAdapter(adapter);
		    list.setOnItemClickListener(this);
		    doSearch();
		  }
	}
	
	/**
	 * 获取应用列表
	 * */
	private void doSearch() {
		HttpTask task = new HttpTask(TASK_SEARCH, this);
		String url = "https://www.applist.example/qq.txt";
		task.execute(url);
		progressBar = ProgressDialog.show(activity, null,"Loading...");
	}

	@Override
	public void onSuccess(int id, JSONObject json) {
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
		try {
			// Without "data", array is null and the loop throws. The catch reports it as a failed
			// fetch.
			JSONArray array = json.optJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				AppModel model = new AppModel();
				model.name = jsonObject.optString("appname");// 应用名
				model.size = jsonObject.optLong("size");// 应用大小
				model.iconUrl = jsonObject.optString("iconurl");// 应用图标地址
				model.downUrl = jsonObject.optString("downurl");// 应用下载地址
				model.pkgname = jsonObject.optString("pkgname");
				model.des = jsonObject.optString("desc");

				model.disable = jsonObject.optString("disable");
				appList.add(model);
			}
			// Parsed rows are appended to appList, so entries from any earlier fetch stay. The
			// list view shows them only after this call.
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			onException(id);
		}
	}

	@Override
	public void onException(int id) {
		// When parsing in onSuccess fails, onSuccess has already dismissed the dialog before
		// calling here, so this check skips a second dismiss.
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
		Toast.makeText(activity, "获取失败，请稍后再试", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes appList directly because the adapter wraps this same list.
		AppModel model=appList.get(position);
		Intent intent=new Intent(activity, DetailActivity.class);
		intent.putExtra("model", model);
		startActivity(intent);
	}
	JSONObject json;
	
	String myString=null;
	
}
