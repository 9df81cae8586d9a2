/*
 * Serializable bean describing one field's data and display settings. It holds label and value
 * text with prefix and suffix strings, colors, layout numbers, input rules, option and dictionary
 * lists, and attached image, audio and video file lists. Every getter returns its field as stored,
 * and every setter overwrites it with no checks or conversion. Unset booleans read false, ints
 * read 0, and strings and lists read null, so callers must null-check before iterating.
 */
package lorravan.com.componentlibrary.photoselector.model;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance also serializes its non-null lists, so their element types
 * must be serializable too; Dics is.
 */
public class Fielditems implements Serializable {

    /**
     * Read through is_ext() and written through setIsExt; the two accessors use different name
     * forms.
     */
    private boolean is_ext;
    private String name;
    private String before_name_str;
    private String end_name_str;
    private boolean name_visible;
    /**
     * Name and value colors are kept as strings here, while the back and font colors further down
     * are ints; this class does no conversion between them.
     */
    private String name_color;
    private String split_str;
    private boolean name_rn;
    private String value;
    private String before_value_str;
    private String end_value_str;
    private String value_color;
    /**
     * Plain ints with no range check; each is 0 until set.
     */
    private int percent;
    private int displayorder;
    private String align;
    private String key;
    /**
     * Mode, Sign and Dics start with a capital letter, unlike the other fields. Their accessors
     * are getMode/setMode, isSign/setSign and getDics/setDics.
     */
    private String Mode;
    private boolean Sign;
    private int maxlength;
    private boolean mustinput;
    private List<Opintions> opintions;
    /**
     * This field shares its name with the Dics type; in a type position such as List<Dics>, Java
     * still resolves Dics to the class.
     */
    private List<Dics> Dics;
    private boolean is_split_withline;
    /**
     * Int color settings default to 0 when never set.
     */
    private int filed_backcolor;
    private int name_backcolor;
    private int name_fontcolor;
    private int value_backcolor;
    private int value_fontcolor;
    private String formkey;
    private String input_type;
    private String field_id;
    private int fieldsource;
    /**
     * Three separate lists of attached files, one per media kind; each stays null unless its
     * setter is called.
     */
    private List<FormExtensionFiles> ext_filed_images;
    private List<FormExtensionFiles> ext_filed_audios;
    private List<FormExtensionFiles> ext_filed_videos;

    /**
     * Returns false until setIsExt is called.
     */
    public boolean is_ext() {
        return is_ext;
    }

    public void setIsExt(boolean is_ext) {
        this.is_ext = is_ext;
    }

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
        // Without this., the assignment still targets the field, because the parameter is the
        // lowercase mode.
        Mode = mode;
    }

    public boolean isSign() {
        return Sign;
    }

    public void setSign(boolean sign) {
        // Assigns the field Sign; the parameter sign differs from it only in case.
        Sign = sign;
    }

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

    public List<Opintions> getOpintions() {
        return opintions;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getOpintions; the same holds for every list setter here.
     */
    public void setOpintions(List<Opintions> opintions) {
        this.opintions = opintions;
    }

    public List<Dics> getDics() {
        return Dics;
    }

    public void setDics(List<Dics> dics) {
        // Assigns the capitalised Dics field; the parameter dics differs from it only in case.
        Dics = dics;
    }

    public boolean is_split_withline() {
        return is_split_withline;
    }

    public void setIs_split_withline(boolean is_split_withline) {
        this.is_split_withline = is_split_withline;
    }

    public int getFiled_backcolor() {
        return filed_backcolor;
    }

    public void setFiled_backcolor(int filed_backcolor) {
        this.filed_backcolor = filed_backcolor;
    }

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

    public String getInput_type() {
        return input_type;
    }

    public void setInput_type(String input_type) {
        this.input_type = input_type;
    }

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
     * Returns the stored list itself rather than a copy, so edits by the caller change this
     * object's list.
     */
    public List<FormExtensionFiles> getExt_filed_images() {
        return ext_filed_images;
    }

    public void setExt_filed_images(List<FormExtensionFiles> ext_filed_images) {
        this.ext_filed_images = ext_filed_images;
    }

    public List<FormExtensionFiles> getExt_filed_audios() {
        return ext_filed_audios;
    }

    public void setExt_filed_audios(List<FormExtensionFiles> ext_filed_audios) {
        this.ext_filed_audios = ext_filed_audios;
    }

    public List<FormExtensionFiles> getExt_filed_videos() {
        return ext_filed_videos;
    }

    public void setExt_filed_videos(List<FormExtensionFiles> ext_filed_videos) {
        this.ext_filed_videos = ext_filed_videos;
    }


}
