/*
 * Gives one shared access point to the UI managers. Each manager is created on its first request
 * and reused after that, and the chat manager registers its built-in panel plugins at that moment.
 * A network switch goes to each manager already created and to the app-center controller, and may
 * start a cloud-disk sync. Circle navigation goes through a single replaceable ViewSwitchListener
 * and does nothing when none is set.
 */
package com.welbefen.kit;

import android.content.Context;

import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBUserService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.ContactCardPlugin;
import com.welbefen.kit.ui.chat.HealthPlugin;
import com.welbefen.kit.ui.chat.MapLocationPlugin;
import com.welbefen.kit.ui.chat.RedPacketPlugin;
import com.welbefen.kit.ui.chat.ShareDocViewPlugin;
import com.welbefen.kit.ui.chat.VideoCallStatusPlugin;
import com.welbefen.kit.ui.circle.CircleManager;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.news.common.NewsManager;
import com.welbefen.kit.ui.web.WebManager;

public class MXUIEngine {

    private static MXUIEngine instance;

    private ChatManager chatManager;

    private CircleManager circleManager;

    private ContactManager contactManager;

    private AppCenterManager appCenterManager;

    private WebManager webManager;

    private ViewSwitchListener viewSwitchListener;

    private NewsManager newsManager;

    private MXUIEngine() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static MXUIEngine getInstance() {
        if (null == instance) {
            instance = new MXUIEngine();
        }

        return instance;
    }

    /**
     * Plugins are registered only when the manager is first created; later calls return it
     * unchanged. Of the six, only the contact card and map location plugins are marked for the IM
     * footer and given icons; the other four use drawable id 0.
     */
    public ChatManager getChatManager() {
        if (null == chatManager) {
            chatManager = new ChatManager();
            // 初始化名片插件
            ContactCardPlugin contactCardPlugin = new ContactCardPlugin();
            contactCardPlugin.setNameResStringID(R.string.mx_app_panel_item_contact_card);
            contactCardPlugin.setKey("contact_card");
            contactCardPlugin.setShowInIMFooter(true);
            contactCardPlugin.setDrawableResID(R.drawable.mx_icon_panel_contact_card);
            // 通话状态
            VideoCallStatusPlugin videoCallStatusPlugin = new VideoCallStatusPlugin();
            videoCallStatusPlugin.setNameResStringID(R.string.chat_video_status_name);
            videoCallStatusPlugin.setKey("chat_video_status");
            videoCallStatusPlugin.setShowInIMFooter(false);
            videoCallStatusPlugin.setDrawableResID(0);
            // 初始化红包插件
            RedPacketPlugin redPacketPlugin = new RedPacketPlugin();
            redPacketPlugin.setNameResStringID(R.string.mx_app_panel_item_red_pocket);
            redPacketPlugin.setKey("red_packet");
            redPacketPlugin.setShowInIMFooter(false);
            redPacketPlugin.setDrawableResID(0);

            // 运动步数插件
            HealthPlugin walkingPlugin = new HealthPlugin();
            walkingPlugin.setNameResStringID(R.string.mx_app_panel_item_health_walking);
            walkingPlugin.setKey("walking");
            walkingPlugin.setShowInIMFooter(false);
            // The walking plugin is the only one that also turns off its parent view.
            walkingPlugin.setParentViewEnable(false);
            walkingPlugin.setDrawableResID(0);

            // 地图定位插件
            MapLocationPlugin mapLocationPlugin = new MapLocationPlugin();
            mapLocationPlugin.setNameResStringID(R.string.mx_map_location);
            mapLocationPlugin.setKey("mx_location");
            mapLocationPlugin.setShowInIMFooter(true);
            mapLocationPlugin.setDrawableResID(R.drawable.mx_location_icon);

            // 初始化共享文档插件
            ShareDocViewPlugin shareDocViewPlugin = new ShareDocViewPlugin();
            shareDocViewPlugin.setNameResStringID(R.string.mx_app_panel_item_share_docs);
            shareDocViewPlugin.setKey("mx_doc_view");
            shareDocViewPlugin.setShowInIMFooter(false);
            shareDocViewPlugin.setDrawableResID(0);

            // The plugins are added in this fixed order, after all six are configured.
            chatManager.addChatPlugin(contactCardPlugin);
            chatManager.addChatPlugin(videoCallStatusPlugin);
            chatManager.addChatPlugin(redPacketPlugin);
            chatManager.addChatPlugin(walkingPlugin);
            chatManager.addChatPlugin(mapLocationPlugin);
            chatManager.addChatPlugin(shareDocViewPlugin);
        }

        return chatManager;
    }

    public CircleManager getCircleManager() {
        if (null == circleManager) {
            circleManager = new CircleManager();
        }

        return circleManager;
    }

    public ContactManager getContactManager() {
        if (null == contactManager) {
            contactManager = new ContactManager();
        }

        return contactManager;
    }

    public AppCenterManager getAppCenterManager() {
        if (appCenterManager == null) {
            appCenterManager = new AppCenterManager();
        }

        return appCenterManager;
    }

    public WebManager getWebManager() {
        if (webManager == null) {
            webManager = new WebManager();
        }

        return webManager;
    }

    public NewsManager getNewsManager() {
        if (newsManager == null) {
            newsManager = new NewsManager();
        }

        return newsManager;
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and passing null clears
     * it.
     */
    public void setViewSwitchListener(ViewSwitchListener viewSwitchListener) {
        this.viewSwitchListener = viewSwitchListener;
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void switchToCircle(Context context, int groupId) {
        if (null != viewSwitchListener) {
            viewSwitchListener.switchToCircle(context, groupId);
        }
    }

    /**
     * Managers that have never been requested are still null and are skipped, not created. The
     * app-center controller is always notified, whether or not getAppCenterManager was ever
     * called.
     */
    public void switchNetwork(Context context, int mnetId) {
        WBSysUtils.sendDispatchUnseen(context, false);
        if (null != chatManager) {
            chatManager.switchNetwork(mnetId);
        }

        if(null != circleManager) {
            circleManager.switchNetwork(mnetId);
        }

        if(null != contactManager) {
            contactManager.switchNetwork(mnetId);
        }

        if(null != webManager) {
            webManager.switchNetwork(mnetId);
        }

        if(null != newsManager) {
            newsManager.switchNetwork(mnetId);
        }

        AppCenterController.getInstance().switchNetwork(context,mnetId);

        // Cloud-disk data is synced again only when the save-to-cloud-disk option is shown for
        // this context.
        if (WBSysUtils.isDisplaySaveToCloudDiskOption(context)) {
            new WBUserService().syncPanData(true, true, new WBViewCallBack(context));
        }

    }

    /**
     * Ignored when the circle manager has not yet been created.
     */
    public void switchCircleGroup(int groupId) {
        if(null != circleManager) {
            circleManager.switchToGroup(groupId);
        }
    }

    /**
     * The host app implements this to carry out switchToCircle; MXUIEngine only forwards the
     * context and group id.
     */
    public interface ViewSwitchListener {
        void switchToCircle(Context context, int groupId);
    }

    public interface NetworkSwitchListener {
        void switchNetwork(int netId);
    }
}
