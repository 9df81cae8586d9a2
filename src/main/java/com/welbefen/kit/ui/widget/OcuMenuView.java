/*
 * Renders one footer menu entry from a ConversationOcuMenu and, when its menu type is 0, owns a
 * pull-up popup that lists its submenus. For type 0 the constructor inflates the entry and builds
 * the list, its adapter and the popup in one pass. Other types hide the arrow icon and leave the
 * popup and list null, so showing, hiding and listener calls then do nothing. Callers drive the
 * submenu only through showSubMenu, hideSubMenu and setOnSubMenuClickListener.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuMenu;
import com.welbefen.kit.internal.im.adapter.ConversationMessageSubMenuAdapter;

public class OcuMenuView extends FrameLayout {

    private ConversationOcuMenu menu;

    private Context context;

    /**
     * This is the entry's position among the footer menus; the popup uses it to shift the last
     * entry's submenu 3 pixels left.
     */
    private int index;

    private OcuMenuPopWindow ocuMenuPop;

    private ListView subMenuList;

    public OcuMenuView(Context context, ConversationOcuMenu menu, int index) {
        super(context);
        this.menu = menu;
        this.context = context;
        this.index = index;
        initView();
    }

    private void initView() {
        FrameLayout menuFrameLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_custom_menu_item, null);
        TextView menuText = (TextView) menuFrameLayout.findViewById(R.id.conversation_footer_menu_text);
        // Any non-zero type has no submenu, so the arrow icon is hidden; INVISIBLE still keeps its
        // layout space.
        if (menu.getMenu_type() != 0) {
            ImageView mx_conversation_footer_submenu_arrow = (ImageView) menuFrameLayout.findViewById(R.id.tab_text_btn_textmenuicon);
            mx_conversation_footer_submenu_arrow.setVisibility(View.INVISIBLE);
        }
        menuText.setText(menu.getName());
        addView(menuFrameLayout);
        if (menu.getMenu_type() == 0) {
            initSubmenuList();
        }
    }

    private void initSubmenuList() {
        ocuMenuPop = new OcuMenuPopWindow(context);
        RelativeLayout subMenuView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_footer_custom_submenu, null);
        subMenuList = (ListView) subMenuView.findViewById(R.id.conversation_footer_submenu_lv);
        // The popup later reads this adapter back from the list to get the height it places the
        // menu by.
        ConversationMessageSubMenuAdapter adapter = new ConversationMessageSubMenuAdapter(context, menu.getSubMenus(), subMenuList);
        subMenuList.setAdapter(adapter);
        ocuMenuPop.setMenu(subMenuView);
    }

    public void showSubMenu() {
        if (ocuMenuPop != null) {

            // The width is read at show time so the popup matches this entry's laid-out width;
            // before the first layout pass getWidth returns 0.
            ocuMenuPop.setSubMenuWidth(getWidth());
            ocuMenuPop.showAsPullUp(this, index);
        }
    }

    public void setOnSubMenuClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        if (subMenuList != null) {
            subMenuList.setOnItemClickListener(onItemClickListener);
        }
    }

    public void hideSubMenu() {

        if (ocuMenuPop != null) {
            ocuMenuPop.dismiss();
        }
    }

}
