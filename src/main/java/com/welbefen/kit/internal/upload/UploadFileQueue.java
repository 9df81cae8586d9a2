/*
 * Keeps upload wrappers in insertion order, with each operation holding the list's own monitor so
 * calls from several threads do not interleave. getMsgs only peeks at the head, so a caller
 * removes an entry itself once it is done. Membership and removal go through
 * UploadFileWrapper.equals, which compares session ids.
 */
package com.welbefen.kit.internal.upload;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传文件的队列，同步操作
 */
public class UploadFileQueue {

	/**
	 * Also the lock object for every method; it is assigned once at construction.
	 */
	private List<UploadFileWrapper> queue = new ArrayList<UploadFileWrapper>();

	/**
	 * 添加文件到队列尾部
	 */
	public void push(UploadFileWrapper fileInfo) {
		synchronized (queue) {
			queue.add(fileInfo);
		}
	}

	/**
	 * 获取队列头部文件
	 */
	public UploadFileWrapper getMsgs() {

		synchronized (queue) {
			UploadFileWrapper info = null;
			if (queue != null && queue.size() > 0) {
				info = queue.get(0);
			}
			return info;
		}
	}

	/**
	 * 队列是否为空
	 */
	public boolean isEmpty() {
		synchronized (queue) {
			if (null == queue) {
				return true;
			} else {
				return queue.isEmpty();
			}
		}
	}

	/**
	 * 从队列中删除文件
	 */
	public void remove(UploadFileWrapper fileInfo) {
		synchronized (queue) {
			if (queue == null || queue.isEmpty()) {
				return;
			}
			// Removes only the first wrapper whose session id matches.
			queue.remove(fileInfo);
		}
	}

	/**
	 * 队列是否包含文件
	 */
	public boolean contains(UploadFileWrapper file) {

		synchronized (queue) {
			if (queue == null || queue.isEmpty()) {
				return false;
			}
			return queue.contains(file);
		}
	}

	/**
	 * 清空队列
	 */
	public void clear() {
		synchronized (queue) {

			if (queue == null || queue.isEmpty()) {
				return;
			}
			queue.clear();
		}

	}

}
