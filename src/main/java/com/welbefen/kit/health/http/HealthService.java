/*
 * Wraps the health module's server calls. Each method builds a RequestParams with the HTTP method,
 * the endpoint and null headers. It then makes an anonymous MXHttpCallBack that turns the raw
 * response into a bean or list or passes it through, and attaches the caller's WBViewCallBack with
 * setViewCallBack. Finally it runs the request on a new MXHttpClientAsync. Results reach the
 * caller only through the inherited mCallBack, and every method returns void.
 */
package com.welbefen.kit.health.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.health.bean.HealthAppInfo;
import com.welbefen.kit.health.bean.HealthMainPageInfo;
import com.welbefen.kit.health.bean.HealthPraiseMePO;
import com.welbefen.kit.health.bean.HealthSettingPO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HealthService {
    /**
     * The app id goes into the endpoint through insertParam. The response's app_id, avatar_url,
     * description and name are copied into a HealthAppInfo.
     */
    public void getAppInfo(String appID, WBViewCallBack callBack) {
        RequestParams params = new RequestParams();
        params.setRequestType(MXMethod.GET);
        params.setHeaders(null);
        params.setFiles(null);
        MXInterface mxInterface = MXInterface.APPSTORE_APPS_INFO.insertParam(appID);
        params.setWbinterface(mxInterface);
        MXHttpCallBack httpSyncCallBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                JSONObject jsonObject = (JSONObject) obj;
                HealthAppInfo appInfo = new HealthAppInfo();
                appInfo.setApp_id(jsonObject.getString("app_id"));
                appInfo.setAvatar_url(jsonObject.getString("avatar_url"));
                appInfo.setDescription(jsonObject.getString("description"));
                appInfo.setName(jsonObject.getString("name"));
                mCallBack.success(appInfo);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        httpSyncCallBack.setViewCallBack(callBack);
        MXHttpClientAsync clientAsync = new MXHttpClientAsync(httpSyncCallBack);

        clientAsync.execute(params);
    }

    /**
     * fastjson's getInteger and getBoolean return boxed values, so absent keys come back as null
     * before they reach the HealthSettingPO setters.
     */
    public void getSettingInfo(WBViewCallBack callBack) {
        RequestParams params = new RequestParams();
        params.setRequestType(MXMethod.GET);
        params.setHeaders(null);
        params.setFiles(null);
        params.setWbinterface(MXInterface.HEALTH_GET_SETTING_INFO);
        MXHttpCallBack httpSyncCallBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                JSONObject jsonObject = (JSONObject) obj;
                HealthSettingPO settingPO = new HealthSettingPO();
                settingPO.setAccount_id(jsonObject.getInteger("account_id"));
                settingPO.setImage_url(jsonObject.getString("image_url"));
                settingPO.setJoin_ranking(jsonObject.getBoolean("join_ranking"));
                settingPO.setRev_like(jsonObject.getBoolean("rev_like"));
                settingPO.setRev_ranking(jsonObject.getBoolean("rev_ranking"));
                mCallBack.success(settingPO);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        httpSyncCallBack.setViewCallBack(callBack);
        MXHttpClientAsync clientAsync = new MXHttpClientAsync(httpSyncCallBack);

        clientAsync.execute(params);
    }

    /**
     * The flag goes into the endpoint through insertParam, the body params list stays empty, and
     * the raw response is forwarded unchanged.
     */
    public void postJoinRanking(boolean join_ranking, WBViewCallBack callBack) {
        RequestParams params = new RequestParams();
        params.setRequestType(MXMethod.POST);
        params.setHeaders(null);
        params.setFiles(null);
        MXInterface mxInterface = MXInterface.HEALTH_JOIN_RANKING.insertParam(join_ranking);
        params.setWbinterface(mxInterface);
        List list = new ArrayList();
        params.setParams(list);
        MXHttpCallBack httpSyncCallBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        httpSyncCallBack.setViewCallBack(callBack);
        MXHttpClientAsync clientAsync = new MXHttpClientAsync(httpSyncCallBack);
        clientAsync.execute(params);
    }

    /**
     * Same request shape as postJoinRanking, carrying the rev_ranking flag.
     */
    public void postRevRanking(boolean rev_ranking, WBViewCallBack callBack) {
        RequestParams params = new RequestParams();
        params.setRequestType(MXMethod.POST);
        params.setHeaders(null);
        params.setFiles(null);
        List list = new ArrayList();
        params.setParams(list);
        MXInterface mxInterface = MXInterface.HEALTH_REV_RANKING.insertParam(rev_ranking);
        params.setWbinterface(mxInterface);
        MXHttpCallBack httpSyncCallBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        httpSyncCallBack.setViewCallBack(callBack);
        MXHttpClientAsync clientAsync = new MXHttpClientAsync(httpSyncCallBack);
        clientAsync.execute(params);
    }

    /**
     * Same request shape as postJoinRanking, carrying the rev_like flag.
     */
    public void postRevLike(boolean rev_like, WBViewCallBack callBack) {
        RequestParams params = new RequestParams();
        params.setRequestType(MXMethod.POST);
        params.setHeaders(null);
        params.setFiles(null);
        List list = new ArrayList();
        params.setParams(list);

        MXInterface mxInterface = MXInterface.HEALTH_REV_LIKE.insertParam(rev_like);
        params.setWbinterface(mxInterface);
        MXHttpCallBack httpSyncCallBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        httpSyncCallBack.setViewCallBack(callBack);
        MXHttpClientAsync clientAsync = new MXHttpClientAsync(httpSyncCallBack);
        clientAsync.execute(params);
    }

    public void getPraiseMeData(String date, WBViewCallBack callBack) {
        RequestParams params = new RequestParams();
        params.setRequestType(MXMethod.GET);
        params.setHeaders(null);
        params.setFiles(null);
        MXInterface mxInterface = MXInterface.HEALTH_GET_PRAISE_ME.insertParam(date);
        params.setWbinterface(mxInterface);
        MXHttpCallBack httpSyncCallBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                // A null response is forwarded as null, which HealthPraiseActivity treats the same
                // as an empty list.
                if(null==obj){
                    mCallBack.success(null);
                    return;
                }
                // Each array element becomes a HealthPraiseMePO, in server order: running_date
                // goes to date, avatar_url to image_url and user_name to name, and account_id and
                // time are copied as well.
                List<HealthPraiseMePO> list = new ArrayList<HealthPraiseMePO>();
                JSONArray jsonArray = (JSONArray)obj;
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HealthPraiseMePO praiseMePO = new HealthPraiseMePO();
                    praiseMePO.setDate(jsonObject.getString("running_date"));
                    praiseMePO.setAccount_id(jsonObject.getInteger("account_id"));
                    praiseMePO.setImage_url(jsonObject.getString("avatar_url"));
                    praiseMePO.setName(jsonObject.getString("user_name"));
                    praiseMePO.setTime(jsonObject.getLong("time"));
                    list.add(praiseMePO);
                }
                mCallBack.success(list);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        httpSyncCallBack.setViewCallBack(callBack);
        MXHttpClientAsync clientAsync = new MXHttpClientAsync(httpSyncCallBack);
        clientAsync.execute(params);
    }

    public void postPraisePeople(int accountID, String date, WBViewCallBack callBack) {
        RequestParams params = new RequestParams();
        params.setRequestType(MXMethod.POST);
        params.setHeaders(null);
        params.setFiles(null);
        List list = new ArrayList();
        params.setParams(list);

        // The account id is turned into its decimal string and passed before the date; the body
        // params list stays empty.
        MXInterface mxInterface = MXInterface.HEALTH_POST_PRAISE.insertParam(String.valueOf(accountID), date);
        params.setWbinterface(mxInterface);

        MXHttpCallBack httpSyncCallBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        httpSyncCallBack.setViewCallBack(callBack);
        MXHttpClientAsync clientAsync = new MXHttpClientAsync(httpSyncCallBack);
        clientAsync.execute(params);
    }

    public void getRankingPoly(String date, String step, String userID, boolean half_past_ten, WBViewCallBack callBack) {
        RequestParams params = new RequestParams();
        params.setRequestType(MXMethod.GET);
        params.setHeaders(null);
        params.setFiles(null);
        // The ranking path is the date followed by a query string. Values are appended as given,
        // with no URL encoding.
        String path = date;
        // Trace: step "5" and user "7" give "?step=5&user_id=7"; only the user gives "?user_id=7";
        // only the step gives "?step=5"; neither gives "?step=0".
        if (!TextUtils.isEmpty(step) && !TextUtils.isEmpty(userID)) {
            path += "?step=" + step + "&user_id=" + userID;
        } else if (TextUtils.isEmpty(step) && !TextUtils.isEmpty(userID)) {
            path += "?user_id=" + userID;
        } else if (!TextUtils.isEmpty(step) && TextUtils.isEmpty(userID)) {
            path += "?step=" + step;
        } else {
            path += "?step=0";
        }

        // The flag is joined with & when a query is already present, otherwise it opens one with
        // ?. For example, no step, no user and the flag give date?step=0&half_past_ten=true.
        if (half_past_ten) {
            String args = "half_past_ten=true";
            if (path.contains("?")) {
                path += "&" + args;
            } else {
                path += "?" + args;
            }
        }

        params.setWbinterface(MXInterface.HEALTH_GET_RANKING_POLY.insertParam(path));
        MXHttpCallBack httpSyncCallBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                // A null response is forwarded as null; any other response goes to the caller
                // unparsed.
                if(null==obj){
                    mCallBack.success(null);
                    return;
                }
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        httpSyncCallBack.setViewCallBack(callBack);
        new MXHttpClientAsync(httpSyncCallBack).execute(params);
    }

    /**
     * The user id goes into the endpoint, while range is sent as a name/value request parameter.
     */
    public void getMainPageInfos(final int user_id, String range, final WBViewCallBack viewCallBack) {
        RequestParams params = new RequestParams();
        params.setRequestType(MXMethod.GET);
        params.setHeaders(null);
        params.setFiles(null);
        List list = new ArrayList();
        list.add(new BasicNameValuePair("range", range));
        params.setParams(list);
        params.setWbinterface(MXInterface.HEALTH_MAIN_PAGE.insertParam(String.valueOf(user_id)));

        MXHttpCallBack httpCallBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                JSONObject jsonObject = (JSONObject) obj;
                // Unlike most callbacks in this class, this one checks mCallBack for null before
                // each call.
                if(null==jsonObject){
                    if (null != mCallBack) {
                        mCallBack.success(null);
                    }
                    return;
                }
                HealthMainPageInfo pageInfo = new HealthMainPageInfo();
                // fastjson's getIntValue gives 0 for a missing key, while getString gives null.
                pageInfo.setAccount_id(jsonObject.getIntValue("account_id"));
                pageInfo.setUser_id(jsonObject.getIntValue("user_id"));
                pageInfo.setAvatar_url(jsonObject.getString("avatar_url"));
                pageInfo.setImage_url(jsonObject.getString("image_url"));
                JSONArray jsonArray = jsonObject.getJSONArray("steps");
                List<Integer> steps = new ArrayList();
                // A missing or empty steps array leaves an empty list, never null, in pageInfo.
                if (null != jsonArray && !jsonArray.isEmpty()) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        steps.add(jsonArray.getInteger(i).intValue());
                    }
                }
                pageInfo.setSteps(steps);
                if (null != mCallBack) {
                    mCallBack.success(pageInfo);
                }
            }

            @Override
            public void failure(MXError error) {
                if (null != mCallBack) {
                    mCallBack.failure(error);
                }
            }
        };

        httpCallBack.setViewCallBack(viewCallBack);
        MXHttpClientAsync clientAsync = new MXHttpClientAsync(httpCallBack);
        clientAsync.execute(params);
    }

    public void uploadMainPageBg(String path, WBViewCallBack viewCallBack) {
        RequestParams params = new RequestParams();
        params.setRequestType(MXMethod.POST);
        params.setWbinterface(MXInterface.HEALTH_MAIN_PAGE_AVATAR);
        params.setHeaders(null);
        List list = new ArrayList();
        // The file at path is the only upload and no body params are set; the response is
        // forwarded unchanged.
        list.add(new UploadFile(new File(path)));
        params.setFiles(list);
        MXHttpCallBack httpCallBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                if (null != mCallBack) {
                    mCallBack.success(obj);
                }
            }

            @Override
            public void failure(MXError error) {
                if (null != mCallBack) {
                    mCallBack.failure(error);
                }
            }
        };
        httpCallBack.setViewCallBack(viewCallBack);
        MXHttpClientAsync httpClientAsync = new MXHttpClientAsync(httpCallBack);
        httpClientAsync.execute(params);
    }
}
