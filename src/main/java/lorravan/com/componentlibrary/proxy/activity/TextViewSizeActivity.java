/*
 * Lets the user pick one of four font sizes for the current portal. Each choice is saved to the
 * portal record, the global text scale and the user-defined portal are updated, and other screens
 * are notified through EventBus. The screen is then recreated to show the new size.
 */
package lorravan.com.componentlibrary.proxy.activity;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.client.util.ConfigStyleUtil;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.ClassEvent;
import lorravan.com.componentlibrary.entity.EmpPortal;

import org.greenrobot.eventbus.EventBus;

/**
 * 字体大小：四档(font_style 0 到 3，每档放大 0.1 倍)，存进当前门户并立即生效
 */
public class TextViewSizeActivity extends BaseFragmentActivity {
    /**
     * The array index equals font_style, so 0 is standard and 3 is the largest.
     */
    private static final String[] LEVELS = {"标准", "大", "较大", "特大"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AppliationCenterDao dao = new AppliationCenterDao(this);
        final EmpPortal portal = dao.getPortalId();
        RadioGroup group = new RadioGroup(this);
        for (int i = 0; i < LEVELS.length; i++) {
            RadioButton button = new RadioButton(this);
            // Button ids are font_style + 1, so for example "较大" at index 2 gets id 3, and both
            // the initial check and the listener undo that offset.
            button.setId(i + 1);
            button.setText(LEVELS[i]);
            group.addView(button);
        }
        // The current choice is checked before the listener is attached, so opening the screen
        // does not trigger a save.
        group.check(portal.font_style + 1);
        group.setOnCheckedChangeListener((g, checkedId) -> {
            // For example, checkedId 3 gives fontStyle 2 and a scale of 1 + 0.1 * 2 = 1.2.
            int fontStyle = checkedId - 1;
            // home_style and portal_id are written back unchanged; only the font style is new.
            dao.saveCurrentPortalMessage(String.valueOf(fontStyle), String.valueOf(portal.home_style), portal.portal_id);
            Constant.TEXTVIEWSIXE = 1 + 0.1f * fontStyle;
            BookInit.getInstance().getmApcUserdefinePortal().using_font_style = fontStyle;
            ConfigStyleUtil.changeTextSize(TextViewSizeActivity.this, false, () -> {
            });
            ClassEvent event = new ClassEvent();
            event.msg = "TextViewSize";
            // Screens listening for a ClassEvent with msg "TextViewSize" can refresh their text
            // sizes.
            EventBus.getDefault().post(event);
            // Recreating rebuilds this screen at the new size and reads the portal again from the
            // dao.
            recreate();
        });
        setContentView(group);
    }
}
