/*
 * Sync push handling goes through here. The class keeps the given context and uses it to start
 * BookService with the boolean extra isback set to true; the syncing itself happens in that
 * service.
 */
package lorravan.com.componentlibrary.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import lorravan.com.componentlibrary.service.BookService;

/**
 * 收到同步推送后，在前台重新同步组织和应用数据
 */
public class YnchronizeData {
    private final Context context;

    public YnchronizeData(Context context) {
        this.context = context;
    }

    /**
     * 以 isback 方式启动 BookService，同步完成后发出 "ynchronizeData" 事件
     */
    public void startServiceToYnchronizeData() {
        Intent intent = new Intent(context, BookService.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isback", true);
        intent.putExtras(bundle);
        context.startService(intent);
    }
}
