/*
 * Backs a grid of conversation members, or of VIP entries, together with an add tile and a delete
 * tile. Each entry's person_id decides its view type: sentinel ids from
 * ConversationSettingActivity mark the add tile (type 1) and the delete tile (type 2), and every
 * other entry is a member tile (type 0). Taps are not handled here. They are sent as Message codes
 * to the Handler given by setHandler: 0 or 3 to add, 1 to show a person, and 2 or 4 to delete,
 * with the VIP flag choosing between each pair. The delete tile toggles a delete mode that shows a
 * remove badge on every member except the current user. setHandler must be called before any tap,
 * and the context must be an Activity.
 */
package com.welbefen.kit.internal.im.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.im.ConversationSettingActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class ConversationSettingPeopleGridAdapter extends BaseAdapter {

    private Context ctx;

    private List<ContactPeople> data = null;

    /**
     * Delete mode: toggled by the delete tile and cleared once an add is granted; member tiles
     * show their remove badge only while it is true.
     */
    private boolean isDeleteStatus = false;

    /**
     * Overwritten on each getView call, so it only describes the row being bound during that call.
     */
    private ViewHolder holder;

    /**
     * Receives every user action as a what code; a tap before setHandler is called would hit a
     * null handler.
     */
    private Handler handler;
    //是否 是 VIP Setting
    private boolean isForVipSetting = false;
    private PermissionRequest permissionRequest;

    public ConversationSettingPeopleGridAdapter(Context context, List<ContactPeople> data) {
        this.ctx = context;
        this.data = data;
        // Casts the context to Activity, so constructing the adapter with any other Context throws
        // ClassCastException.
        permissionRequest = new PermissionRequest((Activity) context);
    }

    public List<ContactPeople> getData() {
        return this.data;
    }

    public void setData(List<ContactPeople> data) {
        // Replaces the reference without refreshing the grid; sortPeople also needs the new list
        // to be a LinkedList.
        this.data = data;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setForVipSetting(boolean isForVipSetting) {
        this.isForVipSetting = isForVipSetting;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three values getItemViewType returns, so the ListView only hands getView a
        // recycled view inflated for the same type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or a null entry is reported as an ordinary member tile.
        if (data == null) {
            return 0;
        }
        ContactPeople people = data.get(position);
        if (people == null) {
            return 0;
        } else if (people.getPerson_id() == ConversationSettingActivity.CONVERSATION_SETTING_PEOPLE_ADD_BUTTON || people.getPerson_id() == ConversationSettingActivity.CONVERSATION_SETTING_VIP_ADD_BUTTON) {
            return 1;
        } else if (people.getPerson_id() == ConversationSettingActivity.CONVERSATION_SETTING_PEOPLE_DEL_BUTTON || people.getPerson_id() == ConversationSettingActivity.CONVERSATION_SETTING_VIP_DEL_BUTTON) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final ContactPeople person = data.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                // Only the holder fields of the inflated type are filled and the rest stay null.
                // Binding below therefore depends on the recycled convertView always being of the
                // same view type.
                int type = getItemViewType(position);
                switch (type) {
                    case 0:
                        convertView = LayoutInflater.from(ctx).inflate(R.layout.mx_conversation_message_setting_people_grid_item, null);
                        holder.person_avatar = (ImageView) convertView.findViewById(R.id.person_avatar);
                        holder.person_del = (TextView) convertView.findViewById(R.id.person_del);
                        holder.person_name = (TextView) convertView.findViewById(R.id.person_name);
                        break;
                    case 1:
                        convertView = LayoutInflater.from(ctx).inflate(R.layout.mx_conversation_message_setting_add_grid_item, null);
                        holder.person_add_btn = (ImageView) convertView.findViewById(R.id.person_add_btn);
                        break;
                    case 2:
                        convertView = LayoutInflater.from(ctx).inflate(R.layout.mx_conversation_message_setting_delete_grid_item, null);
                        holder.person_delete_btn = (ImageView) convertView.findViewById(R.id.person_delete_btn);
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            int personid = person.getPerson_id();
            // The current user's identity id is used below so the user's own tile never gets a
            // remove badge.
            int currentUserIdentityID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

            switch (getItemViewType(position)) {
                case 0:
                    if (person.getAvatar_url() != null && !"".equals(person.getAvatar_url())) {

                        // The avatar URL is passed to the loader as given, with no host prefix
                        // added.
                        ImageLoader.getInstance().displayImage(person.getAvatar_url(),
                                holder.person_avatar,
                                MXKit.getInstance().getAvatarDisplayImageOptions(),
                                Constant.animateFirstListener);
                    } else {
                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.mx_default_icon_avatar, holder.person_avatar, MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
                    }

                    // Listeners are set again on every bind so that each one captures the person
                    // now in this row, not one from an earlier use of the recycled view. Code 1
                    // carries the person id as a String in obj.
                    holder.person_avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 1: show the person's info
                            Message msg = handler.obtainMessage(1, String.valueOf(person.getPerson_id()));
                            handler.sendMessage(msg);
                        }
                    });
                    holder.person_name.setVisibility(View.VISIBLE);
                    holder.person_name.setText(person.getPerson_name());
                    //add delete people
                    if (isDeleteStatus && personid != currentUserIdentityID) {
                        holder.person_del.setVisibility(View.VISIBLE);
                        //delete people from the groups
                        holder.person_del.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Code 4 removes a VIP and code 2 removes a group member; both
                                // pass the person id as a String.
                                if (isForVipSetting) {
                                    Message msg = handler.obtainMessage(4, String.valueOf(person.getPerson_id()));
                                    handler.sendMessage(msg);
                                    //通知主界面删除Vip
                                } else {
                                    Message msg = handler.obtainMessage(2, String.valueOf(person.getPerson_id()));
                                    handler.sendMessage(msg);
                                    //通知主界面删除组成员
                                }

                            }
                        });
                    } else {
                        holder.person_del.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    holder.person_add_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Adding first asks for the external storage write permission, and the
                            // message is sent only after it is granted.
                            permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                                @Override
                                public void onGranted() {
                                    // Leaves delete mode before adding; the grid is not redrawn
                                    // here.
                                    if (isDeleteStatus) {
                                        isDeleteStatus = false;
                                    }
                                    if (isForVipSetting) {
                                        handler.sendEmptyMessage(3);
                                        //通知主界面添加VIP
                                    } else {
                                        handler.sendEmptyMessage(0);
                                        //通知主界面添加组成员
                                    }
                                }

                                @Override
                                public void onDenied(List<String> deniedPermission) {

                                }

                                @Override
                                public void onShouldShowRationale(List<String> deniedPermission) {
                                    // Shows a dialog built from the names of the denied
                                    // permissions.
                                    PermissionRequest.showDialog(ctx,PermissionRequest.deniedPermissionToMsg(deniedPermission));
                                }});
                        }
                    });
                    break;
                case 2:
                    holder.person_delete_btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            isDeleteStatus = !isDeleteStatus;//点击删除按钮 人物头像的右上角的删除按钮会在显示和消失切换
                            // Redraws the grid so every member tile reads the new delete mode
                            // again and shows or hides its badge.
                            ConversationSettingPeopleGridAdapter.this.notifyDataSetChanged();

                        }
                    });
                    break;
            }
        } catch (OutOfMemoryError e) {
            Runtime.getRuntime().gc();
        } catch (Exception e) {

            e.printStackTrace();
        }


        return convertView;
    }

    private class ViewHolder {
        ImageView person_avatar;
        TextView person_name;
        TextView person_del;
        ImageView person_add_btn;
        ImageView person_delete_btn;
    }

    /**
     * Moves the first entry whose id equals adminPeopleID to the front and leaves the list
     * unchanged if none matches. For example, ids [5, 9, 7] with admin 7 become [7, 5, 9]. The
     * list must be a LinkedList or the cast throws, and the grid is not refreshed here.
     */
    public void sortPeople(int adminPeopleID) {
        ContactPeople contactPeopleForAdmin = null;
        for (ContactPeople contactPeople : data) {
            if (contactPeople != null && contactPeople.getPerson_id() == adminPeopleID) {
                contactPeopleForAdmin = contactPeople;
                break;
            }
        }
        if (contactPeopleForAdmin != null) {

            data.remove(contactPeopleForAdmin);
            ((LinkedList<ContactPeople>) data).addFirst(contactPeopleForAdmin);
        }

    }
}
