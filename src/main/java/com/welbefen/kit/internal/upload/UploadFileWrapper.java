/*
 * Tracks one file uploaded in fixed windows of segmentLength bytes: the inclusive range
 * startIndex..endIndex, that window's bytes, a status code and a percentage. The constructor reads
 * the first window, seek() advances to the next one and rereads, and HttpUploadConnection sends
 * data with a Content-Range built from these indices. The session id hashes the file path, name
 * and a contextID timestamp made on first use. It stays the same until reset() or setContextID
 * changes contextID.
 */
package com.welbefen.kit.internal.upload;

import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UploadFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class UploadFileWrapper {

	/**
	 * 20480 bytes; it is static and mutable, so a change affects the next read of every wrapper.
	 */
	public static int segmentLength = 1024 * 20;
	public static int UPLOAD_STATUS_NOT_START = 0;
	public static int UPLOAD_STATUS_UPLOADING = 1;
	public static int UPLOAD_STATUS_CANCEL = 8;
	public static int UPLOAD_STATUS_FAIL = 9;
	public static int UPLOAD_STATUS_COMPLETE= 10;

	private UploadFile uploadFile;
	private long fileLength;
	private byte[] data;
	private long endIndex;
	private long startIndex;
	private String mimeType;
	private int upluadStatus = UPLOAD_STATUS_NOT_START ;
	
	private int progress = 0;

	/**
	 * Filled with a millisecond timestamp on the first getSessionId call unless set beforehand.
	 */
	private String contextID = null;
	String uploadedFileId;

	private FilePO downloadFile;

	public UploadFileWrapper(UploadFile uploadFile) {

		this.uploadFile = uploadFile;
		this.mimeType = generateMimeType(uploadFile.getFile());
		
		fileLength = uploadFile.getFile().length();
		this.ready();
	}
	public void ready(){
		data = this.getUploadDate();
	}

	/**
	 * [generateSessionId] hash of "fullPath"+"fileName"+"contextId"
	 * 
	 * @param uploadFile
	 * @return
	 */
	private int generateSessionId(UploadFile uploadFile) {
		File tmpFile = uploadFile.getFile();
		// The key is the absolute path followed by the bare file name.
		String md5 = tmpFile.getAbsolutePath() + tmpFile.getName();

		if (contextID == null) {
			contextID = System.currentTimeMillis() + "";
		}

		// String.hashCode of path, name and contextID; the same file wrapped at different
		// milliseconds gets different ids.
		return (md5 + contextID).hashCode();
	}

	public UploadFile getUploadFile() {
		return uploadFile;
	}

	public int getSessionId() {
		return generateSessionId(uploadFile);
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getMimeType() {
		return mimeType;
	}

	public long getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(long startIndex) {
		this.startIndex = startIndex;
		// Recomputes endIndex for the new start; the bytes read are not stored, so data changes
		// only through ready() or seek().
		this.getUploadDate();
	}

	public long getEndIndex() {
		return endIndex;
	}

	public long getFileLength() {
		return fileLength;
	}

	public boolean isComplete() {
		if (startIndex >= this.fileLength) {
			return true;
		}
		return false;
	}

	// Reads the next segment starting at startIndex and updates endIndex.
	private byte[] getUploadDate() {
		long longGap = fileLength - startIndex;
		// Window size is the smaller of segmentLength and the remaining bytes, e.g. 50000 bytes
		// from 40960 gives 9040; a start past the end gives a negative size, which is caught,
		// returns null and leaves endIndex unchanged.
		int gap = (int) (segmentLength < longGap ? segmentLength : longGap);
		RandomAccessFile raf = null;
		int total = 0;
		byte[] b = null;
		try {
			
			b = new byte[gap];
			raf = new RandomAccessFile(uploadFile.getFile(), "r");
			int n = 0;
			raf.seek(startIndex);
			while (total < b.length) {
				n = raf.read(b, total, gap - total);

				// A short read leaves zeros in the rest of the buffer.
				if (n == -1) {
					break;
				}
				total += n;
			}
			// endIndex is inclusive, e.g. 40960 + 9040 - 1 = 49999.
			endIndex = startIndex + gap - 1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NegativeArraySizeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return b;

	}

	public byte[] getData() {
		return data;
	}

	public void seek() {
		// The next window starts right after the inclusive end of the previous one.
		this.startIndex = endIndex + 1;
		data = this.getUploadDate();
		
		// Multiplying as long avoids int overflow; e.g. endIndex 20479 of 50000 gives 40. For a
		// zero-length file this division throws ArithmeticException.
		progress = (int) ((endIndex * 100) / fileLength);
	}
	
	public int getProgress(){
		return progress;
	}
	public void updateProgress(int progress){
		this.progress=progress;
	}
	public void updateStatus(int status) {
		this.upluadStatus = status;
		// Completion also moves startIndex to the file length, so isComplete() returns true.
		if(status == UPLOAD_STATUS_COMPLETE ){
			this.progress =100;
			this.startIndex = this.fileLength;
		}
	}
	public int getUpluadStatus(){
		return upluadStatus;
	}
	
	@Override
	public boolean equals(Object o) {
		// Casts without a type check and compares session ids only, which is what UploadFileQueue
		// relies on.
		UploadFileWrapper wrapper = (UploadFileWrapper) o;
		return wrapper.getSessionId() == this.getSessionId();
	}

	public void setContextID(String contextID) {
		this.contextID = contextID;
	}

	public String getUploadedFileId() {
		return uploadedFileId;
	}

	public void setUploadedFileId(String uploadedFileId) {
		this.uploadedFileId = uploadedFileId;
	}

	public boolean isLastSegment() {
		// E.g. endIndex 49999 in a 50000-byte file counts as last.
		if(this.endIndex+1>=this.fileLength){
			return true;
		}
		return false;
	}

	public void reset() {
		this.startIndex = 0;
		this.upluadStatus = UPLOAD_STATUS_NOT_START;
		// Clearing contextID and then computing the id makes a fresh timestamp, so the session id
		// changes; data and endIndex are left as they were.
		this.contextID =null;
		this.generateSessionId(uploadFile);
	}

	public FilePO getDownloadFile() {
		return downloadFile;
	}

	public void setDownloadFile(FilePO downloadFile) {
		this.downloadFile = downloadFile;
	}
	
	public void setEndIndex(long endIndex){
		this.endIndex =endIndex;
	}
	private String generateMimeType(File file){
		// Always the generic binary type; a Content-Type from the server later replaces it through
		// setMimeType.
		return "application/octet-stream";
	}
}
