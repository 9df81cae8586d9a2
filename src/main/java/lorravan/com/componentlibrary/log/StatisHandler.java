/*
 * Appends text lines to one file per handler under the statis folder of the default folder. The
 * file name and folder are fixed on the first saveStatis call and reused after that. Lines are
 * written only while external storage reports mounted.
 */
package lorravan.com.componentlibrary.log;

import android.os.Environment;
import android.util.Log;

import lorravan.com.componentlibrary.common.CommonSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StatisHandler {
	private static final String TAG = "StatisHandler";

	private String path = CommonSettings.DEFAULT_FOLDER + File.separator+"statis/";
	private File dir;
	private String fileName;
	private DateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd-HH-mm-ss");

	private void newFileStatis() {
		long timestamp = System.currentTimeMillis();
		// The name joins the formatted second-level time with epoch milliseconds.
		fileName = "statis-" + formatter.format(new Date()) + "-" + timestamp
				+ ".txt";
		dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public String saveStatis(String message) {
		try {
			// dir acts as the first-call flag, since newFileStatis sets both dir and fileName.
			if (dir==null) {
				newFileStatis();
			}
			String sdStatus = Environment.getExternalStorageState();
			if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				// Append mode, opened and closed per message, so each call adds one line.
				FileOutputStream fos = new FileOutputStream(path + fileName,
						true);
				fos.write(message.toString().getBytes());
				fos.write("\n".getBytes());
				fos.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "statis log file...", e);
			// Null means failure; when storage is not mounted the name is still returned although
			// nothing was written.
			return null;
		}
		return fileName;
	}

	public void close() {
		Thread closeThread = new Thread(new Runnable() {
			public void run() {
			}
		});
		closeThread.start();
	}

	public boolean forceDelete(File f) {
		boolean result = false;
		int tryCount = 0;
		// Makes at most ten delete attempts, each after System.gc, and reports whether one
		// succeeded.
		while (!result && tryCount++ < 10) {
			System.gc();
			result = f.delete();
		}
		return result;
	}
}
