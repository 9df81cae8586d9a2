/*
 * Span for a person's name that picks its colour from instant-messaging and user checks, and on
 * tap hands the view, tagged with name and phone, to a supplied listener. The context must be a
 * WorkFlowFormDetalActivity, because updateDrawState casts it to read the IM flag.
 */
package lorravan.com.componentlibrary.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welbefen.kit.api.MXAPI;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.WorkFlowFormDetalActivity;

public class PhoneClickText extends ClickableSpan {

	private Context context;
	private String phone = "";
	private String name;
	private View.OnClickListener onClick;
	/**
	 * Set only by the five-argument constructor; otherwise it stays null and is still passed to
	 * the DAO lookups in updateDrawState.
	 */
	private String userid;

	public PhoneClickText(Context cxt, String phonetext, String nameText,
			View.OnClickListener onclick) {
		this.context = cxt;
		this.phone = phonetext;
		this.name = nameText;
		this.onClick = onclick;
	}
	
	public PhoneClickText(Context cxt, String phonetext, String nameText,
			View.OnClickListener onclick, String loginname) {
		this.context = cxt;
		this.phone = phonetext;
		this.name = nameText;
		this.onClick = onclick;
		this.userid = loginname;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		String loginName = new AppliationCenterDao(context).getLoginName(userid);
		// Highlight colour only when all of these hold: the activity's IM flag is nonzero, the DAO
		// says the user is an IM user, the login name is not "admin" in any case, and there is no
		// current user or the current user has a different login name. Otherwise the button colour
		// is used.
		if (((WorkFlowFormDetalActivity)context).com_workflow_mobileconfig_IM_enabled!=0  && new AppliationCenterDao(context).isEmiUser(userid)
				&& !loginName.equalsIgnoreCase("admin")
				&& (MXAPI.getInstance(context).currentUser() == null
						|| !loginName.equalsIgnoreCase(MXAPI.getInstance(context).currentUser().getLoginName()))) {
			ds.setColor(context.getResources().getColor(R.color.form_bg_user));
		} else {
			ds.setColor(context.getResources().getColor(R.color.buttom_color));
		}
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View view) {
		// A null, empty or whitespace-only phone makes the tap do nothing.
		if (phone == null || phone.trim().equals("")) {
			return;
		}
		// Tag format is name, colon, phone; for example name "Desk" and phone "8001" give
		// "Desk:8001".
		view.setTag(name + ":" + phone);
		if (view != null) {
			onClick.onClick(view);
		}
	}
}
