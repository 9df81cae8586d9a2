/*
 * Sends a news request through MXInternalService, building query pairs only from the filters that
 * are set and relaying the string reply or error to the caller's callback.
 */
package com.welbefen.kit.ui.news.Uitls.PreferenceUtils;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.api.internal.MXInternalService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewsHttpUtils {

    /**
     * Default endpoint returned by MXNewsActivity.getNewsRequestUrl; the path actually requested
     * is always the requestUrl argument.
     */
    public static String requstUrl = "/api/v2/news/home";
    private static  NewsHttpUtils  instance;
    private Context context;
    private String requstMethod = "GET";

    private NewsHttpUtils(){}

    public NewsHttpUtils(Context context) {
        this.context = context;

    }

    /**
     * Lazily creates one shared instance; the Context from the first call is kept and used for
     * every later request, whatever context later callers pass.
     */
    public static  NewsHttpUtils getInstance(Context context){
        if(instance==null){
            instance   =  new NewsHttpUtils(context);
        }
        return instance;

    }
    public void geteNewsRsult(String requestUrl,String area,String cate, int limit, int page, String group, final MXRequestCallBack mxRequestCallBack){


        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // TextUtils.isEmpty treats null and an empty string alike, so either leaves area out; cate
        // and group follow the same rule.
        if (!TextUtils.isEmpty(area)) {
            NameValuePair name = new BasicNameValuePair("area", area);
            nameValuePairs.add(name);
        }

        if (!TextUtils.isEmpty(cate)) {
            NameValuePair name = new BasicNameValuePair("cate", cate);
            nameValuePairs.add(name);
        }

        // limit is sent only when positive and page only when zero or more, so limit -1 with page
        // 0 sends just page=0.
        if (limit > 0) {
            NameValuePair name = new BasicNameValuePair("limit", String.valueOf(limit));
            nameValuePairs.add(name);
        }

        if (page >= 0) {
            NameValuePair name = new BasicNameValuePair("page", String.valueOf(page));
            nameValuePairs.add(name);
        }
        if (!TextUtils.isEmpty(group)) {
            NameValuePair name = new BasicNameValuePair("group", group);
            nameValuePairs.add(name);
        }

        // Always a GET with null headers and files; the wrapping callback only forwards onSuccess
        // and onFailure to mxRequestCallBack.
        MXInternalService.getInstance(context).invokeRequest(requstMethod, requestUrl, nameValuePairs, null, null, new MXRequestCallBack(context) {
            @Override
            public void onSuccess(String successJsonStr) {
                mxRequestCallBack.onSuccess(successJsonStr);

            }

            @Override
            public void onFailure(MXError error) {
                mxRequestCallBack.onFailure(error);
            }
        });
    }
}
