/*
 * Shows the current identity's subscribed accounts as a grid inside a vertical LinearLayout, with
 * a "no data" image when the list is empty. loadData reads owners from the local store, drops
 * those of type "2" and those matching a cached service account, and either asks the server for an
 * updated list (then reloads locally) or fills the shared list, padding the last row with
 * placeholders. Tapping an item opens its conversation, found locally or requested from the
 * server; a long press toggles delete mode, and the adapter's handler message drives the delete
 * confirmation. An optional broadcast receiver, registered with enableOcuChangeMonitor and removed
 * with disableOcuChangeMonitor, triggers a reload or refresh.
 */
package com.welbefen.kit.ui.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.contact.adapter.ContactPublicGridAdapter;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactOcuView extends LinearLayout {

    private Context mContext = null;

    private View content = null;

    private GridView gridView = null;

    private ImageView nodata = null;

    private ProgressBar loading = null;

    /**
     * The same list instance is handed to the grid adapter, so it is cleared and refilled in place
     * rather than replaced, followed by notifyDataSetChanged.
     */
    private List<ConversationOCUOwner> ocuList = new ArrayList<ConversationOCUOwner>();

    private ContactPublicGridAdapter adapter = null;

    private ConversationService service = null;

    /**
     * Read in init and again in reLoad; loadData and the click handlers dereference its current
     * identity without a null check.
     */
    private UserAccount currentUserInfo = null;

    /**
     * True while the adapter shows delete controls; toggled by long presses through startEdit and
     * endEdit.
     */
    private boolean isDeleteStatus = false;

    /**
     * Sent with the server request for the owner list; stays 0 unless setCategoryId is called
     * before loading.
     */
    private int categoryId;

    /**
     * Non-null only between enableOcuChangeMonitor and disableOcuChangeMonitor.
     */
    private BroadcastReceiver refreshBroadcastReceiver = null;

    private OnEditListener mEditListener = null;

    public ContactOcuView(Context context) {
        super(context);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        setClickable(false);
        setLongClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
        init();
    }

    public ContactOcuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        setClickable(false);
        setLongClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
        init();
    }

    public void setEditListener(OnEditListener editListener) {
        mEditListener = editListener;
    }

    /**
     * Receives messages from the grid adapter; what 0 carries the account's person id as a String
     * in obj and asks for delete confirmation.
     */
    private class PublicGridHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                final int personID = Integer.parseInt((String) msg.obj);
                MXDialog.Builder builder = new MXDialog.Builder(mContext);
                builder.setMessage(R.string.mx_ask_delete_star);
                builder.setPositiveButton(R.string.mx_ok, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The server is updated first; local storage and the list change only in
                        // success, so a failed call leaves the grid as it was.
                        service.syncOCUOwnerToServer(false, personID, new WBViewCallBack(mContext, true,
                                mContext.getResources().getString(R.string.mx_warning_dialog_title), mContext
                                        .getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                            @Override
                            public void success(Object obj) {
                                service.removeOcuOwnerInfo(mContext, currentUserInfo.getCurrentIdentity().getId(),
                                        personID);

                                // Removes only the first entry with that person id, then redraws
                                // the grid.
                                if (ocuList != null && !ocuList.isEmpty()) {
                                    for (int i = 0; i < ocuList.size(); i++) {
                                        if (personID == ocuList.get(i).getPublic_person_id()) {
                                            ocuList.remove(i);
                                            break;
                                        }
                                    }
                                }
                                prepareViewData();
                            }

                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }

                        });
                    }

                });

                builder.setNegativeButton(R.string.mx_cancel, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
                android.app.AlertDialog dg = builder.create();
                dg.show();
            }
        }
    }

    /**
     * Builds the grid once per view: inflates the layout, binds the adapter to the shared list and
     * sets the column count from the screen width at this moment.
     */
    private void init() {
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        content = LayoutInflater.from(mContext).inflate(R.layout.mx_ocu_grid_view, null);
        gridView = (GridView) content.findViewById(R.id.mx_gridview);
        nodata = (ImageView) content.findViewById(R.id.nodata);
        loading = (ProgressBar) content.findViewById(R.id.firstloading);
        service = new ConversationService();
        adapter = new ContactPublicGridAdapter(mContext, ocuList);
        adapter.setHandler(new PublicGridHandler());
        gridView.setNumColumns(getColumn(mContext));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConversationOCUOwner ocuOwner = ocuList.get(position);

                // Placeholders only pad the last row and have no conversation behind them.
                if (ocuOwner.isPlaceHolder()) {
                    return;
                }

                Conversation conversation = DBStoreHelper.getInstance(mContext).queryConversationByInterlocutor(
                        ocuOwner.getPublic_person_id(), currentUserInfo.getCurrentIdentity().getId(), null, false);

                final Intent intent = new Intent(mContext, ConversationActivity.class);
                // A locally stored conversation opens at once; otherwise the server is asked for
                // it and the screen opens only if a non-null conversation comes back.
                if (conversation != null) {
                    intent.putExtra("conversation_object", conversation);
                    WBSysUtils.handleUnreadMessage(mContext, conversation, intent);
                    mContext.startActivity(intent);
                } else {
                    new ConversationService().requestConversationByOcu(ocuOwner.getPublic_person_id(),
                            new WBViewCallBack(mContext, true, mContext.getResources().getString(
                                    R.string.mx_warning_dialog_title), mContext.getResources().getString(
                                    R.string.mx_warning_dialog_in_progress)) {

                                @Override
                                public void success(Object obj) {
                                    Conversation result = (Conversation) obj;
                                    if (result != null) {
                                        result.setDraft("true");
                                        intent.putExtra("conversation_object", result);
                                        mContext.startActivity(intent);
                                    }
                                }

                                @Override
                                public void failure(MXError error) {
                                    super.failure(error);
                                }

                            });

                }
            }
        });

        gridView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ConversationOCUOwner ocuOwner = ocuList.get(position);

                // Returning false leaves a long press on padding unconsumed.
                if (ocuOwner.isPlaceHolder()) {
                    return false;
                }

                if (isDeleteStatus) {
                    endEdit();
                } else {
                    startEdit();
                }

                return true;
            }
        });

        addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
    }

    /**
     * Any earlier receiver is unregistered first, so repeated calls never leave two receivers
     * delivering the same broadcast.
     */
    public void enableOcuChangeMonitor() {
        if (refreshBroadcastReceiver != null) {
            mContext.unregisterReceiver(refreshBroadcastReceiver);
            refreshBroadcastReceiver = null;
        }

        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("com.welbefen.refresh.ocuinfos");

        refreshBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("com.welbefen.refresh.ocuinfos")) {
                    // When the extra is true, the local store is read again without a server
                    // request; otherwise only the adapter is redrawn.
                    boolean needReload = intent.getBooleanExtra("isNeedReoload", false);

                    if (needReload) {
                        loadData(false);
                    } else {
                        refresh();
                    }
                }
            }
        };

        // Only senders holding the app's signature permission can deliver this broadcast; the null
        // handler runs onReceive on the main thread.
        mContext.registerReceiver(refreshBroadcastReceiver, refreshFilter, MXKit.getInstance()
                .getAppSignaturePermission(), null);

    }

    public void disableOcuChangeMonitor() {
        if (refreshBroadcastReceiver != null) {
            mContext.unregisterReceiver(refreshBroadcastReceiver);
            refreshBroadcastReceiver = null;
        }
    }

    /**
     * Does nothing while the list is empty, so it never shows the "no data" image by itself.
     */
    public void refresh() {
        if (ocuList == null || ocuList.isEmpty()) {
            return;
        }
        prepareViewData();
        onLoad();
    }

    /**
     * Skips loading entirely when no user or identity is cached; otherwise it hides the "no data"
     * image and requests fresh data from the server.
     */
    public void reLoad() {
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null)
            return;
        nodata.setVisibility(View.GONE);
        loadData(true);
    }

    private void prepareViewData() {
        adapter.notifyDataSetChanged();
    }

    /**
     * From the normal state this turns on the adapter's delete controls and notifies the listener
     * once.
     */
    public void startEdit() {
        boolean hasChanged = false;

        if (!isDeleteStatus) {
            adapter.enableDeleteStatus();
            hasChanged = true;
        }

        prepareViewData();
        isDeleteStatus = !isDeleteStatus;

        if (mEditListener != null && hasChanged) {
            mEditListener.onStartEdit();
        }
    }

    /**
     * Leaves delete mode only if it is active, notifying the listener only in that case; the
     * redraw is skipped when no user is cached.
     */
    public void endEdit() {
        boolean hasChanged = false;

        if (isDeleteStatus) {
            adapter.disabeDeleteStatus();
            isDeleteStatus = !isDeleteStatus;
            hasChanged = true;
        }

        if (currentUserInfo != null)
            prepareViewData();

        if (mEditListener != null && hasChanged) {
            mEditListener.onEndEdit();
        }
    }

    /**
     * With isRequestData true the method returns after starting the server request, whose success
     * calls loadData(false) to rebuild the list from the updated local store.
     */
    public synchronized void loadData(boolean isRequestData) {
        int currentIndentityId = currentUserInfo.getCurrentIdentity().getId();
        List<ConversationOCUOwner> localOCUList = service.loadOCUOwnerlList(mContext, currentIndentityId);
        List<ConversationOCUOwner> tempOCUList = new ArrayList<ConversationOCUOwner>();

        // Owners of type "2" are set aside for exclusion.
        if (localOCUList != null && !localOCUList.isEmpty()) {
            for (int i = 0; i < localOCUList.size(); i++) {
                if (localOCUList.get(i).getOcuType().equals("2")) {
                    tempOCUList.add(localOCUList.get(i));
                }
            }
        }

        HashMap<String, ConversationOcuInfo> ocuinfos = MXCacheManager.getInstance().cachedOcuinfos();

        // Owners whose person id matches a cached service account are also excluded; the inner
        // break avoids adding the same owner twice for one match.
        if (localOCUList != null && !localOCUList.isEmpty()) {
            for (ConversationOCUOwner owner : localOCUList) {
                for (ConversationOcuInfo info : ocuinfos.values()) {
                    if (info.isService_ocu() && info.getOcuUserID() == owner.getPublic_person_id()) {
                        tempOCUList.add(owner);
                        break;
                    }
                }
            }
        }

        for (ConversationOCUOwner owner : tempOCUList) {
            if (localOCUList.contains(owner)) {
                localOCUList.remove(owner);
            }
        }

        // An empty filtered list is sent to the server as null; without a request it clears the
        // grid, and onLoad then shows the "no data" image.
        if (localOCUList == null || localOCUList.isEmpty()) {
            if (isRequestData) {
                requestSubscribedPublicAccount(null);
                return;
            } else {
                clearOcuList();
                prepareViewData();
            }
        } else {
            if (isRequestData) {
                requestSubscribedPublicAccount(localOCUList);
                return;
            } else {
                clearOcuList();
                addToOcuList(localOCUList);
                prepareViewData();
            }
        }

        onLoad();
    }

    /**
     * Offline, only the "no data" state is updated from the list already shown; no request is
     * made.
     */
    private void requestSubscribedPublicAccount(final List<ConversationOCUOwner> localOcus) {
        if (!WBSysUtils.isNetworkConnected(mContext)) {
            onLoad();
            return;
        }

        loading.setVisibility(View.VISIBLE);

        int currentIdentityId = currentUserInfo.getCurrentIdentity().getId();
        // The -1 argument and the filtered local list are passed through to the service unchanged.
        service.requestOCUOwnerList(currentIdentityId, -1, categoryId, localOcus, new WBViewCallBack(mContext) {

            @Override
            public void success(Object obj) {
                loading.setVisibility(View.GONE);
                loadData(false);
            }

            @Override
            public void failure(MXError error) {
                // The failure path hides the spinner but leaves the list and the "no data" image
                // as they were.
                loading.setVisibility(View.GONE);
                super.failure(error);
            }

        });
    }

    /**
     * Placeholders count as items here, but they are only added alongside real owners.
     */
    private void onLoad() {
        if (ocuList == null || ocuList.size() <= 0) {
            nodata.setVisibility(View.VISIBLE);
        } else {
            nodata.setVisibility(View.GONE);
        }
    }

    private void clearOcuList() {
        synchronized (this.ocuList) {
            ocuList.clear();
        }
    }

    /**
     * For example, 7 owners on a 4-column grid leave 7 % 4 = 3 in the last row, so 4 - 3 = 1
     * placeholder is added, giving 8 items; 8 owners need no padding.
     */
    private void addToOcuList(List<ConversationOCUOwner> ocuOwnerList) {
        synchronized (this.ocuList) {
            int count = ocuOwnerList == null ? 0 : ocuOwnerList.size();
            int modCount = count % getColumn(mContext);
            int filledCount = modCount > 0 ? getColumn(mContext) - modCount : 0;

            ocuList.addAll(ocuOwnerList);

            // Pad the last grid row with placeholder items
            for (int i = 0; i < filledCount; i++) {
                ConversationOCUOwner ocuOwner = new ConversationOCUOwner();
                ocuOwner.setPlaceHolder(true);
                ocuList.add(ocuOwner);
            }
        }
    }

    /**
     * Screen width divided by the item width, clamped between the min and max column resources;
     * for example, width 1080 and item width 200 give 5, which becomes 4 if the maximum is 4. A
     * result at or below the minimum becomes the minimum.
     */
    public int getColumn(Context context) {
        int columsWidth = WindowUtils.getScreenWidth(context);
        int columnWidth = (int) context.getResources().getDimension(R.dimen.mx_default_grid_item_width);
        int num = columsWidth / columnWidth;

        int minNum = Integer.parseInt(context.getString(R.string.app_center_gridview_minColum));
        int maxNum = Integer.parseInt(context.getString(R.string.app_center_gridview_maxColum));

        if (num > minNum) {
            num = num >= maxNum ? maxNum : num;
        } else {
            num = minNum;
        }

        return num;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Fired only on an actual change into or out of delete mode.
     */
    public interface OnEditListener {

        public void onStartEdit();

        public void onEndEdit();
    }
}
