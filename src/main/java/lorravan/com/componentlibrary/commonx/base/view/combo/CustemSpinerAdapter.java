/*
 * Binds AbstractSpinerAdapter to CustemObject items, adding nothing beyond passing the context to
 * the superclass.
 */
package lorravan.com.componentlibrary.commonx.base.view.combo;

import android.content.Context;

/**
 * @Description 自定义的适配器  填充复杂类型数据
 */
public class CustemSpinerAdapter extends AbstractSpinerAdapter<CustemObject> {

    public CustemSpinerAdapter( Context context ) {
        super(context);
    }

}
