/*
 * Shows and edits the settings of one account: muting new-mail notifications, the automatic check
 * interval, the incoming and outgoing server editors, and removal. showSettingInfo passes the
 * account's UUID as EXTRA_ACCOUNT, and onCreate resolves it to mAccount through Preferences.
 * onCreate reads mAccount directly, so the UUID must match a stored account. The check interval is
 * displayed by matching the interval minutes, as a string, against the values array and showing
 * the entry at the same index. Every change is saved to Preferences right away, and the logout
 * broadcast closes the screen as it does on the list screen.
 */
package com.welbefen.kit.mail.setting;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.account.AccountSetupActivity;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.activity.ConfirmationDialog;
import com.welbefen.kit.mail.k9.activity.K9Activity;
import com.welbefen.kit.mail.k9.activity.MessageList;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupOutgoing;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.service.MailService;

public class MailSettingInfoActivity extends K9Activity{


	private ImageButton mBtnBack;
	private BroadcastReceiver finishBroadcastReceiver;
	private LinearLayout mx_mail_account_setting_mail_check_frequency;

	private TextView folder_check_frequency;
	/**
	 * Parallel arrays from resources: the entry at index i is the label shown for the value at
	 * index i.
	 */
	private CharSequence[] frequencyEntriesList;
	private CharSequence[] frequencyValuesList;

	/**
	 * Carries the account UUID as a string, not the Account object.
	 */
	public static final String EXTRA_ACCOUNT = "account";
	/**
	 * Sets the title to mAccount's description, so it runs only after onCreate has resolved
	 * mAccount.
	 */
	private void initializeActionBar() {

		mActionBar = getActionBar();
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setIcon(R.drawable.mx_btn_back);
		mActionBar.setCustomView(R.layout.mx_mail_actionbar_custom);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setHomeButtonEnabled(true);
		TextView actionBarTitle = (TextView) mActionBar.getCustomView().findViewById(R.id.actionbar_title_first);
		actionBarTitle.setText(mAccount.getDescription());
		mActionBar.hide();
		super.initActionBar();
	}

	private ActionBar mActionBar;
	private TextView mTvTitle;
	private LocalBroadcastManager mLocalBroadcastManager;
	private Account mAccount;
	private LinearLayout mx_mail_account_settings_outgoing;
	private LinearLayout mx_mail_account_settings_incoming;
	private LinearLayout mx_mail_account_settings_server;
	/**
	 * Id passed to showDialog, and then recognised in onCreateDialog and onPrepareDialog.
	 */
	private final static int DIALOG_REMOVE_ACCOUNT = 1;

	public static void showSettingInfo(Context context,Account account){
		Intent intent = new Intent(context,MailSettingInfoActivity.class);
		intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		String messageAccount = getIntent().getStringExtra(EXTRA_ACCOUNT);

		// Resolves the UUID extra to the stored account that every later step reads.
		mAccount=Preferences.getPreferences(this).getAccount(messageAccount);

		setContentView(R.layout.mx_mail_activity_mail_setting_info);
		frequencyEntriesList=this.getResources().getStringArray(R.array.mx_mail_account_settings_check_frequency_entries);
		frequencyValuesList=this.getResources().getStringArray(R.array.mx_mail_account_settings_check_frequency_values);
        resetHeaderLayout();
        LinearLayout mail_setting_mute = (LinearLayout)findViewById(R.id.mail_setting_mute);
        final LinearLayout mail_setting_account_remove = (LinearLayout)findViewById(R.id.mail_setting_account_remove);
        mx_mail_account_setting_mail_check_frequency = (LinearLayout)findViewById(R.id.mx_mail_account_setting_mail_check_frequency);
        mx_mail_account_settings_outgoing = (LinearLayout)findViewById(R.id.mx_mail_account_settings_outgoing);
        mx_mail_account_settings_incoming = (LinearLayout)findViewById(R.id.mx_mail_account_settings_incoming);
        mx_mail_account_settings_server = (LinearLayout)findViewById(R.id.mx_mail_account_settings_server);
		final CheckBox mail_setting_mute_check = (CheckBox)findViewById(R.id.mail_setting_mute_check);
		folder_check_frequency = (TextView) findViewById(R.id.folder_check_frequency);
		// For example, an interval of 15 becomes "15". If the values array holds "15" at index i,
		// the label becomes entries[i]. With no match the text keeps its layout default.
		String value = String.valueOf(mAccount.getAutomaticCheckIntervalMinutes());
		for(int i=0;i<frequencyValuesList.length;i++){
			if(frequencyValuesList[i].equals(value)){
				folder_check_frequency.setText(frequencyEntriesList[i]);
			}
		}
		// The checkbox means muted, so it is the inverse of isNotifyNewMail.
		mail_setting_mute_check.setChecked(!mAccount.isNotifyNewMail());
        mail_setting_mute.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 if (mail_setting_mute_check.isChecked()) {
					 mail_setting_mute_check.setChecked(false);
					mAccount.setNotifyNewMail(true);
					MXUIEngine.getInstance().getChatManager().updateCustomConversationNotify(MailSettingInfoActivity.this, 0, "mxmail://"+mAccount.getEmail(), true);
		        }else{
		        	mail_setting_mute_check.setChecked(true);
		        	mAccount.setNotifyNewMail(false);
					MXUIEngine.getInstance().getChatManager().updateCustomConversationNotify(MailSettingInfoActivity.this, 0, "mxmail://"+mAccount.getEmail(), false);
				}
				mAccount.save(Preferences.getPreferences(MailSettingInfoActivity.this));
			}
		});
        mail_setting_account_remove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_REMOVE_ACCOUNT);
			}
		});
		mx_mail_account_setting_mail_check_frequency.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showFrequencyChoiceListDialog();
			}
		});

		
		mx_mail_account_setting_mail_check_frequency.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showFrequencyChoiceListDialog();
			}
		});
		mx_mail_account_settings_outgoing.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 AccountSetupOutgoing.actionEditOutgoingSettings(MailSettingInfoActivity.this, mAccount);
			}
		});
		mx_mail_account_settings_incoming.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 AccountSetupActivity.actionEditIncomingSettings(MailSettingInfoActivity.this, mAccount);
			}
		});
		// The server row opens the same incoming-settings editor as the incoming row.
		mx_mail_account_settings_server.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AccountSetupActivity.actionEditIncomingSettings(MailSettingInfoActivity.this, mAccount);
			}
		});
		registReceiver();
		initializeActionBar();
	}

	private void resetHeaderLayout() {
		mBtnBack = (ImageButton)findViewById(R.id.btn_mx_mail_message_setting_info_back);
		mTvTitle= (TextView) findViewById(R.id.tv_mx_message_setting_info_title);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mTvTitle.setText(mAccount.getDescription());	
	}
	/**
	 * Preselects the index whose value matches the current interval, or index 0 when nothing
	 * matches.
	 */
	protected void showFrequencyChoiceListDialog() {
		String value = String.valueOf(mAccount.getAutomaticCheckIntervalMinutes());
		int currentSelected = 0;
		for(int i=0;i<frequencyValuesList.length;i++){
			if(frequencyValuesList[i].equals(value)){
				currentSelected=i;
			}
		}
		AlertDialog alertDialog = new AlertDialog.Builder(this)
        .setTitle(getResources().getString(R.string.mx_mail_account_setup_options_mail_check_frequency_label))
        .setSingleChoiceItems(frequencyEntriesList, currentSelected, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Updates the label, parses the chosen value as whole minutes and saves the
				// account. MailService.actionReset is called only after the save.
				String value = (String) frequencyValuesList[which];
				folder_check_frequency.setText(frequencyEntriesList[which]);
				mAccount.setAutomaticCheckIntervalMinutes(Integer.parseInt(value));
				mAccount.save(Preferences.getPreferences(MailSettingInfoActivity.this));
                MailService.actionReset(MailSettingInfoActivity.this, null);
				dialog.dismiss();
			}
		})
		.setNegativeButton(getString(R.string.mx_mail_cancel_action),
		new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
        .show();
	}
	/**
	 * Builds the removal confirmation, or returns null when there is no account. On confirm it
	 * deletes the local store and tells the messaging controller. It then deletes the account from
	 * Preferences, updates services, removes the chat conversation and sends the logout notice.
	 * Finally it either finishes the screen or, when no accounts remain, calls refresh.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
        if (id == DIALOG_REMOVE_ACCOUNT) {
            if (mAccount == null) {
                return null;
            } else {
                return ConfirmationDialog.create(this, id,
                                                 R.string.mx_mail_account_delete_dlg_title,
                                                 getString(R.string.mx_mail_account_delete_dlg_instructions_fmt,
                                                           mAccount.getDescription()),
                                                 R.string.mx_mail_okay_action,
                                                 R.string.mx_mail_cancel_action,
                new Runnable() {
                    @Override
                    public void run() {
                        if (mAccount instanceof Account) {
                            Account accountToRemove = mAccount;
                            // Store deletion failures are swallowed so the remaining removal steps
                            // still run.
                            try{
                            	accountToRemove.getLocalStore().delete();
                            } catch (Exception e) {
                                // Ignore
                            }
                            MessagingController.getInstance(getApplication()).notifyAccountCancel(MailSettingInfoActivity.this, accountToRemove);
                            Preferences.getPreferences(MailSettingInfoActivity.this).deleteAccount(accountToRemove);
                            MXMail.setServicesEnabled(MailSettingInfoActivity.this);
							MXUIEngine.getInstance().getChatManager().removeCustomConversation(MailSettingInfoActivity.this,0,"mxmail://"+accountToRemove.getEmail());
                            // Read after deleteAccount, so the count excludes the removed account.
                            Account[] accounts = Preferences.getPreferences(MailSettingInfoActivity.this).getAccounts();
                            MXMail.getInstance().logoutExchangeNotify(MailSettingInfoActivity.this,accountToRemove.getDescription());
                            if(accounts!=null && accounts.length>=1){
                            	MailSettingInfoActivity.this.finish();
                            }else{
                            	MailSettingInfoActivity.this.refresh();
                            }
                        }
                    }
                });
            }
        }
        // Reached for any id other than DIALOG_REMOVE_ACCOUNT, whose branch always returns.
        return super.onCreateDialog(id);
    }
	protected void refresh() {
		MessageList.actionAccountChange(this);
	}
	@Override
    public void onPrepareDialog(int id, Dialog d) {
        AlertDialog alert = (AlertDialog) d;
        if (id == DIALOG_REMOVE_ACCOUNT) {
            alert.setMessage(getString(R.string.mx_mail_account_delete_dlg_instructions_fmt, mAccount.getDescription()));
        }
        super.onPrepareDialog(id, d);
    }
	private void registReceiver() {
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.welbefen.mail.logout");
		finishBroadcastReceiver=new BroadcastReceiver() {
				
			@Override
			public void onReceive(Context context, Intent intent) {
				if("com.welbefen.mail.logout".equals(intent.getAction())){
					finish();
				}
			}
		};
    	// Finishes this screen on the logout action and is removed in onDestroy.
    	mLocalBroadcastManager.registerReceiver(finishBroadcastReceiver, intentFilter);
	}
	@Override
	protected void onDestroy() {
		// Skips unregistering when the receiver was never created.
		if(finishBroadcastReceiver!=null)
			mLocalBroadcastManager.unregisterReceiver(finishBroadcastReceiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the screen, and every item is reported as handled.
		if(item.getItemId() == android.R.id.home){
			finish();
		}
		return true;
	}
}
