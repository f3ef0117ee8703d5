package com.obvolin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 应用列表的适配器: one row per app of the given list (the same list, not a copy), showing its name.
 */
public class AppAdapter extends ArrayAdapter<AppModel> {

	public AppAdapter( Context context, List<AppModel> apps ) {
		super( context, R.layout.item_app, apps );
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		TextView name = (TextView) super.getView( position, convertView, parent );
		name.setText( getItem( position ).name );
		return name;
	}
}
