/*
 * An EditText that registers itself as its own text watcher, so every edit restyles its background
 * and, in thousands mode, regroups the digits with commas. afterTextChanged passes the new text
 * through IsMustInput to setMustInput, which picks a drawable from TabStyle, the required flag and
 * whether the text is empty. In thousands mode addComma reformats the text and writes it back
 * through super.setText, which fires the watcher again. setInputType sets the key listener, the
 * length filter and thousands mode together.
 */
package lorravan.com.componentlibrary;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 监听输入文本内容的变化
 *
 */
public class SuperEditText extends EditText implements TextWatcher {

    public SuperEditText(Context context) {
        super(context);
        addTextChangedListener(this);
    }

    public SuperEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public SuperEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addTextChangedListener(this);
    }


    /** 是否是千分位输入 */
    public boolean isQianfen = false;
    /** 是否是必填 */
    public boolean isMustInput;
    /** 样式，为1时背景透明 */
    private int TabStyle =0;
    public String setTextSrc = "";
    private String value;

    public void setTabStyle(int i){
        this.TabStyle = i;
    }

    /**
     * Overloads setText for String arguments: super.setText already fires afterTextChanged, and
     * setMustInput then restyles once more from src.
     */
    public void setText(String src){
        super.setText(src);
        setMustInput(src);
    }


    /**
     * 本地化读取数据后 判断控件加上外层
     * @param isMustInput
     * @param value
     * @param TabStyle
     */
    public void mustInputLocal(boolean isMustInput, String value,int TabStyle){
        // Reads only the parameters, not the fields: the local background is set only for style 0,
        // a required field and an empty value, and every other case leaves the background
        // unchanged.
        if(TabStyle==0){
            if(isMustInput){
                if(TextUtils.isEmpty(value)){
                    setBackgroundResource(R.drawable.form_input_bg_must_local);
                }
            }
        }

    }


    /**
     * 必填的控件加上外层框，且填完或选择的时候去掉
     * @param isMustInput
     * @param value
     */
    public void IsMustInput(boolean isMustInput, String value) {
        this.value = value;
        this.isMustInput = isMustInput;

        setTextSrc = value;
        setMustInput(value);
    }

    /**
     * 最终状态设置
     * （根据是否为必填项及textSrc是否为空设置背景）
     */
    public void setMustInput(String textSrc){
        // Style 1 always gets a transparent background; otherwise empty text gets the required or
        // not-required drawable, and non-empty text gets the same filled drawable either way.
        if(TabStyle==1){
            setBackgroundColor(getResources().getColor(R.color.transparent));
        }else{
            if(isMustInput){
                if( TextUtils.isEmpty(textSrc) ){
                    setBackgroundResource(R.drawable.from_input_native_bt);
                }else{
                    setBackgroundResource(R.drawable.from_input_native_bt_face);
                }
            }else{
                if(TextUtils.isEmpty(textSrc)){
                    setBackgroundResource(R.drawable.from_input_native_not_bt);
                }else{
                    setBackgroundResource(R.drawable.from_input_native_bt_face);
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        setTextSrc = s.toString();
    }

    public String addComma(String text,EditText editText) {
        // Stores the comma-free value that afterTextChanged compares against; the text written
        // back strips to this same value, which stops the reformat loop.
        touzi_ed_values22 = text.toString().trim().replaceAll(",", "");
        try {
            // A successful parse normalises the digits, so 007 becomes 7; decimals and values
            // beyond int range throw, and the text is then grouped as given.
            int number = Integer.parseInt(touzi_ed_values22);


            text = "" + number;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String temp = text;
        // 是否是负数
        boolean isMinus = false;
        if (temp.startsWith("-")) {
            isMinus = true;
            temp = temp.substring(1);
        }
        // 取出小数点部分
        String point = null;
        if (temp.indexOf('.') != -1) {
            point = temp.substring(temp.indexOf('.'));
            temp = temp.substring(0, temp.indexOf('.'));
        }

        StringBuilder sBuilder = new StringBuilder(temp);
        sBuilder.reverse();
        // 插入千分位逗号
        for (int i = 3; i < sBuilder.length(); i += 4) {
            sBuilder.insert(i, ',');
        }
        sBuilder.reverse();
        if (isMinus)
            sBuilder.insert(0, '-');
        if (point != null)
            sBuilder.append(point);

        return sBuilder.toString();
    }

    public static boolean isChecked = false;
    /**
     * Static, so every instance of this view shares the last comma-free value.
     */
    public static String touzi_ed_values22 = "";

    @Override
    public void afterTextChanged(Editable editable) {
        IsMustInput(isMustInput, editable.toString());

        /** 千分位逻辑处理 */
        if( isQianfen ){
            // Reformats only when the stripped text differs from the last formatted value; the
            // super.setText below re-enters this method, finds them equal and stops.
            if (!touzi_ed_values22.equals(getText().toString().trim().replaceAll(",", ""))) {
                String s = addComma(getText().toString().trim().replaceAll(",", ""),SuperEditText.this);
                super.setText(s);
                super.setSelection(s.length());
            }
        }
    }

    /** 需要可输入内容长度(不包含分割符) */
    public void setInputType(int inputType, int length) {
        // Widens the limit by the commas in a number with that many digits: 9 gives 9+2 = 11 for
        // 123,456,789, and 10 gives 10+3 = 13 for 1,234,567,890.
        int commaLength = length/3;
        length += (length%3==0?(commaLength-1):commaLength);
        switch (inputType) {
            case 200:
                // 普通输入
                super.setInputType(InputType.TYPE_CLASS_PHONE);
                this.setKeyListener(DigitsKeyListener
                        .getInstance("0123456789"));
                this.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                        length) });
                isQianfen = false;
                break;
            case 201:
                // 普通输入,允许负数
                super.setInputType(InputType.TYPE_CLASS_PHONE);
                // Accepts digits and a decimal point, with the sign flag false; no filter is set
                // here, so a length filter from an earlier call stays in place.
                this.setKeyListener(new DigitsKeyListener(false, true));
                isQianfen = false;
                break;
            case 202:
                // 千分位输入
                super.setInputType(InputType.TYPE_CLASS_PHONE);
                this.setKeyListener(DigitsKeyListener
                        .getInstance("0123456789"));
                this.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                        length) });
                isQianfen = true;
                break;
            case 203:
                // 千分位输入,允许负数
                super.setInputType(InputType.TYPE_CLASS_PHONE);
                this.setKeyListener(new DigitsKeyListener(false, true));
                isQianfen = true;
                break;
        }
    }
    public boolean isMustInput() {
        return isMustInput;
    }
    public void setIsMustInput( boolean b ){
        this.isMustInput = b;
    }
}
