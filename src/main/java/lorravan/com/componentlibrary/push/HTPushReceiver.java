package lorravan.com.componentlibrary.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;
import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.ui.detail.DetailActivity;
import lorravan.com.componentlibrary.widget.AlertDialog;

public class HTPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Every broadcast with another action returns at once.
        if(!intent.getAction().equals("com.welbefen.kit.outside.push.message")) return;

        String messageStr = intent.getStringExtra("outside_push_message_key");
        // Null and empty payloads are dropped before any parsing.
        if(messageStr==null || "".equals(messageStr))return;

        Log.d("MXKitPushReceiver",messageStr);

        JSONObject messageObj = null;
        try {
            messageObj = JSONObject.parseObject(messageStr);

        }catch(Exception localJSONException){
            localJSONException.printStackTrace();
        }
        if(messageObj==null) return;
        String msgType = messageObj.getString("msgtype");
        if(msgType!=null && msgType.equalsIgnoreCase("todo")){
            // A field whose key is absent comes back null and is passed on to the extras as null.
            String docId = messageObj.getString("workid");
            String docTitle = messageObj.getString("title");
            String docKind = messageObj.getString("kind");
            String docType = messageObj.getString("doctype");
            Log.d("MXKitPushReceiver","docTitle:"+docTitle);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent(context, DetailActivity.class);
            // With SINGLE_TOP, a DetailActivity already at the top of the task is reused rather
            // than stacked.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("DocId", docId)
                    .putExtra("DocTitle", docTitle)
                    .putExtra("Kind", docKind)
                    .putExtra("DocType", docType);



            // Request code 0 with FLAG_UPDATE_CURRENT makes every to-do share one PendingIntent,
            // so a newer push overwrites the extras of the one before it.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);


            Notification notification = null;

            notification = new Notification.Builder(context).setContentTitle("待办提醒").setContentText(docTitle).setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_launcher).build();

            // Assigning with = replaces the flags set by the builder before the flags below are
            // ORed in.
            notification.flags = Notification.FLAG_AUTO_CANCEL;//点击清除通知
            notification.flags |= Notification
                    .FLAG_INSISTENT;//重复播放通知音乐
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                    | Notification.DEFAULT_LIGHTS;//调用系统默认响铃，震动，开灯
            notification.ledARGB = Color.BLUE;
            notification.ledOnMS =5000;


            // Assigning this layout to contentView after build replaces the standard layout, so it
            // shows these fixed texts instead of docTitle.
            RemoteViews rv = new RemoteViews(LorravanApplication.instance().getPackageName(), R.layout.notification_message);
            rv.setImageViewResource(R.id.notificationImage, R.drawable.ic_launcher);
            rv.setTextViewText(R.id.notificationTitle, "待办提醒");
            rv.setTextViewText(R.id.notificationPercent, "新消息");

            notification.contentView=rv;

            // The tab item is static and stays null until the tab activity has set it, so the
            // marker is only shown when it exists.
            if (ClientTabActivity.todoTabItem!=null){
                ClientTabActivity.todoTabItem.showMarker();
            }
            // Each notification uses id 0, so a new to-do replaces the one already showing instead
            // of adding another.
            notificationManager.notify(0, notification);


        }else if(msgType!=null && msgType.equalsIgnoreCase("sync")){
            showNormalDialog(context);
        }

    }

    /**
     * Opens over the activity the application reports as current; only the positive button
     * starts synchronisation, and the negative one does nothing else.
     */
    private void showNormalDialog(final Context context) {
        new AlertDialog(LorravanApplication.getInstance().getCurrentActivity())
                .builder()
                .setTitle("同步数据")
                .setMsg("同步数据")
                .setPositiveButton("同步数据", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sync starts from the receiver's context, not from the activity that
                        // hosts the dialog.
                        new YnchronizeData(context).startServiceToYnchronizeData();
                    }
                })
                .setNegativeButton("暂不同步", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

}
