/*
 * Builds a popup menu of action rows and animates them into view, each row being a label followed
 * by a floating action button. The constructor inflates the popup layout and sizes the window
 * height by the expected number of actions. It also records the application context in a static
 * field. One of the three menu builders then fills layout_detail with one row per action. Every
 * row's button, and in two builders its label, reports clicks to the listener given at
 * construction, which tells actions apart by the view tag. The static animation helpers keep each
 * row invisible until a scale-and-fade ends, then show it and slide the label in.
 */
package lorravan.com.componentlibrary.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.entity.ActionInfo;
import lorravan.com.componentlibrary.htcommonformplugin.entity.Actions;
import lorravan.com.componentlibrary.unit.DeviceUtils;
import lorravan.com.componentlibrary.widget.flatingactionButton.FloatingActionButton;

import java.util.List;

/**
 * A PopupWindow whose rows are added only by the init methods, so one of them must be called
 * before the window is shown.
 */
public class FunctionPopupWindow extends PopupWindow {

    /**
     * Inflated root view. Its context is the one the rows are built with, and the constructor
     * measures it once so callers can read its measured size.
     */
    public View mMenuView;

    /**
     * Container that receives one horizontal row per action; setLinearVisibility hides it as a
     * whole.
     */
    public LinearLayout layout_detail;

    /**
     * Shared by every clickable row view, so it must read getTag() to know which action was
     * chosen.
     */
    private View.OnClickListener itemsOnClick;
    /**
     * Each constructor overwrites this shared field with the application context, which the static
     * animation helpers and their end callbacks use. Rows are built with the popup's own context.
     */
    public  static Context context;
    public LinearLayout layout_grad;

    /**
     * actionCount only fixes the window height; it is not compared with the list later passed to
     * an init method.
     */
    public FunctionPopupWindow(Context context, View.OnClickListener itemsOnClick,
                               int actionCount) {
        super(context);
        this.context = context.getApplicationContext();
        this.itemsOnClick = itemsOnClick;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout's root layout params are not applied; the
        // PopupWindow sets the size instead.
        mMenuView = inflater.inflate(R.layout.zt_layout_function, null);
        layout_detail = (LinearLayout) mMenuView.findViewById(R.id.layout_detail);
        layout_detail = (LinearLayout) mMenuView.findViewById(R.id.layout_detail);
        layout_grad = (LinearLayout) mMenuView.findViewById(R.id.layout_grad);
         setContentView(mMenuView);
         setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
         WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Each action gets 60 dp of height. For example, if dip2px turns 60 into 120 pixels, three
        // actions give a 360-pixel window, and zero actions give zero height.
        setHeight((actionCount) * (DeviceUtils.dip2px(context , 60)));
        // Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so the view reports its natural
        // size rather than a constrained one.
        mMenuView.measure(0,0);
        // Colour 0 is fully transparent, so only the rows show against the screen behind.
        setBackgroundDrawable(new ColorDrawable(0));
     }


    public void initArcMenu(List<ActionInfo> listAction, String TodoFlag  ) {
        Context context = mMenuView.getContext();
        int itemCount = listAction.size();
            for (int i = 0; i < itemCount; i++) {
                FloatingActionButton fab = new FloatingActionButton(context);
                // The row is right-aligned, so the label added first sits just to the left of the
                // button at the popup's right edge.
                LinearLayout ledgetView = new LinearLayout(context);
                ledgetView.setOrientation(LinearLayout.HORIZONTAL);
                ledgetView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                ledgetView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                if (listAction.get(i).getActionID().equalsIgnoreCase("submit") && TodoFlag !=null && TodoFlag.equals("0")) {
                    fab.setIcon(R.drawable.btn_bottom_action_submit);
                } else if (listAction.get(i).getActionID().equalsIgnoreCase("readed") && TodoFlag !=null && TodoFlag.equals("0")) {
                    fab.setIcon(R.drawable.btn_action_read);
                }else if (listAction.get(i).getActionID().equalsIgnoreCase("addreader") ) {
                    fab.setIcon(R.drawable.btn_action_yuezhi);
                } else if (listAction.get(i).getActionID().equalsIgnoreCase("getback")  && TodoFlag !=null && TodoFlag.equals("0")) {
                    fab.setIcon(R.drawable.btn_action_takeback);
                } else if (listAction.get(i).getActionID().equalsIgnoreCase("Share")) {
                    fab.setIcon(R.drawable.btn_bottom_action_share);
                } else if (listAction.get(i).getActionID().equalsIgnoreCase("save") && TodoFlag !=null && TodoFlag.equals("0")) {
                    fab.setIcon(R.drawable.btn_bottom_action_save);
                } else if (listAction.get(i).getActionID().equalsIgnoreCase("Select")) {
                    fab.setIcon(R.drawable.btn_bottom_action_save);
                } else if (listAction.get(i).getActionID().equalsIgnoreCase("attention")) {
                    fab.setIcon(R.drawable.btn_bottom_action_attention);
                } else if (listAction.get(i).getActionID().equalsIgnoreCase("reject")) {
                    fab.setIcon(R.drawable.btn_bottom_action_save);
                }else {
                    fab.setIcon(R.drawable.btn_bottom_action_submit);
                }
                TextView text_fab = new TextView(context);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // 10 dp on each side keeps the label apart from the button and from the window
                // edge.
                lp.setMargins(DeviceUtils.dip2px(context, 10), 0, DeviceUtils.dip2px(context, 10), 0);
                text_fab.setText(listAction.get(i).getActionName());
                fab.setTitle(listAction.get(i).getActionName());
                text_fab.setBackgroundColor(context.getResources().getColor(R.color.bantouming));
                text_fab.setLayoutParams(lp);
                text_fab.setPadding(DeviceUtils.dip2px(context, 20), DeviceUtils.dip2px(context, 5), DeviceUtils.dip2px(context, 20), DeviceUtils.dip2px(context, 5));
                text_fab.setTextSize(14);
                // 0x96 is 150 of 255, roughly 59% opacity, applied to the ColorDrawable that
                // setBackgroundColor just installed. It must come after setBackgroundColor,
                // because before that there is no background to change.
                text_fab.getBackground().setAlpha(0X96);
                text_fab.setTextColor(context.getResources().getColor(R.color.white));
                text_fab.setGravity(Gravity.CENTER);

                // Exact, case-sensitive match: only ID "Attention" tags its views with the display
                // name, so the listener receives the name. The same word in any other case is
                // tagged with its ID, like every other action.
                if (listAction.get(i).getActionID().equals("Attention")){
                    fab.setTag(listAction.get(i).getActionName());
                    text_fab.setTag(listAction.get(i).getActionName());
                }else {
                    fab.setTag(listAction.get(i).getActionID());
                    text_fab.setTag(listAction.get(i).getActionID());
                }
                // Label and button share one listener and the same tag, so a tap on either
                // triggers the same action.
                fab.setOnClickListener(itemsOnClick);
                text_fab.setOnClickListener(itemsOnClick);
                fab.setColorNormalResId(R.color.white);
                fab.setColorPressedResId(R.color.color_00000000);

                // Both views start invisible. ViewGroup still draws a child that has an animation
                // set, so the button shows while it scales, and the end callback of
                // moveToViewLocation makes both views visible for good.
                text_fab.setVisibility(View.INVISIBLE);
                fab.setVisibility(View.INVISIBLE);
                ledgetView.addView(text_fab);
                ledgetView.addView(fab);
                text_fab.setVisibility(View.INVISIBLE);
                // Started before the row is attached; startAnimation defers the start time to the
                // first frame the button is drawn.
                fab.startAnimation(moveToViewLocation(text_fab, fab));

                // Rows are appended in list order, and nothing clears layout_detail first, so
                // calling an init method twice adds a second set of rows.
                layout_detail.addView(ledgetView);
            }
     }

    public void initArcMenu(List<ActionInfo> listAction  ) {
        Context context = mMenuView.getContext();
        int itemCount = listAction.size();
        for (int i = 0; i < itemCount; i++) {
            FloatingActionButton fab = new FloatingActionButton(context);
            LinearLayout ledgetView = new LinearLayout(context);
            ledgetView.setOrientation(LinearLayout.HORIZONTAL);
            ledgetView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            ledgetView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

               if (listAction.get(i).getActionID().equalsIgnoreCase("submit") ) {
                   fab.setIcon(R.drawable.btn_action_submit);
               } else if (listAction.get(i).getActionID().equalsIgnoreCase("readed") ) {
                   fab.setIcon(R.drawable.btn_action_read);
               }else if (listAction.get(i).getActionID().equalsIgnoreCase("addreader") ) {
                   fab.setIcon(R.drawable.btn_action_yuezhi);
               } else if (listAction.get(i).getActionID().equalsIgnoreCase("getback")) {
                   fab.setIcon(R.drawable.btn_action_takeback);
               } else if (listAction.get(i).getActionID().equalsIgnoreCase("Share")) {
                   fab.setIcon(R.drawable.btn_action_share);
               } else if (listAction.get(i).getActionID().equalsIgnoreCase("save") ) {
                   fab.setIcon(R.drawable.btn_action_save);
               } else if (listAction.get(i).getActionID().equalsIgnoreCase("Select")) {
                   fab.setIcon(R.drawable.btn_action_save);
               } else if (listAction.get(i).getActionID().equalsIgnoreCase("attention")) {
                   fab.setIcon(R.drawable.btn_action_attention);
               } else if (listAction.get(i).getActionID().equalsIgnoreCase("reject")) {
                   fab.setIcon(R.drawable.btn_action_save);
               }   else {
                   fab.setIcon(R.drawable.btn_action_submit);
               }
            TextView text_fab = new TextView(context);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(DeviceUtils.dip2px(context, 10), 0, DeviceUtils.dip2px(context, 10), 0);
            text_fab.setText(listAction.get(i).getActionName());
            text_fab.setBackgroundColor(context.getResources().getColor(R.color.bantouming));
            text_fab.setLayoutParams(lp);
            text_fab.setPadding(DeviceUtils.dip2px(context, 20), DeviceUtils.dip2px(context, 5), DeviceUtils.dip2px(context, 20), DeviceUtils.dip2px(context, 5));
            text_fab.setTextSize(14);
            text_fab.getBackground().setAlpha(0X96);
            text_fab.setTextColor(context.getResources().getColor(R.color.white));
            text_fab.setGravity(Gravity.CENTER);

            if (listAction.get(i).getActionID().equals("Attention")){
                fab.setTag(listAction.get(i).getActionName());
                // The button's title is the display name in both branches; only the tags differ,
                // as in the other overload.
                fab.setTitle(listAction.get(i).getActionName());
                text_fab.setTag(listAction.get(i).getActionName());
            }else {
                fab.setTag(listAction.get(i).getActionID());
                fab.setTitle(listAction.get(i).getActionName());
                text_fab.setTag(listAction.get(i).getActionID());
            }
            fab.setOnClickListener(itemsOnClick);
            text_fab.setOnClickListener(itemsOnClick);
            fab.setColorNormalResId(R.color.white);
            fab.setColorPressedResId(R.color.color_00000000);

            text_fab.setVisibility(View.INVISIBLE);
            fab.setVisibility(View.INVISIBLE);
            ledgetView.addView(text_fab);
            ledgetView.addView(fab);
            text_fab.setVisibility(View.INVISIBLE);
            fab.startAnimation(moveToViewLocation(text_fab, fab));

            layout_detail.addView(ledgetView);
        }
    }

    /**
     * Builds rows from Actions entries instead of ActionInfo, matching getAction_id
     * case-insensitively; several fixed IDs are compared as opaque strings and all map to the
     * submit icon. Unlike the other builders, only the button gets a tag and the click listener,
     * and its tag is always the action name. The listener must therefore compare names rather than
     * IDs here, and the label stays display-only.
     */
    public void initArcMenuCommForm(List<Actions> listAction  ) {
        Context context = mMenuView.getContext();
        int itemCount = listAction.size();
        for (int i = 0; i < itemCount; i++) {
            FloatingActionButton fab = new FloatingActionButton(context);
            LinearLayout ledgetView = new LinearLayout(context);
            ledgetView.setOrientation(LinearLayout.HORIZONTAL);
            ledgetView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            ledgetView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (listAction.get(i).getAction_id().equalsIgnoreCase("submit") ) {
                fab.setIcon(R.drawable.btn_bottom_action_submit);
            } else if (listAction.get(i).getAction_id().equalsIgnoreCase("readed") ) {
                fab.setIcon(R.drawable.btn_action_read);
            }else if (listAction.get(i).getAction_id().equalsIgnoreCase("addreader") ) {
                fab.setIcon(R.drawable.btn_action_yuezhi);
            } else if (listAction.get(i).getAction_id().equalsIgnoreCase("getback")) {
                fab.setIcon(R.drawable.btn_action_takeback);
            } else if (listAction.get(i).getAction_id().equalsIgnoreCase("HZ2881e452388bb20152389bf918005b")) {
                fab.setIcon(R.drawable.btn_bottom_action_submit);
            } else if (listAction.get(i).getAction_id().equalsIgnoreCase("Share")) {
                fab.setIcon(R.drawable.btn_bottom_action_share);
            } else if (listAction.get(i).getAction_id().equalsIgnoreCase("save") ) {
                fab.setIcon(R.drawable.btn_bottom_action_save);
            }  else if (listAction.get(i).getAction_id().equalsIgnoreCase("attention")) {
                fab.setIcon(R.drawable.btn_bottom_action_attention);
            }  else if (listAction.get(i).getAction_id().equalsIgnoreCase("reject")) {
                fab.setIcon(R.drawable.btn_bottom_action_save);
            }else if (listAction.get(i).getAction_id().equalsIgnoreCase("HZ90819d5ae0a391015aea3f6ee81e05")) {
                fab.setIcon(R.drawable.btn_bottom_action_submit);
            } else if (listAction.get(i).getAction_id().equalsIgnoreCase("HZ28ba875afdcdb7015afde6bfe800a6")) {
                fab.setIcon(R.drawable.btn_bottom_action_submit);
            } else if (listAction.get(i).getAction_id().equalsIgnoreCase("HZ28ba875af4d1db015af8f2770a12e7")) {
                fab.setIcon(R.drawable.btn_bottom_action_submit);
            } else if (listAction.get(i).getAction_id().equalsIgnoreCase("Attention")){
                fab.setIcon(R.drawable.btn_bottom_action_save);
            }  else  {
                fab.setIcon(R.drawable.btn_bottom_action_submit);
            }
            TextView text_fab = new TextView(context);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(DeviceUtils.dip2px(context, 10), 0, DeviceUtils.dip2px(context, 10), 0);
            text_fab.setText(listAction.get(i).getAction_name());
            text_fab.setBackgroundColor(context.getResources().getColor(R.color.bantouming));
            text_fab.setLayoutParams(lp);
            text_fab.setPadding(DeviceUtils.dip2px(context, 20), DeviceUtils.dip2px(context, 5), DeviceUtils.dip2px(context, 20), DeviceUtils.dip2px(context, 5));
            text_fab.setTextSize(14);
            text_fab.getBackground().setAlpha(0X96);
            text_fab.setTextColor(context.getResources().getColor(R.color.white));
            text_fab.setGravity(Gravity.CENTER);

            if (listAction.get(i).getAction_id().equals("Attention")){
                fab.setTag(listAction.get(i).getAction_name());
            }else {
                fab.setTag(listAction.get(i).getAction_name());
            }
            // Only the button gets the listener in this builder; the label has none.
            fab.setOnClickListener(itemsOnClick);
            fab.setColorNormalResId(R.color.white);
            fab.setColorPressedResId(R.color.color_00000000);

            text_fab.setVisibility(View.INVISIBLE);
            fab.setVisibility(View.INVISIBLE);
            ledgetView.addView(text_fab);
            ledgetView.addView(fab);
            text_fab.setVisibility(View.INVISIBLE);
            fab.startAnimation(moveToViewLocation(text_fab, fab));


            layout_detail.addView(ledgetView);
        }
    }



    /**
     * Uses INVISIBLE rather than GONE, so the rows stop drawing but layout_detail keeps its space
     * in the popup.
     */
    public void setLinearVisibility(){
        layout_detail.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds a 500 ms slide-down with fade-in: the view moves from its place to one full height of
     * itself lower while alpha goes from 0 to 1. When the translation ends, each given TextView
     * gets a slide-in-from-the-right animation built with the static context, so a constructor
     * must have run before then. With no arguments the loop does nothing.
     */
    public static AnimationSet moveToViewBottom(final TextView ... tv_detail_data) {
        // true makes both children share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f);
        set.addAnimation(translate);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        set.addAnimation(alphaAnimation);
        // Set on the AnimationSet, this duration is pushed down to both children.
        set.setDuration(500);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                for (TextView textView : tv_detail_data) {
                    textView.setAnimation(AnimationUtils.makeInAnimation(context, false));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return set;
    }

    /**
     * Scales the button up from nothing while fading it from 0.1 to full alpha, then reveals both
     * the label and the button and slides the label in from the right. The returned set must be
     * started on the button. The listener sits on the scale part, so the views turn visible only
     * once the scale finishes.
     */
    public static AnimationSet moveToViewLocation(final TextView text, final FloatingActionButton button) {
        AnimationSet s = new AnimationSet(true);

        // Pivot 0.5/0.5 relative to self keeps the growth centred on the button.
        ScaleAnimation scaleAnim=new ScaleAnimation(0.0f,1.0f,0.0f,1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);

        scaleAnim.setDuration(1000);
        alphaAnimation.setDuration(1000);

        s.addAnimation(scaleAnim);
        s.addAnimation(alphaAnimation);
        // The set's 500 ms replaces the 1000 ms given to each child, because an AnimationSet with
        // its own duration applies it to every child; to change the timing, change this value.
        s.setDuration(500);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is set here rather than earlier, so each row appears only when its
                // scale-in is done.
                text.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                // Uses the static application context, as moveToViewBottom does, and false makes
                // the label enter from the right.
                text.setAnimation(AnimationUtils.makeInAnimation(context, false));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return s;
    }
}
