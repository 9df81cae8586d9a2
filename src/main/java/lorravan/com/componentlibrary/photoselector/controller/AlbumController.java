/*
 * Reads images from the external media store, taking each file path and bucket name, with the
 * newest added first. getCurrent and getAlbum share one private query that turns each row into a
 * PhotoModel with only its original path set. getAlbums makes one full pass and groups paths by
 * bucket. RECENT_ALBUM stands for all photos in both getAlbum and getAlbums. Every query runs on
 * the calling thread.
 */
package lorravan.com.componentlibrary.photoselector.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import lorravan.com.componentlibrary.entity.PhotoModel;
import lorravan.com.componentlibrary.photoselector.model.AlbumModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the photos of the device from the media store, newest first.
 */
public class AlbumController {

    /** Name of the album of all photos. */
    public static final String RECENT_ALBUM = "最近照片";

    /**
     * Both loops read by column position, so the order must stay: index 0 is the file path and
     * index 1 is the bucket name.
     */
    private static final String[] PROJECTION = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
    private static final String ORDER = MediaStore.Images.Media.DATE_ADDED + " DESC";

    private final ContentResolver resolver;

    public AlbumController(Context context) {
        resolver = context.getContentResolver();
    }

    /** All photos. */
    public List<PhotoModel> getCurrent() {
        // A null selection with null arguments matches every image row.
        return query(null, null);
    }

    /** The photos of one album (RECENT_ALBUM gives all photos). */
    public List<PhotoModel> getAlbum(String name) {
        // Tested first so the all-photos entry that getAlbums puts at the head of its list maps
        // back to an unfiltered query.
        if (RECENT_ALBUM.equals(name)) {
            return getCurrent();
        }
        // The album name goes in as a bound argument, so it needs no quoting.
        return query(MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{name});
    }

    /** The albums, after the album of all photos. */
    public List<AlbumModel> getAlbums() {
        List<AlbumModel> albums = new ArrayList<>();
        // LinkedHashMap keeps buckets in order of first appearance. Because rows arrive newest
        // first, albums come out ordered by their newest photo, and element 0 of each path list is
        // that bucket's newest photo.
        Map<String, List<String>> buckets = new LinkedHashMap<>();
        String newest = null;
        int total = 0;
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                String bucket = cursor.getString(1);
                // The first row is the newest image overall, so it becomes the cover of the
                // all-photos entry.
                if (newest == null) {
                    newest = path;
                }
                total++;
                if (!buckets.containsKey(bucket)) {
                    buckets.put(bucket, new ArrayList<String>());
                }
                buckets.get(bucket).add(path);
            }
            cursor.close();
        }
        // The all-photos entry is always added first. With a null cursor or no rows it has count 0
        // and a null cover, and it is the only entry.
        albums.add(new AlbumModel(RECENT_ALBUM, total, newest));
        for (Map.Entry<String, List<String>> bucket : buckets.entrySet()) {
            albums.add(new AlbumModel(bucket.getKey(), bucket.getValue().size(), bucket.getValue().get(0)));
        }
        return albums;
    }

    private List<PhotoModel> query(String selection, String[] args) {
        List<PhotoModel> photos = new ArrayList<>();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, args, ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PhotoModel photo = new PhotoModel();
                photo.setOriginalPath(cursor.getString(0));
                photos.add(photo);
            }
            cursor.close();
        }
        return photos;
    }
}
