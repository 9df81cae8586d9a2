/*
 * Lists the four home styles as single-choice rows and checks the row whose code matches the
 * portal's using_home_style. On a tap it saves the chosen style to the portal and through the DAO,
 * records it with saveHomePage, posts a TilesChange event and closes.
 */
package lorravan.com.componentlibrary.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.ApcUserdefinePortal;
import lorravan.com.componentlibrary.entity.ClassEvent;
import lorravan.com.componentlibrary.proxy.myenum.HomePageStyleEnum;

import org.greenrobot.eventbus.EventBus;

/**
 * 风格设置：选择当前门户的首页风格，保存后通知主界面按新风格重建
 */
public class HomeSet extends BaseFragmentActivity {
    /**
     * Row order: list position i stands for STYLES[i], both for the initial check and in the click
     * handler.
     */
    private static final HomePageStyleEnum[] STYLES = {HomePageStyleEnum.CTFG, HomePageStyleEnum.WGFG,
            HomePageStyleEnum.FZDHFG, HomePageStyleEnum.DBLBFG};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("风格设置");
        ListView list = new ListView(this);
        String[] names = new String[STYLES.length];
        HomePageStyleEnum current = HomePageStyleEnum.getHomePageStyle(BookInit.getInstance().getmApcUserdefinePortal().using_home_style);
        for (int i = 0; i < STYLES.length; i++) {
            names[i] = STYLES[i].name;
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        for (int i = 0; i < STYLES.length; i++) {
            // Marks the row whose code matches the current style; if none matches, no row starts
            // checked.
            if (STYLES[i].code.equals(current.code)) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ApcUserdefinePortal portal = BookInit.getInstance().getmApcUserdefinePortal();
                // The portal object obtained from BookInit is changed in place before it is saved.
                portal.using_home_style = STYLES[position].homeStyle;
                new AppliationCenterDao(HomeSet.this).saveUserDefinePortal(portal);
                STYLES[position].saveHomePage();
                ClassEvent event = new ClassEvent();
                event.msg = "TilesChange";
                // The event is posted only after the style has been saved in both places; finish
                // then closes this screen right away.
                EventBus.getDefault().post(event);
                finish();
            }
        });
        setContentView(list);
    }
}
