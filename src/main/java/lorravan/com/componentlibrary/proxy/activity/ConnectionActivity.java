/*
 * Builds a contact-support screen in which every control is wired inside onCreate and no state is
 * kept beyond three image-button fields. Three image buttons each open a chat through MXAPI, keyed
 * by a one-element string array. A phone label opens the dialer, an email row opens an app chooser
 * for a plain-text message, and the title back button closes the screen with a slide transition.
 */
package lorravan.com.componentlibrary.proxy.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.feng.skin.manager.base.BaseActivity;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXApiCallback;

import lorravan.com.componentlibrary.R;

public class ConnectionActivity  extends BaseActivity{
    /**
     * Each is assigned once in onCreate and used only to attach its chat listener.
     */
    private ImageView iv_kfxj,iv_kfzsy,iv_htzf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or the lookups return null and the
        // listener setup that follows throws.
        setContentView(R.layout.activity_connection);
        TextView tvPhone = findViewById(R.id.tv_phone);
        TextView titleName = findViewById(R.id.title_name);
        iv_kfxj=findViewById(R.id.iv_kfxj);
        iv_kfzsy=findViewById(R.id.iv_kfzsy);
        iv_htzf=findViewById(R.id.iv_htzf);
        iv_kfxj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The only thing that differs between the three chat buttons is the single string
                // in this array passed to chat.
                String[] ss={"kfxj"};
                // The instance is fetched with this activity as context on each click instead of
                // being kept in a field.
                MXAPI.getInstance(ConnectionActivity.this).chat(ss, new MXApiCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail(MXError mxError) {

                    }

                    @Override
                    public void onLoading() {

                    }
                });
            }
        });
        iv_kfzsy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] ss={"kfzsy"};
                MXAPI.getInstance(ConnectionActivity.this).chat(ss, new MXApiCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail(MXError mxError) {

                    }

                    @Override
                    public void onLoading() {

                    }
                });

            }
        });
        iv_htzf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] ss={"kfzf"};
                MXAPI.getInstance(ConnectionActivity.this).chat(ss, new MXApiCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail(MXError mxError) {

                    }

                    @Override
                    public void onLoading() {

                    }
                });

            }
        });
        titleName.setText("联系客服");
        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // ACTION_DIAL opens the dialer with the number already entered but leaves placing
                // the call to the user, so no call permission is needed.
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:000-00000000-000"));
                startActivity(intent);
            }
        });
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });
        findViewById(R.id.system_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Per the Android API, EXTRA_EMAIL expects a String array, which is why the single
                // recipient is wrapped in one.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                String[] to={"support@vendor.example"};
                //收件人
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                //邮件标题
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "SUBJECT");
                //邮件内容
                emailIntent.putExtra(Intent.EXTRA_TEXT, "TEXT");
                // 表示邮件的MIME类型
                emailIntent.setType("text/plain");
                // Wrapping the intent in a chooser shows every app that handles a text/plain
                // ACTION_SEND instead of going straight to a default app.
                startActivity(Intent.createChooser(emailIntent, "选择客户端程序"));
            }
        });
    }
    /**
     * The transition override comes right after finish so that it applies to this exit; called
     * before finish, it would have no pending transition to override.
     */
    protected void finishWithAnimation() {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
