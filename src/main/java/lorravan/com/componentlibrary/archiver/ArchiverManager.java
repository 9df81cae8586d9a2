/*
 * doUnArchiver posts onStartArchiver to the main looper, then queues the work on a single
 * background thread, so archives unpack one at a time in call order. The worker reads the file
 * header to choose zip4j or junrar and posts one progress callback per entry. It then posts
 * onEndArchiver, also after an unknown format or a caught failure. Every listener call goes
 * through the main-thread Handler, so the calls arrive in the order they were posted.
 */
package lorravan.com.componentlibrary.archiver;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.junrar.Junrar;
import com.github.junrar.exception.RarException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unpacks downloaded attachment archives on a background thread, reporting start, each entry and
 * the end to the listener on the main thread. The format is told by the file's first bytes, not
 * by its name; ZIP archives (also password-protected ones) and RAR archives (through junrar) are supported.
 */
public class ArchiverManager {

    private static final String TAG = "ArchiverManager";
    private static ArchiverManager instance;

    /**
     * One worker thread, so a second request waits until the first finishes.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so every listener call runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized ArchiverManager getInstance() {
        if (instance == null) {
            instance = new ArchiverManager();
        }
        return instance;
    }

    /**
     * Unpacks srcPath into the destPath folder; password may be null for an archive without one.
     * The end is reported also when unpacking fails, with whatever was unpacked by then.
     */
    public void doUnArchiver(final String srcPath, final String destPath, final String password, final IArchiverListener listener) {
        // Start is posted before the work is queued, so it reaches the listener ahead of any
        // progress.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStartArchiver();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File src = new File(srcPath);
                    if (isZip(src)) {
                        unZip(src, destPath, password, listener);
                    } else if (isRar(src)) {
                        unRar(src, destPath, password, listener);
                    } else {
                        // An unknown format is logged and still reports the end, with no progress
                        // calls.
                        Log.e(TAG, "unsupported archive format: " + srcPath);
                    }
                } catch (IOException | ZipException | RarException e) {
                    Log.e(TAG, "unpacking failed: " + srcPath, e);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEndArchiver();
                    }
                });
            }
        });
    }

    private static boolean isZip(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // Reads the first two bytes and expects "PK". A file shorter than two bytes yields -1
            // and fails the check.
            return in.read() == 'P' && in.read() == 'K';
        } finally {
            in.close();
        }
    }

    private static boolean isRar(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // Checks for the four characters "Rar!"; && stops reading at the first mismatch.
            return in.read() == 'R' && in.read() == 'a' && in.read() == 'r' && in.read() == '!';
        } finally {
            in.close();
        }
    }

    private void unRar(File src, String destPath, String password, final IArchiverListener listener) throws IOException, RarException {
        File dest = new File(destPath);
        // Creates the destination and any missing parents; an existing folder is left as it is.
        dest.mkdirs();
        // junrar extracts everything in one call, so the progress callbacks are all posted
        // afterward. For example, 3 files post (1,3), (2,3) and (3,3) together.
        final List<File> files = Junrar.extract(src, dest, password);
        for (int i = 0; i < files.size(); i++) {
            final int position = i + 1;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgressArchiver(position, files.size());
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private void unZip(File src, String destPath, String password, final IArchiverListener listener) throws ZipException {
        ZipFile zipFile = new ZipFile(src);
        // Entry names are decoded as GBK.
        zipFile.setFileNameCharset("GBK");
        // A password is applied only to an encrypted archive and only when one is given.
        if (zipFile.isEncrypted() && password != null) {
            zipFile.setPassword(password);
        }
        new File(destPath).mkdirs();
        final List<FileHeader> headers = zipFile.getFileHeaders();
        for (int i = 0; i < headers.size(); i++) {
            // Extracts entry by entry, posting progress after each one; with 4 entries, the third
            // post is (3,4). A failure stops the loop and leaves earlier entries on disk.
            zipFile.extractFile(headers.get(i), destPath);
            final int position = i + 1;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgressArchiver(position, headers.size());
                }
            });
        }
    }
}
