/*
 * Lists groups on two tabs, all groups and joined groups, chosen with a TabSwitcher. load()
 * refills groupsData, the list the adapter shows, from one of two caches. allGroups is fetched
 * from the group service only while it is empty, so clearing it forces a reload; joinedGroups is
 * built from the current user's cached identity. The adapter sends join, leave and dismiss events
 * as messages to a main-thread handler, which updates the caches and refreshes the list.
 */
package com.welbefen.kit.internal.common;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.adapter.GroupAdapter;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.view.TabSwitcher;
import com.welbefen.kit.internal.core.service.WBGroupService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupActivity extends BaseActivity {
	
	private ImageButton leftButton;
	private TextView titeName;
	
	private TabSwitcher switcher; 
	private ListView list; 
	private ProgressBar firstloading;
	private GroupAdapter adapter;
	/**
	 * The starting tab; its ordinal matches the TabSwitcher position.
	 */
	private GroupListType groupListType = GroupListType.ALL_GROUP;
	private List<GroupPO> groupsData = new ArrayList<GroupPO>();
	/**
	 * Kept locally and changed by handler messages 1–3 after it is first built in onCreate.
	 */
	private List<GroupPO> joinedGroups = new ArrayList<GroupPO>();
	/**
	 * An empty list means "not loaded", so load() fetches it again.
	 */
	private List<GroupPO> allGroups = new ArrayList<GroupPO>();
	private WBGroupService service;

	private Handler groupOperationHandler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mx_group);
		service = new WBGroupService();
		leftButton = (ImageButton) findViewById(R.id.title_left_button);
		titeName  = (TextView) findViewById(R.id.title_name);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titeName.setText(R.string.mx_group_list);
		switcher = (TabSwitcher) this.findViewById(R.id.group_list_switcher);
		switcher.setOnItemClickLisener(this.onItemClickLisener);
		list = (ListView) this.findViewById(R.id.list);
		firstloading = (ProgressBar) this.findViewById(R.id.firstloading);
		// Created on the main thread, so the adapter's messages are handled on the UI thread.
		groupOperationHandler = new GroupOperationHandler();
		adapter = new GroupAdapter(this, groupsData);
		adapter.setHandler(groupOperationHandler);
		list.setAdapter(adapter);
		this.load();
		// Filled after load(), which is fine because the starting ALL_GROUP tab does not read this
		// list.
		if(joinedGroups.isEmpty()){
			joinedGroups.addAll(constructGroups());
		}
	}
	
	public void load(){
		firstloading.setVisibility(View.VISIBLE);
		groupsData.clear();
		adapter.setType(groupListType);
		switch(this.groupListType){
		case ALL_GROUP:
			if(allGroups.isEmpty()){
				service.getAllGroups(new WBViewCallBack(this){
					@Override
					public void success(Object obj) {
						ArrayList<GroupPO> list = (ArrayList<GroupPO>)obj;
						allGroups.clear();
						allGroups.addAll(list);
						// The user may have switched tabs while the request was running, so the
						// shown list is replaced only if the all-groups tab is still selected.
						if(groupListType == GroupListType.ALL_GROUP){
							groupsData.clear();
							groupsData.addAll(allGroups);
							adapter.notifyDataSetChanged();
						}
						firstloading.setVisibility(View.GONE);
					}
					@Override
					public void failure(MXError error) {
						super.failure(error);
						firstloading.setVisibility(View.GONE);
					}
				});
			}else{
				groupsData.addAll(allGroups);
				adapter.notifyDataSetChanged();
				firstloading.setVisibility(View.GONE);
			}
			break;
		case JOINED_GROUP:
			groupsData.addAll(joinedGroups);
			adapter.notifyDataSetChanged();
			firstloading.setVisibility(View.GONE);
			break;
		}
	}
	
	private List<GroupPO> constructGroups(){
		List<GroupPO> groups = new ArrayList<GroupPO>();
		// Keeps the order of the identity's joined-group id list and resolves each id through the
		// shared group cache.
		List<String> joined_groups = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getJoined_groups();
		HashMap<String, GroupPO> map = MXCacheManager.getInstance().cachedGroups();
		for(String groupId : joined_groups){
			groups.add(map.get(groupId));
		}
		return groups;
	}
	
	TabSwitcher.OnItemClickLisener onItemClickLisener = new TabSwitcher.OnItemClickLisener() {
		@Override
		public void onItemClickLisener(View view, int position) {
			// Tab position indexes the enum: 0 gives ALL_GROUP and 1 gives JOINED_GROUP.
			groupListType = GroupListType.values()[position];
			load();		
		}
		
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs the switcher's line-width, animation and redraw steps again for the new
		// configuration.
		switcher.setLineWidth();
		switcher.doAnimation();
		switcher.invalidate();
	}
	
	public enum GroupListType{
		ALL_GROUP,JOINED_GROUP
	}
	
	class GroupOperationHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Message 0 only refreshes the list; 1 adds a joined group; 2 removes a group from the
			// joined list; 3 handles a dismissed group.
			case 0 : adapter.notifyDataSetChanged();break;
			case 1 : joinedGroups.add((GroupPO)msg.obj);adapter.notifyDataSetChanged();break;
			case 2 :
				GroupPO groupTJ = (GroupPO)msg.obj;
				for(int i=0;i<joinedGroups.size();i++){
					if(joinedGroups.get(i).getId()== groupTJ.getId()){
						joinedGroups.remove(i);
						break;
					}
				}
				// Clearing the cache makes load() fetch all groups again, so their membership
				// state reflects the change.
				if(allGroups != null){
					allGroups.clear();
				}
				load();
				break;
			case 3 :
				GroupPO groupOfDismiss = (GroupPO)msg.obj;
				// Clears the all-groups cache, removes the dismissed group, and then shows the
				// joined list directly without calling load().
				allGroups.clear();
				joinedGroups.remove(groupOfDismiss);
				groupsData.clear();
				groupsData.addAll(joinedGroups);
				adapter.notifyDataSetChanged();
				break;
			}
		}		
	}
}
