/*
 * Shows the people who praised the user on one day. startHealthPraiseActivity puts an optional
 * date into the launch intent. onCreate reads that date through handleIntent, binds the header and
 * body views, then calls getPraiseMeData. getPraiseMeData fills in a missing date and asks
 * HealthService for that day's entries. Its asynchronous callback either shows the empty-state
 * layout or puts a PraiseMeAdapter on the list, so the view fields must be bound before the
 * request is sent.
 */
package com.welbefen.kit.health;

import com.welbefen.kit.internal.BaseActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.health.adapter.PraiseMeAdapter;
import com.welbefen.kit.health.bean.HealthPraiseMePO;
import com.welbefen.kit.health.http.HealthService;
import com.welbefen.kit.health.utils.DateUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.text.SimpleDateFormat;
import java.util.List;

public class HealthPraiseActivity extends BaseActivity{

    /**
     * Intent extra key for the date string that is sent to the server.
     */
    public static final String PRAISE_DATE = "praise_date";

    private ImageButton leftBack;
    private TextView headerTitle;

    private LinearLayout noPraise;
    private ListView listView;

    private String dateParam;

    private HealthService service;

    public static void startHealthPraiseActivity(Context context,String date){
        Intent intent = new Intent(context,HealthPraiseActivity.class);
        // A null or empty date is not stored, so the activity finds no extra and later uses the
        // fallback date.
        if(!TextUtils.isEmpty(date)){
            intent.putExtra(PRAISE_DATE,date);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_health_praise_me_layout);
        // Runs before getPraiseMeData so dateParam holds the launch value; getStringExtra gives
        // null when the extra was left out.
        handleIntent();
        leftBack = (ImageButton)findViewById(R.id.mx_health_header_left);
        headerTitle = (TextView)findViewById(R.id.mx_health_header_title);
        noPraise = (LinearLayout)findViewById(R.id.mx_health_no_praise);
        listView = (ListView)findViewById(R.id.mx_health_praise_me_list);
        headerTitle.setText(R.string.mx_health_praise_me_title);
        leftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HealthPraiseActivity.this.finish();
            }
        });
        // Created before the request because getPraiseMeData uses it at once.
        service = new HealthService();
        getPraiseMeData();
    }

    private void handleIntent(){
        dateParam = getIntent().getStringExtra(PRAISE_DATE);
    }

    private void getPraiseMeData(){
        if (TextUtils.isEmpty(dateParam)){
            // With no date supplied, DateUtils formats the current time with a yyyy-MM-dd pattern,
            // and the result is kept in dateParam.
            dateParam = DateUtils.getCurDateTime(new SimpleDateFormat("yyyy-MM-dd"));
        }
        service.getPraiseMeData(dateParam, new WBViewCallBack(this){
            @Override
            public void success(Object obj) {
                super.success(obj);
                // A null result and an empty list both show the empty-state layout and hide the
                // list; only a non-empty list gets an adapter.
                if(null==obj){
                    noPraise.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }else{
                    // Unchecked cast: HealthService.getPraiseMeData passes a List of
                    // HealthPraiseMePO on success.
                    List<HealthPraiseMePO> list = (List<HealthPraiseMePO>)obj;
                    if(list.size()==0){
                        noPraise.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }else{
                        noPraise.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        listView.setAdapter(new PraiseMeAdapter(HealthPraiseActivity.this,list));
                    }
                }
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
        });
    }
}
