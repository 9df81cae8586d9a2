/*
 * Builds a drop-down picker: a tappable row showing either an editable field or a read-only label,
 * with a popup list of the strings passed to setData. Tapping the row hides the keyboard, switches
 * the row to its open background and shows the popup below the row, or above it when little screen
 * is left below. In single mode an item click closes the popup, writes the label into both text
 * views and tells the listener. In multiple mode clicks toggle ticks kept in m_checked, the text
 * shows the ticked labels joined by ";", and closing the popup reports the ticked positions. Call
 * isEnable before the row is tapped or getText is read, since it sets the Boolean that chooses the
 * view and backgrounds.
 */
package lorravan.com.componentlibrary.combobox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.listener.ScrollViewListener;
import lorravan.com.componentlibrary.unit.DensityUtil;

public class ComboBox extends LinearLayout {
    private static final String TAG = "ComboBox";
    private Context m_context;
    private View m_view;
    private ListView m_listView;
    private TextView m_Button;
    private EditText m_EditText;
    private TextView comboTextView;
    private PopupWindow m_popupwindow;
    private ListViewAdapter m_adapter_listview;
    private ListViewItemClickListener m_listener;
    private String[] m_data;
    private LinearLayout m_Linearlayout;
    LinearLayout.LayoutParams m_params;
    /**
     * Screen position of the row as {x, y}, refreshed on every tap so placement follows scrolling.
     */
    int[] location;
    boolean isbutton = false;
    /**
     * Starts null and is only set by isEnable; it is unboxed in the tap, item-click, close and
     * getText paths.
     */
    private Boolean m_isInput;
    private String textColor = "000000";
    private String text = "";
    /**
     * Item text size for the list rows; 0 means the size from the item layout is kept.
     */
    private float zoom = 0.0F;
    private ScrollViewListener mScrollViewListener;
    boolean isOpen = false;
    /**
     * Display height in pixels, read on each tap; used for choosing between dropping down and
     * showing above, and as the measuring limit in popupHeight.
     */
    int screenHeight = 0;
    private boolean isMustinput = false;
    // Multiple choice: taps tick or untick items, and closing the list reports the ticked ones.
    private boolean m_isMutiple = false;
    /**
     * Positions of ticked items in the order they were ticked, without duplicates; that order sets
     * the order of labels in the text and in the list passed to onMutipleOKClick.
     */
    private final List<Integer> m_checked = new ArrayList<>();

    //是否是必填
    public boolean isMustinput() {
        return isMustinput;
    }

    public void setIsMustinput(boolean mustinput) {
        isMustinput = mustinput;
    }

    //滚动监听事件
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.mScrollViewListener = scrollViewListener;
    }

    public ComboBox(Context context) {
        super(context);
        m_context = context;
        Init();
    }


    public ComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        Init();
    }

    View newView;
    /**
     * The view last tapped (the row layout); showAtLocation uses it as the anchor for the window
     * token.
     */
    View m_views;

    private void Init() {
        // Attaching to this makes the inflated layout a child of the ComboBox, so the ids below
        // come from it; the list layout is inflated detached because it belongs to the popup, not
        // to this view.
        newView = LayoutInflater.from(m_context).inflate(R.layout.combobox_test, this, true);
        m_Linearlayout = newView.findViewById(R.id.comboLinearlayout);
        m_Button = newView.findViewById(R.id.comboButton);
        m_EditText = newView.findViewById(R.id.comboEditText);
        comboTextView = newView.findViewById(R.id.comboTextView);
        m_adapter_listview = new ListViewAdapter(m_context);
        m_view = LayoutInflater.from(m_context).inflate(R.layout.combobox_listview, null);
        m_listView = (ListView) m_view.findViewById(R.id.id_listview);
        m_listView.setAdapter(m_adapter_listview);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In multiple mode the popup stays open and nothing is written to the listener
                // here; the ticked set is reported only when the popup closes.
                if (m_isMutiple) {
                    if (m_checked.contains(position)) {
                        // Boxing is needed: remove(int) would remove by index, so removing
                        // position 2 from [5, 2] would fail instead of leaving [5].
                        m_checked.remove(Integer.valueOf(position));
                    } else {
                        m_checked.add(position);
                    }
                    showChecked();
                    m_adapter_listview.notifyDataSetChanged();
                    return;
                }
                // Single mode: close first, then restore the closed background that matches the
                // input and required flags.
                m_popupwindow.dismiss();
                if (m_isInput) {
                    if (isMustinput) {
                        m_EditText.setBackground(getResources().getDrawable(R.drawable.combobox_false_ismustinput));
                        comboTextView.setBackground(getResources().getDrawable(R.drawable.combobox_false_ismustinput));
                    } else {
                        m_EditText.setBackground(getResources().getDrawable(R.drawable.combobox_false));
                        comboTextView.setBackground(getResources().getDrawable(R.drawable.combobox_false));
                    }

                } else {
                    if (isMustinput) {
                        m_Linearlayout.setBackground(getResources().getDrawable(R.drawable.combobox_false_ismustinput));
                        m_EditText.setBackgroundResource(R.color.form_bg_must);
                        comboTextView.setBackgroundResource(R.color.form_bg_must);
                    } else {
                        m_Linearlayout.setBackground(getResources().getDrawable(R.drawable.combobox_false));
                    }

                }
                // Both views receive the label so getText returns it whichever view isEnable made
                // visible.
                m_EditText.setText(m_data[position]);
                comboTextView.setText(m_data[position]);
                if (m_listener != null) {
                    // False tells the listener this is a single-choice click.
                    m_listener.onItemClick(position, false);
                }
            }
        });
        setListeners();
    }

    public void setData(String[] data) {
        // Null or empty input is ignored, so earlier data stays in place. The popup's height is
        // fixed the first time it opens, so data set later with a different size does not resize
        // it.
        if (data == null || data.length <= 0)
            return;
        m_data = data;
    }


    public void isEnable(boolean isinput) {
        // Exactly one of the two text views is shown; the other stays GONE but still receives
        // every text, color and size change.
        m_isInput = isinput;
        if (isinput) {
            comboTextView.setVisibility(View.GONE);
            m_EditText.setVisibility(View.VISIBLE);

        } else {
            comboTextView.setVisibility(View.VISIBLE);
            m_EditText.setVisibility(View.GONE);
        }
        // Required fields get the required-style drawable; a read-only required box also fills
        // both text views with the required color so they match the row background.
        if (m_isInput) {
            if (isMustinput) {
                m_EditText.setBackgroundResource(R.drawable.combobox_false_ismustinput);
                comboTextView.setBackgroundResource(R.drawable.combobox_false_ismustinput);
            } else {
                m_EditText.setBackgroundResource(R.drawable.combobox_false);
                comboTextView.setBackgroundResource(R.drawable.combobox_false);
            }
        } else {
            if (isMustinput) {
                m_Linearlayout.setBackgroundResource(R.drawable.combobox_false_ismustinput);
                m_EditText.setBackgroundResource(R.color.form_bg_must);
                comboTextView.setBackgroundResource(R.color.form_bg_must);
            } else {
                m_Linearlayout.setBackgroundResource(R.drawable.combobox_false);
            }
        }
    }

    public void isMustInput(boolean isMustInput) {
        // Only turning the flag on changes backgrounds here; call it before isEnable, which
        // replaces them with the drawable for the current flags.
        isMustinput = isMustInput;
        if (isMustInput) {
            m_Linearlayout.setBackgroundResource(R.color.form_bg_must);
            m_EditText.setBackgroundResource(R.color.form_bg_must);
            comboTextView.setBackgroundResource(R.color.form_bg_must);
        }

    }

    @Override
    public void setBackgroundResource(int resurce) {
        // Only the two text views are restyled; the row layout keeps its own background.
        m_EditText.setBackgroundResource(resurce);
        comboTextView.setBackgroundResource(resurce);
    }

    public void setTextColor(String text) {
        textColor = text;
        // Color.parseColor expects a format it understands, such as "#RRGGBB", and throws
        // IllegalArgumentException otherwise.
        m_EditText.setTextColor(Color.parseColor(text));
        comboTextView.setTextColor(Color.parseColor(textColor));

    }

    public void setTextColor(int color) {
        m_EditText.setTextColor(color);
        comboTextView.setTextColor(color);
    }

    public void setText(String text1) {
        // Both views get the text, so multiple mode's readChecked can parse it back from whichever
        // one is visible.
        text = text1;
        m_EditText.setText(text1);
        comboTextView.setText(text1);

    }

    public void setHint(String hint) {
        m_EditText.setHint(hint);
        comboTextView.setHint(hint);
    }

    public void setIsMutiple(boolean isMutiple) {
        m_isMutiple = isMutiple;
    }

    /**
     * Ticks the items whose labels are in the current text (joined by ";").
     */
    private void readChecked() {
        // Rebuilt from the text on every open, so text set by setText or typed by the user decides
        // what starts ticked. With data {A, B, C} and text "C;A", m_checked becomes [2, 0]. A
        // label equal to several items ticks each of them, and names not in the data are dropped.
        m_checked.clear();
        if (m_data == null) {
            return;
        }
        for (String name : getText().split(";")) {
            for (int i = 0; i < m_data.length; i++) {
                if (m_data[i].equals(name) && !m_checked.contains(i)) {
                    m_checked.add(i);
                }
            }
        }
    }

    /**
     * Shows the ticked labels, in the order they were ticked, joined by ";".
     */
    private void showChecked() {
        StringBuilder sb = new StringBuilder();
        // m_data is read directly, so each stored position must still be valid for the current
        // data.
        for (int i : m_checked) {
            if (sb.length() > 0) {
                sb.append(";");
            }
            // With data {A, B, C} and m_checked [2, 0], the text becomes "C;A".
            sb.append(m_data[i]);
        }
        m_EditText.setText(sb.toString());
        comboTextView.setText(sb.toString());
    }

    public void setListViewOnClickListener(ListViewItemClickListener listener) {
        m_listener = listener;
    }

    public void closePopupWindow() {
        // Does nothing before the first tap, because the popup is created lazily in the tap
        // handler.
        if (m_popupwindow != null) {
            m_popupwindow.dismiss();
            if (m_isInput) {
                if (isMustinput) {
                    m_EditText.setBackground(getResources().getDrawable(R.drawable.combobox_false_ismustinput));
                    comboTextView.setBackground(getResources().getDrawable(R.drawable.combobox_false_ismustinput));
                } else {
                    m_EditText.setBackground(getResources().getDrawable(R.drawable.combobox_false));
                    comboTextView.setBackground(getResources().getDrawable(R.drawable.combobox_false));
                }

            } else {

                if (isMustinput) {
                    m_Linearlayout.setBackground(getResources().getDrawable(R.drawable.combobox_false_ismustinput));

                } else {
                    m_Linearlayout.setBackground(getResources().getDrawable(R.drawable.combobox_false));
                }

            }
        }

    }

    private void setListeners() {
        m_Linearlayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_views = v;
                // Ticks are reloaded from the text before showing, and the adapter is told so the
                // highlights match.
                if (m_isMutiple) {
                    readChecked();
                    m_adapter_listview.notifyDataSetChanged();
                }
                if (m_isInput) {
                    if (isMustinput) {
                        m_EditText.setBackground(getResources().getDrawable(R.drawable.combobox_true_ismustinput));
                        comboTextView.setBackground(getResources().getDrawable(R.drawable.combobox_true_ismustinput));
                    } else {
                        m_EditText.setBackground(getResources().getDrawable(R.drawable.combobox_true));
                        comboTextView.setBackground(getResources().getDrawable(R.drawable.combobox_true));
                    }

                } else {
                    if (isMustinput) {
                        m_Linearlayout.setBackground(getResources().getDrawable(R.drawable.combobox_true_ismustinput));

                    } else {
                        m_Linearlayout.setBackground(getResources().getDrawable(R.drawable.combobox_true));
                    }

                }

                InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden so it does not cover the popup or shift the row's
                // position.
                imm.hideSoftInputFromWindow(m_EditText.getWindowToken(), 0);
                WindowManager wm = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                screenHeight = display.getHeight();
                location = new int[2];
                m_Linearlayout.getLocationOnScreen(location);
                // First tap: the popup is built once and then reused, with its size fixed from the
                // data count at this moment.
                if (m_popupwindow == null) {
                    // Fewer than four items wrap their content; four or more get a fixed 200dp
                    // list that scrolls. In input mode the popup is narrowed by the button's
                    // width.
                    if (m_data == null || m_data.length < 4) {
                        if (m_isInput) {
                            m_popupwindow = new PopupWindow(m_view, getWidth() - m_Button.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            m_popupwindow = new PopupWindow(m_view, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    } else {
                        if (m_isInput) {
                            m_popupwindow = new PopupWindow(m_view, getWidth() - m_Button.getWidth(), DensityUtil.dip2px(m_context, 200.0F));
                        } else {
                            m_popupwindow = new PopupWindow(m_view, getWidth(), DensityUtil.dip2px(m_context, 200.0F));
                        }
                    }
                    m_popupwindow.setBackgroundDrawable(new BitmapDrawable());//allow click-dismiss
                    // Focusable plus outside-touchable lets a tap outside close the popup, which
                    // triggers the dismiss listener below.
                    m_popupwindow.setFocusable(true);
                    m_popupwindow.setOutsideTouchable(true);
                    m_popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (mScrollViewListener != null) {
                                mScrollViewListener.onScrollChanged();
                            }
                            // Every close in multiple mode reports a copy, so later toggles do not
                            // change the list the listener holds.
                            if (m_isMutiple && m_listener != null) {
                                m_listener.onMutipleOKClick(new ArrayList<>(m_checked));
                            }
                        }
                    });
                    // Drop down when there is room below, otherwise show above
                    if (screenHeight - location[1] > getHeight() * 4) {
                        m_popupwindow.showAsDropDown(ComboBox.this, 0, 0);
                    } else {
                        // The popup ends at the top of the box: 200dp for four or more items, or
                        // the list's own height for fewer.
                        m_popupwindow.showAtLocation(m_views, Gravity.NO_GRAVITY, location[0], location[1] - popupHeight());
                    }
                } else {
                    // Later taps toggle: an open popup is closed and the closed background
                    // restored; a closed one is reopened with the open background and placed by
                    // the same rule as the first tap.
                    if (m_popupwindow.isShowing()) {
                        m_popupwindow.dismiss();
                        if (m_isInput) {
                            if (isMustinput) {
                                m_EditText.setBackground(getResources().getDrawable(R.drawable.combobox_false_ismustinput));
                                comboTextView.setBackground(getResources().getDrawable(R.drawable.combobox_false_ismustinput));
                            } else {
                                m_EditText.setBackground(getResources().getDrawable(R.drawable.combobox_false));
                                comboTextView.setBackground(getResources().getDrawable(R.drawable.combobox_false));
                            }

                        } else {
                            if (isMustinput) {
                                m_Linearlayout.setBackground(getResources().getDrawable(R.drawable.combobox_false_ismustinput));

                            } else {
                                m_Linearlayout.setBackground(getResources().getDrawable(R.drawable.combobox_false));
                            }

                        }
                    } else {
                        if (m_isInput) {
                            if (isMustinput) {
                                m_EditText.setBackground(getResources().getDrawable(R.drawable.combobox_true_ismustinput));
                                comboTextView.setBackground(getResources().getDrawable(R.drawable.combobox_true_ismustinput));
                            } else {
                                m_EditText.setBackground(getResources().getDrawable(R.drawable.combobox_true));
                                comboTextView.setBackground(getResources().getDrawable(R.drawable.combobox_true));
                            }

                        } else {
                            if (isMustinput) {
                                m_Linearlayout.setBackground(getResources().getDrawable(R.drawable.combobox_true_ismustinput));
                            } else {
                                m_Linearlayout.setBackground(getResources().getDrawable(R.drawable.combobox_true));
                            }

                        }
                        if (screenHeight - location[1] > getHeight() * 4) {
                            m_popupwindow.showAsDropDown(ComboBox.this, 0, 0);
                        } else {
                            m_popupwindow.showAtLocation(m_views, Gravity.NO_GRAVITY, location[0], location[1] - popupHeight());
                        }

                    }
                }

            }
        });
    }

    /**
     * The popup's height in pixels: the fixed 200dp, or for a WRAP_CONTENT popup the height the
     * list takes at the popup's width.
     */
    private int popupHeight() {
        // A fixed-height popup reports its pixel height; a WRAP_CONTENT popup reports a negative
        // constant, so the list is measured instead.
        if (m_popupwindow.getHeight() > 0) {
            return m_popupwindow.getHeight();
        }
        // Width is exact so rows wrap as they will on screen; height is capped at the screen
        // height.
        m_view.measure(MeasureSpec.makeMeasureSpec(m_popupwindow.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST));
        return m_view.getMeasuredHeight();
    }

    class ListViewAdapter extends BaseAdapter {
        private LayoutInflater m_inflate;

        public ListViewAdapter(Context context) {
            m_inflate = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // An empty list is shown when no data has been set.
            return m_data == null ? 0 : m_data.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView txt;
            // A new row stores its TextView in its tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = m_inflate.inflate(R.layout.combobox_item, null);
                txt = convertView.findViewById(R.id.id_txt);
                convertView.setTag(txt);
            } else {
                txt = (TextView) convertView.getTag();
            }
            if (zoom != 0) {
                txt.setTextSize(zoom);
            }
            txt.setText(m_data[position]);
            // Transparent is set on every row, not only ticked ones, so a recycled row does not
            // keep an old highlight.
            txt.setBackgroundColor(m_isMutiple && m_checked.contains(position) ? 0xFFDDEEFF : Color.TRANSPARENT);
            return convertView;
        }

    }

    public void setTextSize(float size) {
        zoom = size;
        m_EditText.setTextSize(size);
        comboTextView.setTextSize(size);
    }

    public String getText() {
        // The value comes from whichever view isEnable made visible, so it depends on m_isInput
        // having been set.
        if (m_isInput) {
            return m_EditText.getText().toString();
        } else {
            return comboTextView.getText().toString();
        }

    }

    /**
     * onItemClick fires for single-choice clicks; onMutipleOKClick fires on every close of the
     * popup in multiple mode, with positions in tick order.
     */
    public interface ListViewItemClickListener {
        public void onItemClick(int index, boolean isMutiple);

        public void onMutipleOKClick(List<Integer> pos);
    }

}
