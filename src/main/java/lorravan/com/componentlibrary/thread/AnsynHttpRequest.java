/*
 * Static entry points that route network requests, package parsing and file downloads to
 * background work. Every network method first asks Network.checkNetWork. When it reports no
 * connection, the caller's callback or handler gets notNetwork() synchronously on the calling
 * thread, and nothing else is created. Otherwise a request becomes a new RequestThread built from
 * the arguments, and a download becomes a DownAsyncTaskManager run through ThreadPoolUtils.
 * fileParsing skips the network check and always queues a FileThread on that same pool.
 */
package lorravan.com.componentlibrary.thread;

import android.content.Context;

import lorravan.com.componentlibrary.downmanage.DownAsyncTaskManager;
import lorravan.com.componentlibrary.downmanage.DownTaskHandler;
import lorravan.com.componentlibrary.listener.ObserverCallBack;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;

/**
 * 网络请求、数据解析与下载任务的入口
 */
public class AnsynHttpRequest {
    /**
     * @param context           当前Activity
     * @param entity            上传参数实例
     * @param Url               请求地址
     * @param requestType       请求类型(CHTTP中的常量)
     * @param mObserverCallBack 回调函数
     * @return void
     * @Title: requestByPost
     * @Description: POST请求
     */
    public static void requestByPost(Context context, Object entity,
                                     String Url, int requestType,
                                     ObserverCallBack mObserverCallBack
    ) {
        // Only a false result takes the notNetwork branch. The RequestThread below is not stored
        // anywhere, so constructing it is the whole of the dispatch this method performs.
        if (Network.checkNetWork(context) == false) {
            mObserverCallBack.notNetwork();
        } else {
            new RequestThread(context, entity, Url, requestType,
                    mObserverCallBack);
        }
    }

    /**
     * @param context               当前Activity
     * @param entity                上传参数实例
     * @param Url                   请求地址
     * @param requestType           请求类型(CHTTP中的常量)
     * @param mObserverCallBackType 回调函数
     * @param requestName           请求名称
     * @param funactionCode         功能编码
     * @return void
     * @Title: requestByPost
     * @Description: POST请求
     */
    public static void requestByPost(Context context, Object entity,
                                     String Url, int requestType,
                                     ObserverCallBackType mObserverCallBackType,
                                     String requestName,
                                     String funactionCode) {
        if (Network.checkNetWork(context) == false) {
            mObserverCallBackType.notNetwork();
        } else {
            // The name and function code are forwarded too. requestByPostWithToken and
            // requestByPostWithTokenUpLoad pass exactly the same seven values to this same
            // constructor, so only the requestType chosen by the caller can tell the three apart.
            new RequestThread(context, entity, Url, requestType,
                    mObserverCallBackType, requestName, funactionCode);
        }
    }


    //带请求头的POST请求
    public static void requestByPostWithHeader(Context context, Object entity,
                                               String Url, int requestType,
                                               ObserverCallBack mObserverCallBack,
                                               String funactionCode
    ) {
        if (Network.checkNetWork(context) == false) {
            mObserverCallBack.notNetwork();
        } else {
            // Uses the six-argument constructor: the function code is passed but no request name.
            new RequestThread(context, entity, Url, requestType,
                    mObserverCallBack, funactionCode);
        }
    }

    /**
     * @param context           当前Activity
     * @param entity            上传参数实例
     * @param Url               请求地址
     * @param requestType       请求类型(CHTTP中的常量)
     * @param mObserverCallBack 回调函数
     * @param RequestName       请求名称
     * @param funactionCode     功能编码
     * @return void
     * @Title: requestByPostWithToken
     * @Description: 带token的POST请求
     */
    public static void requestByPostWithToken(Context context,
                                              Object entity, String Url,
                                              int requestType,
                                              ObserverCallBackType mObserverCallBack,
                                              String RequestName,
                                              String funactionCode) {
        if (Network.checkNetWork(context) == false) {
            mObserverCallBack.notNetwork();
        } else {
            new RequestThread(context, entity, Url, requestType,
                    mObserverCallBack, RequestName, funactionCode);
        }
    }

    /**
     * @param context
     * @param entity
     * @param Url               请求地址
     * @param requestType       CHTTP.GET
     * @param mObserverCallBack
     * @return void
     * @Title: requestByGet
     * @Description: GET请求
     */
    public static void requestByGet(Context context, Object entity,
                                    String Url, int requestType,
                                    ObserverCallBack mObserverCallBack) {
        if (Network.checkNetWork(context) == false) {
            mObserverCallBack.notNetwork();
        } else {
            // Forwards the same five values as the first requestByPost overload, so the GET
            // behaviour can come only from requestType, which the doc expects to be CHTTP.GET.
            new RequestThread(context, entity, Url, requestType,
                    mObserverCallBack);
        }
    }


    //数据解析
    public static void fileParsing(Context mContext, String ZipName,
                                   boolean backGround,
                                   ObserverCallBack mObserverCallBack) {
        // No network check is made, because FileThread reads its package from local storage;
        // parsing is queued whatever the connection state.
        FileThread mFileThread = new FileThread(mContext, ZipName,
                backGround, mObserverCallBack);
        ThreadPoolUtils.execute(mFileThread);
    }

    /**
     * Upload variant of the token POST; see the note on the second requestByPost overload about
     * identical forwarding.
     */
    public static void requestByPostWithTokenUpLoad(Context context,
                                                    Object entity, String Url,
                                                    int requestType,
                                                    ObserverCallBackType mObserverCallBack,
                                                    String RequestName,
                                                    String funactionCode) {
        if (Network.checkNetWork(context) == false) {
            mObserverCallBack.notNetwork();
        } else {
            new RequestThread(context, entity, Url, requestType,
                    mObserverCallBack, RequestName, funactionCode);
        }
    }
    /*文件下载
     *
     * @param Url      请求地址
     * @param filePath 文件保存路径
     * @return void
     * @Title: downLoadTask
     */

    public static void downLoadTask(Context mContext, int postion,
                                    String Url, String filePath,
                                    DownTaskHandler mHandler) {
        if (Network.checkNetWork(mContext) == false) {
            mHandler.notNetwork();
        } else {
            // This overload leaves backGround to the five-argument DownAsyncTaskManager
            // constructor; use the six-argument overload to set it explicitly.
            DownAsyncTaskManager task = new DownAsyncTaskManager(
                    Url, postion, filePath, mHandler);
            ThreadPoolUtils.execute(task);

        }
    }

    public static void downLoadTask(Context mContext, int postion,
                                    String Url, String filePath,
                                    DownTaskHandler mHandler, boolean backGround) {
        if (Network.checkNetWork(mContext) == false) {
            mHandler.notNetwork();
        } else {
            DownAsyncTaskManager task = new DownAsyncTaskManager(
                    Url, postion, filePath, mHandler, backGround);
            ThreadPoolUtils.execute(task);
        }
    }
}
