package lorravan.com.componentlibrary.client.cms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.client.cms.Model.Message.MessageCiscodeData;
import lorravan.com.componentlibrary.client.cms.Model.Message.MessageCiscodeForm;
import lorravan.com.componentlibrary.client.cms.Model.Message.MessageCiscodeResult;
import lorravan.com.componentlibrary.client.cms.Widget.MessageNetRequestUtil;
import lorravan.com.componentlibrary.unit.ImageUtil;
import lorravan.com.componentlibrary.unit.OpenAppUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 消息中心,图文模式
 */

public class NewsCenterIndexActivity extends BaseFragmentActivity implements View.OnClickListener {
    /*组件定义*/
    Activity mActivity = this;
    /*组件参数*/
    String messageCiscode = ServerUrlConstant.SERVER_MESSAGE_URL()+"api/message/count_unread_ciscode";
    TabLayout tabMessageTitle;
    ViewPager vpMessagePager;
    private EmptyLayout el_layout;
    private ListView mlistview;


    /*组件数据*/
    private List<MessageItemFragment> fragments;
    private List<String> titles;
    List<MessageCiscodeData> messageCiscodeData;
    Boolean messageStyle = true;
    private TextView mTvtitle;

    TextView tvSwitch;
    TextView tvTitlebarUser;
    LinearLayout llTitlebarUser;
    private String com_message_mobileconfig_itemCenter;
    private String com_message_mobileconfig_viewstyle;
    private String[] swThirdApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_center_index);
        initUI();
        getMessageCiscode();
    }

    private void initUI() {
        mTvtitle = (TextView) findViewById(R.id.textView_titlebar_title);
        mTvtitle.setText("消息中心");
        tvTitlebarUser = (TextView) findViewById(R.id.textView_titlebar_user);
        llTitlebarUser = findViewById(R.id.ll_titlebar_user);
        llTitlebarUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes this activity runs inside ClientTabActivity. Any other parent fails this
                // cast.
                ClientTabActivity parent = (ClientTabActivity) (getParent());
                parent.callUserMeesageMain();
            }
        });
        tvTitlebarUser.setText(OAConText.getInstance(NewsCenterIndexActivity.this).UserName);
        /*tab的title*/
        tabMessageTitle =  findViewById(R.id.tab_message_title);
        /*viewpager*/
        vpMessagePager =  findViewById(R.id.vp_message_pager);
        //网络异常，数据为空等
        el_layout = (EmptyLayout) findViewById(R.id.el_layout);
        mlistview =  findViewById(R.id.lv_message_column);

        Intent intent = getIntent();
         // Both extras come from the launching intent. itemCenter must be present, because split
         // is called on it.
         com_message_mobileconfig_itemCenter = intent.getStringExtra("com_message_mobileconfig_itemCenter");
         com_message_mobileconfig_viewstyle = intent.getStringExtra("com_message_mobileconfig_viewstyle");
        swThirdApp = com_message_mobileconfig_itemCenter.split(",");


        //根据消息中心参数，判断显示消息中心样式

        if (TextUtils.equals(com_message_mobileconfig_viewstyle, "0")) {
            //标签页列表
            tabMessageTitle.setVisibility(View.VISIBLE);
            vpMessagePager.setVisibility(View.VISIBLE);
            mlistview.setVisibility(View.GONE);
        } else {
            //条目列表
            tabMessageTitle.setVisibility(View.GONE);
            vpMessagePager.setVisibility(View.GONE);
            mlistview.setVisibility(View.VISIBLE);
        }

        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Indexes the data from the last successful response. The entry must have a last
                // message whose list app code is set.
                String listAppCode =messageCiscodeData.get(position).getLastMsg().getListAppCode().trim();

                OpenAppUtil.startAppByAppId(NewsCenterIndexActivity.this, listAppCode, mlistview, position);

            }
        });



    }

    /*获取消息的cicode*/
    public void getMessageCiscode() {

        // Reset before every request, because messageDetailStyle appends to both lists. A retry
        // therefore rebuilds the tabs instead of duplicating them.
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("userId", OAConText.getInstance(NewsCenterIndexActivity.this).login_name);
        map.put("status", 0);

        // Network failures reach onError, which does nothing, so the screen stays as it was with
        // no retry button.
        MessageNetRequestUtil.postString(messageCiscode, map, new Callback<MessageCiscodeForm>() {
            @Override
            public MessageCiscodeForm parseNetworkResponse(Response response,int id) throws Exception {
                String string = response.body().string();
                Gson gson = new Gson();
                return gson.fromJson(string, MessageCiscodeForm.class);
            }

            @Override
            public void onResponse(MessageCiscodeForm response, int id) {
                // Code 200 with a null result or null data leaves the screen untouched. An empty
                // list or code 400 shows the retry view.
                if (response.code == 200) {
                    MessageCiscodeResult result = response.result;
                    if (result == null) return;
                    messageCiscodeData = result.data;
                    if (messageCiscodeData == null) return;
                    if (messageCiscodeData.size() > 0) {
                        //有数据
                        el_layout.setVisibility(View.GONE);
                        mlistview.setVisibility(View.VISIBLE);
                        // Both the tab pages and the column list are built from the same data on
                        // every success.
                        messageDetailStyle(messageCiscodeData);
                        messageColumnStyle(messageCiscodeData);

                    } else {
                        showEmptyView();
                    }

                }

                if (response.code == 400) {
                    showEmptyView();
                }
            }

            @Override
            public void onError(Call call, Exception e,int id) {
            }


        });
    }

    /*展示没有获取到消息的view*/
    private void showEmptyView() {
        /*网络异常显示图片*/
        mlistview.setVisibility(View.GONE);
        el_layout.setVisibility(View.VISIBLE);
        el_layout.setEmptyButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying rebuilds fragments and titles from scratch.
                getMessageCiscode();
            }
        });
        el_layout.setShowEmptyButton(true);
        el_layout.showEmpty();
        el_layout.setShowEmptyButton(true);
    }


    /*消息中心列表样式*/
    private void messageColumnStyle(List<MessageCiscodeData> messageCiscodeData) {

        MessageColumnAdapter messageColumnAdapterPerty = new MessageColumnAdapter(mActivity, messageCiscodeData);
        mlistview.setAdapter(messageColumnAdapterPerty);


    }

    /*消息中心详情样式*/
    private void messageDetailStyle(List<MessageCiscodeData> messageCiscodeData) {
        //请求接口，获取数据，填充
        for (int i = 0; i < messageCiscodeData.size(); ++i) {

            MessageCiscodeData column = messageCiscodeData.get(i);
            /*cis_code*/
            String cisCode = column.getCisCode();
            /*cis_name*/
            String cisName = column.getCisName();
            //将处理好的title添加到集合中
            titles.add(cisName);

            MessageItemFragment messageItemFragment = new MessageItemFragment();
            Bundle bundle=new Bundle();
            // Read back under the same key in MessageItemFragment.initUI.
            bundle.putString("cisCode",cisCode);
            messageItemFragment.setArguments(bundle);
            /*添加到fragment的集合中*/
            this.fragments.add(messageItemFragment);
        }
        MessagePagerAdapter messageAdapterPerty = new MessagePagerAdapter(getSupportFragmentManager(), fragments, titles);

        /*给ViewPager设置适配器*/
        vpMessagePager.setAdapter(messageAdapterPerty);
        /*当前fragment的旁边一屏幕还期存在*/
        vpMessagePager.setOffscreenPageLimit(1);
        /*将TabLayout与ViewPager绑定在一起*/
        tabMessageTitle.setupWithViewPager(vpMessagePager);
        /*设置可滚动模式*/
        tabMessageTitle.setTabMode(TabLayout.MODE_SCROLLABLE);

        vpMessagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
//使用position 来定位 fragment
                MessageItemFragment messageItemFragment = fragments.get(position);
                // Reloads page 1 of the selected tab every time it becomes current, even if it had
                // loaded before.
                messageItemFragment.initData();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
//页面滑动时
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //页面滚动状态发生变化时，有三个状态，
            }
        });

    }

    @Override
    public void onClick(View view) {

    }


    /*adapter*/
    class MessageColumnAdapter extends BaseAdapter {
        private List<MessageCiscodeData> messageCiscodeData;
        private Activity mActivity;

        public MessageColumnAdapter(Activity activity, List<MessageCiscodeData> messageCiscodeData) {
            mActivity = activity;
            this.messageCiscodeData = messageCiscodeData;
        }


        @Override
        public int getCount() {
            return messageCiscodeData.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row is inflated for every position. Views left untouched below keep their
            // layout defaults, including the hidden count badge.
            View convertView = View.inflate(mActivity, R.layout.item_messagecenter_pager, null);
            MessageColumnAdapter.ViewHolder holder = new MessageColumnAdapter.ViewHolder();
            holder.tv_message_title = (TextView) convertView.findViewById(R.id.tv_message_title);
            holder.tv_message_persion = (TextView) convertView.findViewById(R.id.tv_message_persion);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.view_divider = convertView.findViewById(R.id.view_divider);
            holder.iv_mesg = (ImageView) convertView.findViewById(R.id.iv_mesg);
            holder.ll_image = (RelativeLayout) convertView.findViewById(R.id.ll_image);
            holder.tv_MessageItem_num = (TextView) convertView.findViewById(R.id.tv_MessageItem_num);

            //给控件设置显示样式
            holder.ll_image.setVisibility(View.VISIBLE);


            convertView.setTag(holder);
            // Each entry must have a non-null last message, since its time and body are read
            // below.
            final MessageCiscodeData newsData = messageCiscodeData.get(i);

            /*cis_code*/
            String cisCode = newsData.getCisCode();
            /*cis_name*/
            String cisName = newsData.getCisName();
            /*cis_short_name*/
            String cisShortName = newsData.getCisShortName();
            /*总数*/
            int total = newsData.getTotal();
            /*最后一条消息的时间*/
            String msgTime = newsData.getLastMsg().getMsgTime();

            String url = newsData.getCisIconUrl();
            /*最后一条消息的内容*/
            String msgBody = newsData.getLastMsg().getMsgBody();

            /*绑定数据*/

            holder.tv_message_title.setText(TextUtils.isEmpty(cisName) ? " - " : cisName);
            holder.tv_message_persion.setText(TextUtils.isEmpty(msgBody) ? "" : msgBody);
            Glide.with(NewsCenterIndexActivity.this)
                    .load(url)
                    .placeholder(R.drawable.pictures_no)
                    .error(R.drawable.pictures_no)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into((holder.iv_mesg));

            // The count badge is only made visible for a positive unread total.
            if (total > 0) {

                holder.tv_MessageItem_num.setVisibility(View.VISIBLE);
                holder.tv_MessageItem_num.setText("" + total);
            }

            if (!TextUtils.isEmpty(msgTime)) {
                holder.tv_time.setText(msgTime);
            }


            LinearLayout.LayoutParams lps =
                    (LinearLayout.LayoutParams) holder.view_divider.getLayoutParams();
            // The divider is forced to 1 dp. Its layout params must be LinearLayout params for
            // this cast to succeed.
            lps.height = ImageUtil.dp2px(mActivity, 1.0F);
            holder.view_divider.setLayoutParams(lps);

            return convertView;
        }

        public class ViewHolder {
            public TextView tv_message_title;
            public TextView tv_message_persion;
            public TextView tv_time;
            public ImageView iv_mesg;
            public View view_divider;
            public RelativeLayout ll_image;
            public TextView tv_MessageItem_num;
        }

    }

    /**
     * Returns the prebuilt fragments from the list rather than creating them in getItem.
     */
    public class MessagePagerAdapter extends FragmentStatePagerAdapter {

        public MessagePagerAdapter(FragmentManager supportFragmentManager, List<MessageItemFragment> fragments, List<String> titles) {
            super(supportFragmentManager);
            this.fragments = fragments;
            this.titles = titles;
        }

        private List<MessageItemFragment> fragments;
        private List<String> titles;


        /**
         * Leaves fragments and titles null. getItem, getCount and getPageTitle need them set.
         */
        public MessagePagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return titles.get(position);

        }
    }
}
