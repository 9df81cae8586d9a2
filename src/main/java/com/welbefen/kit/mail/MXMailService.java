/*
 * Sends mail backend requests through MXHttpClientAsync from a lazily created singleton.
 * findProviderForDomain fetches the server settings for a domain and turns them into an
 * AccountSetupBasics.Provider with incoming and outgoing URI templates. registerExchange and
 * logoutExchange post Exchange credentials or an email, with a header holding an MD5 of the
 * current identity's name. Every method returns before its request completes, and results arrive
 * only through the WBViewCallBack given to each MXHttpCallBack.
 */
package com.welbefen.kit.mail;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.MD5Util;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupBasics;
import com.welbefen.kit.utils.logutils.MXLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MXMailService {
	/**
	 * Codes 0, 1 and 2 are the same values that findProviderForDomain maps from mailbox_ssl and
	 * smtp_ssl.
	 */
	public static int	MAIL_SECURITY_NONE	= 0;

	public static int	MAIL_SECURITY_SSL	= 1;

	public static int	MAIL_SECURITY_TLS	= 2;

	private static MXMailService	instance;

	/**
	 * Created on the first call and reused after that.
	 */
	public static MXMailService getInstance() {
		if (instance == null) {
			instance = new MXMailService();
		}
		return instance;
	}

	/**
	 * Returns null every time; the provider, or null when the response body is null, comes
	 * asynchronously through the callback's success.
	 */
	public AccountSetupBasics.Provider findProviderForDomain(Context context,
			String domain, WBViewCallBack callBack) {
		RequestParams params = new RequestParams();
		params.setRequestType(MXMethod.GET);
		// The domain is inserted into the MAIL_SERVER_CONFIG endpoint, and the GET carries no
		// params, headers or files.
		params.setWbinterface(MXInterface.MAIL_SERVER_CONFIG
				.insertParam(domain));
		params.setParams(null);
		params.setHeaders(null);
		params.setFiles(null);

		MXHttpCallBack mxHttpCallBack = new MXHttpCallBack() {
			@Override
			public void success(Object obj) {
				JSONObject object = (JSONObject) obj;
				if (object == null) {
					mCallBack.success(null);
					return;
				}
				MXLog.log("mxmail", "get provider details {} ",
						object.toString());

				String mailserver = object.getString("mailbox");
				// fastjson's getIntValue and getBooleanValue give 0 and false for absent keys, so
				// a missing mailbox_ssl or smtp_ssl means a plain scheme.
				int mailbox_port = object.getIntValue("mailbox_port");
				int protocol = object.getIntValue("protocol");
				String serverId = object.getString("server_id");
				String serverName = object.getString("server_name");
				String smtpServer = object.getString("smtp");
				int smtp_port = object.getIntValue("smtp_port");
				boolean support_exchange = object
						.getBooleanValue("support_exchange");
				int mailbox_ssl = object.getIntValue("mailbox_ssl");
				int smtp_ssl = object.getIntValue("smtp_ssl");

				AccountSetupBasics.Provider p = new AccountSetupBasics.Provider();
				p.id = serverId;
				p.label = serverName;
				// domain is filled with server_id, the same value as id.
				p.domain = serverId;
				p.support_exchange = support_exchange;

				// Protocol 1 gives imap and 2 gives pop3, with mailbox_ssl 1 adding +ssl and 2
				// adding +tls; for example protocol 2 with mailbox_ssl 1 gives pop3+ssl, and any
				// other combination leaves the scheme empty.
				String schemaIMAPPOP = protocol == 1 && mailbox_ssl == 1 ? "imap+ssl"
						: protocol == 1 && mailbox_ssl == 2 ? "imap+tls"
								: protocol == 1 && mailbox_ssl == 0 ? "imap"
										: protocol == 2 && mailbox_ssl == 1 ? "pop3+ssl"
												: protocol == 2
														&& mailbox_ssl == 2 ? "pop3+tls"
														: protocol == 2
																&& mailbox_ssl == 0 ? "pop3"
																: "";

				// smtp_ssl maps the same way: 1 gives smtp+ssl, 2 smtp+tls, 0 plain smtp, and any
				// other value an empty scheme.
				String schemaSMTP = smtp_ssl == 1 ? "smtp+ssl"
						: smtp_ssl == 2 ? "smtp+tls" : smtp_ssl == 0 ? "smtp"
								: "";

				URI incomingUri;
				try {
					incomingUri = new URI(schemaIMAPPOP, null, mailserver,
							mailbox_port, null, null, null);

					URI smtpUri = new URI(schemaSMTP, null, smtpServer,
							smtp_port, null, null, null);

					p.incomingUriTemplate = incomingUri;
					p.outgoingUriTemplate = smtpUri;
					// The literal $user token is the username template for both directions.
					p.incomingUsernameTemplate = "$user";
					p.outgoingUsernameTemplate = "$user";
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				// Also reached after a URISyntaxException, in which case p has no URI or username
				// templates.
				mCallBack.success(p);
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

		};
		mxHttpCallBack.setViewCallBack(callBack);
		new MXHttpClientAsync(mxHttpCallBack).execute(params);
		return null;
	}

	public void registerExchange(Context context, String email,
			String username, String password, WBViewCallBack callBack) {
		RequestParams params = new RequestParams();
		params.setRequestType(MXMethod.POST);
		params.setWbinterface(MXInterface.EXCHANGE_REGISTER);

		// The signing header is the MD5 of the current identity's name, which is null when no user
		// or identity is cached.
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		String deviceTicket = userAccount != null
				&& userAccount.getCurrentIdentity() != null ? userAccount
				.getCurrentIdentity().getName() : null;
		TreeMap<String, String> headers = new TreeMap<String, String>();
		headers.put("EMAIL_DISTRIBUTE_SIGN",
				MD5Util.getMD5String(deviceTicket));
		params.setHeaders(headers);

		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("email", email));
		p.add(new BasicNameValuePair("username", username));
		// The password is sent only as the output of MXAPI.encryptString, which is given the
		// literal passphrase and the email as well.
		p.add(new BasicNameValuePair("password", MXAPI.getInstance(context)
				.encryptString(
						"<AES256_PASSPHRASE>",
						email, password)));
		params.setParams(p);
		params.setFiles(null);
		params.setSilent(true);

		MXHttpCallBack mxHttpCallBack = new MXHttpCallBack() {
			@Override
			public void success(Object obj) {
				JSONObject object = (JSONObject) obj;
				if (object == null) {
					mCallBack.success(null);
					return;
				}

				String msg = object.getString("msg");
				// Success is forwarded only when msg is exactly "OK"; any other msg, or none,
				// produces no callback.
				if (msg != null && "OK".equals(msg)) {
					mCallBack.success(obj);
				}
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

		};
		mxHttpCallBack.setViewCallBack(callBack);
		new MXHttpClientAsync(mxHttpCallBack).execute(params);
	}

	public void logoutExchange(final String email, WBViewCallBack callBack) {
		RequestParams params = new RequestParams();
		params.setRequestType(MXMethod.POST);
		params.setWbinterface(MXInterface.EXCHANGE_LOGOUT);

		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		String deviceTicket = userAccount != null
				&& userAccount.getCurrentIdentity() != null ? userAccount
				.getCurrentIdentity().getName() : null;
		TreeMap<String, String> headers = new TreeMap<String, String>();
		headers.put("EMAIL_DISTRIBUTE_SIGN",
				MD5Util.getMD5String(deviceTicket));
		params.setHeaders(headers);

		// A null or empty email sends the logout with no parameters.
		if (TextUtils.isEmpty(email)) {
			params.setParams(null);
		} else {
			List<NameValuePair> p = new ArrayList<NameValuePair>();
			p.add(new BasicNameValuePair("email", email));
			params.setParams(p);
		}
		params.setFiles(null);
		params.setSilent(true);

		MXHttpCallBack mxHttpCallBack = new MXHttpCallBack() {
			@Override
			public void success(Object obj) {
				JSONObject object = (JSONObject) obj;
				if (object == null) {
					mCallBack.success(null);
					return;
				}

				String msg = object.getString("msg");
				// As in registerExchange, only a msg of "OK" reaches the callback.
				if (msg != null && "OK".equals(msg)) {
					mCallBack.success(obj);
				}
			}

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

		};
		mxHttpCallBack.setViewCallBack(callBack);
		new MXHttpClientAsync(mxHttpCallBack).execute(params);
	}

}
