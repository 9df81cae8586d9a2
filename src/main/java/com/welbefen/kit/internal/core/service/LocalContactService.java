/*
 * Reads the phone's contacts into LocalContact objects and writes new ones into the system
 * contacts provider. Reading queries ContactsContract.Contacts and, for each contact marked as
 * having a number, the phone table for its first number. Writing starts at addContact, which
 * builds one contact and hands it to saveContactsToMobile. That method splits the list into groups
 * of 200 and applies each group as one batch of insert operations.
 */
package com.welbefen.kit.internal.core.service;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.welbefen.kit.internal.common.bean.LocalContact;

import java.util.ArrayList;
import java.util.List;

public class LocalContactService {

	private ArrayList<LocalContact> localMBContactList = new ArrayList<LocalContact>();
	/**
	 * Created on the first getInstance call, without locking.
	 */
	private static LocalContactService instance;
	private Object mLock = new Object();

	private LocalContactService() {
	}

	public static LocalContactService getInstance() {
		if (instance == null) {
			instance = new LocalContactService();
		}
		return instance;
	}

	/**
	 * Returns a new list on each call, while localMBContactList is only cleared. Each contact's id
	 * ends up as its provider _ID, which replaces the row index set first. If an exception stops
	 * the loop, the contacts read so far are still returned.
	 */
	public synchronized List<LocalContact> loadLocalSimpleMBContactsList(Context context) {
		synchronized (mLock) {
			localMBContactList.clear();

			List<LocalContact> localAllcontacts = new ArrayList<LocalContact>();

			ContentResolver cr = context.getContentResolver();

			Cursor cs = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

			Log.e("TAG", "" + cs.getCount());
			try {
				// A fresh cursor is before its first row, so the loop reads from the start; an
				// empty cursor gives an empty list.
				if (cs.isBeforeFirst()) {
					int i = 0;
					while (cs.moveToNext()) {
						LocalContact Icontacts = new LocalContact();
						Icontacts.setId(String.valueOf(i));

						String name = cs.getString(cs.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						Icontacts.setName(name);

						String _id = cs.getString(cs.getColumnIndex(ContactsContract.Contacts._ID));

						Icontacts.setId(_id);
						Log.e("name", "" + name);

						int number = cs.getInt(cs.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
						Log.e("phoneCount", "" + number);

						// Only the first phone row is used, with its spaces removed. If no phone
						// row is found, the phone stays unset instead of becoming "".
						if (number > 0) {
							Log.e("TAG", "number is not null");
							// 获取次联系人的电话号码
							Cursor cPhone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + _id, null, null);

							Log.e("cursor", "" + cPhone.getCount());
							if (cPhone.moveToNext()) {
								String num = cPhone.getString(cPhone
								        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								Icontacts.setPhone(trimPhoneNumber(num));
								Log.e("num", "" + num);

							}
							cPhone.close();

						} else {
							Icontacts.setPhone("");
							Log.e("TAG", "number is null");
						}
						localAllcontacts.add(Icontacts);
						i++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cs != null) {
					cs.close();
				}
			}
			return localAllcontacts;
		}
	}

	/**
	 * 保存联系人到手机中通讯录中
	 * 
	 * @param context
	 * @param contacts
	 */
	private void saveContactsToMobile(Context context, List<LocalContact> contacts) {
		// 分割联系人
		List<List<LocalContact>> mylist = generateFileGriditemList(contacts, 200);
		// Each group is applied on its own, so a group that fails does not stop the groups after
		// it.
		for (List<LocalContact> list : mylist) {
			saveContactsSubListToMobile(context, list);
		}
	}

	private void saveContactsSubListToMobile(Context context, List<LocalContact> contacts) {

		// x新添通讯录的批量添加的方法和过程
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		for (LocalContact contact : contacts) {
			// 新建一个联系人的编号
			int rawContractID = operations.size();
			// 创建一个新的空联系人
			operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
			        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
			        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
			        .withYieldAllowed(true).build());

			// The back reference points at rawContractID, which is the index of this contact's
			// RawContacts insert within operations, so both data rows attach to the raw contact
			// just created. For the second contact that index is 3, after the first contact's
			// three operations.
			operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
			        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContractID)

			        .withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE,
			                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
			        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName())
			        .withYieldAllowed(true).build()

			);

			operations
			        .add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
			                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContractID)

			                .withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE,
			                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
			                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getPhone())
			                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, contact.getPhoneType())
			                .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, "").withYieldAllowed(true).build());
		}

		// A failure of the whole batch is printed and not passed on, so the caller gets no signal.
		try {
			ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
			        operations);
			for (ContentProviderResult single : results) {
				Log.i("UpdateToDB", single.toString());
			}
		} catch (RemoteException e) {
			e.printStackTrace();

		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 说明：把List按照分组大小,分割成N个小组
	 * 
	 * @param list
	 *            要分割的List
	 * @param num
	 *            每组的个数
	 */
	private List<List<LocalContact>> generateFileGriditemList(List<LocalContact> list, int num) {
		// For example, 450 contacts with num 200 give div 2 and off 50, so the groups hold 200,
		// 200 and 50. A list of 400 gives two groups and no empty last one, and an empty list
		// gives no groups.
		List<List<LocalContact>> subLists = new ArrayList<List<LocalContact>>();
		int div = list.size() / num;
		int off = list.size() % num;
		for (int i = 0; i < div; i++) {
			List<LocalContact> temp = new ArrayList<LocalContact>();
			for (int j = 0; j < num; j++) {
				temp.add(list.get(i * num + j));
			}
			subLists.add(temp);
		}
		List<LocalContact> lastgroup = new ArrayList<LocalContact>();
		for (int k = 0; k < off; k++) {
			lastgroup.add(list.get(num * div + k));
		}
		if (!lastgroup.isEmpty()) {
			subLists.add(lastgroup);
		}
		return subLists;
	}

	/**
	 * 保存联系人信息到手机通讯录中
	 * 
	 * @param contactName
	 * @param phone
	 */
	public void addContact(Context context, String contactName, String phone, String tel) {
		// A non-empty tel replaces the phone and sets the type to home, so only one number is
		// saved. With neither, phone and type stay as LocalContact sets them.
		LocalContact contact = new LocalContact();
		contact.setName(contactName);
		if (phone != null && !"".equals(phone)) {
			contact.setPhoneType(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			contact.setPhone(phone);
		}
		if (tel != null && !"".equals(tel)) {
			contact.setPhoneType(ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
			contact.setPhone(tel);
		}
		ArrayList<LocalContact> contacts = new ArrayList<LocalContact>();
		contacts.add(contact);
		saveContactsToMobile(context, contacts);
	}

	/**
	 * Trims both ends and then removes every inner space, so " 138 0000 1111 " becomes
	 * "13800001111". Only plain spaces are removed.
	 */
	private String trimPhoneNumber(String phNum) {
		phNum = phNum.trim();
		return TextUtils.isEmpty(phNum) ? phNum : phNum.replaceAll(" ", "");
	}
}
