/*
 * Hosts the signed-in main screen: a tab bar built from the current portal's bottom applications,
 * plus handlers for app-wide events. It keeps one static instance and static references to the tab
 * host and the to-do tab. Other code can reach these while the activity lives, and onDestroy
 * clears them only for the instance that set them. An intent with the action "finish" cuts
 * creation short and sends the user to the login screen. Events arrive on the main thread through
 * EventBus and through a callback object handed to BookInit. They end in rebuilding the tabs,
 * restarting, or opening other screens.
 */
package lorravan.com.componentlibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.TabHost;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.internal.screenlock.GesturePasswordActivity;
import com.welbefen.kit.ui.MXTabActivity;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.client.LoadingActivity;
import lorravan.com.componentlibrary.client.LoginActivity;
import lorravan.com.componentlibrary.client.upgrade.EmpmAppUpgradeInfo;
import lorravan.com.componentlibrary.client.util.BadgeUtil;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import lorravan.com.componentlibrary.entity.ClassEvent;
import lorravan.com.componentlibrary.entity.OrgUser;
import lorravan.com.componentlibrary.entity.T_UserRelationship;
import lorravan.com.componentlibrary.listener.CallbackMX;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.PrivateDealLeftButtom;
import lorravan.com.componentlibrary.proxy.activity.ZWLoginActivity;
import lorravan.com.componentlibrary.proxy.interfaces.CallBackButtom;
import lorravan.com.componentlibrary.proxy.interfaces.ConcerCountShow;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;
import lorravan.com.componentlibrary.proxy.myenum.HomePageStyleEnum;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.request.AddOrDeleteModel;
import lorravan.com.componentlibrary.request.RequestPeopleModel;
import lorravan.com.componentlibrary.service.UpdateServiceHanle;
import lorravan.com.componentlibrary.tab.MenuTabItem;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.unit.BadgeAllUnit;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.ResourceUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.qike.UserCenterActivity;
import lorravan.com.qike.enity.MsgBody;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录后的主界面：底部标签是当前门户的底部应用(本地库)，每个标签页是一个子 Activity。
 * action 为 "finish" 时退出登录回到登录页(extra clear 为 true 时是远程清除，连已保存的登录名一起清掉)。
 */
public class ClientTabActivity extends MXTabActivity implements CallBackButtom {
    /**
     * Set in onCreate and cleared in onDestroy; null before the first creation and after the
     * owning activity is gone.
     */
    public static MenuTabHost mTabHost;
    /**
     * The tab whose application is ApplicationAllEnum.DB, or null when the current portal has
     * none; reset on every rebuild.
     */
    public static MenuTabItem todoTabItem;
    private static ClientTabActivity instance;

    /**
     * Returns null when no ClientTabActivity has set itself here, or after the one that did is
     * destroyed.
     */
    public static ClientTabActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before anything is registered, so a finishing instance never sets the statics or
        // subscribes to EventBus; onDestroy's instance check then skips unregistering it.
        if (handleFinish(getIntent())) {
            return;
        }
        instance = this;
        setContentView(R.layout.activity_client_tab);
        mTabHost = (MenuTabHost) findViewById(android.R.id.tabhost);
        EventBus.getDefault().register(this);
        // Hands BookInit the callback object through which other screens reach this activity.
        BookInit.getInstance().setmCallbackMX(new TabCallbackMX());
        buildTabs();
        // The upgrade check runs only when the launching intent carries ischeckupgrade=true.
        if (getIntent().getBooleanExtra("ischeckupgrade", false)) {
            checkUpgrade();
        }
        // Runs after buildTabs because it looks for the GT tab among the host's items, which are
        // empty before that.
        updateBadgeCount();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current; a non-finish intent changes nothing else here, unlike in
        // onCreate.
        setIntent(intent);
        handleFinish(intent);
    }

    private boolean handleFinish(Intent intent) {
        if (!"finish".equals(intent.getAction())) {
            return false;
        }
        // With clear, both the token and the remembered last login name are wiped; without it,
        // neither is touched here.
        if (intent.getBooleanExtra("clear", false)) {
            PreferenceUtils.clearToken();
            PreferenceUtils.resetLastSuccessName(this);
        }
        Intent login = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the task, so back from the login
        // screen cannot return here.
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(login);
        finish();
        return true;
    }

    /**
     * 按当前门户的底部应用重建标签，待办标签记在 todoTabItem
     */
    private void buildTabs() {
        // The menu comes from the home page style of the current page saved in preferences, and
        // this activity serves as the CallBackButtom for the tab actions.
        List<MenuTabItem> items = new PrivateDealLeftButtom(this,
                HomePageStyleEnum.getCodeHomePageStyle(PreferenceUtils.getCurrentPage()), this).getStyleMenuList();
        mTabHost.setMenuTabItems(items);
        todoTabItem = null;
        for (MenuTabItem item : items) {
            if (item.getButtomEnum() == ApplicationAllEnum.DB) {
                // If several items are DB, the last one wins.
                todoTabItem = item;
            }
        }
        // ConcerCountShow gets a separate list holding the same items, so adding or removing
        // entries there does not change the tab host's list.
        ConcerCountShow.getInstances().setMenuItemInfo(new ArrayList<>(items));
    }

    /**
     * 打开用户中心(标题栏上的头像)
     */
    public void callUserMeesageMain() {
        startActivity(new Intent(this, UserCenterActivity.class));
    }

    /**
     * 桌面角标为聊天未读数加各应用角标，消息标签显示聊天未读数
     */
    public void updateBadgeCount() {
        // Chat unread is counted only for login type 1, otherwise it is 0. Example: 3 unread chats
        // and 5 app badges give a launcher badge of 8, and the GT tab shows 3.
        int chatCount = ConcreteLogin.getInstance().getType() == 1 ? ConcreteLogin.getInstance().badgeMXCount(this) : 0;
        BadgeUtil.setBadgeCount(this, chatCount + BadgeAllUnit.get().getAllNumber());
        // Must run while this activity is alive, since mTabHost is null before onCreate and after
        // onDestroy.
        for (MenuTabItem item : mTabHost.getMenuTabItem()) {
            if (item.getButtomEnum() == ApplicationAllEnum.GT) {
                item.showNumberMarker(chatCount);
            }
        }
    }

    /**
     * 查询客户端新版本，有则提示升级
     */
    private void checkUpgrade() {
        JSONObject param = new JSONObject();
        // Sends the user id with the installed version name and code; type and envType are fixed
        // values.
        param.put("userId", PreferenceUtils.getEMPUserID(this));
        param.put("versionName", ResourceUtil.getVerName(this));
        param.put("versionNo", ResourceUtil.getVerCode(this) + "");
        param.put("type", "3");
        param.put("envType", "2");
        AnsynHttpRequest.requestByPostWithToken(this, param.toJSONString(), ServerUrlConstant.SERVER_EMPAPI_URL() + "appclientversion/hasnewappversion",
                CHTTP.POSTWITHTOKEN, new ObserverCallBackType() {
                    @Override
                    public void success(String value, int type, String requestName) {
                        EmpmAppUpgradeInfo upgradeInfo = JSON.parseObject(value, EmpmAppUpgradeInfo.class);
                        // The dialog appears only when the response parses to an object with a
                        // non-null result; failure and no-network callbacks do nothing.
                        if (upgradeInfo != null && upgradeInfo.result != null) {
                            new UpdateServiceHanle(ClientTabActivity.this).showDialog(upgradeInfo.result);
                        }
                    }

                    @Override
                    public void fail(String value, int type, String requestName) {
                    }

                    @Override
                    public void notNetwork() {
                    }

                    @Override
                    public void callbackMainUI(String value) {
                    }
                }, "upgrade", LogManagerEnum.GGENERAL.functionCode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassEvent(ClassEvent event) {
        if ("logout".equals(event.msg)) {
            if (ConcreteLogin.getInstance().getType() == 1) {
                // The chat side logs out only for login type 1, and the callback passed to logout
                // sets the type back to 0.
                ConcreteLogin.getInstance().logout(this, () -> ConcreteLogin.getInstance().setType(0));
            }
        } else if ("rebootApp".equals(event.msg)) {
            // Restarts from LoadingActivity in a fresh task, finishing this activity.
            restart(new Intent(this, LoadingActivity.class));
        } else if ("portalSwitch".equals(event.msg) || "TilesChange".equals(event.msg) || "ynchronizeData".equals(event.msg)) {
            // Each of these three messages rebuilds the tabs from the current preferences.
            buildTabs();
        } else if ("TextViewSize".equals(event.msg)) {
            // A text size change recreates the activity so its views are built again.
            recreate();
        }
    }

    /**
     * 账号在别处登录：清掉 token，回到启动页并提示冲突
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgBody(MsgBody body) {
        if ("UserConflict".equals(body.getState())) {
            // The token is cleared before the restart, and LoadingActivity receives
            // my_logout=true.
            PreferenceUtils.clearToken();
            restart(new Intent(this, LoadingActivity.class).putExtra("my_logout", true));
        }
    }

    private void restart(Intent intent) {
        // Clears the whole task, so nothing from the old session remains on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void resideMenu() {
        // The tab bar's menu action opens the user center.
        callUserMeesageMain();
    }

    @Override
    public void moveTaskToBack() {
        moveTaskToBack(true);
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so the main screen and
        // its tabs stay alive.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the instance that set the statics clears them; a newer instance that already
        // replaced them keeps its references and its EventBus registration.
        if (instance == this) {
            EventBus.getDefault().unregister(this);
            instance = null;
            mTabHost = null;
            todoTabItem = null;
        }
    }

    /**
     * 底部标签栏：标签头是 MenuTabItem，内容是它的 Intent，tag 是应用 id
     */
    public static class MenuTabHost extends TabHost {
        /**
         * Mirrors the tabs in the order they were added, so index i in getMenuTabItemByIndex is
         * tab i.
         */
        private final List<MenuTabItem> menuTabItems = new ArrayList<>();

        public MenuTabHost(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        void setMenuTabItems(List<MenuTabItem> items) {
            // Old tabs and items are dropped first, so a rebuild never duplicates tabs.
            clearAllTabs();
            menuTabItems.clear();
            for (MenuTabItem item : items) {
                menuTabItems.add(item);
                // Each item is both the tab's indicator view and, through its Intent, the source
                // of the content activity; its tag names the tab.
                addTab(newTabSpec(item.getTag()).setIndicator(item).setContent(item.getIntent()));
            }
        }

        public List<MenuTabItem> getMenuTabItem() {
            return menuTabItems;
        }

        public MenuTabItem getMenuTabItemByIndex(int index) {
            // Throws IndexOutOfBoundsException for an index outside the current tabs.
            return menuTabItems.get(index);
        }
    }

    /**
     * 其他界面经 BookInit 回调主界面的入口
     */
    private class TabCallbackMX extends CallbackMX.DefaultCallBackMX {

        @Override
        public void callUserMeesageMain() {
            ClientTabActivity.this.callUserMeesageMain();
        }

        @Override
        public void callbackSendMessage(String IDValue, String IDName, String fileNamePeople) {
            // Starts a chat through ConcreteLogin with IDValue as the only id.
            ConcreteLogin.getInstance().chat(ClientTabActivity.this, new String[]{IDValue});
        }

        /**
         * 从后台回来时的解锁：1 手势密码，3 指纹
         */
        @Override
        public void setIntent(Context context, int type) {
            // Any type other than 3 opens the gesture screen, and both screens start in the
            // background screen-lock mode.
            Intent intent = new Intent(context, type == 3 ? ZWLoginActivity.class : GesturePasswordActivity.class);
            intent.putExtra(MXConstants.MXScreenlock.PWD_SCREEN_MODE_KEY, MXConstants.MXScreenlock.PWD_SCREEN_MODE_BACKGROUND);
            context.startActivity(intent);
        }

        @Override
        public void upgrade() {
            checkUpgrade();
        }

        @Override
        public boolean isZWGensturePswd() {
            // Each of these checks reads the preference stored for the currently saved login name.
            return PreferenceUtils.isInitZWGesturePwd(ClientTabActivity.this, PreferenceUtils.getLoginName(ClientTabActivity.this));
        }

        @Override
        public boolean isInitGesturePwd() {
            return PreferenceUtils.isInitGesturePwd(ClientTabActivity.this, PreferenceUtils.getLoginName(ClientTabActivity.this));
        }

        @Override
        public boolean isGesturePwdEnable() {
            return PreferenceUtils.isGesturePwdEnable(ClientTabActivity.this, PreferenceUtils.getLoginName(ClientTabActivity.this));
        }

        @Override
        public void sysUserSuccess(boolean success) {
            // Rebuilds the tabs after a user sync whether or not it succeeded.
            buildTabs();
        }

        /**
         * 保存个人信息(flag 1 改字段，2 改头像)，结果交给登记在 BookInit 的界面
         */
        @Override
        public void callSavePeopleMessage(OrgUser orgUser, int flag, String fileNamePeople) {
            new RequestPeopleModel(new IBaseCallback() {
                @Override
                public void onSuccess(int type, Object object) {
                    // Both outcomes go to the listener registered in BookInit, which must be set
                    // before the request completes.
                    BookInit.getInstance().getCallBackRequestListener().classBackRequstPeopleOnSuccess();
                }

                @Override
                public void onFail(int type, int errorCode, String message, Object object) {
                    BookInit.getInstance().getCallBackRequestListener().classBackRequstPeopleOnFail();
                }
            }).getDataFromServerByType(flag, orgUser);
        }

        /**
         * 人员详情里“加入联系人”：服务端保存后再记入本地常用联系人
         */
        @Override
        public void callAddCUser(T_UserRelationship relationship, String createUserName) {
            new AddOrDeleteModel(new IBaseCallback() {
                @Override
                public void onSuccess(int type, Object object) {
                    // The local add happens only after the server accepts; on failure the server's
                    // message is shown as a toast.
                    BookInit.getInstance().getmUserDetailsMessageFragment().addUser();
                }

                @Override
                public void onFail(int type, int errorCode, String message, Object object) {
                    Toast.makeText(ClientTabActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }).getDataFromServerByType(AddOrDeleteModel.TYPE_ADD_USER, relationship);
        }
    }
}
