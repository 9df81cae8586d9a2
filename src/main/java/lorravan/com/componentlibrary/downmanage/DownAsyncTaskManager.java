/*
 * Downloads one URL with HTTP GET into a local file and reports each stage to a DownTaskHandler.
 * run posts a start message and then calls startDownFile on the same thread. startDownFile does
 * the blocking network and file work and posts progress, success or failure codes to mHandler,
 * which turns each code into one handler call. mHandler is built with the no-argument Handler
 * constructor, so it binds to the Looper of the thread that creates this object. The callbacks run
 * on that thread, not on the one that runs the download.
 */
package lorravan.com.componentlibrary.downmanage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DownAsyncTaskManager implements Runnable{
    private static final String TAG = "DownAsyncTaskManager";
    public String url;
    public String filePath;
    private Context context;
    public DownTaskHandler handler;
    /**
     * Used as both the connect timeout and the read timeout, in the milliseconds URLConnection
     * takes.
     */
    private int timeOut = 705032704; // --超时
    public int postion;
    /**是否对文件追加还是覆盖*/
    public boolean isCover = false;

    /**
     * 是否需要回调进度
     */
    public boolean reportProgress = true;



    public DownAsyncTaskManager(String url, int postion, String filePath, DownTaskHandler handler) {
        this.url = url;
        this.filePath = filePath;
        this.handler = handler;
        this.postion = postion;
    }

    public DownAsyncTaskManager(String url, int postion, String filePath, DownTaskHandler handler, boolean reportProgress) {
        this.url = url;
        this.filePath = filePath;
        this.handler = handler;
        this.postion = postion;
        this.reportProgress = reportProgress;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.what = 1;
        // The start message is queued before the download begins, so startDown reaches the handler
        // ahead of any progress or result message from startDownFile.
        mHandler.sendMessage(message);
        startDownFile();
    }

    /**
     * Built when the object is constructed, which needs a thread with a Looper. The codes are 1
     * start, 2 progress, 3 success, 4 generic failure and 5 not found.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String info = (String) msg.obj;
            int precent = 0;
            switch (msg.what) {
                case 1:
                    handler.startDown();
                    break;
                case 2:
                    precent = msg.arg1;
                    // The first argument is the step counter carried in arg1. The second is parsed
                    // from obj, which the download loop always sets to "100", so it arrives as
                    // 100.0.
                    handler.downProgress(precent, Float.parseFloat(info));
                    break;
                case 3:
                    handler.onSuccess(postion);
                    break;
                case 4:

                    handler.onFail("下载失败");
                    break;
                case 5:
                    handler.onFail("下载失败：404");
                    break;
                default:
                    break;
            }
        }
    };


    // 下载并保存文件到本地
    public String startDownFile() {
        //去除文件除所有空格
        String path = filePath.trim();
        Message message = new Message();
        try {
            URL myURL = new URL(url);
            //*****建立URLConnection连接
            URLConnection conn = myURL.openConnection();
            conn.setConnectTimeout(timeOut);
            conn.setReadTimeout(timeOut);
            conn.setRequestProperty("Charset", "UTF-8");

            //******设置请求HttpHeader
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setRequestMethod("GET");
            int nFileLength = conn.getContentLength(); //*******文件总长度

            int content = nFileLength;
            //*******输入文件流  head头结束的位置
            InputStream is = httpConn.getInputStream();
            File path2 = new File(path.trim());
            int responseCode = httpConn.getResponseCode();
            // The status is read only after getInputStream has returned. When it is 404, the
            // not-found failure is posted and an empty string is returned before the file is
            // created or opened.
            if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                Message m = new Message();
                m.what = 5;
                mHandler.sendMessage(m);
                return "";
            }

            //******文件不存在时先创建
            if (!path2.exists()) {
                try {
                    path2.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            // The second argument is the append flag: true appends to an existing file, and false,
            // the default, truncates it first.
            OutputStream os = new FileOutputStream(path, isCover); //*****file文件路径
            int i = 0;
            byte buf[] = new byte[102400];
            int process = 0;

            do {
                int numread = is.read(buf);
                if (numread == -1) {
                    break;
                }
                os.write(buf, 0, numread);
                i += numread;//累加，用于计算得到进度所占的百分比
                os.flush();//写入完毕

                // 得到的即时进度的百分比
                BigDecimal bdi = new BigDecimal(i);
                BigDecimal bdcontent = new BigDecimal(content);
                BigDecimal b1 = new BigDecimal(1);
                BigDecimal b2 = new BigDecimal("100");
                // percent = bytes * 100 / length, kept to 6 decimals rounded up, minus 1. With a
                // length of 1000 and 300 bytes read, it is 29. A reported length of 0 makes this
                // division throw, and the catch turns that into a failure.
                BigDecimal precent = bdi.multiply(b2).divide(bdcontent, 6, BigDecimal.ROUND_CEILING).subtract(b1);
                BigDecimal process2 = new BigDecimal(process);
                // A step is sent when none has been sent yet or when percent has reached the
                // current step. Each send adds one, so at most one step goes out per chunk: with
                // 300 and then 600 of 1000 bytes, steps 1 and 2 are sent.
                if (process != 0 && precent.compareTo(process2) < 0) {
                } else {
                    // With reportProgress false, no progress is posted, but the download still runs to the end.
                    if (reportProgress) {
                        process++;
                        message = new Message();
                        message.what = 2;
                        message.arg1 = process;
                        message.obj = "100";
                        mHandler.sendMessage(message);
                    }
                }

            } while (true);
            os.flush();
            if (httpConn != null) {
                httpConn.disconnect();
            }

            is.close();
            os.close();

            // Success needs at least one byte written. An empty body is reported as a failure.
            if (i > 0) {
                //下载成功
                message = new Message();
                message.what = 3;
                mHandler.sendMessage(message);
                return "下载成功";
            } else {
                //下载失败
                message = new Message();
                message.what = 4;
                mHandler.sendMessage(message);
                return "下载失败";

            }
        } catch (Exception e) {
            e.printStackTrace();
            message = new Message();
            message.what = 4;
            mHandler.sendMessage(message);
            Log.e("YY", e.toString());
            return "下载失败";
        }
    }
}
