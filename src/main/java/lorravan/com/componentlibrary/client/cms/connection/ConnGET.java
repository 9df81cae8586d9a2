/*
 * Builds a GET query by appending name=value& pairs to a caller-set URL and reports the reply
 * text, or a failure, through a PlainTextCallBack. The URL must be set with setUrl and must
 * already end where the first pair can follow, for example with a question mark.
 */
package lorravan.com.componentlibrary.client.cms.connection;

import lorravan.com.componentlibrary.client.cms.connection.callback.PlainTextCallBack;
import lorravan.com.componentlibrary.commonx.base.exception.HttpException;
import lorravan.com.componentlibrary.commonx.base.http.ResponseInfo;
import lorravan.com.componentlibrary.commonx.base.http.callback.RequestCallBack;
import lorravan.com.componentlibrary.commonx.base.http.client.HttpRequest;
import lorravan.com.componentlibrary.unit.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConnGET extends ConnUtil {

    private String url;
    /**
     * Pairs keep their insertion order, and names that appear more than once are all sent.
     */
    private List<NameValuePair> params = new ArrayList<NameValuePair>();

    public void setUrl(String url) {
        this.url = url;
    }

    public void addParam(String key, String value) {
        NameValuePair nvp = new BasicNameValuePair(key, value);
        params.add(nvp);
    }

    public void startWithCallBack(final PlainTextCallBack callback) {

        HttpUtils http = new HttpUtils(15000);
        http.configCurrentHttpCacheExpiry(0);

        // The url field itself is extended, so a second call appends all the pairs again. Example:
        // base? with a=1 and b=x y becomes base?a=1&b=x%20y& after the space replacement.
        for (NameValuePair param : params) {
            String curPair = param.getName() + "=" + param.getValue() + "&";
            url += curPair;
        }

        // Only spaces are encoded; every other character, including & or = inside values, goes out
        // as given.
        url = url.replace(" ", "%20");

        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                callback.onSuccess(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                callback.onFailure();
            }

        });

    }


}
