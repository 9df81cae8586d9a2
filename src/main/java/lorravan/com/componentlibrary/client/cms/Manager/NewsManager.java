/*
 * Client for the CMS news backend. Each public method starts one asynchronous request. Its
 * callback parses the JSON reply with fastjson into one of the public fields, then calls the
 * ViewCallBack's onSuccess, or onFailure with a Chinese message. Callers should read the matching
 * field only after onSuccess, because every later reply of the same kind replaces it. Two
 * transports are used: ConnGET against the fixed base address, where an scid parameter picks the
 * operation, and NetRequestUtil.postString or OkHttpUtils against the base returned by
 * PreferenceUtils.getDebugUrlFromSP(). Requests tied to a user send the UserID held by the
 * OAConText instance.
 */
package lorravan.com.componentlibrary.client.cms.Manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mireto.qimofang.LorravanApplication;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.client.cms.Model.NewsChannelsModel;
import lorravan.com.componentlibrary.client.cms.Model.NewsDescribeModel;
import lorravan.com.componentlibrary.client.cms.Model.NewsLblistModel;
import lorravan.com.componentlibrary.client.cms.Model.NewsPagerModel;
import lorravan.com.componentlibrary.client.cms.Model.NewsWeiDingyueModel;
import lorravan.com.componentlibrary.client.cms.connection.ConnGET;
import lorravan.com.componentlibrary.client.cms.connection.YCResponse;
import lorravan.com.componentlibrary.client.cms.connection.callback.PlainTextCallBack;
import lorravan.com.componentlibrary.client.cms.connection.callback.ViewCallBack;
import lorravan.com.componentlibrary.unit.MyLogUtil;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.PreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 新闻管理类<br/>
 */

public class NewsManager extends BaseManager {

	/**
	 * Base address for the ConnGET requests only; the operation is chosen by the "scid" parameter
	 * added per call, not by the path.
	 */
	private String url = "http://www.cms.example/data/sc.action?";// base_url


	/**
	 * Filled by userColumnList from the "result" array of the findSubscribe reply.
	 */
	public List<NewsChannelsModel> userChannelList; // 用户已订阅栏目列表
	/**
	 * Filled by subscribeColumnList from the "channels" array inside the "app.url" response data.
	 */
	public List<NewsChannelsModel> subChannelList; // 可订阅栏目列表
	/**
	 * Filled by newsColumnList; each page replaces the list rather than appending to it, so
	 * callers that show several pages must merge them themselves.
	 */
	public List<NewsPagerModel> newsPagerList; // 新闻列表
	public NewsDescribeModel newsDescribe; // 新闻描述
	/**
	 * Filled by newsCarousel from the "result" array of the lbt reply.
	 */
	public List<NewsLblistModel> newsLblistList; // 轮播图列表
	/**
	 * Filled by getChannels from the "result" array of the findAllCat reply.
	 */
	public List<NewsWeiDingyueModel> channelsList; // 栏目列表

	/**
	 * Raw response body stored by newsDescribe, kept unparsed.
	 */
	public String newsDetail;

	/**
	 * 获取可订阅栏目列表<br/>
	 * 
	 * @param viewCallBack
	 */
	public void subscribeColumnList(final ViewCallBack viewCallBack) {
		// A fresh ConnGET per call, because the callback reads respListOK from this same instance
		// after initResponseLists has filled it.
		final ConnGET connGET = new ConnGET();
		connGET.setUrl(url);
		connGET.addParam("scid", "app.url");
		connGET.startWithCallBack(new PlainTextCallBack() {

			@Override
			public void onSuccess(String resultStr) {
				// initResponseLists must run before getResponse, which reads respListOK and looks
				// up the entry under the same "app.url" key that was sent as scid.
				connGET.initResponseLists(resultStr);

				YCResponse response = getResponse("app.url",
						connGET.respListOK);
				if (response != null) {
					try {
						// The response data is expected to be a JSON object whose "channels"
						// member holds the array of channel objects.
						JSONObject jsonObject = JSONObject
								.parseObject(response.getData());

						String channels = jsonObject.getString("channels");
						subChannelList = JSON.parseArray(channels,
								NewsChannelsModel.class);

						// A missing or empty list is reported as failure, so onSuccess guarantees
						// at least one element in subChannelList.
						if (subChannelList != null && subChannelList.size() > 0) {
							viewCallBack.onSuccess();
						} else {
							viewCallBack.onFailure("可订阅栏目列表未取得");
						}
					} catch (Exception e) {
						MyLogUtil.d("Spider", e.toString());
					}
				}
			}

			@Override
			public void onFailure() {
				viewCallBack.onFailure("可订阅栏目列表未取得");
			}

		});
	}

	/**
	 * 用户已订阅栏目列表<br/>
	 */
	public void userColumnList(final ViewCallBack viewCallBack, String login_name) {
		Map<String, Object> param = new HashMap<String, Object>();
		// The user is identified by the UserID from the OAConText instance, not by the login_name
		// argument.
		param.put("userId", OAConText.getInstance(LorravanApplication.getApplication()).UserID);
		NetRequestUtil.postString(PreferenceUtils.getDebugUrlFromSP()+"/cmsapi/findSubscribe", param, new StringCallback() {


			@Override
			public void onError(Call call, Exception e, int id) {
				viewCallBack.onFailure("用户已订阅栏目列表未取得");
			}

			@Override
			public void onResponse(String response, int id) {
				// The body is expected as {"result": [...]}, and the array text under "result" is
				// parsed into the channel models.
				String result = JSONObject.parseObject(response).getString("result");

				userChannelList = JSON.parseArray(result, NewsChannelsModel.class);
				if (userChannelList != null && userChannelList.size() > 0) {
					viewCallBack.onSuccess();
				} else {
					viewCallBack.onFailure("用户已订阅栏目列表未取得");
				}
			}
		});
	}

	/**
	 * 用户订阅/取消栏目<br/>
	 * 
	 * @param viewCallBack
	 */

	public void subscribeCancelColumn(final ViewCallBack viewCallBack, String cid,
			String login_name) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", OAConText.getInstance(LorravanApplication.getApplication()).UserID);
		param.put("catId",cid);
		// The request always sends state "1"; only catId varies between calls.
		param.put("state","1");
		NetRequestUtil.postString(PreferenceUtils.getDebugUrlFromSP()+"/cmsapi/saveuserchannels", param, new StringCallback() {

			@Override
			public void onError(Call call, Exception e, int id) {
				viewCallBack.onFailure("用户订阅/取消栏目未取得");
			}

			@Override
			public void onResponse(String response, int id) {
				// Success is reported for any HTTP response, without reading the body.
				viewCallBack.onSuccess();
			}
		});
	}

	/**
	 * 新闻栏目列表<br/>
	 * 
	 * @param viewCallBack
	 */
	public void newsColumnList(final ViewCallBack viewCallBack, int pageno, String cid) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("catId", cid);
		// pageNum is sent as the caller's int and pageSize as the fixed string "10", so the caller
		// advances pageno for each following page.
		param.put("pageNum", pageno);
		param.put("pageSize", "10");
		NetRequestUtil.postString(PreferenceUtils.getDebugUrlFromSP()+"/cmsapi/getchannelarticles", param, new StringCallback() {


			@Override
			public void onError(Call call, Exception e, int id) {
				viewCallBack.onFailure("栏目新闻列表未取得");
			}

			@Override
			public void onResponse(String response, int id) {
				// The reply nests one level deeper, {"result": {"rows": [...]}}, so the "result"
				// text is parsed a second time to reach "rows".
				String key = JSONObject.parseObject(response).getString("result");

				String rows = JSONObject.parseObject(key).getString("rows");
				newsPagerList = JSON.parseArray(rows, NewsPagerModel.class);
				// An empty page is reported through onFailure with the same message as a network
				// error.
				if (newsPagerList != null && newsPagerList.size() > 0) {
					viewCallBack.onSuccess();
				} else {
					viewCallBack.onFailure("栏目新闻列表未取得");
				}
			}
		});

	}

	/**
	 * 新闻描述<br/>
	 * 
	 * @param viewCallBack
	 */
	public void newsDescribe(final ViewCallBack viewCallBack,
			String login_name, String id) {

		// GET to the preference base joined with "/" and the id argument, so id is used as a path
		// under that base.
		OkHttpUtils.get()
				.url(PreferenceUtils.getDebugUrlFromSP()+"/"+id)
				.build()
				.execute(new StringCallback()
				{
					@Override
					public void onError(Call call, Exception e, int id)
					{
						viewCallBack.onFailure("查询新闻未取得");
					}

					// Inside these callbacks `id` is the request id supplied by OkHttpUtils,
					// shadowing the method's id parameter.
					@Override
					public void onResponse(String response, int id)
					{
						newsDetail = response;
						// Any non-null body, even an empty one, counts as success.
						if (newsDetail!=null)
						{
							viewCallBack.onSuccess();
						}else{
							viewCallBack.onFailure("查询新闻未取得");
						}

					}
				});
	}

	/**
	 * 新闻点赞/取消<br/>
	 * 
	 */
	public void newsLike(final ViewCallBack viewCallBack, String login_name,
			String id) {

		final ConnGET connGET = new ConnGET();
		connGET.setUrl(url);
		connGET.addParam("scid", "app.news.like");
		connGET.addParam("login_name", login_name);
		connGET.addParam("id", id);
		connGET.startWithCallBack(new PlainTextCallBack() {

			@Override
			public void onSuccess(String resultStr) {
				// Success is reported whenever ConnGET delivers a result, without checking its
				// content.
				viewCallBack.onSuccess();
			}

			@Override
			public void onFailure() {
				viewCallBack.onFailure("新闻点赞/取消未取得");
			}

		});
	}

	/**
	 * 轮播图<br/>
	 * 
	 * @param viewCallBack
	 */
	public void newsCarousel(final ViewCallBack viewCallBack) {

		// The carousel endpoint is posted with an empty parameter map.
		HashMap<String,Object> map = new HashMap<String,Object>();
		NetRequestUtil.postString(PreferenceUtils.getDebugUrlFromSP()+"/cmsapi/lbt", map, new StringCallback() {


			@Override
			public void onError(Call call, Exception e, int id) {
				viewCallBack.onFailure("获取轮播图信息未取得");
			}

			@Override
			public void onResponse(String response, int id) {
				String result = JSONObject.parseObject(response).getString("result");

				newsLblistList = JSON.parseArray(result, NewsLblistModel.class);
				if (newsLblistList != null && newsLblistList.size() > 0) {
					viewCallBack.onSuccess();
				} else {
					viewCallBack.onFailure("获取轮播图信息未取得");
				}
			}
		});
	}

	/**
	 * 栏目排序<br/>
	 * 
	 * @param viewCallBack
	 */
	public void newsSort(final ViewCallBack viewCallBack, String login_name,
			String cids) {

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", OAConText.getInstance(LorravanApplication.getApplication()).UserID);
		// cids is forwarded unchanged, so the caller is responsible for its order and format.
		param.put("cids", cids);
		NetRequestUtil.postString(PreferenceUtils.getDebugUrlFromSP()+"/cmsapi/saveuserchannelsorder", param, new StringCallback() {

			@Override
			public void onError(Call call, Exception e, int id) {
				viewCallBack.onFailure("排序失败");
			}

			@Override
			public void onResponse(String response, int id) {
				viewCallBack.onSuccess();
			}
		});
	}

	/**
	 * 获取栏目列表<br/>
	 * 
	 * @param viewCallBack
	 */
	public void getChannels(final ViewCallBack viewCallBack

	) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", OAConText.getInstance(LorravanApplication.getApplication()).UserID);
		NetRequestUtil.postString(PreferenceUtils.getDebugUrlFromSP()+"/cmsapi/findAllCat", param, new StringCallback() {


			@Override
			public void onError(Call call, Exception e, int id) {
			}

			@Override
			public void onResponse(String response, int id) {

				String result = JSONObject.parseObject(response).getString("result");

				// Each element is parsed as NewsWeiDingyueModel, unlike the NewsChannelsModel
				// lists filled by the other channel calls.
				channelsList = JSON.parseArray(result, NewsWeiDingyueModel.class);
				if (channelsList != null && channelsList.size() > 0) {
					viewCallBack.onSuccess();
				} else {
					viewCallBack.onFailure("获取轮播图信息未取得");
				}
			}
		});
	}

}
