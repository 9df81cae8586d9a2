/*
 * Builds a form row that shows photos as a horizontally scrolling strip of 64dp thumbnails,
 * followed by an add tile. Photo6102 stores the callbacks and flags, creates the outer container
 * and calls setReView6001_002_101_102, which rebuilds the label and the strip. showImgs redraws
 * the strip from listImgs, which outlives rebuilds. The host delivers picked or captured photos
 * through updateImg. updateImg appends or replaces photos, records each one it adds through
 * HTSaveFormExtensionFiles, then redraws. Tapping a thumbnail forwards the photos and index to
 * ICellOnclick6102, long-pressing removes the photo when the row is editable, and the add tile
 * forwards to YiJianOnclickLisener.
 */
package lorravan.com.componentlibrary.form;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.FormExtensionFiles;
import lorravan.com.componentlibrary.entity.PhotoModel;
import lorravan.com.componentlibrary.form.listener.HTSaveFormExtensionFiles;
import lorravan.com.componentlibrary.form.listener.ICellOnclick6102;
import lorravan.com.componentlibrary.form.listener.YiJianOnclickLisener;
import lorravan.com.componentlibrary.photo.ImageLoader;
import lorravan.com.componentlibrary.unit.DensityUtil;
import lorravan.com.componentlibrary.unit.SysConvertUtil;
import lorravan.com.componentlibrary.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 6001/6002/6101/6102：图片控件。6001、6002 为单张，6101、6102 最多九张；6001、6101 直接拍照，
 * 6002、6102 由宿主弹出拍照/相册选择。点击缩略图预览，长按删除。
 */
public class SelectPhoto6001_6002_6101_6102 {
    /**
     * Thumbnails are drawn in list order, and a photo's index here is the position handed to
     * callbacks.
     */
    public List<PhotoModel> listImgs = new ArrayList<>();
    /**
     * Set on every rebuild; maxImgs and the attachment records read from it.
     */
    public FieldItem workflow_item;
    private Context context;
    private LinearLayout lineView;
    private LinearLayout imgContainer;
    private YiJianOnclickLisener mCellOnclickLisener;
    private HTSaveFormExtensionFiles mHTSaveFormExtensionFiles;
    private ICellOnclick6102 mIntentPhone;
    /**
     * Caller's list; every rebuild appends its new name label to it.
     */
    private List<TextView> list_tvsize;
    /**
     * The value "1" makes the row read-only through isEditable.
     */
    private String comeShare;
    private int tabStyle;
    private Boolean isNeedAddtoEditFileds = true;

    public SelectPhoto6001_6002_6101_6102(Context context) {
        this.context = context;
    }

    /**
     * Must run before updateImg, because showImgs needs the imgContainer created during this first
     * build.
     */
    public LinearLayout Photo6102(Boolean isNeedAddtoEditFileds, String VlineVisible, FieldItem item, LayoutInflater mInflater,
                                  List<TextView> list_tvsize, YiJianOnclickLisener mCellOnclickLisener, int com_workflow_mobileconfig_IM_enabled,
                                  String comeShare, HTSaveFormExtensionFiles mHTSaveFormExtensionFiles, ICellOnclick6102 mIntentPhone,
                                  int tabStyle, int isWaterSecurity) {
        this.isNeedAddtoEditFileds = isNeedAddtoEditFileds;
        this.list_tvsize = list_tvsize;
        this.mCellOnclickLisener = mCellOnclickLisener;
        this.comeShare = comeShare;
        this.mHTSaveFormExtensionFiles = mHTSaveFormExtensionFiles;
        this.mIntentPhone = mIntentPhone;
        this.tabStyle = tabStyle;
        lineView = new LinearLayout(context);
        lineView.setOrientation(LinearLayout.VERTICAL);
        lineView.setBackgroundColor(SysConvertUtil.formattingH(item.getBackColor()));
        return setReView6001_002_101_102(item);
    }

    /**
     * 按字段重建名称行和缩略图行，已选图片保留
     */
    public LinearLayout setReView6001_002_101_102(FieldItem item) {
        workflow_item = item;
        lineView.removeAllViews();
        // 8dp converted to pixels for the current screen density, used for the label and strip
        // padding.
        int padding = DensityUtil.dip2px(context, 8);
        TextView tvName = new TextView(context);
        tvName.setPadding(padding, padding, padding, 0);
        tvName.setGravity(Gravity.CENTER_VERTICAL | (tabStyle == 1 ? Gravity.LEFT : Gravity.NO_GRAVITY));
        if (tabStyle == 1) {
            tvName.setTextColor(Color.parseColor("#999999"));
        }
        // A required field gets a leading "*", and a null split string becomes empty. For example,
        // a required field named Photos with ":" shows "*Photos:".
        tvName.setText((item.isMustInput() ? "*" : "") + item.getName() + (item.getSplitString() == null ? "" : item.getSplitString()));
        tvName.setVisibility(item.isNameVisible() ? View.VISIBLE : View.GONE);
        list_tvsize.add(tvName);
        lineView.addView(tvName);

        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        // Each rebuild makes a new strip; the old one goes with lineView's removed children.
        imgContainer = new LinearLayout(context);
        imgContainer.setOrientation(LinearLayout.HORIZONTAL);
        imgContainer.setPadding(padding, padding, padding, padding);
        scrollView.addView(imgContainer);
        lineView.addView(scrollView);
        showImgs();
        if (lineView.getBackground() != null) {
            lineView.getBackground().setAlpha(127);
        }
        return lineView;
    }

    private boolean isEditable() {
        // Both must hold. For example, a true flag with comeShare "1" is read-only: no long-press
        // delete and no add tile.
        return isNeedAddtoEditFileds && !"1".equals(comeShare);
    }

    /** 字段可存图片上限：6001、6002 为 1 张，6101、6102 为 9 张 */
    private int maxImgs() {
        String input = workflow_item.getInput().trim();
        // Only 6001 and 6002 (after trimming) allow one photo; every other input value, including
        // 6101 and 6102, allows nine.
        return "6001".equals(input) || "6002".equals(input) ? 1 : 9;
    }

    private void showImgs() {
        // Full redraw each time, so the view always matches listImgs exactly.
        imgContainer.removeAllViews();
        int size = DensityUtil.dip2px(context, 64);
        int margin = DensityUtil.dip2px(context, 4);
        for (int i = 0; i < listImgs.size(); i++) {
            // Each removal triggers a full redraw, so every captured index still matches the list
            // position it was drawn from.
            final int position = i;
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(0, 0, margin, 0);
            imgContainer.addView(image, params);
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(listImgs.get(i).getOriginalPath(), image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIntentPhone != null) {
                        Map<String, Object> map = new HashMap<>();
                        // A shallow copy of the list, so the receiver changing it does not change
                        // listImgs.
                        map.put("photos", new ArrayList<>(listImgs));
                        map.put("position", position);
                        mIntentPhone.onClick(v, map);
                    }
                }
            });
            if (isEditable()) {
                image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Removes only the photo from the list; any attachment record saved in
                        // updateImg is left as it was.
                        listImgs.remove(position);
                        showImgs();
                        return true;
                    }
                });
            }
        }
        // A single-photo field that already holds one photo shows no add tile; a nine-photo field
        // shows one until the ninth photo is added.
        if (isEditable() && listImgs.size() < maxImgs()) {
            TextView add = new TextView(context);
            add.setText("+ 添加");
            add.setGravity(Gravity.CENTER);
            add.setBackgroundResource(R.drawable.form_edittext_stroke_nomustinput);
            imgContainer.addView(add, new LinearLayout.LayoutParams(size, size));
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCellOnclickLisener != null) {
                        mCellOnclickLisener.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * flag 1：相册选择结果，替换此前由相册选中的图片；flag 0：拍照结果，追加。
     * 新图片记入附件表，待提交时上传；超出字段上限的图片不加入、不记入。
     */
    public void updateImg(Activity activity, List<PhotoModel> list, int flag) {
        // Album results replace earlier album photos (marked checked) and keep camera photos. For
        // example, with [camera A, album B], flag 1 with [C, D] gives [A, C, D].
        if (flag == 1) {
            Iterator<PhotoModel> iterator = listImgs.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().isChecked()) {
                    iterator.remove();
                }
            }
        }
        for (PhotoModel photo : list) {
            // Once the limit is reached, the remaining photos are neither added nor recorded. For
            // example, a single-photo field that already holds one photo accepts nothing.
            if (listImgs.size() >= maxImgs()) {
                break;
            }
            // Marks where the photo came from, so a later album pick removes only album photos.
            photo.setChecked(flag == 1);
            listImgs.add(photo);
            // Recorded only when an attachment callback was given and the row has been built.
            if (mHTSaveFormExtensionFiles != null && workflow_item != null) {
                FormExtensionFiles files = new FormExtensionFiles();
                files.dataId = workflow_item.getDataId();
                files.formId = workflow_item.getFormKey();
                files.fieldId = workflow_item.getFieldId();
                // File id and path are both the photo's original path.
                files.fileId = photo.getOriginalPath();
                files.file_path = photo.getOriginalPath();
                mHTSaveFormExtensionFiles.saveFormExtension(files);
            }
        }
        showImgs();
    }
}
