/*
 * Builds and shows a modal list dialog whose rows are picked singly, toggled as multiple choices,
 * or highlighted without a marker, and reports the picks as a code-to-name map. A caller
 * constructs it and must call builder() before any setter that touches the views or dialog, then
 * adds rows, sets the mode and listener, and calls show(), which binds the adapter. Row clicks go
 * through AdapterOnClick, which updates each SheetItem's isCheck flag and the shared hashMap, then
 * refreshes the adapter so getView redraws every marker from isCheck. The two bottom buttons
 * dismiss the dialog and hand hashMap to the listener; the one held in txt_cancel empties it
 * first.
 */
package lorravan.com.componentlibrary.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.myEnum.ChooseWay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private Button txt_cancel;
    private ListView my_scrollview;
    private ScrollView sLayout_content;
    private LinearLayout lLayout_content;
    private List<SheetItem> sheetItemList;
    private Button btn_neg;

    private ChooseWay mChooseWay;

    private LayoutInflater inflater;
    private View view;

    //显示隐藏
    private boolean showTitle = false;

    private Display display;
    //返回的key
    public String key;
    //返回的vaule
    public String value;
    private HashMap<String, String> hashMap = new HashMap<>();
    //选择框的图片名称
    private int CheckNormal = R.drawable.btn_check_normal;
    private int CheckSelected = R.drawable.btn_check_selected;
    private int RadioNormal = R.drawable.btn_radio_normal;
    private int RadioSelected = R.drawable.btn_radio_selected;

    /**
     * Defaults to single choice and caches the default display, whose width and height later size
     * the dialog and cap the list height; no view or Dialog exists until builder() runs.
     */
    public ActionSheetDialog(Context context) {
        //默认不能多选
        this.mChooseWay = ChooseWay.SINGLE_CHOOSE;
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Inflates the layout, wires both buttons and creates the Dialog; setTitle, setCancelable,
     * setCanceledOnTouchOutside and show all dereference fields assigned here, so this must run
     * first.
     */
    public ActionSheetDialog builder() {
        // 获取Dialog布局
        inflater = LayoutInflater.from(context);

        view = inflater.inflate(R.layout.zt_view_actionsheet, null);

        // 设置Dialog最小宽度为屏幕宽度的3/4
        view.setMinimumWidth(display.getWidth() - display.getWidth() / 4);
        // 获取自定义Dialog布局中的控件
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        my_scrollview = (ListView) view.findViewById(R.id.my_scrollview);
        txt_cancel = (Button) view.findViewById(R.id.btn_pos);
        btn_neg = (Button) view.findViewById(R.id.btn_neg);

        // 取消Dialog并清空选择后回调
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Emptied before the callback, so this button always reports an empty map
                // regardless of earlier picks.
                hashMap.clear();
                mOnSheetItemClickListener.onClick(hashMap);
            }
        });
        // 关闭Dialog并回调当前选择
        btn_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Passes the live map rather than a copy, so the listener sees the selections made
                // so far, and later clicks keep mutating that same object.
                mOnSheetItemClickListener.onClick(hashMap);
            }
        });

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // Content is attached first; the layout params set next replace the view's params with a
        // width of 85% of the display, e.g. 918 px on a 1080 px display, above the 810 px minimum
        // width set earlier.
        dialog.setContentView(view);

        // 调整dialog背景大小
        view.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));

        return this;
    }

    /**
     * Only valid after builder(), since txt_title is assigned there.
     */
    public ActionSheetDialog setTitle(String title) {
        showTitle = true;
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(title);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * 添加Sheet item item的显示内容
     */
    public ActionSheetDialog addSheetItemMap(HashMap<String, String> map) {
        // Each map key becomes the row's code and its value the displayed name; rows follow the
        // HashMap's key iteration order, not insertion order, and are appended after any rows
        // already added.
        if (sheetItemList == null) {
            sheetItemList = new ArrayList<>();
        }
        for (String key : map.keySet()) {
            SheetItem sheetItem = new SheetItem(map.get(key), SheetItemColor.GRAY, key, "");
            sheetItemList.add(sheetItem);
        }

        return this;
    }

    /**
     * 添加字符串集合
     *
     * @param map
     * @return
     */
    public ActionSheetDialog addSheetItem(ArrayList<String> map) {
        // Rows added this way keep a null code, so clicking them stores their name under a null
        // key in the result map.
        if (sheetItemList == null) {
            sheetItemList = new ArrayList<>();
        }
        for (String key : map) {
            SheetItem sheetItem = new SheetItem(key, SheetItemColor.GRAY);
            sheetItemList.add(sheetItem);
        }

        return this;
    }


    /**
     * 添加字符串集合
     *
     * @param map
     * @return
     */
    public ActionSheetDialog addSheetItem(ArrayList<String> map, ArrayList<String> colorList) {
        if (sheetItemList == null) {
            sheetItemList = new ArrayList<>();
        }
        // colorList is read at the same index, so it needs at least as many entries as map; each
        // entry becomes the row's bitColor, and code stays null.
        for (int i = 0; i < map.size(); i++) {
            SheetItem sheetItem = new SheetItem(map.get(i), SheetItemColor.GRAY, colorList.get(i));
            sheetItemList.add(sheetItem);
        }

        return this;
    }

    // 设置条目布局
    private void setSheetItems() {
        // With no rows nothing is bound and the list keeps no adapter.
        if (sheetItemList == null || sheetItemList.size() <= 0) {
            return;
        }

        int size = sheetItemList.size();

        // TODO 高度控制，非最佳解决办法
        // 添加条目过多的时候控制高度
        if (size >= 5) {
            // The cast relies on the list's parent in the inflated layout being a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) my_scrollview
                    .getLayoutParams();
            params.height = display.getHeight() / 2;
            my_scrollview.setLayoutParams(params);
        }

        // AdapterOnClick refreshes through this field, which is only set here.
        mDialogAdapter = new DialogAdapter();
        my_scrollview.setAdapter(mDialogAdapter);
    }

    private DialogAdapter mDialogAdapter;

    /**
     * Renders sheetItemList directly, so an item's isCheck change shows once notifyDataSetChanged
     * is called.
     */
    public class DialogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sheetItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return sheetItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holeder;
            // Recycled rows reuse the ViewHolder stored in the tag, so the two lookups happen only
            // when a row view is first inflated.
            if (convertView == null) {
                holeder = new ViewHolder();
                convertView = inflater.inflate(R.layout.zt_dialog_adapter, null);
                holeder.tv_logo = (TextView) convertView.findViewById(R.id.check_dialog);
                holeder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holeder);
            } else {
                holeder = (ViewHolder) convertView.getTag();
            }
            // Sets the unselected marker for the mode; NOT_CHECK hides the marker and centres the
            // text, and in that mode the switch below colours the whole row instead.
            if (mChooseWay == ChooseWay.MORE_CHOOSE) {
                holeder.tv_logo.setBackgroundResource(CheckNormal);
            } else {
                if (mChooseWay == ChooseWay.SINGLE_CHOOSE) {
                    holeder.tv_logo.setBackgroundResource(RadioNormal);
                } else {
                    holeder.tv_logo.setVisibility(View.GONE);
                    holeder.tv_title.setGravity(Gravity.CENTER);
                }
            }
            holeder.tv_title.setText(sheetItemList.get(position).name);
            // Repaints from isCheck, overriding the unselected marker set above for selected rows.
            switch (mChooseWay) {
                case SINGLE_CHOOSE:
                    if (sheetItemList.get(position).isCheck) {
                        holeder.tv_logo.setBackgroundResource(RadioSelected);
                    } else {
                        holeder.tv_logo.setBackgroundResource(RadioNormal);
                    }
                    break;
                case MORE_CHOOSE:
                    if (sheetItemList.get(position).isCheck) {
                        holeder.tv_logo.setBackgroundResource(CheckSelected);
                    } else {
                        holeder.tv_logo.setBackgroundResource(CheckNormal);
                    }
                    break;
                case NOT_CHECK:
                    if (sheetItemList.get(position).isCheck) {
                        convertView.setBackgroundResource(R.color.huise);
                    } else {
                        convertView.setBackgroundResource(R.color.white);
                    }
                    break;
            }

            // A new listener per bind captures this row's code, name and position, so a recycled
            // view always acts for the row it currently shows.
            convertView.setOnClickListener(new AdapterOnClick(sheetItemList.get(position).code, sheetItemList.get(position).name, position));

            return convertView;
        }

        class ViewHolder {
            TextView tv_logo, tv_title;
        }
    }

    /**
     * 自定义顺序选择点击动作
     */
    public class AdapterOnClick implements View.OnClickListener {
        private String strKey;
        private String strItem;
        private int ponstion;

        public AdapterOnClick(String strKey, String strItem, int ponstion) {
            this.strKey = strKey;
            this.strItem = strItem;
            this.ponstion = ponstion;
        }

        @Override
        public void onClick(View v) {
            // Single choice and the default branch (NOT_CHECK) clear every isCheck, mark this row
            // and shrink the map to this one entry; multiple choice toggles this row and adds or
            // removes its code. E.g. in multiple choice, tapping rows coded a, b, then a again
            // leaves {b}.
            switch (mChooseWay) {
                case SINGLE_CHOOSE:
                    key = strKey;
                    value = strItem;
                    for (int i = 0; i < sheetItemList.size(); i++) {
                        sheetItemList.get(i).isCheck = false;
                    }
                    sheetItemList.get(ponstion).isCheck = true;
                    if (hashMap != null) {
                        hashMap.clear();
                        hashMap.put(key, value);
                    } else {
                        hashMap = new HashMap<>();
                        hashMap.put(key, value);
                    }
                    mDialogAdapter.notifyDataSetChanged();
                    break;
                case MORE_CHOOSE:
                    sheetItemList.get(ponstion).isCheck = !sheetItemList.get(ponstion).isCheck;
                    if (sheetItemList.get(ponstion).isCheck) {
                        key = strKey;
                        value = strItem;
                        hashMap.put(key, value);
                    } else {
                        // key and value still take this row's data even though it was just
                        // deselected, so they always hold the last clicked row.
                        key = strKey;
                        value = strItem;
                        hashMap.remove(key);
                    }
                    mDialogAdapter.notifyDataSetChanged();
                    break;
                default:
                    key = strKey;
                    value = strItem;
                    for (int i = 0; i < sheetItemList.size(); i++) {
                        sheetItemList.get(i).isCheck = false;
                    }

                    sheetItemList.get(ponstion).isCheck = true;
                    if (hashMap != null) {
                        hashMap.clear();
                        hashMap.put(key, value);
                    } else {
                        hashMap = new HashMap<>();
                        hashMap.put(key, value);
                    }
                    mDialogAdapter.notifyDataSetChanged();
                    break;
            }

        }
    }

    /**
     * Requires builder() first; rows are bound to the list here, not when they are added.
     */
    public void show() {
        setSheetItems();
        dialog.show();
    }

    /**
     * 选择结果回调
     */
    public OnSheetItemClickListener mOnSheetItemClickListener;

    /**
     * Receives the dialog's own map instance, keyed by row code with the row name as value.
     */
    public interface OnSheetItemClickListener {
        void onClick(HashMap<String, String> strSelected);
    }

    public ActionSheetDialog setOnSheetItemClickListener(OnSheetItemClickListener listener) {
        this.mOnSheetItemClickListener = listener;
        return this;
    }

    /**
     * 设置选择方式
     *
     * @param list
     */
    public ActionSheetDialog setChooseWay(ChooseWay list) {
        // Read by getView and AdapterOnClick whenever they run, so setting it before show() keeps
        // markers and click behaviour in step.
        this.mChooseWay = list;
        return this;
    }

    /**
     * Replaces the drawable resource ids for the markers; getView reads them on every bind, so
     * rows drawn afterwards use the new images.
     */
    public ActionSheetDialog setRightImageView(int checkNormal, int checkSelected, int radioNormal, int radioSelected) {
        this.CheckNormal = checkNormal;
        this.CheckSelected = checkSelected;
        this.RadioSelected = radioSelected;
        this.RadioNormal = radioNormal;
        return this;
    }

    //集合
    public class SheetItem {
        String name;
        SheetItemColor color;
        String code;
        /**
         * Written by AdapterOnClick and read by getView; it starts false for every row.
         */
        public boolean isCheck = false;//选中
        private String bitColor = "";//颜色

        public SheetItem(String name, SheetItemColor color) {
            this.name = name;
            this.color = color;
        }

        public SheetItem(String name, SheetItemColor color, String bitColor) {
            this.name = name;
            this.color = color;
            this.bitColor = bitColor;
        }

        /**
         * The only constructor that sets code, which becomes the row's key in the result map.
         */
        public SheetItem(String name, SheetItemColor color, String code, String valCode) {
            this.name = name;
            this.color = color;
            this.code = code;
        }
    }

    /**
     * 设置字体颜色
     */
    public enum SheetItemColor {
        /**
         * Every row added by this class is created with GRAY; each constant holds a hex colour
         * string returned by getName.
         */
        Blue("#037BFF"), Red("#FD4A2E"), GRAY("#999999");

        private String name;

        private SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Enum constants are shared, so this changes the value seen by every user of that
         * constant.
         */
        public void setName(String name) {
            this.name = name;
        }
    }


}
