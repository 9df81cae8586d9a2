/*
 * Turns a list of Regions into a read-and-edit form detail view: each region becomes one row
 * LinearLayout in mLinearlayout_formdetail, and each of its Fielditems becomes one cell whose
 * widget is chosen from its input type. Cells report edits through record(), which reuses
 * onActivityResult to upsert Editfields into mEditFileds. onActivityResult then mirrors those
 * entries into the host GeneralFormChildActivity's detail and into the EditFieldList singleton.
 * Split regions with split action 1 collapse and expand the regions that name them as parent.
 * Regions are matched to container children by list index. Scrolling closes open combo popups, and
 * zooming resizes every text widget tracked in the list_* lists.
 */
package lorravan.com.componentlibrary.htcommonformplugin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.SelectPicPopupWindow;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.unit.SysConvertUtil;
import lorravan.com.componentlibrary.combobox.ComboBox;
import lorravan.com.componentlibrary.datepicker.PopChooseTimeHelper;
import lorravan.com.componentlibrary.entity.AuthorInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditFieldList;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.htcommonformplugin.entity.Fielditems;
import lorravan.com.componentlibrary.htcommonformplugin.entity.Opintions;
import lorravan.com.componentlibrary.form.CheckDate300_301;
import lorravan.com.componentlibrary.entity.PhotoModel;
import lorravan.com.componentlibrary.ui.formConfig.CallBackDoAction;
import lorravan.com.componentlibrary.htcommonformplugin.activity.GeneralFormChildActivity;
import lorravan.com.componentlibrary.htcommonformplugin.entity.Editfields;
import lorravan.com.componentlibrary.htcommonformplugin.entity.GetDetailEntity;
import lorravan.com.componentlibrary.htcommonformplugin.entity.Regions;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.OpinionInputActivity;
import lorravan.com.componentlibrary.listener.CallBackImageSelectImpJava;
import lorravan.com.componentlibrary.listener.ScrollViewListener;
import lorravan.com.componentlibrary.photoselector.ui.PhotoSelectorActivity;
import lorravan.com.componentlibrary.ui.detail.DetailActivity2;
import lorravan.com.componentlibrary.unit.ActivityUnit;
import lorravan.com.componentlibrary.unit.DeviceUtils;
import lorravan.com.componentlibrary.unit.FileSizeUtil;
import lorravan.com.componentlibrary.widget.ObservableScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateFormatUtils;

public class GeneralFormDetailFragment extends MyBaseFragment implements ScrollViewListener, CallBackDoAction, CallBackImageSelectImpJava {
    private static final String TAG = "GeneralFormDetailFragme";
    /**
     * Only used for reading back when a row is later collapsed or expanded by index, so a row's
     * region index and its child index in the container stay aligned.
     */
    private ScaleAnimation showAnimation;
    private ScaleAnimation hiddnAnimation;
    private View mEmptyView;
    EmptyLayout emptyLayout;
    ObservableScrollView scrollView;
    private int pullStyle = 0;
    private static final int PULLDOWN_TOREFRESH = 0;
    private static final int PULLUP_TOLOADMORE = 1;
    private int mPageNum = 1;
    private int listIndex;
    private boolean has_more = false;
    /**
     * Font scale of the display, filled in initViews from DisplayMetrics.scaledDensity.
     */
    private float dmvalue = 1.0f;
    /**
     * Screen width in pixels; each cell in a horizontal scroll row is a quarter of this.
     */
    private int screenWidth = 0;
    ImageView im_down;
    private boolean VlineVisible = false;
    ComboBox comboxValue;
    /**
     * Every combo box built by initOneCell, kept so onScrollChanged can close their popups and
     * getComboxList can hand them out.
     */
    private ArrayList<ComboBox> mComboBoxList = null;
    String[] ids;
    String[] values;
    String[] options;
    int flag = 0;
    private float heightLinear = 50;
    /**
     * Fixed 50dp cell height converted to pixels once; for example at density 3 it is 150 px. It
     * is also the width of a collapse arrow.
     */
    int height = DeviceUtils.dip2px(LorravanApplication.getApplication(), heightLinear);
    /**
     * Holds the view passed back by callHandle_doAction_hasAuthor; nothing else in this class
     * reads it.
     */
    private TextView currentEditTextView;
    private EditText currentEditText;
    private SelectPicPopupWindow menuWindow;
    /**
     * Remembers the dialog fragment field between calls; not assigned in this class.
     */
    private DialogFragment mNewFragment;
    private String imageFilePath;//打开拍照界面的路径信息
    /**
     * Maps each temporary camera file path to the field that asked for it, so onActivityResult can
     * find the field from imageFilePath.
     */
    private Map<String, Object> imageParme = new HashMap<String, Object>();
    private PopChooseTimeHelper mPopBirthHelper = null;
    /**
     * Edits collected from all cells, at most one entry per key, each the Editfields object taken
     * from the clicked cell's tag.
     */
    private List<Editfields> mEditFileds = new ArrayList<Editfields>();
    /**
     * The cell whose result is pending. Listeners set it before or right after launching input,
     * and onActivityResult reads its Editfields tag to know which field changed.
     */
    private View mClickView = null;
    private View mTextView = null;
    private boolean isslipping = false;
    /**
     * Widgets whose text size setViewSize changes, filled while cells are built.
     */
    private List<CheckBox> list_cbsize;
    private List<EditText> list_etsize;
    private List<ComboBox> list_comboboxsize;
    private List<RadioButton> list_rbsize;
    private List<TextView> list_tvsize;

    private LayoutInflater mInflater;
    private LinearLayout mLinearlayout_formdetail;
    String app_id;
    private List<Regions> paramaters;
    
    public GeneralFormDetailFragment() {
    	
	}
    /**
     * Region list and app id must come from here; initFormDetail does nothing when paramaters is
     * null or empty. app_id is passed to the opinion screen and used for temp photo names.
     */
    public GeneralFormDetailFragment(List<Regions> parameters, String app_id) {
		this.app_id = app_id;
		this.paramaters = parameters;
		this.listIndex = listIndex;
	}

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_formdetal;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tracking lists and mInflater are set before super.onCreateView, so they are ready if
        // the base class builds the form during that call. initOneCell adds to these lists and
        // inflates with mInflater.
        list_tvsize = new ArrayList<TextView>();
        list_etsize = new ArrayList<EditText>();
        list_rbsize = new ArrayList<RadioButton>();
        list_cbsize = new ArrayList<CheckBox>();
        list_comboboxsize = new ArrayList<ComboBox>();

        mInflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        // Screen metrics are read before initValues because ScrollLinear sizes scroll cells from
        // screenWidth.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        dmvalue = dm.scaledDensity;
        screenWidth = dm.widthPixels;
        initValues();
    }


    /**
     * @function 初始化数据列表
     */
    private void initValues() {
        // Order matters: the scroll view listener and the container must exist before
        // initFormDetail adds rows to the container.
        mComboBoxList = new ArrayList<ComboBox>();
        emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        scrollView = (ObservableScrollView) findViewById(R.id.sc_freement);
        scrollView.setScrollViewListener(this);
        if (getActivity() != null){
            mEmptyView = View.inflate(getActivity(), R.layout.layout_empty_view, null);
        }
        mLinearlayout_formdetail = (LinearLayout) findViewById(R.id.linearlayout_formdetail);
        initFormDetail();
    }


    @Override
    public void checkImageSelect(ArrayList<PhotoModel> mSelectedImage, Fielditems common_item, FieldItem workflow_item) {
        Log.e(TAG, "checkImageSelect: "+ mSelectedImage.size() + "formKey: "+common_item);
        List<PhotoModel> list = new ArrayList<PhotoModel>();
        if (mSelectedImage != null && mSelectedImage.size() > 0) {
            for (PhotoModel ins : mSelectedImage) {
                ins.setItem_common(common_item);
                list.add(ins);
            }
        }
        ComponentInit.getInstance().setmCallBackImageSelectImpJava(null);

    }



    /**
     * @function 初始化每个栏位的数据
     */
    private void initFormDetail() {
        // One row per region, added in list order. The collapse code later uses getChildAt(j) as
        // the row of region j, which holds only while each region adds exactly one container
        // child.
        if (paramaters != null && paramaters.size() > 0) {
            for (int i = 0; i < paramaters.size(); i++) {
                LinearLayout layout = new LinearLayout(LorravanApplication.instance());//每个分组的父控件
                layout.setFocusable(false);
                GradientDrawable drawable = new GradientDrawable();
                //设置边框
                drawable.setStroke(1, getResources().getColor(R.color.form_imageline));
                //设置填充颜色
                drawable.setColor(SysConvertUtil.formattingH(paramaters.get(i).getRegion_backcolor()));
                layout.setBackgroundDrawable(drawable);

                 // A split region with split action 0 is only a divider: an empty 20dp strip with
                 // a half-transparent background (alpha 127 of 255) and no cells.
                 if(paramaters.get(i).is_split_region()&&paramaters.get(i).getSplit_action()==0){
                	int dip2px = DeviceUtils.dip2px(LorravanApplication.getApplication(), 20);
    				LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px, 1);
    				layout.setBackgroundResource(R.drawable.corners_bg_white_empty_little_stroke);
    				layout.getBackground().setAlpha(127);
    				this.mLinearlayout_formdetail.addView(layout, parm);
                }else{
                      // Clicks only act on collapsible split headers. The row's tag_first holds
                      // its region id and tag_second holds its arrow, both set in initOneRecord.
                      layout.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              String id = (String) v.getTag(R.id.tag_first);
                              ImageView im_down = (ImageView) v.getTag(R.id.tag_second);
                              int index = -1;
                              // Looks up the clicked region's index by id. index stays -1 when no
                              // region matches, and then nothing is toggled.
                              for (int j = 0; j < paramaters.size(); j++) {
                                  String id2 = paramaters.get(j).getRegion_id();
                                  if (id2.equals(id)) {
                                      index = j;
                                      break;
                                  }
                              }
                              if (index != -1 && paramaters.get(index).is_split_region() == true && paramaters.get(index).getSplit_action() == 1) {

                                  for (int j = 0; j < paramaters.size(); j++) {
                                      // Flips each direct child of the clicked header between GONE
                                      // and VISIBLE. Regions with another parent, or no parent,
                                      // are skipped by the continue.
                                      if (id != null && paramaters.get(j).getParent_region_id() != null && paramaters.get(j).getParent_region_id().equals(id)) {
                                          mLinearlayout_formdetail.getChildAt(j).setVisibility(mLinearlayout_formdetail.getChildAt(j).getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                                      } else {
                                          continue;
                                      }
                                      // A child that has just been hidden turns the header arrow
                                      // up and hands off to isHead to toggle its own descendants.
                                      // A child that has just been shown turns the header arrow
                                      // down and sets the child's own arrow up.
                                      if (mLinearlayout_formdetail.getChildAt(j).getVisibility() == View.GONE) {
                                          if (im_down != null) {
                                              im_down.setImageResource(R.drawable.btn_angle_up_circle);
                                          }

                                          isHead(paramaters.get(j), j);
                                      } else {
                                          if (im_down != null) {
                                              im_down.setImageResource(R.drawable.btn_angle_down_circle);
                                          }

                                          ImageView im_down2 = (ImageView) mLinearlayout_formdetail.getChildAt(j).getTag(R.id.tag_second);
                                          if (im_down2 != null) {
                                              im_down2.setImageResource(R.drawable.btn_angle_up_circle);
                                          }
                                      }
                                  }
                              }
                          }
                      });
                      // Rows with scroll flag 1 are added to the container inside initOneRecord,
                      // together with their scroll strip, so they are not added here.
                      if (paramaters.get(i).getScroll_flag() != 1) {
                          initOneRecord(layout, paramaters.get(i));
                          LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                          parm.gravity = Gravity.CENTER;
                          layout.setGravity(Gravity.CENTER);
                          this.mLinearlayout_formdetail.addView(layout, parm);
                      } else {
                          initOneRecord(layout, paramaters.get(i));
                      }                                  
                }
            }

        }
        // Runs after all rows exist, so every region with a non-blank parent starts hidden.
        goneStart();
    }


    /*
     * 部分收缩
     */
    private void goneStart() {
        // For each region i with a non-blank parent, hides every region j with the same parent,
        // including i itself. For example, with A having no parent and B and C both having parent
        // A, B and C start GONE and A stays visible. The work is quadratic in the number of
        // regions.
        for (int i = 0; i < paramaters.size(); i++) {
            for (int j = 0; j < paramaters.size(); j++) {
                if (paramaters.get(i).getParent_region_id() != null && !paramaters.get(i).getParent_region_id().trim().equals("")
                        && paramaters.get(i).getParent_region_id().equals(paramaters.get(j).getParent_region_id())) {
                    mLinearlayout_formdetail.getChildAt(j).setVisibility(View.GONE);
                }
            }
        }

    }

    /*
     * 遍历栏位
     */
    private void isHead(Regions parmater, int n) {
        // Called after region n's row has been toggled. It flips every region from n onward whose
        // parent is this region, updates that region's arrow, and recurses into its children.
        String table_id = parmater.getTable_id();//对应的栏位table_id
        String region_id = parmater.getRegion_id();
        for (int i = n; i < paramaters.size(); i++) {
            if (paramaters.get(i).getParent_region_id().equals(region_id)) {
                mLinearlayout_formdetail.getChildAt(i).setVisibility(mLinearlayout_formdetail.getChildAt(i).getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                ImageView im_down = (ImageView) mLinearlayout_formdetail.getChildAt(i).getTag(R.id.tag_second);
                if (im_down != null) {
                    if (mLinearlayout_formdetail.getChildAt(i).getVisibility() == View.GONE) {
                        im_down.setImageResource(R.drawable.btn_angle_up_circle);
                    } else {
                        im_down.setImageResource(R.drawable.btn_angle_down_circle);
                    }
                }
                isHead(paramaters.get(i), i);
            }
            // When row n is GONE, the regions directly after n whose parent is n are also hidden.
            // The scan stops at the first region with another parent, so only a contiguous run of
            // children is covered.
            if (mLinearlayout_formdetail.getChildAt(n).getVisibility() == View.GONE) {
                for (int j = n + 1; j < paramaters.size(); j++) {
                    if (paramaters.get(j).getParent_region_id().equals(paramaters.get(n).getRegion_id())) {
                        mLinearlayout_formdetail.getChildAt(j).setVisibility(View.GONE);
                    } else {
                        break;
                    }
                }
            }
        }
    }


    /*
     * 判断字符是否为数字
     */
    public static boolean isNumeric(String str) {
        // Scans from the last character toward the first and stops at the first character outside
        // '0' to '9'. "2004" returns true, while "20a4" and "-1" return false. An empty string
        // returns true at once, which is why initOneCell checks the length first.
        int i = str.length();

        do {
            --i;
            if (i < 0) {
                return true;
            }
        } while (str.charAt(i) >= 48 && str.charAt(i) <= 57);

        return false;
    }

    /*
     * 回调接口
     */
    @Override
    public void callHandle_doAction_hasAuthor(
            ArrayList<AuthorInfo> AuthorInfoTemp,
            TextView currentEditTextView) {
        this.currentEditTextView = currentEditTextView;
    }

    /*
     * 照相回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result branch: the field is found again through the photo path that was stored in
        // imageParme before the camera launched.
        if (requestCode == 0x2712) {
            if (resultCode == Activity.RESULT_OK) {
                Fielditems fielditems = (Fielditems) imageParme.get(imageFilePath);
                Log.e("GeneralFormDetailFragme", "onActivityResult: "+fielditems.getKey());
                PhotoModel ins = new PhotoModel();
                ins.setOriginalPath(imageFilePath);
                ins.setItem_common(fielditems);
                List<PhotoModel> list = new ArrayList<PhotoModel>();
                list.add(ins);
            }
        }
        // Every result, including the synthetic ones from record(), carries the new text in the
        // "option" extra. An empty value returns here, so clearing a field is not recorded.
        if (data != null) {
            String Content = data.getStringExtra("option");
            if (TextUtils.isEmpty(Content)) {
                return;
            }
            if (mClickView != null) {
                // Request code 0 comes from the opinion listeners and also updates the display.
                // record() uses 0x0001, so its values skip this block and only the bookkeeping
                // below runs.
                if (requestCode == 0) {
                    //是意见框
                    if (mClickView instanceof TextView) {
                        TextView tv = (TextView) mClickView;
                        tv.setTextColor(getResources().getColor(R.color.black));
                        tv.setText(Content);
                    } else {
                        // Opinion cells are LinearLayouts. Their option line turns red and shows
                        // the text, a newline, and the current time in pattern yyyy-M-d h:mm.
                        LinearLayout lin = (LinearLayout) mClickView;
                        TextView tvOption = (TextView) lin.findViewById(R.id.form_fielditem_option);
                        list_tvsize.add(tvOption);
                        tvOption.setTextColor(Color.RED);
                        if (Content != null && Content.length() > 0) {
                            tvOption.setVisibility(View.VISIBLE);
                            tvOption.setText(Content);
                            tvOption.setText(Content + "\n" + DateFormatUtils.format(new Date(), "yyyy-M-d h:mm"));
                        } else if (Content.length() == 0) {
                            tvOption.setText("");
                            tvOption.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                // The cell tag is always an Editfields set by initOneCell. It is changed in place
                // and then upserted by key, so each key appears once in mEditFileds.
                Editfields editfilds = (Editfields) mClickView.getTag();
                editfilds.setValue(Content);
                if (mEditFileds == null || mEditFileds.size() == 0) {
                    mEditFileds.add(editfilds);
                } else {
                    boolean isBoolean = false;
                    for (int i = 0; i < mEditFileds.size(); i++) {
                        if (mEditFileds.get(i).getKey().equals(editfilds.getKey())) {
                            isBoolean = true;
                            mEditFileds.get(i).setValue(editfilds.getValue());
                            break;
                        }
                    }
                    if (!isBoolean) {
                        mEditFileds.add(editfilds);
                    }
                }
                Log.d("FormFragment", "mEditFileds:" + mEditFileds);
                // Mirrors every collected edit into the host's detail result by removing same-key
                // entries and appending the local one. This requires the host activity to be a
                // GeneralFormChildActivity.
                if (mEditFileds != null && mEditFileds.size() > 0) {
                    List<Editfields> list_mEditFileds = mEditFileds;
                    GetDetailEntity detail = ((GeneralFormChildActivity) getActivity()).detail;
                    for (int i = 0; i < list_mEditFileds.size(); i++) {
                        if (detail.getResult().getEditfields().size() != 0) {

                            List<Editfields> getEditfields = detail.getResult().getEditfields();
                            for (int j = 0; j < getEditfields.size(); j++) {
                                if (list_mEditFileds.get(i).getKey().equals(getEditfields.get(j).getKey())) {
                                    detail.getResult().getEditfields().remove(j);
                                }
                            }

                        }
                        detail.getResult().getEditfields().add(list_mEditFileds.get(i));
                    }
                }
                // 同步快速填写栏位的值
                EditFieldList editFieldList = EditFieldList.getInstance();
                // Keys are compared without case here, unlike the exact match used for
                // mEditFileds. Both tempValue and value receive the new text.
                for (int i = 0; i < editFieldList.getList().size(); i++) {
                    EditField field = editFieldList.getList().get(i);
                    if (field.getKey().equalsIgnoreCase(((Editfields) mClickView.getTag()).getKey())) {
                        editFieldList.getList().get(i).tempValue = Content;
                        editFieldList.getList().get(i).setValue(Content);

                    }
                }

            }

        }
    }

    //横向滑动：本栏位下每个滑动子栏位一行，每格四分之一屏宽
    private void ScrollLinear(Regions info, LinearLayout lineView) {
        // Builds a vertical stack of rows inside one horizontal scroll view. Each cell is a
        // quarter screen wide: at 1080 px wide a cell is 270 px, so a row of 6 cells is 1620 px
        // and scrolls.
        HorizontalScrollView scroll = new HorizontalScrollView(getActivity());
        LinearLayout rows = new LinearLayout(getActivity());
        rows.setOrientation(LinearLayout.VERTICAL);
        for (Regions s : paramaters) {
            // Only direct children of this region that have scroll flag 1 and a field list become
            // rows.
            if (info.getRegion_id().equals(s.getParent_region_id()) && s.getScroll_flag() == 1 && s.fielditems != null) {
                LinearLayout row = new LinearLayout(getActivity());
                row.setBackgroundResource(R.drawable.corners_bg_grey_press_stroke);
                for (Fielditems item : s.fielditems) {
                    row.addView(initOneCell(item), new LinearLayout.LayoutParams(screenWidth / 4, height));
                }
                rows.addView(row);
            }
        }
        scroll.addView(rows);
        lineView.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void initOneRecord(LinearLayout layout, Regions entity) {
        // The region id is tagged before the early return, so even an empty row answers clicks
        // with its id.
        layout.setTag(R.id.tag_first, entity.getRegion_id());
        if (entity.fielditems == null) {
            return;
        }
        boolean hasScrollRows = false;
        for (Regions s : paramaters) {
            // True when any region names this one as parent, whatever that child's scroll flag.
            hasScrollRows |= entity.getRegion_id().equals(s.getParent_region_id());
        }
        // 滑动区域只在有子栏位时显示（连同其下的滑动行），由这里加入表单
        if (entity.getScroll_flag() == 1 && !hasScrollRows) {
            return;
        }
        for (Fielditems item : entity.fielditems) {
            // Width 0 with a weight means cells share the row width in proportion to their percent
            // values.
            layout.addView(initOneCell(item), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, item.getPercent()));
        }
        // The arrow is also kept as tag_second so the click listener and isHead can flip its
        // image. It starts pointing up.
        if (entity.is_split_region() && entity.getSplit_action() == 1) {//可折叠的拆分开始栏位加箭头
            ImageView arrow = new ImageView(getActivity());
            arrow.setImageResource(R.drawable.btn_angle_up_circle);
            layout.setTag(R.id.tag_second, arrow);
            layout.addView(arrow, new LinearLayout.LayoutParams(height, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // A scroll region adds its own row and then the scroll strip directly to the container, as
        // two consecutive children.
        if (entity.getScroll_flag() == 1) {
            mLinearlayout_formdetail.addView(layout);
            LinearLayout hui = new LinearLayout(getActivity());
            ScrollLinear(entity, hui);
            mLinearlayout_formdetail.addView(hui);
        }
    }

    /*
     * 按输入形式创建单元格：Mode 为 "1" 且有输入形式时可编辑，其余只读；单元格的 tag 为其 Editfields
     */
    private LinearLayout initOneCell(final Fielditems item) {
        // When the name is hidden it becomes "", but the name TextView still exists and takes that
        // empty text.
        String name = item.isName_visible() ? emptyIfNull(item.getBefore_name_str()) + emptyIfNull(item.getName()) + emptyIfNull(item.getEnd_name_str()) + emptyIfNull(item.getSplit_str()) : "";
        String value = emptyIfNull(item.getBefore_value_str()) + emptyIfNull(item.getValue()) + emptyIfNull(item.getEnd_value_str());
        String input = emptyIfNull(item.getInput_type()).trim();
        // Only mode "1" with a purely numeric input type is editable. For example, mode "1" with
        // "2004" gives 2004, mode "2" with "2004" gives 0, and mode "1" with "" gives 0, which is
        // read-only text.
        final int inputType = "1".equals(item.getMode()) && input.length() > 0 && isNumeric(input) ? Integer.parseInt(input) : 0;
        Editfields field = new Editfields();
        field.setKey(item.getKey());
        field.setValue(item.getValue());
        final LinearLayout cell;
        // Branch order sets priority. Opinion codes 2001 to 2004 win first, then any non-zero code
        // with dictionary entries becomes a combo (even 300 to 311), then plain text, date and
        // photo codes, and every remaining editable code becomes an EditText.
        if (inputType >= 2001 && inputType <= 2004) {//意见：点击进入意见输入界面，结果写在 form_fielditem_option
            cell = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_foropion_lib, null);
            // The current value comes first, then one line per existing opinion, laid out as text,
            // two spaces, user name, one space, save time.
            StringBuilder opinions = new StringBuilder(value);
            for (int i = 0; item.getOpintions() != null && i < item.getOpintions().size(); i++) {
                Opintions o = item.getOpintions().get(i);
                opinions.append(opinions.length() > 0 ? "\n" : "").append(emptyIfNull(o.opinionText)).append("  ").append(emptyIfNull(o.userName)).append(" ").append(emptyIfNull(o.saveTime));
            }
            ((TextView) cell.findViewById(R.id.form_fielditem_option_name)).setText(name);
            ((TextView) cell.findViewById(R.id.form_fielditem_option_text)).setText(opinions);
            // Code 2004 opens the opinion screen preloaded with the first existing opinion's text,
            // or with "" when there is none.
            cell.setOnClickListener(inputType == 2004 ? new CellOnclickLisener2004(item.getOpintions() != null && item.getOpintions().size() > 0 ? item.getOpintions().get(0).opinionText : "") : new CellOnclickLisener());
        } else if (inputType != 0 && item.getDics() != null && item.getDics().size() > 0) {//字典项：下拉选择，401 记 id，403 记 value，其余记名称
            cell = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_combobox_lib, null);
            ComboBox combo = (ComboBox) cell.findViewById(R.id.form_fielditem_editvalue);
            String[] names = new String[item.getDics().size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = item.getDics().get(i).name;
            }
            combo.setData(names);
            combo.isEnable(false);
            combo.setText(value);
            mComboBoxList.add(combo);
            list_comboboxsize.add(combo);
            combo.setListViewOnClickListener(new ComboBox.ListViewItemClickListener() {
                @Override
                public void onItemClick(int index, boolean isMutiple) {
                    // The recorded value depends on the code. For example, with a dictionary entry
                    // whose id, value and name differ, 401 stores the id, 403 stores the value,
                    // and any other code stores the name.
                    record(cell, inputType == 401 ? item.getDics().get(index).id : inputType == 403 ? item.getDics().get(index).value : item.getDics().get(index).name);
                }

                @Override
                public void onMutipleOKClick(List<Integer> pos) {
                }
            });
        } else if (inputType == 0 || (inputType >= 300 && inputType <= 311) || (inputType >= 6001 && inputType <= 6102)) {
            cell = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_textview_lib, null);
            final TextView tvValue = (TextView) cell.findViewById(R.id.form_fielditem_editvalue);
            tvValue.setText(value);
            list_tvsize.add(tvValue);
            // Inside this branch only codes 6001 to 6102 are at least 6001, so this picks photo
            // cells. The listener sits on the whole cell, which also makes the cell the view
            // passed to it.
            if (inputType >= 6001) {//拍照/图片
                cell.setOnClickListener(new CellOnclickLisener6001_6002_6101_6102(item));
            } else if (inputType != 0) {//日期时间：滚轮选择
                tvValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopBirthHelper = new PopChooseTimeHelper(getActivity());
                        mPopBirthHelper.setTimeEnums(CheckDate300_301.getTimeEnums(inputType));
                        mPopBirthHelper.setOnClickOkListener(new PopChooseTimeHelper.OnClickOkListener() {
                            @Override
                            public void onClickOk(String text) {
                                tvValue.setText(text);
                                record(cell, text);
                            }
                        });
                        mPopBirthHelper.show(v);
                    }
                });
            }
        } else {//其余输入形式均作为输入框
            cell = (LinearLayout) mInflater.inflate(R.layout.layout_formdetail_cell_edittext_lib, null);
            EditText et = (EditText) cell.findViewById(R.id.form_fielditem_supperedit);
            // The watcher is attached after the initial text is set, so the loaded value is not
            // recorded as an edit. Every later keystroke calls record with the whole text.
            et.setText(item.getValue());
            list_etsize.add(et);
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    record(cell, s.toString());
                }
            });
        }
        TextView tvName = (TextView) cell.findViewById(R.id.form_fielditem_text);
        if (tvName != null) {
            tvName.setText(name);
            list_tvsize.add(tvName);
            // The required mark shows only on editable cells whose field is marked must-input.
            cell.findViewById(R.id.form_fielditem_mustinput).setVisibility(inputType != 0 && item.isMustinput() ? View.VISIBLE : View.GONE);
        }
        // Mode "100" hides the cell with INVISIBLE, so it still keeps its share of the row width.
        if ("100".equals(item.getMode())) {
            cell.setVisibility(View.INVISIBLE);
        }
        // Every cell carries a fresh Editfields with its key and original value, which
        // onActivityResult reads back from mClickView.
        cell.setTag(field);
        return cell;
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    /*
     * 记下栏位的新值：走 onActivityResult 的记录路径（请求码 0x0001 只记值，不改显示）
     */
    private void record(View cell, String value) {
        mClickView = cell;
        onActivityResult(0x0001, Activity.RESULT_OK, new Intent().putExtra("option", value));
    }


    public ArrayList<ComboBox> getComboxList() {
        return mComboBoxList;
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onScrollChanged() {
        // Called by the scroll view on each scroll, so open combo dropdowns are closed instead of
        // staying put while the form moves.
        for (ComboBox combox : mComboBoxList) {
            combox.closePopupWindow();//关闭popupWindow
        }

    }


    @Override
    public void onZoomText(float size) {
        setViewSize(size);
    }

    @Override
    public void onRequfouch() {
        // Taking focus with the container draws it away from any focused EditText, and then open
        // dropdowns are closed.
        mLinearlayout_formdetail.setFocusable(true);
        mLinearlayout_formdetail.setFocusableInTouchMode(true);
        mLinearlayout_formdetail.requestFocus();
        onScrollChanged();
    }

    /*
     * 放大字体
     */
    public void setViewSize(float size) {

        for (TextView ins : list_tvsize) {
            ins.setTextSize(size);
        }
        for (EditText ins : list_etsize) {
            if (ins != null) {
                ins.setTextSize(size);
            }
        }
        for (RadioButton ins : list_rbsize) {
            ins.setTextSize(size);
        }
        for (CheckBox ins : list_cbsize) {
            ins.setTextSize(size);
        }
        for (ComboBox ins : list_comboboxsize) {
            ins.setTextSize(size);
        }
    }



    /**
     * Handles both the photo cell tap and the buttons of the picture popup, because the popup is
     * created with this listener. Branches are chosen by the clicked view's id.
     */
    public class CellOnclickLisener6001_6002_6101_6102 implements View.OnClickListener {
        Fielditems item = null;

        public CellOnclickLisener6001_6002_6101_6102(Fielditems item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Album button: opens the photo selector with the field and an empty selection list.
            // This fragment is registered as the image callback first so checkImageSelect gets the
            // result.
            if (v.getId() == R.id.bt_send) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("common_item", item);
                List<PhotoModel> list = new ArrayList<PhotoModel>();
                map.put("album_select", list);

                ComponentInit.getInstance().setmCallBackImageSelectImpJava(GeneralFormDetailFragment.this);
                ActivityUnit.switchTo(getActivity(),PhotoSelectorActivity.class,map);
                // The button branches use menuWindow, which only the cell-tap branch below
                // creates, so a popup must have been shown first.
                menuWindow.dismiss();
            } else if (v.getId() == R.id.bt_call) {
                // Camera button: the temp file name is built from the user id, portal id and app
                // id, shared through the FileProvider authority package name plus ".fileProvider",
                // and the path-to-field pair is stored for the result lookup.
                imageFilePath = FileSizeUtil.getTempPhotoFileName(OAConText.getInstance(getActivity()).UserID, BookInit.getInstance().getPortalId(), app_id);
                File imgFile = new File(imageFilePath);
                Uri uriForFile = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", imgFile);
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
                imageParme.put(imageFilePath, item);
                startActivityForResult(intentCamera, 10002);
                menuWindow.dismiss();
            } else if (v.getId() == R.id.bt_save) {
                menuWindow.dismiss();
            } else if (Integer.parseInt(item.getInput_type()) == 6001) {
                imageFilePath = FileSizeUtil.getTempPhotoFileName(OAConText.getInstance(getActivity()).UserID, BookInit.getInstance().getPortalId(), app_id);
                File imgFile = new File(imageFilePath);
                Uri uriForFile = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", imgFile);
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
                imageParme.put(imageFilePath, item);
                startActivityForResult(intentCamera, 0x2713);
            } else if (Integer.parseInt(item.getInput_type()) == 6101) {
                imageFilePath = FileSizeUtil.getTempPhotoFileName(OAConText.getInstance(getActivity()).UserID, BookInit.getInstance().getPortalId(), app_id);
                File imgFile = new File(imageFilePath);
                Uri uriForFile = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", imgFile);
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
                imageParme.put(imageFilePath, item);
                startActivityForResult(intentCamera, 0x2713);
            } else if (getActivity() != null) {
                if (!DetailActivity2.currentActivity) {
                    menuWindow = new SelectPicPopupWindow(getActivity(), this);
                    menuWindow.setDetalFormMessage();
                    menuWindow.showAtLocation(v,
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
            // Whatever the branch, the tapped view becomes the pending view for the next result.
            mClickView = v;
        }
    }

    /**
     * Opens the opinion screen with request code 0, so the returned text is shown in the cell's
     * option line and recorded. textValue preloads an earlier opinion.
     */
    public class CellOnclickLisener2004 implements View.OnClickListener {
        String textValue = "";

        public CellOnclickLisener2004(String textValue) {
            this.textValue = textValue;
        }

        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                if (!DetailActivity2.currentActivity) {
                    Intent intent = new Intent(getActivity(), OpinionInputActivity.class);
                    intent.putExtra("app_id", app_id);
                    intent.putExtra("is2004", true);
                    intent.putExtra("textValue", textValue);
                    GeneralFormDetailFragment.this.startActivityForResult(intent, 0);
                }
            }
            mClickView = v;
        }
    }

    /**
     * Same as the 2004 listener, but with no preloaded text.
     */
    public class CellOnclickLisener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                if (!DetailActivity2.currentActivity) {
                    Intent intent = new Intent(getActivity(), OpinionInputActivity.class);
                    intent.putExtra("app_id", app_id);
                    intent.putExtra("is2004", true);
                    GeneralFormDetailFragment.this.startActivityForResult(intent, 0);
                }
            }
            mClickView = v;
        }
    }

    //进入意见框界面
    public class YiJianOnclickLisener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                if (!DetailActivity2.currentActivity) {
                    Intent intent = new Intent(getActivity(), OpinionInputActivity.class);
                    intent.putExtra("app_id", app_id);
                    intent.putExtra("is2004", true);
                    GeneralFormDetailFragment.this.startActivityForResult(intent, 0x0001);
                }
            }
            mClickView = v;
        }
    }

    /*
     * 每个栏位的模型类(临时模型)
     */
    public class ChildViews {
        public LinearLayout.LayoutParams parms;
        public LinearLayout layout;
    }


}
