/*
 * Stub implementation that keeps the PushConnectService it was built with, so in-process code that
 * gets this binder can reach that service through getService.
 */
package com.welbefen.kit.internal.core.socket;

import android.os.RemoteException;

import com.welbefen.kit.internal.core.PushConnectService;

public class PushServiceBinder extends PushServiceInterface.Stub {
	
	private PushConnectService mService;
	
	public PushServiceBinder(PushConnectService service) {
		mService = service;
	}
	
	public PushConnectService getService(){
		return mService;
	}

	@Override
	public void publish(String message) throws RemoteException {
		
	}

}
