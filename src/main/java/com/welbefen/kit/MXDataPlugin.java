/*
 * Keeps one shared instance holding three host-supplied callbacks, for graph clicks, share-link
 * clicks and scan success, each in its own field. Host code registers a listener through a setter
 * and kit code fetches it through the matching getter. A getter returns null until its setter has
 * been called, and a later set replaces the earlier listener.
 */
package com.welbefen.kit;

import android.content.Context;

import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;

public class MXDataPlugin {

    private static MXDataPlugin instance;

    private MXGraphClickListener graphListener;

    private MXShareLinkListener linkListener;

    private MXScanListener scanListener;

    private MXDataPlugin() {
    }

    /**
     * Builds the instance on the first call and returns that same object afterwards, so listeners
     * set through one call are seen by every later caller.
     */
    public static MXDataPlugin getInstance() {
        if (instance == null)
            instance = new MXDataPlugin();
        return instance;
    }

    public void setMXShareLinkListener(MXShareLinkListener listener) {
        this.linkListener = listener;
    }

    public MXShareLinkListener getMXShareLinkListener() {
        return this.linkListener;
    }

    public MXScanListener getMXScanListener() {
        return scanListener;
    }

    public void setMXScanListener(MXScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public MXGraphClickListener getGraphListener() {
        return graphListener;
    }

    /**
     * Passing null clears the graph listener, after which getGraphListener returns null.
     */
    public void setGraphListener(MXGraphClickListener graphListener) {
        this.graphListener = graphListener;
    }

    public interface MXGraphClickListener {
        boolean onGraphClicked(Context mContext, ConversationGraph link);
    }

    public interface MXShareLinkListener {
        boolean onLinkClicked(Context mContext, ShareLink link);
    }

    public interface MXScanListener {
        /**
         * 当扫码成功的时候回调的方法
         *
         * @param context
         * @param content 扫码内容
         * @return 是否要mxkit继续处理的标识
         */
        boolean onScanSuccessed(Context context, String content);
    }
}
