package lorravan.com.componentlibrary.archiver;

/**
 * Told on the main thread as an archive is unpacked.
 */
public interface IArchiverListener {

    void onStartArchiver();

    /**
     * position entries of total are done.
     */
    void onProgressArchiver(int position, int total);

    void onEndArchiver();
}
