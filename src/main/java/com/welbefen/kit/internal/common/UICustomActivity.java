/*
 * Font-size setting screen. A spinner lists the title of each FontStyle in enum order. Choosing an
 * entry saves that style for the current account through MXPreferenceEngine, sets it on MXContext,
 * and invalidates the visible views so they redraw. The style saved when the screen opened is kept
 * in initFontStyle. On leaving through the title back button or the back key, fontSizeChanged
 * compares the saved size with it, and if they differ, MXKit.reLaunchApp is called instead of
 * simply finishing. Two inner adapter classes also render FontStyle titles into the spinner item
 * layout.
 */
package com.welbefen.kit.internal.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.ui.widget.FontStyle;
import com.welbefen.kit.ui.widget.MXVariableTextView;

public class UICustomActivity extends BaseActivity {
    private RelativeLayout font_size_setting_container;
    private MXVariableTextView title_name;
    private MXVariableTextView font_size_setting_title;
    /**
     * Style saved when the screen opened, used as the baseline for fontSizeChanged. It stays null
     * when no user is cached.
     */
    private FontStyle initFontStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs first and sets the spinner selection. The listener may fire for that
        // initial selection and save the same style again, which still leaves the size equal to
        // this baseline.
        initView();
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null) {
            initFontStyle = MXPreferenceEngine.getInstance(this).getFontSize(userAccount.getAccount_id());
        }
    }

    private void initView() {
        setContentView(R.layout.mx_activity_ui_custom_config);
        title_name = (MXVariableTextView) findViewById(R.id.title_name);
        title_name.setText(getResources().getString(R.string.mx_settings_font_size_setting_tittle));
        font_size_setting_container = (RelativeLayout) findViewById(R.id.font_size_setting_container);
        font_size_setting_title = (MXVariableTextView) findViewById(R.id.font_size_setting_title);
        final Spinner fontSizeSettingSpinner = (Spinner) findViewById(R.id.font_size_setting_value);

        // Titles are in ordinal order, so spinner position i is FontStyle.values()[i]; the
        // setSelection call below relies on this.
        String[] fontSizeStrings = new String[FontStyle.values().length];
        for (int i = 0; i < FontStyle.values().length; i++) {
            fontSizeStrings[i] = FontStyle.values()[i].getTitle(this);
        }
        ArrayAdapter fontAdapter = new ArrayAdapter<String>(this, R.layout.mx_simple_spinner_item, fontSizeStrings);
        fontSizeSettingSpinner.setAdapter(fontAdapter);
        fontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fontSizeSettingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen style is found by comparing titles rather than positions. If two
                // styles had the same title, each would be applied in turn and the later one would
                // be kept.
                String chooseFontTitle = (String) fontSizeSettingSpinner.getSelectedItem();
                for (int i = 0; i < FontStyle.values().length; i++) {
                    if (FontStyle.values()[i].getTitle(UICustomActivity.this).equals(chooseFontTitle)) {
                        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                        if (userAccount != null) {
                            MXPreferenceEngine.getInstance(UICustomActivity.this).saveFontSize(FontStyle.values()[i], userAccount.getAccount_id());
                        }
                        // The new style takes effect in MXContext even with no cached user; only
                        // saving it is skipped.
                        MXContext.getInstance().setCurrentFontSizeStyle(FontStyle.values()[i]);
                        title_name.invalidate();
                        font_size_setting_title.invalidate();
                        fontSizeSettingSpinner.invalidate();
                        view.invalidate();
                        font_size_setting_container.invalidate();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        /**
         * 显示字体
         */
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null) {
            // Shows the account's saved style as the selected entry. Without a cached user, the
            // spinner keeps its default first entry.
            fontSizeSettingSpinner.setSelection(MXPreferenceEngine.getInstance(this).getFontSize(userAccount.getAccount_id()).ordinal());
        }

        ImageButton leftbutton = (ImageButton) findViewById(R.id.title_left_button);
        leftbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A changed size leads to a relaunch rather than a plain finish, the same as
                // onBackPressed.
                if(fontSizeChanged()){
                    MXKit.getInstance().reLaunchApp(UICustomActivity.this);
                } else {
                    finish();
                }
            }
        });

    }

    /**
     * Only the sizes are compared, so two styles with the same getSize count as unchanged. The
     * result is false when no user is cached.
     */
    protected boolean fontSizeChanged() {
     UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
     return (userAccount != null && (MXPreferenceEngine.getInstance(this).getFontSize(userAccount.getAccount_id()).getSize()!= initFontStyle.getSize()));
    }

    @Override
    public void onBackPressed() {
        if(fontSizeChanged()) {
            MXKit.getInstance().reLaunchApp(UICustomActivity.this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The type parameter named FontStyle hides the enum inside this class, so getView casts each
     * item to the fully qualified widget FontStyle to get its title.
     */
    public class FontAdapter<FontStyle> extends ArrayAdapter<FontStyle> {
        private int resourceId;

        public FontAdapter(Context context, int textViewResourceId, FontStyle[] objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated from the constructor's layout on every call, and convertView
            // is not reused. The layout's root must be a TextView for the cast below.
            View item = ((LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(resourceId, null);
            String value = ((com.welbefen.kit.ui.widget.FontStyle) this.getItem(position)).getTitle(UICustomActivity.this);
            TextView itemView = (TextView) item;
            itemView.setText(value);
            return item;
        }
    }

    /**
     * Adapter over a fixed FontStyle array, using each position as its item id.
     */
    public class MyAdapter extends BaseAdapter{
        private FontStyle[] mList;
        private Context mContext;

        public MyAdapter(Context pContext , FontStyle[] pList) {
            mContext = pContext;
            mList = pList;
        }

        @Override
        public int getCount() {
            return mList.length;
        }

        @Override
        public Object getItem(int i) {
            return mList[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates the same item layout as the spinner's ArrayAdapter and casts its root to
            // TextView to show the style's title.
            View tempView = LayoutInflater.from(mContext).inflate(R.layout.mx_simple_spinner_item, null);
            if (tempView != null){
                String value = ((FontStyle) this.getItem(i)).getTitle(UICustomActivity.this);
                TextView itemView = (TextView)tempView;
                itemView.setText(value);
            }
            return tempView;
        }

    }

}
