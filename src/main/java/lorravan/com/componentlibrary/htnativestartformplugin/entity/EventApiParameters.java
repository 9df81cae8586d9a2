/*
 * Serializable request model for the API called when a form control fires an event. It names the
 * user, app, app version, flow and form, along with the event type and the field key and value
 * involved. Every field is public.
 */
package lorravan.com.componentlibrary.htnativestartformplugin.entity;

import lorravan.com.componentlibrary.htcommonformplugin.entity.OtherValues;

import java.io.Serializable;
import java.util.List;

/**
 * 表单控件触发事件 所需要调用接口的请求参数model
 */
public class EventApiParameters  implements Serializable{
	/**
	 * 用户名
	 */
	public String user_id;
	public String field_key;
	/**
	 * 应用id
	 */
	public String app_id;
	/**
	 * 流程id
	 */
	public String flow_id;
	/**
	 * 应用版本id
	 */
	public String app_version_id;
	/**
	 * 表单id
	 */
	public String form_id;
	/**
	 * 表单key值
	 */
	public String form_key;
	/**
	 * 事件类型
	 */
	public String event_type;
	/**
	 * item的控件字段key值
	 */
	public String field_value;
	/**
	 * item的控件字段key值相同的值
	 */
	public String data_id;

	/**
	 * Extra values sent with the event; the field starts out null because nothing here sets it.
	 */
	public List<OtherValues> other_values;

}
