/*
 * Builds a document node request in one of two modes chosen by the inherited taskType. With 82, it
 * requests the top-level nodes and sends the stored parameter as the userid query value, using
 * request type 0. Any other value posts the parameter object to findList, using request type 1.
 * The parameter must be stored through buildRequestParam or buildRequestParamforGet before
 * buildRequestEntity runs. The status methods return fixed values: 1 for both status and status
 * code, and empty strings for error, token and preference key.
 */
package lorravan.com.componentlibrary.ui.document.model.task;

import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.net.HttpRequestEntity;
import lorravan.com.componentlibrary.ui.document.data.DocumentNodeListEntity;
import lorravan.com.componentlibrary.unit.MyLogUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

/**
 * 网络请求领域方法，获取文档节点树结构
 */
public class DocumentNodeListTask extends BaseTaskBody {

	/** 日志标识 */
	private final String TAG = DocumentNodeListTask.class.getName();

	private DocumentNodeListEntity mEntitys;
	// 入参
	private Object paramObject = null;

	@Override
	protected int getRequestType() {
		if (taskType == 82) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	protected HttpRequestEntity buildRequestEntity() {
		// In this branch paramObject must be non-null, because toString is called on it to fill
		// the userid parameter.
		if (taskType == 82) {
			HttpRequestEntity requestEntity = new HttpRequestEntity(
					ServerUrlConstant.SERVER_BASE_URL() + "",
					"fsdocnode/getDocumentNodeTopLevel");
			// 入参
			requestEntity.addQueryStringParameter("userid",
					paramObject.toString());
			return requestEntity;
		} else {
			HttpRequestEntity requestEntity = new HttpRequestEntity(
					ServerUrlConstant.SERVER_BASE_URL() + "",
					"fsdocnode/findList");
			// 入参
			if (null != paramObject) {
				requestEntity.setRequestObject(paramObject);
			}
			return requestEntity;
		}

	}

	public void buildRequestParamforGet(Object paramObjectinput) {
		paramObject = paramObjectinput;
	}

	@Override
	public void buildRequestParam(Object paramObjectinput) {
		paramObject = paramObjectinput;
	}

	@Override
	protected synchronized Object parseJson(String result) {
		try {
			mEntitys = new DocumentNodeListEntity();

		} catch (Exception e) {
			MyLogUtil.e(TAG, e.getMessage(), e);
			return null;
		}
		return mEntitys;
	}

	@Override
	protected synchronized boolean hasDataEntity() {
		// This is true once any parseJson call has assigned an entity, so it stays true on later
		// calls.
		return mEntitys != null;
	}

	@Override
	protected int getStatus() {
		return 1;
	}

	@Override
	protected int getStatusCode() {
		return 1;
	}

	@Override
	protected String getErrorMsg() {
		return "";
	}

	@Override
	protected String getToken() {
		return "";
	}

	@Override
	protected String getPreferenceKey() {
		return "";
	}

}
