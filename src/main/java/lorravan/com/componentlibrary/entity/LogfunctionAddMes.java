/*
 * A public-field record that adds a request's URL, parameters, result, behaviour code and timing
 * to the log entry given by functionLogId.
 */
package lorravan.com.componentlibrary.entity;

import lorravan.com.componentlibrary.commonx.base.db.table.KeyValue;

import java.util.List;

public class LogfunctionAddMes {

		public long functionLogId;
		public String reqUrl;
		public String reqParam;
		public int resultStatus;
		public String resultText;
		public String behaviorCode;
		public long consumeMillis;
		public long userId;
		public List<KeyValue> keyvalue;
	
}
