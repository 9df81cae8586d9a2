/*
 * Loads photo and album lists from AlbumController off the calling thread and hands them to
 * listener callbacks. Each method creates a Handler on the calling thread, runs the query on a new
 * Thread, and sends the list back in Message.obj, so the listener runs on the caller's thread.
 * Handler's no-argument constructor binds to the current thread's Looper, so these methods must be
 * called from a thread that has one, such as the UI thread.
 */
package lorravan.com.componentlibrary.photoselector.domain;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import lorravan.com.componentlibrary.entity.PhotoModel;
import lorravan.com.componentlibrary.photoselector.controller.AlbumController;
import lorravan.com.componentlibrary.photoselector.model.AlbumModel;
import lorravan.com.componentlibrary.photoselector.ui.PhotoSelectorActivity;

import java.util.List;

/**
 * 照片选择
 */
public class PhotoSelectorDomain {
	/**
	 * Shared by all three loaders, so overlapping calls reach it from separate background threads
	 * at the same time.
	 */
	private AlbumController albumController;

	public PhotoSelectorDomain(Context context) {
		albumController = new AlbumController(context);
	}
	
	/**
	 * 最近照片
	 */
	public void getReccent(final PhotoSelectorActivity.OnLocalReccentListener listener) {

		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				listener.onPhotoLoaded((List<PhotoModel>) msg.obj);

			}
		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				List<PhotoModel> list = albumController.getCurrent();
				Message message = new Message();
				message.obj = list;
				handler.sendMessage(message);
			}
		}).start();

	}


	/**
	 * 相册
	 */
	public void updateAlbum(final PhotoSelectorActivity.OnLocalAlbumListener listener) {

		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				listener.onAlbumLoaded((List<AlbumModel>) msg.obj);

			}
		};

		new Thread(new Runnable() {

			@Override
			public void run() {

				List<AlbumModel> list = albumController.getAlbums();
				Message message = new Message();
				message.obj = list;
				handler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * 根据相册名称获取相册所有的照片
	 */
	public void getAlbum(final String name, final PhotoSelectorActivity.OnLocalReccentListener listener) {

		// The name goes unchanged to AlbumController.getAlbum, and the result arrives through
		// onPhotoLoaded, as in getReccent.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				listener.onPhotoLoaded((List<PhotoModel>) msg.obj);

			}
		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				List<PhotoModel> list = albumController.getAlbum(name);
				Message message = new Message();
				message.obj = list;
				handler.sendMessage(message);
			}
		}).start();
	}

}
