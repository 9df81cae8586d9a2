/*
 * Wraps the server's group operations: listing groups, joining or leaving, reading members,
 * creating, adding and removing members, deleting, and renaming. Each method fills a RequestParams
 * with a verb, an interface, null headers and files, and a parameter list. It then builds an
 * MXHttpCallBack whose success handler reshapes the reply and hands it to mCallBack, while failure
 * forwards the MXError unchanged, attaches the caller's WBViewCallBack, and passes the request to
 * MXHttpClientAsync.execute. creatNewGroup and changeGroupName also write to MXCacheManager, and
 * creatNewGroup chains into addGroupMember when user ids are given.
 */
package com.welbefen.kit.internal.core.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.GroupMember;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.parser.ContactParser;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WBGroupService {
	// 获取所有的群
	public void getAllGroups(final WBViewCallBack viewCallBack) {
		// The list is scoped to the current identity through has_joined_by, so MXCacheManager must
		// hold a current user with a current identity; if either is null, the getter chain below
		// throws NullPointerException before any request is built.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		UserAccount currentUserAccount = MXCacheManager.getInstance()
				.getCurrentUser();
        UserIdentity currentUserIndentity = currentUserAccount
        		.getCurrentIdentity();
		param.add(new BasicNameValuePair("has_joined_by", String.valueOf(currentUserIndentity
                .getId())));
		RequestParams requestParams = new RequestParams();
		requestParams.setRequestType(MXMethod.GET);
		requestParams.setWbinterface(MXInterface.GET_ALL_GROUPS);
		requestParams.setHeaders(null);
		requestParams.setFiles(null);
		requestParams.setParams(param);

        MXHttpCallBack httpCallBack = new MXHttpCallBack() {
            @Override
            public void success(Object object) {
            	// The reply is read as a map whose items entry holds the group list, and
            	// collectionConvert maps each element of that list to a GroupPO before the whole
            	// list is passed on.
            	@SuppressWarnings("unchecked")
                ArrayList<GroupPO> groups = (ArrayList<GroupPO>) new GroupPO().collectionConvert(((HashMap<String,Object>)object).get("items"),
                        GroupPO.class);
                mCallBack.success(groups);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
       };
       // The caller's callback is attached to the handler ahead of execute; every method in this
       // class ends with the same two steps.
       httpCallBack.setViewCallBack(viewCallBack);
       new MXHttpClientAsync(httpCallBack).execute(requestParams);
	}

	// 加入群或退出群的操作，isJoined为true表示要加入群，否则表示退群
	public void joinGroup(String groupId, final boolean isJoined,
			final WBViewCallBack viewCallBack) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		RequestParams requestParams = new RequestParams();
		// Joining and leaving share one path with the group id inserted, and only the verb
		// differs: isJoined true sends POST and false sends DELETE, both with an empty parameter
		// list.
		if (isJoined){
			requestParams.setRequestType(MXMethod.POST);
		}else{
			requestParams.setRequestType(MXMethod.DELETE);
		}
		requestParams.setWbinterface(MXInterface.OPERATE_GROUPS.insertParam(groupId));
		requestParams.setHeaders(null);
		requestParams.setFiles(null);
		requestParams.setParams(param);
		
		MXHttpCallBack httpCallBack = new MXHttpCallBack() {
            @Override
            public void success(Object object) {
            	// The reply is taken as a JSONObject describing the group itself and is mapped
            	// straight to a GroupPO.
            	JSONObject rrObject = (JSONObject)object;
                GroupPO group = (GroupPO) (new GroupPO()).mapToBean(rrObject);
                mCallBack.success(group);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
       };
       httpCallBack.setViewCallBack(viewCallBack);
       new MXHttpClientAsync(httpCallBack).execute(requestParams);
	}

	// 根据组id，下载所有的组成员信息
	public void getGroupMembers(int groupID, final WBViewCallBack viewCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.setRequestType(MXMethod.GET);
		requestParams.setWbinterface(MXInterface.GET_GROUP_MEMBERS.insertParam(groupID));
		requestParams.setHeaders(null);
		requestParams.setFiles(null);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// included_admin=true is sent on every member request.
		param.add(new BasicNameValuePair("included_admin",String.valueOf(true)));
		requestParams.setParams(param);
		 MXHttpCallBack httpCallBack = new MXHttpCallBack() {
	            @Override
	            public void success(Object object) {
	            	// {"is_admin":false,"free_leave":false,"users":[储存users的JSONArray],"departments":null}
	            	if(object == null){
	            		// A null reply is passed on as null, not as an empty GroupMember.
	            		mCallBack.success(null);
	            	}else{
	            		// Users come first, then departments, both parsed by ContactParser into
	            		// one IContact list with -999 as the second argument. A missing array is
	            		// skipped, so a reply with neither array yields a GroupMember with an
	            		// empty member list.
	            		JSONObject groupMemberObject  = (JSONObject)object;
		            	ContactParser contactParser = new ContactParser();
		            	List<IContact> memberContacts = new ArrayList<IContact>();
		            	JSONArray userMembers = groupMemberObject.getJSONArray("users");
		            	if(userMembers != null){
		            		memberContacts.addAll(contactParser.parseContactList(userMembers, -999));
		            	}
		            	JSONArray departmentMembers = groupMemberObject.getJSONArray("departments");
		            	if(departmentMembers!=null){
		            		memberContacts.addAll(contactParser.parseContactList(departmentMembers, -999));
		            	}
		            	// Fastjson's getBooleanValue yields false when the key is absent or null,
		            	// so a reply without is_admin or free_leave reads as not admin and not
		            	// free to leave.
		            	Boolean isAdmin = groupMemberObject.getBooleanValue("is_admin");
		            	Boolean hasLeave = groupMemberObject.getBooleanValue("free_leave");
		            	GroupMember member = new GroupMember();
		            	member.setAdmin(isAdmin);
		            	member.setFreeLeave(hasLeave);
		            	member.setMemberData(memberContacts);
		            	mCallBack.success(member);
	            	}
	            }

	            @Override
	            public void failure(MXError error) {
	                mCallBack.failure(error);
	            }
	       };
	       httpCallBack.setViewCallBack(viewCallBack);
	       new MXHttpClientAsync(httpCallBack).execute(requestParams);
	}

	// 创建群组
	public void creatNewGroup(String groupName,
			final String userIDS, final WBViewCallBack viewCallBack) {
		RequestParams params = new RequestParams();
		params.setRequestType(MXMethod.POST);
		params.setWbinterface(MXInterface.NEW_GROUP);
		params.setHeaders(null);
		params.setFiles(null);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The group is always created with public false, moderated false, hidden true and
		// limit_size "0"; only the name comes from the caller.
		param.add(new BasicNameValuePair("name", groupName));
		param.add(new BasicNameValuePair("public", String.valueOf(false)));
		param.add(new BasicNameValuePair("moderated", String.valueOf(false)));
		param.add(new BasicNameValuePair("hidden", String.valueOf(true)));
		param.add(new BasicNameValuePair("limit_size", "0"));
		params.setParams(param);
		
		MXHttpCallBack httpCallBack = new MXHttpCallBack() {
           @Override
           public void success(Object object) {
           	// The create reply is expected as a JSONArray, and only its first element is mapped;
           	// an empty array makes get(0) throw IndexOutOfBoundsException.
           	JSONArray groups = (JSONArray)object;
           	GroupPO groupPO = (GroupPO) (new GroupPO()).mapToBean(groups.get(0));
           	if(groupPO != null){
        	   	// If a group with the same id string is already cached, that cached copy is
        	   	// updated and stored again; otherwise the freshly mapped groupPO is stored. Either
        	   	// way the stored copy marks the creator as admin, free to leave and joined, with
        	   	// has_joined held as the string "true". The callback still receives the mapped
        	   	// groupPO, not the cached copy.
        	   	GroupPO cachegroup = MXCacheManager.getInstance().cachedGroups().get(String.valueOf(groupPO.getId()));
        	   	if(cachegroup != null){
        	   		cachegroup.setAdmin(true);
        	   		cachegroup.setFree_leave(true);
        	   		cachegroup.setHas_joined(String.valueOf(true));
        	   		MXCacheManager.getInstance().cacheGroup(cachegroup);
        	   	}else{
        	   		groupPO.setAdmin(true);
    	   			groupPO.setFree_leave(true);
    	   			groupPO.setHas_joined(String.valueOf(true));
    	   			MXCacheManager.getInstance().cacheGroup(groupPO);
        	   	}
        	   	// The new id is added to the current identity's joined and display group lists
        	   	// only when absent, so a repeat never duplicates it. For example, id 42 appends
        	   	// "42" once to each list. The identity is then put back in the account's map under
        	   	// its network id string, and the account is re-cached.
        	   	UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        	   	UserIdentity identity = userAccount.getCurrentIdentity();
        	   	if(!identity.getJoined_groups().contains(String.valueOf(groupPO.getId()))){
        	   		identity.getJoined_groups().add(String.valueOf(groupPO.getId()));
        	   	}
        	   	if(!identity.getDisplayGroups().contains(String.valueOf(groupPO.getId()))){
        	   		identity.getDisplayGroups().add(String.valueOf(groupPO.getId()));
        	   	}
        	   	userAccount.getIdentityMap().put(String.valueOf(identity.getNetwork_id()),identity);
        	   	MXCacheManager.getInstance().cacheUser(userAccount);
        	   	// With null or empty member ids the new group is reported at once. Otherwise
        	   	// addGroupMember is called with the same view callback, so the result the caller
        	   	// sees comes from addGroupMember's handler, mapped from that reply's meta.group,
        	   	// and not from this reply.
        	   	if((userIDS == null)||("".equals(userIDS))){
        	   		mCallBack.success(groupPO);
        	   	}else{
        	   		addGroupMember(String.valueOf(groupPO.getId()),userIDS,viewCallBack);
        	   	}
           	}
           }

           @Override
           public void failure(MXError error) {
               mCallBack.failure(error);
           }
      };
      httpCallBack.setViewCallBack(viewCallBack);
      new MXHttpClientAsync(httpCallBack).execute(params);
	}
	
	//添加群成员
	public void addGroupMember(String groupID, String newUserIDs, final WBViewCallBack viewCallBack) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		RequestParams requestParams = new RequestParams();
		// Uses the same POST path as joinGroup but adds user_ids, sent exactly as passed in, such
		// as the string creatNewGroup received from its caller.
		requestParams.setRequestType(MXMethod.POST);
		requestParams.setWbinterface(MXInterface.OPERATE_GROUPS.insertParam(groupID));
		requestParams.setHeaders(null);
		requestParams.setFiles(null);
		param.add(new BasicNameValuePair("user_ids", newUserIDs));
		requestParams.setParams(param);
		
		MXHttpCallBack httpCallBack = new MXHttpCallBack() {
            @Override
            public void success(Object object) {
            	// The updated group is read from meta.group of the reply; a reply without meta
            	// makes meta.get throw NullPointerException.
            	JSONObject rrObject = (JSONObject)object;
            	JSONObject meta = (JSONObject) rrObject.get("meta");
                GroupPO group = (GroupPO) (new GroupPO()).mapToBean(meta.get("group"));
                mCallBack.success(group);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
       };
       httpCallBack.setViewCallBack(viewCallBack);
       new MXHttpClientAsync(httpCallBack).execute(requestParams);
	}
	
	//删除群
	public void deleteGroup(int groupID, final WBViewCallBack viewCallBack) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		RequestParams requestParams = new RequestParams();
		requestParams.setRequestType(MXMethod.DELETE);
		// The reply is passed on unconverted, and no cache entry is touched.
		requestParams.setWbinterface(MXInterface.DELETE_GROUP.insertParam(groupID));
		requestParams.setHeaders(null);
		requestParams.setFiles(null);
		requestParams.setParams(param);
		
		MXHttpCallBack httpCallBack = new MXHttpCallBack() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
       };
       httpCallBack.setViewCallBack(viewCallBack);
       new MXHttpClientAsync(httpCallBack).execute(requestParams);
	}
	
	//删除群成员
	public void deleteGroupMember(int groupID, int userID, final WBViewCallBack viewCallBack) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		RequestParams requestParams = new RequestParams();
		requestParams.setRequestType(MXMethod.DELETE);
		// Both the group id and the user id are inserted into the path, and the parameter list
		// stays empty.
		requestParams.setWbinterface(MXInterface.DELETE_GROUP_MEMBER.insertParam(groupID,userID));
		requestParams.setHeaders(null);
		requestParams.setFiles(null);
		requestParams.setParams(param);
		
		MXHttpCallBack httpCallBack = new MXHttpCallBack() {
            @Override
            public void success(Object object) {
            	// Unlike addGroupMember, the reply is cast to a HashMap before meta is read;
            	// meta.group is then mapped to the updated GroupPO.
            	HashMap<String,Object> rr = (HashMap<String,Object>)object;
            	JSONObject meta = (JSONObject) rr.get("meta");
                GroupPO group = (GroupPO) (new GroupPO()).mapToBean(meta.get("group"));
                mCallBack.success(group);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
       };
       httpCallBack.setViewCallBack(viewCallBack);
       new MXHttpClientAsync(httpCallBack).execute(requestParams);
	}
	
	//修改群名称
	public void changeGroupName(final int groupID, final String groupName, final WBViewCallBack viewCallBack) {
		RequestParams params = new RequestParams();
		params.setRequestType(MXMethod.PUT);
		params.setHeaders(null);
		params.setFiles(null);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The new name travels as a PUT parameter to the path built from the group id.
		param.add(new BasicNameValuePair("name", groupName));
		params.setParams(param);
		params.setWbinterface(MXInterface.CHANGE_GROUP_NAME.insertParam(groupID));
		
		MXHttpCallBack httpCallBack = new MXHttpCallBack() {
           @Override
           public void success(Object object) {
        	   // On success the cached group, if any, takes the new name and is stored again, so
        	   // later cache reads see it. An uncached group is left alone, and the raw reply is
        	   // passed on either way.
        	   GroupPO member = MXCacheManager
						.getInstance().cachedGroups().get(String.valueOf(groupID));
					if (member != null) {
						member.setName(groupName);
			            MXCacheManager.getInstance().cacheGroup(member);
					}
        	   mCallBack.success(object);
           }

           @Override
           public void failure(MXError error) {
               mCallBack.failure(error);
           }
      };
      httpCallBack.setViewCallBack(viewCallBack);
      new MXHttpClientAsync(httpCallBack).execute(params);
	}
}
