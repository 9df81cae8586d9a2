/*
 * Process-wide singleton that binds to a service exposing PushServiceInterface and forwards
 * request strings to it. init binds through the application context. The connection callback
 * stores the proxy and sets the bound flag, and publish drops messages until both are set. destory
 * unbinds, clears the flag, and ignores the IllegalArgumentException raised when the connection is
 * not registered.
 */
package com.welbefen.kit.internal.core.socket;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public class MXSocketRequestPublisher {
	private static MXSocketRequestPublisher mInstance;

	private MXSocketRequestPublisher() {
	}

	public static MXSocketRequestPublisher getInstance() {
		if (mInstance == null) {
			mInstance = new MXSocketRequestPublisher();
		}
		return mInstance;
	}

	private PushServiceInterface service = null;
	private boolean bindedService = false;
	private SocketServiceConnection serviceConnection = new SocketServiceConnection();

	public void init(Context context, Intent intent) {
		context.getApplicationContext().bindService(intent,
				serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public void destory(Context context) {
		if (bindedService) {
			try {
				context.getApplicationContext().unbindService(serviceConnection);
				bindedService = false;
			} catch (IllegalArgumentException ex) {

			}
		}
	}

	public void publish(String message) {
		if(bindedService && service != null){
			try {
				service.publish(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private class SocketServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = PushServiceInterface.Stub.asInterface(binder);
			bindedService = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Disconnection clears the proxy but leaves bindedService true, which is why publish
			// also checks service for null.
			service = null;
		}

	}
}
