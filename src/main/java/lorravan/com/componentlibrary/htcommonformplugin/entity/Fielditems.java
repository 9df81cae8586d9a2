/*
 * Describes one form field for display and input: the label with its prefix, suffix, color and
 * visibility; the value with its own decorations; width, order and alignment; input rules such as
 * maxlength and mustinput; option and dictionary lists; and ids of photo, audio and video data. It
 * is Serializable, and each private property sits behind a getter and setter that only read or
 * write it. The one exception is the selected-image list, which is created on first read.
 */
package lorravan.com.componentlibrary.htcommonformplugin.entity;

import lorravan.com.componentlibrary.entity.PhotoModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Fielditems implements Serializable {
    /**
     * 图片/拍照
     */
    private ArrayList<PhotoModel> mSelectedImage;

    /**
     * Creates an empty list on the first read when none is set, so callers can add to the result
     * directly and never receive null.
     */
    public ArrayList<PhotoModel> getmSelectedImage() {
        if (mSelectedImage == null) {
            mSelectedImage = new ArrayList<PhotoModel>();
        }
        return mSelectedImage;
    }

    /**
     * Stores the given list itself, so later changes made by the caller show up here. Null is
     * allowed; the next getter call then swaps in a new empty list.
     */
    public void setmSelectedImage(ArrayList<PhotoModel> mSelectedImage) {
        this.mSelectedImage = mSelectedImage;
    }

    /**
     * 名称
     */
    private String name;
    /**
     * 名称前缀
     */
    private String before_name_str;
    /**
     * 名称后缀
     */
    private String end_name_str;
    /**
     * 名称是否显示
     */
    private boolean name_visible;
    /**
     * 字体颜色
     */
    private String name_color;
    /**
     * 分隔符
     */
    private String split_str;
    /**
     * 名称是否换行显示
     */
    private boolean name_rn;
    /**
     * 值
     */
    private String value;
    /**
     * 值之前的
     */
    private String before_value_str;
    /**
     * value后缀
     */
    private String end_value_str;

    /**
     * 字体颜色
     */
    private String value_color;
    /**
     * 控件宽度
     */
    private int percent;

    /**
     * The label text is kept apart from its prefix, suffix and split_str, so joining them for
     * display is left to the caller.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBefore_name_str() {
        return before_name_str;
    }

    public void setBefore_name_str(String before_name_str) {
        this.before_name_str = before_name_str;
    }

    public String getEnd_name_str() {
        return end_name_str;
    }

    public void setEnd_name_str(String end_name_str) {
        this.end_name_str = end_name_str;
    }

    /**
     * Like every boolean in this class, this reads false until set, because no field has an
     * initializer.
     */
    public boolean isName_visible() {
        return name_visible;
    }

    public void setName_visible(boolean name_visible) {
        this.name_visible = name_visible;
    }

    public String getName_color() {
        return name_color;
    }

    public void setName_color(String name_color) {
        this.name_color = name_color;
    }

    public String getSplit_str() {
        return split_str;
    }

    public void setSplit_str(String split_str) {
        this.split_str = split_str;
    }

    public boolean isName_rn() {
        return name_rn;
    }

    public void setName_rn(boolean name_rn) {
        this.name_rn = name_rn;
    }

    /**
     * The value is held as a String whatever the input_type, so numbers and dates arrive as text.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getBefore_value_str() {
        return before_value_str;
    }

    public void setBefore_value_str(String before_value_str) {
        this.before_value_str = before_value_str;
    }

    public String getEnd_value_str() {
        return end_value_str;
    }

    public void setEnd_value_str(String end_value_str) {
        this.end_value_str = end_value_str;
    }

    public String getValue_color() {
        return value_color;
    }

    public void setValue_color(String value_color) {
        this.value_color = value_color;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getDisplayorder() {
        return displayorder;
    }

    public void setDisplayorder(int displayorder) {
        this.displayorder = displayorder;
    }

    private int displayorder;
    /**
     * Alignment is stored as free text; no allowed values are checked here.
     */
    private String align;



    /**
     * 控件字段
     */
    private String key;
    /**
     * 滑动，选项的内容不能滑动超过左右边界，强制显示一行
     */
    private String Mode;
    /**
     * 是否有签字功能
     */
    private boolean Sign;
    /**
     * 文本，多行文本限制输入长度
     */
    private int maxlength;

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMode() {
        return Mode;
    }

    public void setMode(String mode) {
        Mode = mode;
    }

    public boolean isSign() {
        return Sign;
    }

    public void setSign(boolean sign) {
        Sign = sign;
    }

    /**
     * This class only carries the limit and never enforces it; it reads 0 until set.
     */
    public int getMaxlength() {
        return maxlength;
    }

    public void setMaxlength(int maxlength) {
        this.maxlength = maxlength;
    }

    public boolean isMustinput() {
        return mustinput;
    }

    public void setMustinput(boolean mustinput) {
        this.mustinput = mustinput;
    }

    /**
     * Returns the stored list as it is, without copying; it is null until set.
     */
    public List<Opintions> getOpintions() {
        return opintions;
    }

    public void setOpintions(List<Opintions> opintions) {
        this.opintions = opintions;
    }

    /**
     * The field has the same name as its element type. Java keeps type names and variable names
     * apart, so List<Dics> in these signatures still refers to the class.
     */
    public List<Dics> getDics() {
        return Dics;
    }

    public void setDics(List<Dics> dics) {
        Dics = dics;
    }

    /**
     * 是否必须输入项
     */
    private boolean mustinput;
    /**
     * 选项
     */
    private List<Opintions> opintions;
    /**
     * DISC
     */
    private List<Dics> Dics;


    private boolean is_split_withline;

    public boolean is_split_withline() {
        return is_split_withline;
    }

    public void setIs_split_withline(boolean is_split_withline) {
        this.is_split_withline = is_split_withline;
    }

    /**
     * The colors in this group are ints, while name_color and value_color are Strings, so each
     * must be read and written in its own form.
     */
    public int getFiled_backcolor() {
        return filed_backcolor;
    }

    public void setFiled_backcolor(int filed_backcolor) {
        this.filed_backcolor = filed_backcolor;
    }

    /**
     * 控件背景颜色
     */
    private int filed_backcolor;
    /**
     * 项目名背景颜色
     */
    private int name_backcolor;
    /**
     * 项目名字体颜色
     */
    private int name_fontcolor;
    /**
     * 值背景颜色
     */
    private int value_backcolor;
    /**
     * 值字体颜色
     */
    private int value_fontcolor;

    public int getName_backcolor() {
        return name_backcolor;
    }

    public void setName_backcolor(int name_backcolor) {
        this.name_backcolor = name_backcolor;
    }

    public int getName_fontcolor() {
        return name_fontcolor;
    }

    public void setName_fontcolor(int name_fontcolor) {
        this.name_fontcolor = name_fontcolor;
    }

    public int getValue_backcolor() {
        return value_backcolor;
    }

    public void setValue_backcolor(int value_backcolor) {
        this.value_backcolor = value_backcolor;
    }

    public int getValue_fontcolor() {
        return value_fontcolor;
    }

    public void setValue_fontcolor(int value_fontcolor) {
        this.value_fontcolor = value_fontcolor;
    }

    public String getFormkey() {
        return formkey;
    }

    public void setFormkey(String formkey) {
        this.formkey = formkey;
    }

    /**
     * 控件formkey
     */
    private String formkey;

    public String getInput_type() {
        return input_type;
    }

    public void setInput_type(String input_type) {
        this.input_type = input_type;
    }

    /**
     * 输入方式
     */
    private String input_type;

    public String getField_id() {
        return field_id;
    }

    public void setField_id(String field_id) {
        this.field_id = field_id;
    }

    public int getFieldsource() {
        return fieldsource;
    }

    public void setFieldsource(int fieldsource) {
        this.fieldsource = fieldsource;
    }

    /**
     * 控件id
     */
    private String field_id;
    /**
     * An int code with no constants defined in this class; it reads 0 until set.
     */
    private int fieldsource;
    private String ext_filed_images;//拍照数据id
    private String ext_filed_audios;//语音数据id
    private String ext_filed_videos;//视频数据id

    public String getExt_filed_images() {
        return ext_filed_images;
    }

    public void setExt_filed_images(String ext_filed_images) {
        this.ext_filed_images = ext_filed_images;
    }

    public String getExt_filed_audios() {
        return ext_filed_audios;
    }

    public void setExt_filed_audios(String ext_filed_audios) {
        this.ext_filed_audios = ext_filed_audios;
    }

    public String getExt_filed_videos() {
        return ext_filed_videos;
    }

    public void setExt_filed_videos(String ext_filed_videos) {
        this.ext_filed_videos = ext_filed_videos;
    }
}
