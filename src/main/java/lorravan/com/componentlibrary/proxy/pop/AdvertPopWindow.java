/*
 * Full-screen popup that shows an advertisement described by a key/value map. The constructor
 * inflates the layout, reads title, content, countdown seconds, display style, jump target and
 * close permission from the map, wires click listeners and picks one of two layouts. Reading the
 * map also fires an asynchronous POST for the picture; its success callback resolves the picture
 * path, caches the file under a per-app folder (downloading it if absent), loads it into both
 * image views and only then shows the popup. Showing starts a one-second countdown thread that
 * dismisses the popup at zero, and tapping the picture or detail button opens a web view or an app
 * before dismissing.
 */
package lorravan.com.componentlibrary.proxy.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.ApplicationCenter.ProxyDealApplicationPlugin;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.client.util.FastJsonUtils;
import lorravan.com.componentlibrary.common.CommonSettings;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.downmanage.DownTaskHandler;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.exception.NotApplicationException;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.managerApp.ClentAppUnit;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.unit.GlideUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.io.File;
import java.util.Map;

public class AdvertPopWindow extends PopupWindow  implements ObserverCallBackType {
    private Context context;
    /**
     * Anchor view passed to showAtLocation once the picture has loaded.
     */
    private View view;

    private RelativeLayout rlBackground;
    private ImageView ivPopWindow;
    private TextView tvTime;
    private TextView tvTitle;
    private TextView tvContent;
    private Button btDetail;
    private ImageView ivClose;
    private ImageView ivHolePic;
    private TextView tvHoleTime;
    private RelativeLayout rlHoleParent;
    private String content;
    /**
     * 0 selects the card layout with title and content; any other value selects the full-picture
     * layout.
     */
    private int showStyle;
    private String title;
    private String app_id;
    public View mMenuView;
    /**
     * True when a non-empty jump target was read from the map; gates the detail button and picture
     * click.
     */
    private boolean isJump;
    /**
     * True only when the map's jump flag parses to 1; gates both close controls and the "跳过"
     * label.
     */
    private boolean isClose;

    private String picID;
    private String picGetUrl;
    private PicRequestBean bean;

    /**
     * 0 means app_id is a web URL; any other value means it is an application id looked up in the
     * local dao.
     */
    private int jumpStyle;


    private String picUrl;
    private String currentAppId;

    private ProxyDealApplicationPlugin mProxyDealApplication; // 代理执行类
    private AppliationCenterDao mAppliationCenterDao;
    /**
     * Countdown seconds, shared between the UI and the countdown thread; the map may override the
     * default of 15.
     */
    private int time = 15;
    private boolean flag = false;

    public AdvertPopWindow(Context context, Map<String, Object> map, View view) {
        super(context);
        this.context = context;
        this.view = view;


        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
// 加载popupWindow的布局文件
        mMenuView = inflater.inflate(R.layout.advert_popwindow, null);
        // Endpoint for the picture lookup; also handed to the response helper in success.
        picGetUrl = ServerUrlConstant.SERVER_EMPAPI_URL()+"filecontroller/getPicture";
        // Order matters: initData writes to tvHoleTime and tvTime, so views must be found first,
        // and initControl reads isJump and isClose, which initData sets.
        initView();
        initData(map);
        initControl();
        // Style 0 shows the framed card over a transparent root; other styles hide the card and
        // use a white root with no close icon.
        if(showStyle==0){
            rlBackground.setVisibility(View.VISIBLE);
            rlHoleParent.setVisibility(View.GONE);
            ivClose.setVisibility(View.VISIBLE);
            mMenuView.setBackgroundColor(Color.TRANSPARENT);
            tvTitle.setText(title);
            tvContent.setText(content);
        }else{
            rlBackground.setVisibility(View.GONE);
            rlHoleParent.setVisibility(View.VISIBLE);
            mMenuView.setBackgroundColor(Color.WHITE);
            ivClose.setVisibility(View.GONE);
        }

        // Match-parent size plus focusable makes the popup cover the screen and take touches;
        // 0x90000000 is a partly transparent black backdrop.
        setContentView(mMenuView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x90000000));


    }

    public void initView() {
        rlBackground = mMenuView.findViewById(R.id.rl_advert_pop_background);
        ivPopWindow = mMenuView.findViewById(R.id.iv_advert_pop_window);
        tvTime = mMenuView.findViewById(R.id.tv_advert_pop_time);
        tvTitle = mMenuView.findViewById(R.id.tv_advert_pop_title);
        tvContent = mMenuView.findViewById(R.id.tv_advert_pop_content);
        btDetail = mMenuView.findViewById(R.id.bt_advert_pop_detail);
        ivClose = mMenuView.findViewById(R.id.iv_advert_pop_close);
        ivHolePic = mMenuView.findViewById(R.id.iv_advert);
        tvHoleTime = mMenuView.findViewById(R.id.tv_advert_time);

        rlHoleParent = mMenuView.findViewById(R.id.rl_advert);
    }

    /**
     * Numeric entries are parsed via toString, so Integer and String values both work, but a
     * non-numeric value throws NumberFormatException; absent keys leave the defaults.
     */
    public void initData(Map<String, Object> map) {
        this.title = (String) map.get("com_app_advertise_move_title");
        this.content = (String) map.get("com_app_advertise_move_content");
        if (map.get("com_app_advertise_move_jump_second")!=null) {
            this.time = Integer.parseInt(map.get("com_app_advertise_move_jump_second").toString());
        }
        if (map.get("com_app_advertise_move_dialog")!=null) {
            this.showStyle = Integer.parseInt(map.get("com_app_advertise_move_dialog").toString());
        }

        if (map.get("com_app_advertise_move_jump_type")!=null) {
            this.jumpStyle = Integer.parseInt(map.get("com_app_advertise_move_jump_type").toString());
        }


        // With jumpStyle 0 but no URL entry, the code falls back to the app entry, so app_id may
        // still end up holding an application id.
        if (jumpStyle==0&&map.get("com_app_advertise_move_jump_url")!=null) {
            app_id = map.get("com_app_advertise_move_jump_url").toString();
        }else{
            if (map.get("com_app_advertise_move_jump_app")!=null) {
                app_id = map.get("com_app_advertise_move_jump_app").toString();
            }
        }

        if (app_id==null||"".equals(app_id)) {
            isJump = false;
        } else {
            isJump = true;
        }

        // An absent key leaves isClose false, so the popup can then only close by countdown or by
        // jumping.
        if (map.get("com_app_advertise_move_jump")!=null) {
            isClose = Integer.parseInt(map.get("com_app_advertise_move_jump").toString()) == 1;
        }
        // For example time 5 with isClose gives "5s 跳过"; without it "5s".
        if (isClose) {
            tvHoleTime.setText(time + "s 跳过");
        } else {

            tvHoleTime.setText(time + "s");
        }
        tvTime.setText(time + "s");

        currentAppId = (String) map.get("app_id");
        picID = (String) map.get("com_app_advertise_move_pic_default");
        bean = new PicRequestBean();
        bean.pictureId=picID;

        // The request name "getPicUrl" is what success matches on; the popup is never shown unless
        // this request succeeds and yields a picture.
        AnsynHttpRequest.requestByPostWithToken(context, bean, picGetUrl, CHTTP.POSTWITHTOKEN, AdvertPopWindow.this, "getPicUrl", "");
    }

    public void initControl() {
        // Listeners are only attached when the flags are set, so otherwise taps on these views do
        // nothing.
        if (isJump) {
            ivHolePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToDetail(app_id);
                }
            });
            btDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToDetail(app_id);
                }
            });
        }
        if (isClose) {
            tvHoleTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdvertPopWindow.this.dismiss();
                }
            });
        }
        if (isClose) {
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdvertPopWindow.this.dismiss();
                }
            });
        }
    }

    /**
     * Refreshes visibility, re-shows at screen center, and starts a new countdown from the current
     * value of time.
     */
    public void show(View view) {
        showSomething();
        try {
            if (isShowing()) {
                dismiss();
            }
            showAtLocation(view, Gravity.CENTER, 0, 0);
            timeOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes control visibility: the close icon appears only for style 0 with closing allowed,
     * overriding what the constructor set.
     */
    public void showSomething() {
        if (isClose) {
            if (showStyle == 0) {
                ivClose.setVisibility(View.VISIBLE);
            }else {
                ivClose.setVisibility(View.GONE);
            }

        } else {
            ivClose.setVisibility(View.GONE);
        }

        if (isJump) {
            btDetail.setVisibility(View.VISIBLE);
        } else {
            btDetail.setVisibility(View.GONE);
        }
    }

    /**
     * The Handler is created on the calling thread, which lets handleMessage update views there
     * while a worker thread sleeps and decrements time.
     */
    public void timeOut() {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int arg = msg.arg1;
                // A style other than 0 or 1 updates no label but still dismisses at zero.
                if (showStyle == 0) {
                    tvTime.setText(arg + "s");
                } else if (showStyle == 1 && isClose) {
                    tvHoleTime.setText(arg + "s 跳过");
                } else if (showStyle == 1 && !isClose) {
                    tvHoleTime.setText(arg + "s");
                }

                //当arg为0时，移除View，
                if (arg == 0) {
                    AdvertPopWindow.this.dismiss();
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {

                // If time is already 0 or less, no message is sent and the popup never dismisses
                // itself.
                while (time > 0) {
                    try {
                        Thread.sleep(1000);
                        time--;
                        //向handler发送消息，并携带arg参数
                        Message message = Message.obtain();
                        message.arg1 = time;
                        handler.sendMessage(message);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }


    /**
     * Web jumps pass app_id to the web view; app jumps resolve AppInfo from the dao and hand it to
     * the plugin proxy.
     */
    public void jumpToDetail(String app_id) {

        if(jumpStyle==0){
            BookInit.getInstance().activityWebView(context,app_id);
        }else{
           mProxyDealApplication=new ProxyDealApplicationPlugin(context);
           mAppliationCenterDao = new AppliationCenterDao(context);
            // An empty id skips the lookup entirely but still falls through to dismiss.
            if (!TextUtils.isEmpty(app_id)) {
                AppInfo appInfo = mAppliationCenterDao.getAppInfo(app_id);
                int codeType = 0;
                try {
                    codeType = mProxyDealApplication.applicationCenterProxy(appInfo);
                    // Only DOWNLOAD and UPGRADE switch the client activity to ZYYYZX.
                    if (codeType == ProxyDealApplicationPlugin.DOWNLOAD || codeType == ProxyDealApplicationPlugin.UPGRADE) {
                        ClentAppUnit.getInstance(context).setActivity(ApplicationAllEnum.ZYYYZX);
                    }
                } catch (NotApplicationException e) {
                    // 打印错误信息
                    e.printStackTrace();
                }
            }
        }

        // Reached on every path, including after a caught NotApplicationException, so the popup
        // always closes after a jump attempt.
        dismiss();

    }

    /**
     * Empty, so a failed picture request leaves the popup unshown.
     */
    @Override
    public void fail(String exceptionMessage, int type, String requestName) {

    }

    @Override
    public void success(String requestValue, int type, String requestName) {
        if (requestName.equals("getPicUrl")) {


            // The helper receives the raw response together with the original URL, bean, callback
            // and request name; a null return leaves picUrl unset and the method returns below.
            String url = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(context, requestValue, type, picGetUrl, bean, AdvertPopWindow.this, requestName, "0");
            if (url != null) {

                picResultBean entity = FastJsonUtils.getPerson(url, picResultBean.class);
                // Only code 200 stores the picture path; any other code ends at the empty check.
                if (entity.code == 200) {
                 picUrl =   entity.result.picPath;
                }
            }
                    // Without a picture path nothing is loaded and show is never called.
                    if(TextUtils.isEmpty(picUrl)){
                        return;
                    }
                        // The file name is the text after the last slash, e.g. ".../ad/a1.gif"
                        // gives "a1.gif", cached at
                        // DEFAULT_CACHE_IMAGE_FOLDER/currentAppId/a1.gif.
                        int index = picUrl.lastIndexOf("/");
                        final   String strName = picUrl.substring(index + 1);
                        final String basePath = CommonSettings.DEFAULT_CACHE_IMAGE_FOLDER + File.separator + currentAppId;
                        File gifDirs = new File(basePath);
                        if (!gifDirs.exists()) {
                            // mkdir creates only the last directory level, so the cache folder
                            // itself must already exist.
                            gifDirs.mkdir();
                        }
                        String filePath = basePath + File.separator + strName;
                        File gifFile = new File(filePath);
                        // A cached file with the same name is reused without downloading, so a
                        // changed image at the same file name is not fetched again.
                        if (gifFile.exists()) {
                            // 加载
                            setAdvPic(filePath);
                        } else {
                            // 下载
                            AnsynHttpRequest.downLoadTask(context, 0, picUrl, filePath, new DownTaskHandler() {

                                @Override
                                public void onSuccess(int position) {
                                    // Only a completed download shows the popup; the other
                                    // callbacks below are empty, so failure or no network leaves
                                    // it hidden.
                                    setAdvPic(filePath);
                                }

                                @Override
                                public void onFail(String error) {
                                }

                                @Override
                                public void downProgress(int progress, float speed) {

                                }

                                @Override
                                public void notNetwork() {
                                }

                                @Override
                                public void startDown() {

                                }
                            });
                        }
                    }

    }

    /**
     * Paths ending in "gif" go to loadGildGif and others to loadGild, each with the same drawable
     * for both drawable arguments, and both image views are filled whatever the style.
     */
    public void setAdvPic(String url) {
        if (url.endsWith("gif")) {
            GlideUtil.loadGildGif(LorravanApplication.instance(), url, R.drawable.img_advertising_loading, R.drawable.img_advertising_loading, ivHolePic);
            GlideUtil.loadGildGif(LorravanApplication.instance(), url, R.drawable.img_advertising_loading, R.drawable.img_advertising_loading, ivPopWindow);
        } else {
            GlideUtil.loadGild(LorravanApplication.instance(), url, R.drawable.img_advertising_loading, R.drawable.img_advertising_loading, ivHolePic);
            GlideUtil.loadGild(LorravanApplication.instance(), url, R.drawable.img_advertising_loading, R.drawable.img_advertising_loading, ivPopWindow);
        }
        // Showing is deferred until here so the popup never appears without its picture.
        show(view);

    }


    /**
     * Empty; network loss is not reported to the user here.
     */
    @Override
    public void notNetwork() {

    }

    /**
     * Empty; this popup does no work through this callback.
     */
    @Override
    public void callbackMainUI(String requestValue) {

    }


}
