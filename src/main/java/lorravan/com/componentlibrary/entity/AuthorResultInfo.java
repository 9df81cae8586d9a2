/*
 * Response wrapper holding a message, a status code and an AuthorResult, filled from a JSON string
 * by parseJson.
 */
package lorravan.com.componentlibrary.entity;

import com.alibaba.fastjson.JSON;

public class AuthorResultInfo {

	private lorravan.com.componentlibrary.entity.netcommon.Message Message;

	private int Status;

	private AuthorResult Result;

	public AuthorResult getResult() {
		return Result;
	}

	public void setResult(AuthorResult result) {
		Result = result;
	}

	public void parseJson(String jsonStr) throws Exception {
		// fastjson parses into a fresh instance, and its fields are then copied into this one, so
		// callers keep their own object. Malformed JSON throws out of this method.
		AuthorResultInfo authorResultInfo = JSON.parseObject(jsonStr, AuthorResultInfo.class);

		Result = authorResultInfo.Result;

		Message = authorResultInfo.Message;

		Status = authorResultInfo.Status;

	}

	public lorravan.com.componentlibrary.entity.netcommon.Message getMessage() {
		return Message;
	}

	public void setMessage(lorravan.com.componentlibrary.entity.netcommon.Message message) {
		Message = message;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

}
