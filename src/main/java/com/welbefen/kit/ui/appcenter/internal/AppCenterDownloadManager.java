/*
 * Tracks which TextView shows download progress for each app id, and which app ids are
 * downloading. A view is bound to one app id at a time, so a reused view stops showing the
 * progress of its earlier app. The progress methods post their view changes to the main looper of
 * the given context, and they do nothing for an app that has no bound view.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppCenterDownloadManager {
	private static AppCenterDownloadManager instance;
	private Map<String, TextView> currentShowAppProgressViews;
	private List<String> downloadingApps;
	
	private AppCenterDownloadManager(){
		currentShowAppProgressViews = new HashMap<String, TextView>();
		downloadingApps = new ArrayList<String>();
	}
	
	public static AppCenterDownloadManager getInstance(){
		if(instance == null){
			instance = new AppCenterDownloadManager();
		}
		return instance;
	}
	
	/**
	 * Views are matched by hashCode; each key already bound to this view has its value set to
	 * null, and the key stays in the map, before the new binding is made.
	 */
	public void addProgressView(String appID, TextView progressView){
		List<String> keyList = new ArrayList<String>();
		Set<String> keySet = currentShowAppProgressViews.keySet();
		for(String key: keySet){
			TextView value = currentShowAppProgressViews.get(key);
			if(value == null){
				continue;
			}
			if(value.hashCode() == progressView.hashCode()){
				keyList.add(key);
			}
		}
		for(String key: keyList){
			currentShowAppProgressViews.put(key, null);
		}
		currentShowAppProgressViews.put(appID, progressView);
		
	}
	
	
	/**
	 * The view is captured before posting, so the Runnable updates the view that was bound when
	 * the call was made.
	 */
	public void updateProgress(Context context, String appID, final String progress){
		TextView tv = currentShowAppProgressViews.get(appID);
		if(tv != null){
			final TextView progressView = tv;
			new Handler(context.getMainLooper()).post(new Runnable(){

				@Override
				public void run() {
					progressView.setVisibility(View.VISIBLE);
					progressView.setText(progress);
				}
				
			});
		}
	}
	
	public void startProgress(Context context, String appID){
		TextView tv = currentShowAppProgressViews.get(appID);
		if(tv != null){
			final TextView progressView = tv;
			new Handler(context.getMainLooper()).post(new Runnable(){

				@Override
				public void run() {
					progressView.setVisibility(View.VISIBLE);
					
				}
				
			});
		}
	}
	
	public void stopProgress(Context context, String appID){
		TextView tv = currentShowAppProgressViews.get(appID);
		if(tv != null){
			final TextView progressView = tv;
			new Handler(context.getMainLooper()).post(new Runnable(){

				@Override
				public void run() {
					progressView.setVisibility(View.GONE);
				}
				
			});
		}	}
	
	/**
	 * The list may hold duplicates, and remove drops only one occurrence, so an id added twice
	 * still counts as downloading after a single remove.
	 */
	public boolean appIsDownloading(String appID){
		return downloadingApps.contains(appID);
	}
	
	public void addDownloadingApps(String appID){
		downloadingApps.add(appID);
	}
	
	public void removeDownloadingApps(String appID){
		downloadingApps.remove(appID);
	}
}
