/*
 * Handles broadcasts whose action equals the AddressFragment class name, branching on the int
 * extra "value" and the string extra "from". Value 0 either sets BookInit's broadcast flag (from
 * login) or passes isSuccess to ComponentInit's success callback; value 1 sets the flag and
 * notifies the AddressFragment mapped to the current book type; value 11 from login reports false.
 * Other actions or values only log.
 */
package lorravan.com.componentlibrary.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.fragment.AddressFragment;

/**
 * 广播监听器，接收广播后处理相关信息。
 */
public class MyBroadcastReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("hzw", "MyBroadcastReceiver:onReceive" + intent.getDataString());
		String mAction = intent.getAction();
		// A missing extra yields -1, which matches none of the branches below.
		int value = intent.getIntExtra("value", -1);

		// 解决 来源 是登录和其它地方来的问题，
		String from = intent.getStringExtra("from") != null ? intent.getStringExtra("from") : "";
		// Stays true unless a login broadcast carries its own isSuccess extra.
		boolean isSuccess = true;

		if (from != null && from.equals("login"))
		{
			isSuccess = intent.getBooleanExtra("isSuccess", true);

		}

		if (mAction.equals("lorravan.com.componentlibrary.fragment.AddressFragment"))
		{
			AddressFragment myHome = null;
			if (BookInit.getInstance().getMyMap() != null)
			{
				// The fragment is looked up by the current book type, so it stays null when the
				// map is absent or has no entry for that type.
				myHome = BookInit.getInstance().getMyMap().get(BookInit.getInstance().getBookType());
			}

			if (value == 0)
			{
				if (ComponentInit.getInstance().getSuccess() != null)
				{
					if (from != null && from.equals("login"))
					{
						BookInit.getInstance().setBoradCast(true);
						Log.e("YZJ","收到广播"+System.currentTimeMillis()+"-----"+Utils.getCurrentTime());
					} else
					{
						ComponentInit.getInstance().getSuccess().sysUserSuccess(isSuccess);

					}
				}
			} else if (value == 1)
			{
				BookInit.getInstance().setBoradCast(true);
				if (myHome != null)
				{
					myHome.callBoradcastReceiver();
				}
			} else if (value == 11)
			{
				if (from != null && from.equals("login"))
				{
					ComponentInit.getInstance().getSuccess().sysUserSuccess(false);

				}
			}
		}

	}
}
