/*
 * Contract for requesting server data by type, with either an object or a string map as
 * parameters.
 */
package lorravan.com.componentlibrary.db;

import java.util.HashMap;

public interface BaseModelImp {

	void getDataFromServerByType(int type, Object paramObject);

	void getDataFromServerByType(int type, HashMap<String, String> param);

}
