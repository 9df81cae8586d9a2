package lorravan.com.componentlibrary.commonx.base.view.combo;

import android.content.Context;

/**
 * @Description 普通的适配器  默认
 * 使用时 选择继承Adapter还是继承AbstractSpinerAdapter<String/Object>
 * 一般情况下，如果数据比较简单 String就行 复杂对象就用 Object 到适配器里面处理
 */
public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

    /**
     * Fixes the item type to String and only passes the context up.
     */
    public NormalSpinerAdapter(Context context) {
        super(context);
    }

}
