/*
 * Starts the QR capture screen on plugin start, without calling the base start and ignoring
 * appInfo and both data strings.
 */
package com.welbefen.kit.plugin.android.scan;

import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.internal.qr.CaptureActivity;
import com.welbefen.kit.plugin.android.MXPlugin;

public class Scan extends MXPlugin
{

	@Override
	public void start( Context context, MXAppInfo appInfo, String globalData, String appData )
	{
		Intent chatIntent = new Intent(context, CaptureActivity.class);
		context.startActivity(chatIntent);
	}

}
