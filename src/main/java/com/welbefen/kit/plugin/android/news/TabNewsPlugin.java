/*
 * Launches the tab news screen when the plugin starts, passing the global data and the app's name
 * as the screen title; uninstall and init only defer to the base plugin.
 */
package com.welbefen.kit.plugin.android.news;

import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.plugin.android.MXPlugin;
import com.welbefen.kit.ui.news.activity.MXTabNewsActivity;

public class TabNewsPlugin extends MXPlugin
{

	@Override
	public void start( Context context, MXAppInfo appInfo, String globalData, String appData )
	{
		super.start(context, appInfo,globalData, appData);
		// Only globalData is forwarded, under "mx_data"; appData is not passed on to the screen.
		Intent chatIntent = new Intent(context, MXTabNewsActivity.class);
	    chatIntent.putExtra("mx_data", globalData);
	    chatIntent.putExtra("plugin", true);
		chatIntent.putExtra("title_name", appInfo.getName());
		context.startActivity(chatIntent);
	}

	@Override
	public void uninstall( Context context, MXAppInfo appInfo )
	{
		super.uninstall(context,appInfo);

	}

	@Override
	public void init( Context context )
	{
		super.init(context);
	}
}
