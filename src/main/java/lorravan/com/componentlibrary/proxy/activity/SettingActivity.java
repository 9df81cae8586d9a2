/*
 * Lists a fixed set of client pages by their enum names and opens the one tapped. ITEMS supplies
 * both the labels and the click targets, so list positions map directly back to the array.
 */
package lorravan.com.componentlibrary.proxy.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.exception.NotApplicationException;
import lorravan.com.componentlibrary.proxy.managerApp.ClentAppUnit;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;

/**
 * 设置：列出各项设置，点开对应的客户端页面
 */
public class SettingActivity extends BaseFragmentActivity {
    /**
     * The array order is the display order, and each label is taken from the entry's name field.
     */
    private static final ApplicationAllEnum[] ITEMS = {ApplicationAllEnum.XXTX, ApplicationAllEnum.MMSZ, ApplicationAllEnum.ZTDX,
            ApplicationAllEnum.MHQH, ApplicationAllEnum.ZZHGL, ApplicationAllEnum.QCHC, ApplicationAllEnum.WTFK};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] names = new String[ITEMS.length];
        for (int i = 0; i < ITEMS.length; i++) {
            names[i] = ITEMS[i].name;
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            try {
                // The click position indexes ITEMS, since the adapter was built from the same
                // order.
                ClentAppUnit.getInstance(this).setContext(this).setActivity(ITEMS[position]);
            } catch (NotApplicationException e) {
                // An unavailable page is only logged, and the tap has no visible effect.
                e.printStackTrace();
            }
        });
        setContentView(listView);
    }
}
