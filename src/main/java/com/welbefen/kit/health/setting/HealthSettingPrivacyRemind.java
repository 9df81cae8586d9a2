/*
 * Lets the user change three health privacy switches: joining the ranking, receiving ranking
 * messages and receiving praise messages. It reads a HealthSettingPO from the intent and sets each
 * switch from it. Tapping a row flips its switch, and each switch's listener posts the new value
 * through HealthService. When a post fails, the failure callback flips the switch back. All three
 * listeners share the restoring flag, which makes them ignore that revert so it is not posted to
 * the server.
 */
package com.welbefen.kit.health.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.health.bean.HealthSettingPO;
import com.welbefen.kit.health.http.HealthService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

public class HealthSettingPrivacyRemind extends BaseActivity {

    private HealthService service;

    private ImageButton leftBack;
    private TextView headerTitle;
    private LinearLayout joinRankingLayout;
    private Switch joinRanking;
    private LinearLayout receiveRankingMsgLayout;
    private Switch receiveRankingMsg;
    private LinearLayout receivePraiseMsgLayout;
    private Switch receivePraiseMsg;
    private HealthSettingPO settingPO;
    /**
     * Set only while a failure callback reverts a switch, and cleared right after. While it is
     * set, all three change listeners return early.
     */
    private boolean restoring;

    public static final String SETTING_PARAM = "setting_param";

    /**
     * The settings object is read back with getSerializableExtra under SETTING_PARAM, so it must
     * be Serializable.
     */
    public static void startHealthSettingPrivacyRemind(Context context, HealthSettingPO settingPO){
        Intent intent = new Intent(context,HealthSettingPrivacyRemind.class);
        intent.putExtra(SETTING_PARAM,settingPO);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_health_setting_privacy_remind);
        handleIntent();
        service = new HealthService();
        // This no-argument private method is a separate overload. The calls inside it pass an int,
        // so they reach the framework's findViewById.
        findViewById();
        setListener();
        initView();
    }

    private void handleIntent(){
        settingPO = (HealthSettingPO) getIntent().getSerializableExtra(SETTING_PARAM);
    }

    private void findViewById(){
        leftBack = (ImageButton) findViewById(R.id.mx_health_header_left);
        headerTitle = (TextView) findViewById(R.id.mx_health_header_title);
        joinRankingLayout = (LinearLayout) findViewById(R.id.mx_health_join_ranking_layout);
        joinRanking = (Switch) findViewById(R.id.mx_health_join_ranking_check);
        receiveRankingMsgLayout = (LinearLayout) findViewById(R.id.mx_health_receive_ranking_msg_layout);
        receiveRankingMsg = (Switch) findViewById(R.id.mx_health_receive_ranking_msg_check);
        receivePraiseMsgLayout = (LinearLayout) findViewById(R.id.mx_health_receive_praise_msg_layout);
        receivePraiseMsg = (Switch) findViewById(R.id.mx_health_receive_praise_msg_check);
        headerTitle.setText(R.string.mx_health_privacy_setting);
    }

    private void setListener(){
        leftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        joinRankingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the switch fires its change listener, so tapping the row posts to the
                // server just as tapping the switch does.
                joinRanking.setChecked(!joinRanking.isChecked());
            }
        });

        receiveRankingMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiveRankingMsg.setChecked(!receiveRankingMsg.isChecked());
            }
        });

        receivePraiseMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receivePraiseMsg.setChecked(!receivePraiseMsg.isChecked());
            }
        });

        joinRanking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (restoring) return;
                // The success path only calls the base callback, so the switch keeps the value the
                // user chose.
                service.postJoinRanking(isChecked, new WBViewCallBack(HealthSettingPrivacyRemind.this) {
                    @Override
                    public void success(Object obj) {
                        super.success(obj);
                    }
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        // Reverts the switch when the post fails. The restoring flag keeps
                        // onCheckedChanged from posting the reverted value.
                        restoring = true;
                        joinRanking.setChecked(!isChecked);
                        restoring = false;
                    }
                });
            }
        });

        receiveRankingMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (restoring) return;
                // Same post-and-revert pattern as joinRanking, sent through postRevRanking.
                service.postRevRanking(isChecked, new WBViewCallBack(HealthSettingPrivacyRemind.this) {
                    @Override
                    public void success(Object obj) {
                        super.success(obj);
                    }
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        restoring = true;
                        receiveRankingMsg.setChecked(!isChecked);
                        restoring = false;
                    }
                });
            }
        });

        receivePraiseMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (restoring) return;
                // Same post-and-revert pattern, sent through postRevLike for the praise-message
                // switch.
                service.postRevLike(isChecked, new WBViewCallBack(HealthSettingPrivacyRemind.this) {
                    @Override
                    public void success(Object obj) {
                        super.success(obj);
                    }
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        restoring = true;
                        receivePraiseMsg.setChecked(!isChecked);
                        restoring = false;
                    }
                });
            }
        });
    }

    /**
     * Reads the three flags from settingPO, so the intent must have carried a non-null settings
     * object.
     */
    private void initView(){
        joinRanking.setChecked(settingPO.isJoin_ranking());
        receiveRankingMsg.setChecked(settingPO.isRev_ranking());
        receivePraiseMsg.setChecked(settingPO.isRev_like());
    }
}
