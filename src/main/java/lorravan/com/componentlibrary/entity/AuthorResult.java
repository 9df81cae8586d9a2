/*
 * Holds a last sync time string and an array of AuthorInfo records. The getter hands back the
 * stored array itself.
 */
package lorravan.com.componentlibrary.entity;

public class AuthorResult {

	String mLastSysncTime;

	AuthorInfo[] syncUserList;

	public String getLastSysncTime() {
		return mLastSysncTime;
	}

	public void setLastSysncTime(String lastSysncTime) {
		mLastSysncTime = lastSysncTime;
	}

	public AuthorInfo[] getSyncUserList() {
		return syncUserList;
	}

	public void setSyncUserList(AuthorInfo[] authorInfo) {
		syncUserList = authorInfo;
	}

}
