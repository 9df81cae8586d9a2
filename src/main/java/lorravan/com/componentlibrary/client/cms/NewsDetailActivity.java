/*
 * Shows one news article in a WebView together with its like count and like state. The article key
 * passed in the url extra is fetched as an HTML page from the configured server and loaded into
 * the WebView. When a page finishes loading, an injected script gathers every image address and
 * makes each image call back into openImage, which opens a gallery at the tapped image. Like data
 * is fetched separately through NewsManager and shown on the counter and the like button.
 */
package lorravan.com.componentlibrary.client.cms;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.internal.common.GalleryActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.client.cms.Manager.BaseActivity;
import lorravan.com.componentlibrary.client.cms.Manager.NewsManager;
import lorravan.com.componentlibrary.client.cms.Model.NewsDescribeModel;
import lorravan.com.componentlibrary.client.cms.connection.callback.ViewCallBack;
import lorravan.com.componentlibrary.unit.PreferenceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import okhttp3.Call;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener{
    private String url;
    private TextView mNewsLikeTotal;
    private WebView mWvNewsContent;
    private Button mBtnLike;
    private NewsManager NewsManager;
    private NewsDescribeModel newsDescribe;
    private LinearLayout mllBottom;
    private int type;
    private String id_2;
    private String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        //接收参数
        Intent intent = getIntent();
        // url is used as the article key inside the request path built in initData; title fills
        // the title bar.
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        this.initTitlebar(title, true);

        initUI();
        initData();

    }

    private void initUI() {
        NewsManager =  new lorravan.com.componentlibrary.client.cms.Manager.NewsManager();
        mNewsLikeTotal = (TextView) this.findViewById(R.id.tv_like_total);
        mWvNewsContent = (WebView) this.findViewById(R.id.wv_news_content);
        mllBottom = (LinearLayout) this.findViewById(R.id.ll_bottom);
        mBtnLike = (Button) this.findViewById(R.id.btn_like);
        //设置like单击事件
        mBtnLike.setOnClickListener(this);
    }
    
    /**
     * Reads a text asset line by line and joins the lines with no separator, so line breaks are
     * dropped; returns null if the asset can't be opened or read.
     */
    private String getFromAssets(String filename)
    {
        StringBuffer sb = new StringBuffer();
        AssetManager am = getAssets();
        try
        {
            InputStream is = am.open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String str = null;

            while ((str = reader.readLine()) != null)
            {
                sb.append(str);
            }
            return sb.toString();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private void initData() {
        //新闻的赞数详情
        newsDescribe();



        //设置WebView
        mWvNewsContent.getSettings().setDomStorageEnabled(true);
        // JavaScript must stay enabled for the script injected in onPageFinished and for the
        // newsdetailactivity bridge.
        mWvNewsContent.getSettings().setJavaScriptEnabled(true);
        mWvNewsContent.getSettings().setUseWideViewPort(false);
        mWvNewsContent.getSettings().setLoadWithOverviewMode(true);

        mWvNewsContent.getSettings().setBuiltInZoomControls(true);//显示缩放按钮
        mWvNewsContent.getSettings().setSupportZoom(true); //设置可以支持缩放
        mWvNewsContent.getSettings().setDisplayZoomControls(false);// 不显示webview缩放按钮
        
        mWvNewsContent.setHorizontalScrollBarEnabled(false);//Webview水平方向滚动条取消显示
        mWvNewsContent.setVerticalScrollBarEnabled(false); //Webview垂直方向滚动条取消显示

        // The activity itself is exposed to page script as newsdetailactivity, and only its
        // @JavascriptInterface methods are callable. The injected script calls the bridge by this
        // exact name.
        mWvNewsContent.addJavascriptInterface(this, "newsdetailactivity");
        mWvNewsContent.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page load, the script joins the src of every img with commas, removes
                // the trailing comma, and gives each image its index and a click handler. With
                // three images a, b and c it builds "a,b,c", and tapping the second calls
                // openImage("a,b,c", 1).
                view.loadUrl("javascript:(function(){ var url = "
                        +"\"\""
                        +";var objs = document.getElementsByTagName(\"img\");"
                        +"   for (var i = 0; i < objs.length; i++) {"
                        +"            url += objs[i].src + \",\";"
                        +"        }"
                        +"        if (url.length > 0) {"
                        +"            url = url.substr(0, url.length - 1);"
                        +"        }"

                        +"for(var i=0; i<objs.length; i++)  { "
                        +"objs[i].index = i;"
                        +"    objs[i].onclick=function()  "
                        +"    {          "
                        +"newsdetailactivity.openImage(url,this.index);      "
                        +"}  "
                        +"}"

                        +"})()"
                );

            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;// return false 系统会自动处理加载这个url
            }
        });

        // With no article key nothing is requested. Otherwise the page is fetched from the
        // configured base plus /mobile/article/<key>.html, e.g. key 42 gives
        // <base>/mobile/article/42.html.
        if(!TextUtils.isEmpty(url)){
            //GET请求
            OkHttpUtils.get().url(PreferenceUtils.getDebugUrlFromSP() + "/mobile/article/"+url+".html").build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                }
                @Override
                public void onResponse(String response, int id) {
                    // The HTML is loaded as data rather than by address; if the request fails,
                    // onError does nothing and the WebView stays empty.
                    mWvNewsContent.loadDataWithBaseURL(null,response,"text/html","UTF-8",null);
                }
            });
        }
    }

    /**
     * Requests like data with the login name and id_2; on success the count and button are
     * updated, and on failure nothing changes.
     */
    private void newsDescribe() {
        //获取新闻的赞信息
        NewsManager.newsDescribe(new ViewCallBack() {
            @Override
            public void onSuccess() {
                // The manager stores its result in its newsDescribe field, which is read here once
                // the request succeeds.
                newsDescribe = NewsManager.newsDescribe;
                //已赞数量
                String liketotal = newsDescribe.getLiketotal();
                mNewsLikeTotal.setText(liketotal);
                //赞按钮的状态
                String like = newsDescribe.getLike(); //0后台是未赞
                // Like state "0" shows the empty icon and "1" the filled one; any other value
                // leaves the button background unchanged.
                if("0".equals(like)){
                    //未赞
                    mBtnLike.setBackgroundResource(R.drawable.icon_zan_empty);
                }else if("1".equals(like)){
                    //已赞
                    mBtnLike.setBackgroundResource(R.drawable.icon_zan_fill);
                }
            }
            @Override
            public void onFailure(String error) {

            }
        },OAConText.getInstance(getApplicationContext()).login_name,id_2);
    }


    @Override
    public void onClick(View v) {
    }


    /**
     * Called from page script on a WebView thread rather than the UI thread. Splits the
     * comma-joined addresses back into a list and starts GalleryActivity with that list as urls
     * and the tapped position as curIndex.
     */
    @JavascriptInterface
    public void openImage(String urls, int index) {
        String[] urlArray = urls.split(",");
        //GalleryActivity需要的
        ArrayList<String> urlss = new ArrayList<String>();
        for ( int i =0; i<urlArray.length; i++) {
            urlss.add(urlArray[i]);
        }

        Intent intent = new Intent(NewsDetailActivity.this, GalleryActivity.class);
        intent.putExtra("curIndex", index);
        intent.putExtra("urls", urlss);
        startActivity(intent);
    }

    @JavascriptInterface
    public void openUrl(String url) {
        // Opens the address with ACTION_VIEW in the browsable category; clearing the component and
        // selector leaves the target to intent resolution instead of a fixed activity.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        startActivity(intent);
    }

}
