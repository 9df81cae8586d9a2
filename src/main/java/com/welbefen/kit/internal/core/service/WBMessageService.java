/*
 * Builds and sends the HTTP requests behind the message feed: listing, loading, creating, replying
 * to, liking and deleting messages, plus task, vote, activity, topic, search, upload and
 * error-reason calls. Each public method fills a fresh RequestParams with an HTTP method, an
 * MXInterface endpoint and name/value pairs, then hands it to MXHttpClientAsync together with an
 * anonymous MXHttpCallBack. That callback turns the raw response into beans (mostly through
 * CircleMessageParser) and passes either the result or the MXError on to the caller's
 * WBViewCallBack. The only state kept between calls is fileUploader, which the resumable
 * uploadAttachments creates and stopUpload later cancels.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.circle.plugin.TASKCOMPLETYPE;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.circle.CircleSearchResult;
import com.welbefen.kit.internal.common.bean.circle.ErrorReasonPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBNewTaskItemPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBVoteAttachmentPO;
import com.welbefen.kit.internal.common.parser.CircleMessageParser;
import com.welbefen.kit.internal.common.parser.CircleSearchMessageParser;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;
import com.welbefen.kit.internal.upload.HttpFileUploader;
import com.welbefen.kit.internal.upload.UploadFileWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Apart from fileUploader, every request builds its own RequestParams and callback, so one
 * instance can have several requests in flight at once without them sharing data.
 */
public class WBMessageService
{
	/**
	 * Set by the resumable uploadAttachments and replaced on every such call, so stopUpload can
	 * only reach the most recent upload; it stays null until that method has run once.
	 */
	private HttpFileUploader fileUploader;

	/**
	 * Nothing to set up here; fileUploader is created only when a resumable upload starts.
	 */
	public WBMessageService()
	{
	}

	/**
	 * Turns paging arguments into query parameters for get_Message_List. A value of zero or less
	 * for older_than or newer_than means "not set". For example, older_than=120, newer_than=0 and
	 * pageSize=20 give {older_than=120, limit=20, threaded=extended}. lastModify and
	 * lastMessageIDs are sent only together with a positive newer_than and are otherwise ignored.
	 */
	public void getMessageList( MessageQueryType messageType , int groupId , int personId , int threadId , int older_than , int newer_than , String lastModify , String lastMessageIDs , //
	                            int pageSize , final WBViewCallBack viewCallBack )
	{
		HashMap<String,Object> params = new HashMap<String,Object>();
		if( older_than > 0 )
			params.put( "older_than" , older_than );

		// True only for a newer_than fetch, and passed on to parseMessageList as its third
		// argument; all other list loads pass false.
		boolean isParseDeleted = false;
		if( newer_than > 0 )
		{
			isParseDeleted = true;
			params.put( "newer_than" , newer_than );

			// Null or empty strings are skipped so that no blank parameter reaches the server.
			if( lastModify != null && !"".equals( lastModify ) )
				params.put( "last_modified_at" , lastModify );

			if( lastMessageIDs != null && !"".equals( lastMessageIDs ) )
				params.put( "last_reply_ids" , lastMessageIDs );
		}

		// limit is always sent, even when pageSize is zero, and the threaded=extended flag matches
		// the one loadMessage sends.
		params.put( "limit" , pageSize );
		params.put( "threaded" , "extended" );

		// params is a HashMap, so the order of the query pairs built from it does not follow the
		// insertion order above.
		get_Message_List( messageType , groupId , personId , threadId , params , isParseDeleted , viewCallBack );
	}

	/**
	 * Pages through the replies of one thread with a fixed page size of 5. groupId and personId
	 * are passed as -1 because the REPLYLIST route inserts only threadId, and isParseDeleted is
	 * false because no newer_than is ever sent.
	 */
	public void getReplyList( int threadId , int older_than , final WBViewCallBack viewCallBack )
	{
		HashMap<String,Object> params = new HashMap<String,Object>();
		if( older_than > 0 )
			params.put( "older_than" , older_than );

		params.put( "limit" , 5 );

		get_Message_List( MessageQueryType.MESSAGE_QUERY_TYPE_REPLYLIST , -1 , -1 , threadId , params , false , viewCallBack );
	}

	/**
	 * Fetches a single thread by id, adding staging=group_activity only when isNotification is
	 * true. The callback delivers the first parsed message, or null when the parser returns null
	 * or an empty list, so callers must handle a null success value.
	 */
	public void loadMessage( int threadId , boolean isNotification , final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setRequestType( MXMethod.GET );
		params.setWbinterface( MXInterface.LOAD_MESSAGE_THREAD.insertParam( threadId ) );

		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		plist.add( new BasicNameValuePair( "threaded" , "extended" ) );
		if( isNotification )
		{
			plist.add( new BasicNameValuePair( "staging" , "group_activity" ) );
		}

		// No extra headers and no files, so only the query pairs in plist go out with this GET.
		params.setHeaders( null );
		params.setFiles( null );
		params.setParams( plist );

		// success and failure run when the asynchronous client finishes; mContext and mCallBack
		// are inherited from MXHttpCallBack, because this class declares neither.
		MXHttpCallBack httpCallBack = new MXHttpCallBack() {
			@SuppressWarnings ( "unchecked" )
			@Override
			public void success( Object response )
			{
				CircleMessageParser parser = new CircleMessageParser();
				// The response is cast to a HashMap, so the client must deliver a JSON object
				// here; any other shape would fail the cast inside success.
				ArrayList<MessagePO> threads = parser.parseMessageList( mContext , ( HashMap<String,Object> ) response , false );
				if( threads != null && !threads.isEmpty() )
				{
					mCallBack.success( threads.get( 0 ) );
				}
				else
				{
					mCallBack.success( null );
				}
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		// The view callback is attached before execute starts the request, so it is in place when
		// the result arrives.
		httpCallBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( httpCallBack ).execute( params );
	}

	/**
	 * Sends the same request as loadMessage(threadId, false, ...) and delivers the first parsed
	 * message, or null when there is none.
	 */
	public void showMessageDetail( int threadId , int messageId , final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setRequestType( MXMethod.GET );
		params.setWbinterface( MXInterface.LOAD_MESSAGE_THREAD.insertParam( threadId ) );
		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		plist.add( new BasicNameValuePair( "threaded" , "extended" ) );
		params.setHeaders( null );
		params.setFiles( null );
		params.setParams( plist );

		MXHttpCallBack httpCallBack = new MXHttpCallBack() {
			@SuppressWarnings ( "unchecked" )
			@Override
			public void success( Object response )
			{
				CircleMessageParser parser = new CircleMessageParser();
				ArrayList<MessagePO> threads = parser.parseMessageList( mContext , ( HashMap<String,Object> ) response , false );
				if( threads != null && !threads.isEmpty() )
				{
					mCallBack.success( threads.get( 0 ) );
				}
				else
				{
					mCallBack.success( null );
				}
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		httpCallBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( httpCallBack ).execute( params );
	}

	/**
	 * Shared by getMessageList and getReplyList. It picks the endpoint from the query type and
	 * turns the param map into query pairs. Which id is inserted depends on the type: REPLYLIST
	 * and PRIVATE_MESSAGE_LIST use threadId, USER_MESSAGE_LIST and ABOUT_TOPIC use personId,
	 * GROUP_MESSAGE_LIST uses groupId, and ALL, MY_ATTENTION, MYSELF and MY_STORE take no id.
	 */
	private void get_Message_List( MessageQueryType messageType , int groupId , int personId , int threadId , HashMap<String,Object> params , //
	                               final boolean isParseDeleted , final WBViewCallBack viewCallBack )
	{
		RequestParams reqeustParams = new RequestParams();
		reqeustParams.setRequestType( MXMethod.GET );
		switch( messageType )
		{
			case MESSAGE_QUERY_TYPE_ALL:
				reqeustParams.setWbinterface( MXInterface.DEFAULT_MESSAGE_LIST );
				break;
			case MESSAGE_QUERY_TYPE_MY_ATTENTION:
				reqeustParams.setWbinterface( MXInterface.ATTENTION_MESSAGE_LIST );
				break;
			case MESSAGE_QUERY_TYPE_MYSELF:
				reqeustParams.setWbinterface( MXInterface.MY_MESSAGE_LIST );
				break;
			case MESSAGE_QUERY_TYPE_MY_STORE:
				reqeustParams.setWbinterface( MXInterface.STORAGED_MESSAGE_LIST );
				break;
			case MESSAGE_QUERY_TYPE_REPLYLIST:
				reqeustParams.setWbinterface( MXInterface.REPLY_MESSAGE_LIST.insertParam( threadId ) );
				break;
			case MESSAGE_QUERY_TYPE_USER_MESSAGE_LIST:
				reqeustParams.setWbinterface( MXInterface.USER_MESSAGE_LIST.insertParam( personId ) );
				break;
			case MESSAGE_QUERY_TYPE_PRIVATE_MESSAGE_LIST:
				reqeustParams.setWbinterface( MXInterface.GET_PRIVATE_MESSAGE_LIST.insertParam( threadId ) );
				break;
			case MESSAGE_QUERY_TYPE_GROUP_MESSAGE_LIST:
				reqeustParams.setWbinterface( MXInterface.GROUP_MESSAGE_LIST.insertParam( groupId ) );
				break;
			case MESSAGE_QUERY_TYPE_ABOUT_TOPIC:
				reqeustParams.setWbinterface( MXInterface.GET_TOPICS.insertParam( personId ) );
				break;
		}

		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		// Each value is converted with toString. The two callers only put Integers and non-empty
		// Strings here, so for example limit 20 becomes "20"; a null value would throw at this
		// point.
		for( String key : params.keySet() )
		{
			plist.add( new BasicNameValuePair( key , params.get( key ).toString() ) );
		}

		reqeustParams.setHeaders( null );
		reqeustParams.setFiles( null );
		reqeustParams.setParams( plist );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@SuppressWarnings ( "unchecked" )
			@Override
			public void success( Object response )
			{
				CircleMessageParser parser = new CircleMessageParser();
				// The whole parsed list goes to the caller, and it can be empty; unlike
				// loadMessage, no single element is picked out.
				ArrayList<MessagePO> messageList = parser.parseMessageList( mContext , ( HashMap<String,Object> ) response , isParseDeleted );
				mCallBack.success( messageList );
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		// Within this class, gzip is requested only for list fetches made through this helper.
		reqeustParams.setGzipEnable( true );
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( reqeustParams );
	}

	/**
	 * Toggles a like. Liking POSTs message_id as a form pair to LIKE_MESSAGE. Unliking sends
	 * DELETE with the id placed in the path and an empty pair list. Either way the raw response is
	 * passed on unparsed.
	 */
	public void likeMessage( int messageId , boolean like , final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setHeaders( null );
		params.setFiles( null );

		if( like )
		{
			List<NameValuePair> plist = new ArrayList<NameValuePair>();
			plist.add( new BasicNameValuePair( "message_id" , String.valueOf( messageId ) ) );
			params.setRequestType( MXMethod.POST );
			params.setWbinterface( MXInterface.LIKE_MESSAGE );
			params.setParams( plist );
		}
		else
		{
			List<NameValuePair> plist = new ArrayList<NameValuePair>();
			// The unlike request still gets an empty list rather than null, as every other DELETE
			// in this class does.
			params.setParams( plist );
			params.setRequestType( MXMethod.DELETE );
			params.setWbinterface( MXInterface.UNLIKE_MESSAGE.insertParam( messageId ) );
		}

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@SuppressWarnings ( "unchecked" )
			@Override
			public void success( Object response )
			{
				mCallBack.success( response );
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Deletes a message by sending DELETE with its id in the path and no body pairs; the raw
	 * response goes straight to the caller.
	 */
	public void deleteMessage( int messageId , final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setHeaders( null );
		params.setFiles( null );

		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		params.setParams( plist );
		params.setRequestType( MXMethod.DELETE );
		params.setWbinterface( MXInterface.DELETE_MESSAGE.insertParam( messageId ) );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@Override
			public void success( Object response )
			{
				mCallBack.success( response );
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Rewrites a task's title and check items through TASK_OPERATION, using method=merge.
	 * taskItems must not be null because it is iterated directly; an empty list sends check_items
	 * as []. The success value is the list built by parseTaskItems, not MessagePO objects.
	 */
	public void modifyTaskMessage( int messageId , ArrayList<WBNewTaskItemPO> taskItems , String taskMessage , final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setHeaders( null );
		params.setFiles( null );

		params.setRequestType( MXMethod.POST );
		params.setWbinterface( MXInterface.TASK_OPERATION.insertParam( messageId ) );

		JSONArray taskItemArray = new JSONArray();
		for( WBNewTaskItemPO item : taskItems )
		{
			JSONObject taskItem = new JSONObject();
			taskItem.put( "content" , item.getTaskItemContent() );
			// Booleans and ids are sent as strings ("true"/"false", "42"), the same way
			// createTaskMessage encodes them.
			taskItem.put( "checked" , item.isChecked() ? "true" : "false" );
			// A missing person or a person id of 0 both count as unassigned and are sent as an
			// empty assignee_id.
			if( item.getPerson() != null && item.getPerson().getId() != 0 )
			{
				taskItem.put( "assignee_id" , String.valueOf( item.getPerson().getId() ) );
			}
			else
			{
				taskItem.put( "assignee_id" , "" );
			}

			if( item.getCompleteDate() != null )
			{
				// A fixed midnight time with a +08:00 offset is appended, so getCompleteDate must
				// hold only the date part; a value that already has a time would end up with two
				// time parts.
				taskItem.put( "due_date" , item.getCompleteDate() + "T00:00:00+08:00" );
			}
			else
			{
				taskItem.put( "due_date" , "" );
			}

			// Only items that already have a positive id carry one, which lets the merge tell
			// existing items (id sent) apart from newly added ones (no id).
			if( item.getID() > 0 )
			{
				taskItem.put( "id" , String.valueOf( item.getID() ) );
			}

			taskItemArray.add( taskItem );
		}

		JSONObject story_property = new JSONObject();

		story_property.put( "check_items" , taskItemArray );
		story_property.put( "title" , taskMessage );

		JSONObject story_json = new JSONObject();
		story_json.put( "properties" , story_property );
		// The story is wrapped as
		// {"properties":{"check_items":[...],"title":...},"app_name":"mini_task"}, the same
		// app_name createTaskMessage uses.
		story_json.put( "app_name" , "mini_task" );

		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		plist.add( new BasicNameValuePair( "story" , story_json.toJSONString() ) );
		plist.add( new BasicNameValuePair( "method" , "merge" ) );
		params.setParams( plist );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@Override
			public void success( Object response )
			{
				CircleMessageParser parser = new CircleMessageParser();
				ArrayList<WBTaskAttachmentPO> taskItems = parser.parseTaskItems( mContext , ( HashMap<String,Object> ) response );
				mCallBack.success( taskItems );
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Lists the replies to one check item of a task. The query string is built into the path
	 * itself, so the pair list stays empty. For example, messageId 12 and taskItemId 3 give
	 * "12/check_items/3/replies?threaded=extended", which is inserted into TASK_OPERATION.
	 */
	public void getTaskItemReplyList( int messageId , int taskItemId , final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setHeaders( null );
		params.setFiles( null );

		params.setRequestType( MXMethod.GET );
		params.setWbinterface( MXInterface.TASK_OPERATION.insertParam( String.format( "%d/check_items/%d/replies?threaded=extended" , messageId , taskItemId ) ) );
		params.setParams( new ArrayList<NameValuePair>() );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@Override
			public void success( Object response )
			{
				CircleMessageParser parser = new CircleMessageParser();
				ArrayList<MessagePO> messageList = parser.parseMessageList( mContext , ( HashMap<String,Object> ) response , false );
				mCallBack.success( messageList );
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Updates an activity at a URL the caller supplies. apiUrl goes through NO_OPERATION and is
	 * not rebuilt here. proc_name=update is sent along with every field, even null ones, and the
	 * reply is parsed by parseActivityMessage.
	 */
	public void modifyActivityMessage( String apiUrl , String subject , String location , String description , String startAt , String endAt , String confirmedEndAt , final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setHeaders( null );
		params.setFiles( null );

		params.setRequestType( MXMethod.POST );
		params.setWbinterface( MXInterface.NO_OPERATION.insertParam( apiUrl ) );
		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		plist.add( new BasicNameValuePair( "proc_name" , "update" ) );
		plist.add( new BasicNameValuePair( "title" , subject ) );
		plist.add( new BasicNameValuePair( "location" , location ) );
		plist.add( new BasicNameValuePair( "description" , description ) );
		plist.add( new BasicNameValuePair( "start" , startAt ) );
		plist.add( new BasicNameValuePair( "end" , endAt ) );
		plist.add( new BasicNameValuePair( "confirm_end_time" , confirmedEndAt ) );
		params.setParams( plist );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@Override
			public void success( Object response )
			{
				CircleMessageParser parser = new CircleMessageParser();
				mCallBack.success( parser.parseActivityMessage( response ) );
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Records the caller's status on an activity with proc_name=merge at the caller-given apiUrl;
	 * the reply is parsed the same way as in modifyActivityMessage.
	 */
	public void confirmActivityMessage( String apiUrl , String status , final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setHeaders( null );
		params.setFiles( null );

		params.setRequestType( MXMethod.POST );
		params.setWbinterface( MXInterface.NO_OPERATION.insertParam( apiUrl ) );
		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		plist.add( new BasicNameValuePair( "proc_name" , "merge" ) );
		plist.add( new BasicNameValuePair( "status" , status ) );
		params.setParams( plist );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@Override
			public void success( Object response )
			{
				CircleMessageParser parser = new CircleMessageParser();
				mCallBack.success( parser.parseActivityMessage( response ) );
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Lists tasks by building the whole path and query string by hand, because the filter and page
	 * go into the path rather than into the pair list. For example, a group type with groupId 7,
	 * page 2 and TASK_COMPLETION_NO gives GET_GROUP_TASK_LIST's path + "/7?page=2&finished=false".
	 */
	public void getTaskList( MessageQueryType messageType , int groupId , TASKCOMPLETYPE complete , int page , final WBViewCallBack viewCallBack )
	{
		RequestParams reqeustParams = new RequestParams();
		reqeustParams.setHeaders( null );
		reqeustParams.setFiles( null );

		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		reqeustParams.setRequestType( MXMethod.GET );
		reqeustParams.setParams( plist );

		StringBuffer interfacePath = new StringBuffer();
		switch( messageType )
		{
			case MESSAGE_QUERY_ALL_TASK:
				interfacePath.append( MXInterface.GET_ALL_TASK_LIST.getInsType() );
				break;
			case MESSAGE_QUERY_CREATE_BY_ME_TASK:
				interfacePath.append( MXInterface.GET_CREATE_BY_ME_TASK_LIST.getInsType() );
				break;
			case MESSAGE_QUERY_OWNER_BY_ME_TASK:
				interfacePath.append( MXInterface.GET_ASSIGNED_BY_ME_TASK_LIST.getInsType() );
				break;
			// Any query type other than the three task types falls into the group list and appends
			// groupId, so a caller who wants the group list needs to pass a real groupId.
			default:
				interfacePath.append( MXInterface.GET_GROUP_TASK_LIST.getInsType() );
				interfacePath.append( "/" );
				interfacePath.append( groupId );
				break;
		}

		interfacePath.append( "?page=" );
		interfacePath.append( page );

		switch( complete )
		{
			case TASK_COMPLETION_YES:
				interfacePath.append( "&finished=true" );
				break;
			case TASK_COMPLETION_NO:
				interfacePath.append( "&finished=false" );
				break;
			// Any other completion value adds no finished filter, so the server returns finished
			// and unfinished tasks together.
			default:
				break;
		}
		// The StringBuffer itself is passed to insertParam, with no toString call.
		reqeustParams.setWbinterface( MXInterface.NO_OPERATION_MAP.insertParam( interfacePath ) );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@SuppressWarnings ( "unchecked" )
			@Override
			public void success( Object response )
			{
				CircleMessageParser parser = new CircleMessageParser();
				mCallBack.success( parser.parseTaskList( mContext , ( HashMap<String,Object> ) response ) );
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( reqeustParams );
	}

	/**
	 * Reloads a vote by message id. A non-null response is mapped onto a new WBVoteAttachmentPO
	 * through mapToBean, and null is passed through as null.
	 */
	public void refreshVoteMessage( int messageID , final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setHeaders( null );
		params.setFiles( null );

		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		params.setRequestType( MXMethod.GET );
		params.setWbinterface( MXInterface.MODULES_OPERATOR.insertParam( messageID ) );
		params.setParams( plist );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@Override
			public void success( Object response )
			{
				if( response != null )
				{
					WBVoteAttachmentPO vote = new WBVoteAttachmentPO();
					mCallBack.success( vote.mapToBean( response ) );
				}
				else
				{
					mCallBack.success( response );
				}
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Casts or withdraws a vote at the caller-supplied api_url. has_voted carries the unvote flag
	 * as "true" or "false", and voteIndex is sent as given. A non-null reply is mapped to
	 * WBVoteAttachmentPO, as in refreshVoteMessage.
	 */
	public void vote( String api_url , String voteIndex , boolean unvote , final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setHeaders( null );
		params.setFiles( null );

		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		params.setRequestType( MXMethod.POST );
		params.setWbinterface( MXInterface.NO_OPERATION.insertParam( api_url ) );
		plist.add( new BasicNameValuePair( "index" , voteIndex ) );
		plist.add( new BasicNameValuePair( "has_voted" , String.valueOf( unvote ) ) );
		params.setParams( plist );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@Override
			public void success( Object response )
			{
				if( response != null )
				{
					WBVoteAttachmentPO vote = new WBVoteAttachmentPO();
					mCallBack.success( vote.mapToBean( response ) );
				}
				else
				{
					mCallBack.success( response );
				}
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Marks one check item done or not done through method=mark_check_item at api_url; the raw
	 * response is returned unparsed.
	 */
	public void completeTask( String api_url , int checkItemId , boolean finished , final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setHeaders( null );
		params.setFiles( null );

		params.setRequestType( MXMethod.POST );
		params.setWbinterface( MXInterface.NO_OPERATION.insertParam( api_url ) );
		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		plist.add( new BasicNameValuePair( "check_item_id" , String.valueOf( checkItemId ) ) );
		plist.add( new BasicNameValuePair( "checked" , finished ? "true" : "false" ) );
		plist.add( new BasicNameValuePair( "method" , "mark_check_item" ) );
		params.setParams( plist );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@Override
			public void success( Object response )
			{
				mCallBack.success( response );
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Uploads files in a single multipart POST. The response is converted into FilePO objects, and
	 * each one becomes the string "uploaded_file:<id>"; for example, id 345 gives
	 * "uploaded_file:345". These strings are the kind of value the create methods send as
	 * attached[].
	 */
	public void uploadAttachments( List<UploadFile> files , final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setHeaders( null );
		params.setRequestType( MXMethod.POST );
		params.setWbinterface( MXInterface.UPLOAD_FILE );
		params.setFiles( files );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@SuppressWarnings ( "unchecked" )
			@Override
			public void success( Object response )
			{
				FilePO attachment = new FilePO();
				// The response must be convertible into a list of FilePO; the list order decides
				// the order of the returned strings.
				ArrayList<FilePO> attachments = ( ArrayList<FilePO> ) attachment.collectionConvert( response , FilePO.class );
				ArrayList<String> attachSend = new ArrayList<String>();

				for( FilePO attach : attachments )
				{
					attachSend.add( String.format( "uploaded_file:%d" , attach.getId() ) );
				}
				mCallBack.success( attachSend );
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Uploads files through HttpFileUploader, with per-file progress. The uploader is stored in
	 * fileUploader so stopUpload can reach it. Each finished file gets its attachment id written
	 * back onto its wrapper in onSingleComplete, and onComplete then gathers those ids. A second
	 * call replaces the stored uploader, so stopUpload no longer reaches the first one.
	 */
	public void uploadAttachments( Context context , final List<UploadFileWrapper> files , final HttpFileUploader.UploadUiCallback uiCallBack )
	{
		RequestParams params = new RequestParams();
		params.setWbinterface( MXInterface.UPLOAD_FILE_BREAK_POINT_CIRCLE );
		fileUploader = new HttpFileUploader();
		fileUploader.upload( context , files , params , new HttpFileUploader.UploadCallback() {
			@Override
			public void onProgress( final UploadFileWrapper fileInfo )
			{
				// The global progress and indicator are read from the shared uploader at the
				// moment each file reports progress.
				uiCallBack.onProgress( fileInfo , fileUploader.getGlobalProgress() , fileUploader.getIndicator() );
			}

			@Override
			public void onComplete( UploadFileWrapper fileInfo )
			{
				Log.i( "WBMessageService" , "[onComplete]" );
				// Ids are collected for every wrapper in the original files list, in list order,
				// whatever each one currently holds. This relies on onSingleComplete having set
				// each wrapper's id.
				ArrayList<String> attachSend = new ArrayList<String>();
				for( UploadFileWrapper file : files )
				{
					attachSend.add( file.getUploadedFileId() );
				}
				uiCallBack.onComplete( attachSend , files );
			}

			@SuppressWarnings ( "unchecked" )
			@Override
			public void onSingleComplete( UploadFileWrapper fileInfo , String response )
			{
				// A non-empty body is parsed as JSON into FilePO entries. Each entry overwrites
				// the wrapper's id and downloadFile, so if there are several entries the last one
				// wins.
				if( !TextUtils.isEmpty( response ) )
				{
					Object obj = JSON.parseObject( response , Object.class );
					ArrayList<FilePO> fileResult = ( ArrayList<FilePO> ) new FilePO().collectionConvert( obj , FilePO.class );
					for( FilePO po : fileResult )
					{
						// Files flagged as original images get the "original_image:" prefix and
						// everything else gets "uploaded_file:"; for example, id 88 becomes
						// "original_image:88" or "uploaded_file:88".
						if( fileInfo.getUploadFile() != null && fileInfo.getUploadFile().isOriginal_image() )
						{
							fileInfo.setUploadedFileId( String.format( "original_image:%d" , po.getId() ) );
						}
						else
						{
							fileInfo.setUploadedFileId( String.format( "uploaded_file:%d" , po.getId() ) );
						}
						fileInfo.setDownloadFile( po );
					}
				}
				else
				{
					// With an empty body, the FilePO already stored on the wrapper by an earlier
					// pass supplies the id instead. Nothing is set when the wrapper has no
					// downloadFile.
					for( UploadFileWrapper file : files )
					{
						// The comparison is by reference, so only the very wrapper passed to this
						// callback is updated; an equal but distinct wrapper in the list is
						// skipped.
						if( file != fileInfo || file.getDownloadFile() == null )
						{
							continue;
						}
						// Falls back to getFile_id when getId is 0; for example, getId 0 and
						// getFile_id 55 give "uploaded_file:55".
						int file_id = file.getDownloadFile().getId() != 0 ? file.getDownloadFile().getId() : file.getDownloadFile().getFile_id();
						if( fileInfo.getUploadFile() != null && fileInfo.getUploadFile().isOriginal_image() )
						{
							fileInfo.setUploadedFileId( String.format( "original_image:%d" , file_id ) );
						}
						else
						{
							fileInfo.setUploadedFileId( String.format( "uploaded_file:%d" , file_id ) );
						}
					}
				}
				// Progress is reported again after each single completion, so the UI sees the
				// wrapper with its id already filled in.
				uiCallBack.onProgress( fileInfo , fileUploader.getGlobalProgress() , fileUploader.getIndicator() );
			}

			@Override
			public void onReupload( UploadFileWrapper fileInfo )
			{
			}

			@Override
			public void onFail( UploadFileWrapper fileInfo , MXError error )
			{
				uiCallBack.onFail( fileInfo , error );
			}
		} );
	}

	/**
	 * Convenience form that always asks for the reply to be parsed into a MessagePO list.
	 */
	public void createTextMessage( int groupID , String sharedMessageID , ShareLink shareLink , String message , ArrayList<String> attachments , List<TopicAttachmentPO> topics , final WBViewCallBack viewCallBack )
	{
		createTextMessage( groupID , sharedMessageID , shareLink , message , attachments , topics , true , viewCallBack );
	}

	/**
	 * Posts a plain message to NEW_MESSAGE. Optional parts are added only when present: a
	 * non-empty sharedMessageID, a story JSON when shareLink is not null, and repeated attached[]
	 * and topic[] pairs. group_id and body are always sent. When isNeedParse is false the caller
	 * gets the raw response object instead of a list.
	 */
	public void createTextMessage( int groupID , String sharedMessageID , ShareLink shareLink , String message , ArrayList<String> attachments , List<TopicAttachmentPO> topics , final boolean isNeedParse , final WBViewCallBack viewCallBack )
	{
		Log.i( "WBMessageService" , "[createTextMessage]" );
		RequestParams params = new RequestParams();
		params.setHeaders( null );
		params.setFiles( null );

		params.setRequestType( MXMethod.POST );

		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		if( sharedMessageID != null && !"".equals( sharedMessageID ) )
		{
			plist.add( new BasicNameValuePair( "shared_message_id" , sharedMessageID ) );
		}
		// Each share-link field is added only when non-empty, so a link whose fields are all empty
		// still sends {"share_link":{}}. Thumbnail maps to image_url and desc maps to description.
		if( shareLink != null )
		{
			JSONObject share_link_json = new JSONObject();
			if( shareLink.getUrl() != null && !"".equals( shareLink.getUrl() ) )
			{
				share_link_json.put( "url" , shareLink.getUrl() );
			}

			if( shareLink.getTitle() != null && !"".equals( shareLink.getTitle() ) )
			{
				share_link_json.put( "title" , shareLink.getTitle() );
			}

			if( shareLink.getThumbnail() != null && !"".equals( shareLink.getThumbnail() ) )
			{
				share_link_json.put( "image_url" , shareLink.getThumbnail() );
			}

			if( shareLink.getDesc() != null && !"".equals( shareLink.getDesc() ) )
			{
				share_link_json.put( "description" , shareLink.getDesc() );
			}

			if( shareLink.getAppUrl() != null && !"".equals( shareLink.getAppUrl() ) )
			{
				share_link_json.put( "app_url" , shareLink.getAppUrl() );
			}

			if( shareLink.getSource_id() != null && !"".equals( shareLink.getSource_id() ) )
			{
				share_link_json.put( "source_id" , shareLink.getSource_id() );
			}

			if( shareLink.getSource_type() != null && !"".equals( shareLink.getSource_type() ) )
			{
				share_link_json.put( "source_type" , shareLink.getSource_type() );
			}

			JSONObject json = new JSONObject();
			json.put( "share_link" , share_link_json );
			plist.add( new BasicNameValuePair( "story" , json.toJSONString() ) );
		}

		plist.add( new BasicNameValuePair( "group_id" , String.valueOf( groupID ) ) );
		plist.add( new BasicNameValuePair( "body" , message ) );
		if( attachments != null && !attachments.isEmpty() )
		{
			for( String attach : attachments )
			{
				// Repeating the attached[] key once per value sends the attachments as an array,
				// one pair for each id string.
				plist.add( new BasicNameValuePair( "attached[]" , attach ) );
			}
		}

		if( topics != null && !topics.isEmpty() )
		{
			for( TopicAttachmentPO topic : topics )
			{
				// Topics are sent by name, not by id; each topic becomes its own topic[] pair.
				plist.add( new BasicNameValuePair( "topic[]" , topic.getName() ) );
			}
		}
		params.setParams( plist );

		params.setWbinterface( MXInterface.NEW_MESSAGE );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@Override
			public void success( Object response )
			{
				if( isNeedParse )
				{
					CircleMessageParser parser = new CircleMessageParser();
					ArrayList<MessagePO> messageList = parser.parseMessageList( mContext , ( HashMap<String,Object> ) response , false );
					mCallBack.success( messageList );
				}
				else
				{
					mCallBack.success( response );
				}
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Posts a poll message. The options, quantity limits, flags and start and end times go into a
	 * story with app_name "poll". The limits and times are passed through as the strings the
	 * caller gave. The visible body is the localized mx_label_start_a_vote template formatted with
	 * currentUserName, and the reply is parsed into a MessagePO list.
	 */
	public void createVoteMessage( Context context , int groupId , String currentUserName , String question , ArrayList<String> vote_items_array , String max_select_cout , String min_select_cout , //
	                               boolean allow_add_new , boolean result_visible , String begin_time , String end_time , ArrayList<String> attachments , List<TopicAttachmentPO> topics , //
	                               final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setHeaders( null );
		params.setFiles( null );

		params.setRequestType( MXMethod.POST );

		JSONObject vote_content_json = new JSONObject();
		vote_content_json.put( "title" , question );

		JSONArray vote_items_json = new JSONArray();
		vote_items_json.addAll( vote_items_array );
		vote_content_json.put( "options" , vote_items_json );

		vote_content_json.put( "max_option_quantity" , max_select_cout );
		vote_content_json.put( "min_option_quantity" , min_select_cout );
		vote_content_json.put( "can_modify" , allow_add_new );
		vote_content_json.put( "see_result" , result_visible );
		vote_content_json.put( "start_date" , begin_time );
		vote_content_json.put( "endDate" , end_time );

		JSONObject json = new JSONObject();
		json.put( "app_name" , "poll" );
		json.put( "properties" , vote_content_json );
		// String.format fills the resource's placeholder with the user name, so changing the
		// resource text changes the posted body.
		String body = String.format( context.getString( R.string.mx_label_start_a_vote ) , currentUserName );
		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		plist.add( new BasicNameValuePair( "group_id" , String.valueOf( groupId ) ) );
		plist.add( new BasicNameValuePair( "body" , body ) );
		plist.add( new BasicNameValuePair( "story" , json.toJSONString() ) );

		if( attachments != null && !attachments.isEmpty() )
		{
			for( String attach : attachments )
			{
				plist.add( new BasicNameValuePair( "attached[]" , attach ) );
			}
		}

		if( topics != null && !topics.isEmpty() )
		{
			for( TopicAttachmentPO topic : topics )
			{
				plist.add( new BasicNameValuePair( "topic[]" , topic.getName() ) );
			}
		}

		params.setParams( plist );

		params.setWbinterface( MXInterface.NEW_MESSAGE );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@SuppressWarnings ( "unchecked" )
			@Override
			public void success( Object response )
			{
				CircleMessageParser parser = new CircleMessageParser();
				ArrayList<MessagePO> messageList = parser.parseMessageList( mContext , ( HashMap<String,Object> ) response , false );
				mCallBack.success( messageList );
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Posts a new task message. It encodes check items the same way modifyTaskMessage does, but
	 * never sends item ids, because every item is new. group_id is sent both inside the story
	 * properties and as a top-level pair, and the body is always empty. taskItems must not be
	 * null.
	 */
	public void createTaskMessage( int groupID , String taskName , ArrayList<WBNewTaskItemPO> taskItems , ArrayList<String> attachments , List<TopicAttachmentPO> topics , final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setHeaders( null );
		params.setFiles( null );

		params.setRequestType( MXMethod.POST );

		params.setWbinterface( MXInterface.NEW_MESSAGE );

		JSONArray checkItems_json = new JSONArray();
		for( WBNewTaskItemPO item : taskItems )
		{
			JSONObject check_item_json = new JSONObject();
			check_item_json.put( "content" , item.getTaskItemContent() );
			check_item_json.put( "checked" , item.isChecked() ? "true" : "false" );
			if( item.getPerson() != null && item.getPerson().getId() != 0 )
			{
				check_item_json.put( "assignee_id" , String.valueOf( item.getPerson().getId() ) );
			}
			else
			{
				check_item_json.put( "assignee_id" , "" );
			}

			if( item.getCompleteDate() != null )
			{
				check_item_json.put( "due_date" , item.getCompleteDate() + "T00:00:00+08:00" );
			}
			else
			{
				check_item_json.put( "due_date" , "" );
			}
			checkItems_json.add( check_item_json );
		}

		JSONObject story_property = new JSONObject();

		story_property.put( "check_items" , checkItems_json );
		story_property.put( "title" , taskName );
		story_property.put( "group_id" , String.valueOf( groupID ) );

		JSONObject story_json = new JSONObject();
		story_json.put( "properties" , story_property );
		story_json.put( "app_name" , "mini_task" );

		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		plist.add( new BasicNameValuePair( "story" , story_json.toJSONString() ) );
		// The body is sent as an empty string rather than left out, so the task story is the only
		// content.
		plist.add( new BasicNameValuePair( "body" , "" ) );

		plist.add( new BasicNameValuePair( "group_id" , String.valueOf( groupID ) ) );
		if( attachments != null && !attachments.isEmpty() )
		{
			for( String attach : attachments )
			{
				plist.add( new BasicNameValuePair( "attached[]" , attach ) );
			}
		}

		if( topics != null && !topics.isEmpty() )
		{
			for( TopicAttachmentPO topic : topics )
			{
				plist.add( new BasicNameValuePair( "topic[]" , topic.getName() ) );
			}
		}
		params.setParams( plist );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@SuppressWarnings ( "unchecked" )
			@Override
			public void success( Object response )
			{
				CircleMessageParser parser = new CircleMessageParser();
				ArrayList<MessagePO> messageList = parser.parseMessageList( mContext , ( HashMap<String,Object> ) response , false );
				mCallBack.success( messageList );
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Posts a message whose story is a JSON string the caller has already built, passed through
	 * untouched. A null body or story is sent as an empty string instead of being dropped.
	 */
	public void createThirdPartyMessage( int groupID , String body , String story , ArrayList<String> attachments , List<TopicAttachmentPO> topics , final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setHeaders( null );
		params.setFiles( null );

		params.setRequestType( MXMethod.POST );

		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		plist.add( new BasicNameValuePair( "group_id" , String.valueOf( groupID ) ) );
		plist.add( new BasicNameValuePair( "body" , body == null ? "" : body ) );

		plist.add( new BasicNameValuePair( "story" , story == null ? "" : story ) );
		if( attachments != null && !attachments.isEmpty() )
		{
			for( String attach : attachments )
			{
				plist.add( new BasicNameValuePair( "attached[]" , attach ) );
			}
		}

		if( topics != null && !topics.isEmpty() )
		{
			for( TopicAttachmentPO topic : topics )
			{
				plist.add( new BasicNameValuePair( "topic[]" , topic.getName() ) );
			}
		}

		params.setParams( plist );

		params.setWbinterface( MXInterface.NEW_MESSAGE );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@SuppressWarnings ( "unchecked" )
			@Override
			public void success( Object response )
			{
				CircleMessageParser parser = new CircleMessageParser();
				ArrayList<MessagePO> messageList = parser.parseMessageList( mContext , ( HashMap<String,Object> ) response , false );
				mCallBack.success( messageList );
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Posts an activity with the same field names modifyActivityMessage uses. Here they are nested
	 * as story properties under app_name "event", while body and cc are sent as empty strings.
	 */
	public void createActivityMessage( int groupId , String subject , String location , String description , String startAt , String endAt , String confirmedEndAt , //
	                                   ArrayList<String> attachments , List<TopicAttachmentPO> topics , final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setHeaders( null );
		params.setFiles( null );

		params.setRequestType( MXMethod.POST );

		params.setWbinterface( MXInterface.NEW_MESSAGE );

		JSONObject properties = new JSONObject();
		properties.put( "description" , description );
		properties.put( "title" , subject );
		properties.put( "location" , location );
		properties.put( "start" , startAt );
		properties.put( "end" , endAt );
		properties.put( "confirm_end_time" , confirmedEndAt );

		JSONObject story = new JSONObject();
		story.put( "properties" , properties );
		story.put( "app_name" , "event" );

		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		plist.add( new BasicNameValuePair( "story" , story.toJSONString() ) );
		plist.add( new BasicNameValuePair( "body" , "" ) );
		plist.add( new BasicNameValuePair( "cc" , "" ) );
		plist.add( new BasicNameValuePair( "group_id" , String.valueOf( groupId ) ) );
		if( attachments != null && !attachments.isEmpty() )
		{
			for( String attach : attachments )
			{
				plist.add( new BasicNameValuePair( "attached[]" , attach ) );
			}
		}

		if( topics != null && !topics.isEmpty() )
		{
			for( TopicAttachmentPO topic : topics )
			{
				plist.add( new BasicNameValuePair( "topic[]" , topic.getName() ) );
			}
		}
		params.setParams( plist );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@SuppressWarnings ( "unchecked" )
			@Override
			public void success( Object response )
			{
				CircleMessageParser parser = new CircleMessageParser();
				ArrayList<MessagePO> messageList = parser.parseMessageList( mContext , ( HashMap<String,Object> ) response , false );
				mCallBack.success( messageList );
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Posts a reply to message replyTo, with group_id and cc left empty. replied_to_objects can
	 * appear twice: once as "check_item:<id>" when replyTaskID is not null, and once as
	 * "user:<id>" when replyToUser is non-empty. For example, "9" and "4" produce both
	 * "check_item:9" and "user:4".
	 */
	public void replyMessage( String body , ArrayList<String> attachments , String replyTo , String replyTaskID , String replyToUser , final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setHeaders( null );
		params.setFiles( null );

		params.setRequestType( MXMethod.POST );

		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		plist.add( new BasicNameValuePair( "body" , body ) );
		plist.add( new BasicNameValuePair( "group_id" , "" ) );
		plist.add( new BasicNameValuePair( "cc" , "" ) );
		plist.add( new BasicNameValuePair( "replied_to_id" , replyTo ) );
		// Only null is checked here, so an empty replyTaskID still sends "check_item:".
		if( replyTaskID != null )
		{
			plist.add( new BasicNameValuePair( "replied_to_objects" , "check_item:" + replyTaskID ) );
		}

		if( replyToUser != null && !"".equals( replyToUser ) )
		{
			plist.add( new BasicNameValuePair( "replied_to_objects" , "user:" + replyToUser ) );
		}

		// attachments must not be null: unlike the create methods, this loop has no null or empty
		// check.
		for( String attach : attachments )
		{
			plist.add( new BasicNameValuePair( "attached[]" , attach ) );
		}
		params.setParams( plist );

		params.setWbinterface( MXInterface.NEW_MESSAGE );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@SuppressWarnings ( "unchecked" )
			@Override
			public void success( Object response )
			{
				CircleMessageParser parser = new CircleMessageParser();
				ArrayList<MessagePO> messageList = parser.parseMessageList( mContext , ( HashMap<String,Object> ) response , false );
				mCallBack.success( messageList );
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Does nothing until the resumable uploadAttachments has run, and then stops only the uploader
	 * from its most recent call.
	 */
	public void stopUpload()
	{
		if( fileUploader != null )
		{
			fileUploader.stopUpload();
		}
	}

	/**
	 * Removes one topic from a message, with both ids placed in the DELETE path. A non-null reply
	 * is mapped to a single TopicAttachmentPO, and null is passed through.
	 */
	public void deleteMessageTopic( int message_id , int topic_id , final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setHeaders( null );
		params.setFiles( null );

		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		params.setRequestType( MXMethod.DELETE );
		params.setWbinterface( MXInterface.DELETE_THREAD_TOPIC.insertParam( message_id , topic_id ) );
		params.setParams( plist );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@Override
			public void success( Object response )
			{
				if( response != null )
				{
					TopicAttachmentPO item = new TopicAttachmentPO();
					mCallBack.success( item.mapToBean( response ) );
				}
				else
				{
					mCallBack.success( response );
				}
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Attaches several topics at once. topic_ids goes out as a single pair whose format the caller
	 * decides. The reply must be a JSON array, and each element is mapped to a TopicAttachmentPO
	 * in order.
	 */
	public void addMessageTopics( int message_id , String topic_ids , final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setHeaders( null );
		params.setFiles( null );

		params.setRequestType( MXMethod.POST );
		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		plist.add( new BasicNameValuePair( "topic_ids" , topic_ids ) );
		params.setParams( plist );
		params.setWbinterface( MXInterface.ADD_THREAD_TOPICS.insertParam( message_id ) );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@Override
			public void success( Object response )
			{
				if( response != null )
				{
					// The cast requires an array; an object reply would fail here inside success.
					JSONArray topics = ( JSONArray ) response;
					List<TopicAttachmentPO> result = new ArrayList<TopicAttachmentPO>();
					for( int i = 0 ; i < topics.size() ; i++ )
					{
						TopicAttachmentPO item = new TopicAttachmentPO();
						item = ( TopicAttachmentPO ) item.mapToBean( topics.getJSONObject( i ) );
						result.add( item );
					}
					mCallBack.success( result );
				}
				else
				{
					mCallBack.success( response );
				}
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Attaches one topic to a message by name and returns the mapped TopicAttachmentPO, or null
	 * when the reply is null.
	 */
	public void addMessageTopic( int message_id , String topic_item , final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setHeaders( null );
		params.setFiles( null );

		params.setRequestType( MXMethod.POST );
		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		plist.add( new BasicNameValuePair( "name" , topic_item ) );
		params.setParams( plist );
		params.setWbinterface( MXInterface.ADD_THREAD_TOPIC.insertParam( message_id ) );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@Override
			public void success( Object response )
			{
				if( response != null )
				{
					TopicAttachmentPO item = new TopicAttachmentPO();
					mCallBack.success( item.mapToBean( response ) );
				}
				else
				{
					mCallBack.success( response );
				}
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Creates a topic by name without linking it to a message; the reply is mapped the same way as
	 * in addMessageTopic.
	 */
	public void createMessageTopic( String name , WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setHeaders( null );
		params.setFiles( null );
		params.setRequestType( MXMethod.POST );
		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		plist.add( new BasicNameValuePair( "name" , name ) );
		params.setParams( plist );
		params.setWbinterface( MXInterface.CREATE_TOPIC );
		MXHttpCallBack callBack = new MXHttpCallBack() {
			@Override
			public void success( Object response )
			{
				if( response != null )
				{
					TopicAttachmentPO item = new TopicAttachmentPO();
					mCallBack.success( item.mapToBean( response ) );
				}
				else
				{
					mCallBack.success( response );
				}
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Autocompletes topics. models is always sent verbatim, and q is added only for a non-empty
	 * search, so an empty string sends models alone. A non-null reply is converted into a list of
	 * TopicAttachmentPO.
	 */
	public void searchMessageTopic( String seach_str , final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setRequestType( MXMethod.GET );
		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		plist.add( new BasicNameValuePair( "models" , "topic:99999" ) );
		if( seach_str != null && !"".equals( seach_str ) )
		{
			plist.add( new BasicNameValuePair( "q" , seach_str ) );
		}
		params.setHeaders( null );
		params.setFiles( null );
		params.setParams( plist );
		params.setWbinterface( MXInterface.TOPIC_AUTOCOMPLETE );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@Override
			public void success( Object response )
			{
				if( response != null )
				{
					TopicAttachmentPO topic = new TopicAttachmentPO();
					ArrayList<TopicAttachmentPO> tasks = ( ArrayList<TopicAttachmentPO> ) topic.collectionConvert( response , TopicAttachmentPO.class );
					mCallBack.success( tasks );
				}
				else
				{
					mCallBack.success( response );
				}
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Pages through topics 20 at a time. last_id is sent only when positive, so 0 asks for the
	 * first page; a non-null reply becomes a TopicAttachmentPO list.
	 */
	public void getTopicsList( int last_id , final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setRequestType( MXMethod.GET );
		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		plist.add( new BasicNameValuePair( "limit" , "20" ) );
		if( last_id > 0 )
		{
			plist.add( new BasicNameValuePair( "last_id" , String.valueOf( last_id ) ) );
		}
		params.setHeaders( null );
		params.setFiles( null );
		params.setParams( plist );
		params.setWbinterface( MXInterface.TOPICS_LIST );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@Override
			public void success( Object response )
			{
				if( response != null )
				{
					TopicAttachmentPO topic = new TopicAttachmentPO();
					ArrayList<TopicAttachmentPO> tasks = ( ArrayList<TopicAttachmentPO> ) topic.collectionConvert( response , TopicAttachmentPO.class );
					mCallBack.success( tasks );
				}
				else
				{
					mCallBack.success( response );
				}
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Runs a full-text message search with page and page_size sent as decimal strings. The reply
	 * must be a map. When it has an items array, it is parsed into CircleSearchResult objects;
	 * otherwise the raw map itself is passed on, so callers must handle both types.
	 */
	public void queryMessageList( String query , int page , int page_size , final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setRequestType( MXMethod.GET );
		params.setWbinterface( MXInterface.QUERY_MESSAGE_LIST );

		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		plist.add( new BasicNameValuePair( "q" , query ) );
		plist.add( new BasicNameValuePair( "page" , String.valueOf( page ) ) );
		plist.add( new BasicNameValuePair( "page_size" , String.valueOf( page_size ) ) );
		params.setHeaders( null );
		params.setFiles( null );
		params.setParams( plist );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@Override
			public void success( Object response )
			{
				HashMap<String,Object> result = ( HashMap<String,Object> ) response;
				JSONArray items = ( JSONArray ) result.get( "items" );
				if( items != null )
				{
					CircleSearchMessageParser parser = new CircleSearchMessageParser();
					ArrayList<CircleSearchResult> messages = parser.parseMessageList( mContext , result );
					mCallBack.success( messages );
				}
				else
				{
					mCallBack.success( response );
				}
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Loads the list of reportable reasons. The callback always delivers a list, never null: a
	 * null or empty array gives an empty list, and each element otherwise becomes an ErrorReasonPO
	 * built from its type and content keys.
	 */
	public void getErrorReasons( final WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setRequestType( MXMethod.GET );
		params.setWbinterface( MXInterface.CIRCLE_ERROR_REASONS );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@Override
			public void success( Object response )
			{
				JSONArray array = ( JSONArray ) response;
				List<ErrorReasonPO> result = new ArrayList<ErrorReasonPO>();
				if( array == null || array.size() == 0 )
				{
					mCallBack.success( result );
				}
				else
				{
					for( int i = 0 ; i < array.size() ; i++ )
					{
						ErrorReasonPO po = new ErrorReasonPO();
						JSONObject obj = array.getJSONObject( i );
						po.setType( obj.getInteger( "type" ) );
						po.setContent( obj.getString( "content" ) );
						result.add( po );
					}
					mCallBack.success( result );
				}
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

	/**
	 * Reports a message with a numeric reason type, both sent as decimal strings; the raw response
	 * is passed on unparsed.
	 */
	public void postErrorReason( int message_id , int reason_type , WBViewCallBack viewCallBack )
	{
		RequestParams params = new RequestParams();
		params.setRequestType( MXMethod.POST );
		params.setWbinterface( MXInterface.POST_CIRCLE_ERROR_REASON );

		List<NameValuePair> plist = new ArrayList<NameValuePair>();
		plist.add( new BasicNameValuePair( "message_id" , String.valueOf( message_id ) ) );
		plist.add( new BasicNameValuePair( "reason_type" , String.valueOf( reason_type ) ) );
		params.setHeaders( null );
		params.setFiles( null );
		params.setParams( plist );

		MXHttpCallBack callBack = new MXHttpCallBack() {
			@Override
			public void success( Object response )
			{
				mCallBack.success( response );
			}

			@Override
			public void failure( MXError error )
			{
				mCallBack.failure( error );
			}
		};
		callBack.setViewCallBack( viewCallBack );
		new MXHttpClientAsync( callBack ).execute( params );
	}

}
