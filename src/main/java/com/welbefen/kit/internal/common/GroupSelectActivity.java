/*
 * Lets the user pick one group to send to, from the joined groups they are allowed to post in. The
 * picked group goes back to the caller in the "group" extra with RESULT_OK, whether the user taps
 * a row, uses the title back button or presses the hardware back key. The group from the intent's
 * "groupId" is preselected, and the first allowed group when there is none.
 */
package com.welbefen.kit.internal.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.adapter.GroupSelectAdapter;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupSelectActivity extends BaseActivity {

    TextView titeName;

    Button rightButton;

    ListView list;

    ImageButton leftButton;

    GroupSelectAdapter adapter;

    List<GroupPO> groups = new ArrayList<GroupPO>();

    /**
     * The group returned to the caller; it stays null when there is no default and no allowed
     * group.
     */
    GroupPO group;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back also returns the current selection as RESULT_OK; whenFinish has already called
            // finish, and false is returned.
            case KeyEvent.KEYCODE_BACK:
                this.whenFinish();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    void whenFinish() {
        Intent intent = new Intent();
        intent.putExtra("group", this.group);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mx_group_select);
        this.leftButton = (ImageButton) this.findViewById(R.id.title_left_button);
        this.leftButton.setVisibility(View.VISIBLE);
        this.titeName = (TextView) this.findViewById(R.id.title_name);
        this.titeName.setText(R.string.mx_sendto);
        this.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whenFinish();
            }
        });

        this.list = (ListView) this.findViewById(R.id.list);
        int groupId = this.constructGroups();
        this.adapter = new GroupSelectAdapter(this, this.groups, groupId);
        this.list.setAdapter(this.adapter);
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap checks the row, stores that group and closes the screen right away.
                GroupPO group = groups.get(position);
                int groupId = group.getId();
                adapter.setChecked(groupId);
                GroupSelectActivity.this.group = group;
                adapter.notifyDataSetChanged();
                whenFinish();
            }
        });
    }

    private int constructGroups() {
        // -1 means the caller asked for no preselection.
        int defaultGroupId = this.getIntent().getIntExtra("groupId", -1);
        List<String> joined_groups = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity()
                                             .getJoined_groups();
        HashMap<String, GroupPO> group_map = MXCacheManager.getInstance().cachedGroups();
        for (String gstr : joined_groups) {
            GroupPO group = group_map.get(gstr);
            // A group with limited posting is listed only when the current user's id, as a string,
            // is in its can-post list.
            if (!group.isLimit_post()) {
                this.groups.add(group);
            } else {
                String current_user_id = Integer.toString(MXCacheManager.getInstance().getCurrentUser()
                                                                  .getCurrentIdentity().getId());
                if (group.getCan_post_user_ids().contains(current_user_id)) {
                    this.groups.add(group);
                }
            }
            // The default is matched against every joined group id, including groups left out of
            // the list above.
            if (defaultGroupId != -1 && defaultGroupId == Integer.parseInt(gstr)) {
                this.group = group;
            }
        }
        // With no default, the first listed group is used; for example, a list of groups 12 and 30
        // preselects 12.
        if (defaultGroupId == -1 && this.groups.size() > 0) {
            defaultGroupId = this.groups.get(0).getId();
            this.group = this.groups.get(0);
        }
        return defaultGroupId;
    }

}
