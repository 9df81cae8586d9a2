/*
 * Builds a transparent popup that shows a right-aligned column of action rows, each a text label
 * beside a round floating action button. The constructor inflates the content view, finds the row
 * container and sizes the window from a row count. One of the three fill methods then turns a list
 * of actions into rows, choosing each button's icon from the action ID and tagging the button with
 * that ID or with the action's name. Every tap goes to the single listener given to the
 * constructor, which can read the tag to tell the buttons apart. Each button grows and fades in,
 * and only when its scale part ends are the label and button made visible. The context is stored
 * in a static field that the static animation helpers also read, so a popup must be constructed
 * before either helper runs.
 */
package lorravan.com.componentlibrary.ui.pop;

import android.annotation.SuppressLint;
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
 * A PopupWindow subclass whose rows are added after construction, so a caller must construct it
 * and then call one of the fill methods before the window is shown.
 */
public class FunctionPopupWindow extends PopupWindow {
    /**
     * Root of the inflated layout; it is the popup's content view and holds both row containers.
     */
    public  View mMenuView;
    /**
     * Shared by every button built here, so one listener receives all taps and must read the
     * clicked view's tag to know the action.
     */
    private View.OnClickListener itemsOnClick;
    /**
     * Static, so each new popup replaces the context used by all instances and by the static
     * animation helpers.
     */
    public static Context context;
    /**
     * Container that each fill method appends rows to in list order; rows are never removed, so a
     * second fill call adds a second set below the first.
     */
    public LinearLayout layout_detail;
    public LinearLayout layout_grad;
    /**
     * Takes a context, the tap listener and a row count used to set the window height.
     */
    @SuppressLint("Instantiatable")
    public FunctionPopupWindow(Context od, View.OnClickListener itemsOnClick,int hiehge) {
        super(od);
        FunctionPopupWindow.context=od;
        this.itemsOnClick = itemsOnClick;
        LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.zt_layout_function, null);
        layout_detail=(LinearLayout)mMenuView.findViewById(R.id.layout_detail);
        layout_detail=(LinearLayout)mMenuView.findViewById(R.id.layout_detail);
        layout_grad=(LinearLayout)mMenuView.findViewById(R.id.layout_grad);
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体的高
            WindowManager mWindowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        // The window is as tall as the row count times the pixel size of 60dp; for example, if
        // dip2px gives 120 for 60dp, hiehge 3 makes the window 360 px high, and 0 makes it zero
        // high.
        this.setHeight(hiehge* DeviceUtils.dip2px(context,60));
            // A zero spec is UNSPECIFIED, so the content is measured at its natural size and its
            // measured width and height can be read before the window is shown.
            mMenuView.measure(0, 0);

        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }


    public void  initArcMenu( List<ActionInfo> actionList,String  TodoFlag) {
        // The list is read with size() first, so it must not be null, and an empty list adds no
        // rows.
        int  acSize=actionList.size();
        for (int i = 0; i < acSize; i++) {
            FloatingActionButton actionButton = new FloatingActionButton(context);
            LinearLayout centerLayout = new LinearLayout(context);
            // Each row is a full-width horizontal layout with its children pushed to the right and
            // centred vertically, so labels sit to the left of their buttons.
            centerLayout.setOrientation(LinearLayout.HORIZONTAL);
            centerLayout.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            centerLayout.setLayoutParams(lp);
            if (actionList != null) {
                if (actionList.get(i) != null) {
                    if (actionList.get(i).getActionID().equalsIgnoreCase("submit")&&TodoFlag .equals("0")) {
                        actionButton.setIcon(R.drawable.btn_action_submit);
                    } else if (actionList.get(i).getActionID().equalsIgnoreCase("readed")&&TodoFlag .equals("0")) {
                        actionButton.setIcon(R.drawable.btn_action_read);
                    } else if (actionList.get(i).getActionID().equalsIgnoreCase("addreader")) {
                        actionButton.setIcon(R.drawable.btn_action_yuezhi);
                    } else if (actionList.get(i).getActionID().equalsIgnoreCase("getback")&&TodoFlag .equals("0")) {
                        actionButton.setIcon(R.drawable.btn_action_takeback);
                    } else if (actionList.get(i).getActionID().equalsIgnoreCase("Share")) {
                        actionButton.setIcon(R.drawable.btn_action_share);
                    } else if (actionList.get(i).getActionID().equalsIgnoreCase("save")&&TodoFlag .equals("0")) {
                        actionButton.setIcon(R.drawable.btn_action_save);
                    } else if (actionList.get(i).getActionID().equalsIgnoreCase("Select")) {
                        actionButton.setIcon(R.drawable.btn_action_screening);
                    } else if (actionList.get(i).getActionID().equalsIgnoreCase("attention")) {
                        actionButton.setIcon(R.drawable.btn_action_attention);
                    }  else if (actionList.get(i).getActionID().equalsIgnoreCase("reject")) {
                        // A reject action reuses the save icon.
                        actionButton.setIcon(R.drawable.btn_action_save);
                    }else if (actionList.get(i).getActionID().equalsIgnoreCase("Detail")){
                        actionButton.setIcon(R.drawable.btn_action_data);
                    } else {
                        // Any ID not listed, such as "print", falls through to the submit icon.
                        actionButton.setIcon(R.drawable.btn_action_submit);
                    }
                }
            }

            TextView  detail_data=new TextView(context);
            LinearLayout.LayoutParams  params_detail_data=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 10dp gap on each side keeps the label apart from its button and from the row edge.
            params_detail_data.setMargins(DeviceUtils.dip2px(context, 10),0, DeviceUtils.dip2px(context, 10),0);
            detail_data.setText(actionList.get(i).getActionName());
            // The alpha set on the background below only works because this call gives the label a
            // background drawable to change.
            detail_data.setBackgroundColor(context.getResources().getColor(R.color.bantouming));
            detail_data.setLayoutParams(params_detail_data);
          detail_data.setPadding(DeviceUtils.dip2px(context, 20),DeviceUtils.dip2px(context, 5), DeviceUtils.dip2px(context, 20),DeviceUtils.dip2px(context, 5));
            detail_data.setTextSize(14);
            detail_data.getBackground().setAlpha(150);//0~255透明度值
            detail_data.setTextColor(context.getResources().getColor(R.color.white));
            detail_data.setGravity(Gravity.CENTER);
            //对应的ID
            if (actionList.get(i).getActionID().equals("Attention")) {
                actionButton.setTag(actionList.get(i).getActionName());//例如：取回，起草，提交。。
            }else{
                actionButton.setTag(actionList.get(i).getActionID());//例如：取回，起草，提交。。
            }
            // The same listener goes to every button, so the tag set just above is what tells it
            // which action was tapped.
            actionButton.setOnClickListener(itemsOnClick);
            actionButton.setColorNormalResId(R.color.white);

            actionButton.setColorPressedResId(R.color.color_00000000);
            // Label and button start INVISIBLE and are shown by the end of the scale step in
            // moveToViewLocation, so they stay hidden until the grow-in has run.
            detail_data.setVisibility(View.INVISIBLE);
            actionButton.setVisibility(View.INVISIBLE);
            centerLayout.addView(detail_data);
            centerLayout.addView(actionButton);
            detail_data.setVisibility(View.INVISIBLE);
            // Each row gets its own animation object, because its end handler is bound to this
            // row's label and button.
            Animation animation=moveToViewLocation(detail_data,actionButton);
            actionButton.startAnimation(animation);

            // Rows stack in the container in the order the list gives them.
            layout_detail.addView(centerLayout);
        }
    }


    public void  initArcMenu( List<ActionInfo> actionList) {
        int  acSize=actionList.size();
        for (int i = 0; i < acSize; i++) {
            FloatingActionButton actionButton = new FloatingActionButton(context);
            LinearLayout centerLayout = new LinearLayout(context);
            centerLayout.setOrientation(LinearLayout.HORIZONTAL);
            centerLayout.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            centerLayout.setLayoutParams(lp);
            // IDs are compared without regard to case; for example "Reject" shows the save icon
            // and an unknown ID shows the submit icon.
            if (actionList.get(i).getActionID().equalsIgnoreCase("submit")) {
                actionButton.setIcon(R.drawable.btn_action_submit);
            } else if (actionList.get(i).getActionID().equalsIgnoreCase("readed")) {
                actionButton.setIcon(R.drawable.btn_action_read);
            } else if (actionList.get(i).getActionID().equalsIgnoreCase("addreader")) {
                actionButton.setIcon(R.drawable.btn_action_yuezhi);
            } else if (actionList.get(i).getActionID().equalsIgnoreCase("getback")) {
                actionButton.setIcon(R.drawable.btn_action_takeback);
            } else if (actionList.get(i).getActionID().equalsIgnoreCase("Share")) {
                actionButton.setIcon(R.drawable.btn_action_share);
            } else if (actionList.get(i).getActionID().equalsIgnoreCase("save")) {
                actionButton.setIcon(R.drawable.btn_action_save);
            } else if (actionList.get(i).getActionID().equalsIgnoreCase("Select")) {
                actionButton.setIcon(R.drawable.btn_action_screening);
            } else if (actionList.get(i).getActionID().equalsIgnoreCase("attention")) {
                actionButton.setIcon(R.drawable.btn_action_attention);
            }  else if (actionList.get(i).getActionID().equalsIgnoreCase("reject")) {
                actionButton.setIcon(R.drawable.btn_action_save);
            }else if (actionList.get(i).getActionID().equalsIgnoreCase("Detail")){
                actionButton.setIcon(R.drawable.btn_action_data);
            } else {
                actionButton.setIcon(R.drawable.btn_action_submit);
            }

            TextView  detail_data=new TextView(context);
            LinearLayout.LayoutParams  params_detail=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params_detail.setMargins(DeviceUtils.dip2px(context, 10),0, DeviceUtils.dip2px(context, 10),0);
            detail_data.setText(actionList.get(i).getActionName());
            detail_data.setBackgroundColor(context.getResources().getColor(R.color.bantouming));
            detail_data.setLayoutParams(params_detail);
            detail_data.setPadding(DeviceUtils.dip2px(context, 20),DeviceUtils.dip2px(context, 5), DeviceUtils.dip2px(context, 20),DeviceUtils.dip2px(context, 5));
            detail_data.setTextSize(14);
            detail_data.getBackground().setAlpha(150);//0~255透明度值
            detail_data.setTextColor(context.getResources().getColor(R.color.white));
            detail_data.setGravity(Gravity.CENTER);
            //对应的ID
            if (actionList.get(i).getActionID().equals("Attention")) {
                actionButton.setTag(actionList.get(i).getActionName());//例如：取回，起草，提交。。
            }else{
                actionButton.setTag(actionList.get(i).getActionID());//例如：取回，起草，提交。。
            }
            actionButton.setOnClickListener(itemsOnClick);
            actionButton.setColorNormalResId(R.color.white);

            actionButton.setColorPressedResId(R.color.color_00000000);
            // Hidden until the scale step in moveToViewLocation finishes.
            detail_data.setVisibility(View.INVISIBLE);
            actionButton.setVisibility(View.INVISIBLE);
            centerLayout.addView(detail_data);
            centerLayout.addView(actionButton);
            detail_data.setVisibility(View.INVISIBLE);
            Animation animation=moveToViewLocation(detail_data,actionButton);
            actionButton.startAnimation(animation);

            layout_detail.addView(centerLayout);
        }
    }


    /**
     * Fills the popup from Actions entries, whose IDs may be keywords or fixed code strings, each
     * mapped to an icon.
     */
    public void  initArcMenuCommForm( List<Actions> actionList) {
        int  acSize=actionList.size();
        for (int i = 0; i < acSize; i++) {
            FloatingActionButton actionButton = new FloatingActionButton(context);
            LinearLayout centerLayout = new LinearLayout(context);
            centerLayout.setOrientation(LinearLayout.HORIZONTAL);
            centerLayout.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            centerLayout.setLayoutParams(lp);
            // Branches are tried top to bottom with case-insensitive matching, and the first match
            // sets the icon.
            if (actionList.get(i).getAction_id().equalsIgnoreCase("submit")) {
                actionButton.setIcon(R.drawable.btn_action_submit);
            } else if (actionList.get(i).getAction_id().equalsIgnoreCase("readed")) {
                actionButton.setIcon(R.drawable.btn_action_read);
            } else if (actionList.get(i).getAction_id().equalsIgnoreCase("addreader")) {
                actionButton.setIcon(R.drawable.btn_action_yuezhi);
            } else if (actionList.get(i).getAction_id().equalsIgnoreCase("getback")) {
                actionButton.setIcon(R.drawable.btn_action_takeback);
            }else if (actionList.get(i).getAction_id().equalsIgnoreCase("HZ2881e452388bb20152389bf918005b")) {
                actionButton.setIcon(R.drawable.btn_action_attention);
            }
            else if (actionList.get(i).getAction_id().equalsIgnoreCase("Share")) {
                actionButton.setIcon(R.drawable.btn_action_share);
            }

            else if (actionList.get(i).getAction_id().equalsIgnoreCase("save")) {
                actionButton.setIcon(R.drawable.btn_action_save);
            } else if (actionList.get(i).getAction_id().equalsIgnoreCase("attention")) {
                actionButton.setIcon(R.drawable.btn_action_attention);
            }  else if (actionList.get(i).getAction_id().equalsIgnoreCase("reject")) {
                actionButton.setIcon(R.drawable.btn_action_save);
            }
            else if (actionList.get(i).getAction_id().equalsIgnoreCase("HZ90819d5ae0a391015aea3f6ee81e05")) {
                actionButton.setIcon(R.drawable.btn_action_finish);
            }else if (actionList.get(i).getAction_id().equalsIgnoreCase("HZ90819d5afdc04d015afe2a3b4902bd")){
                actionButton.setIcon(R.drawable.btn_action_special_finish);
            }else if (actionList.get(i).getAction_id().equalsIgnoreCase("HZ90819d5aea950c015af58eae89752c")){
                actionButton.setIcon(R.drawable.btn_action_save);
            } else if (actionList.get(i).getAction_id().equalsIgnoreCase("Attention")) {
                actionButton.setIcon(R.drawable.btn_action_attention);
            }
            else {
                // Unmatched IDs get the submit icon here as well.
                actionButton.setIcon(R.drawable.btn_action_submit);
            }

            TextView  detail_data=new TextView(context);
            LinearLayout.LayoutParams  params_detail=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params_detail.setMargins(DeviceUtils.dip2px(context, 10),0, DeviceUtils.dip2px(context, 10),0);
            // The label text comes from the action's name field.
            detail_data.setText(actionList.get(i).getAction_name());
            detail_data.setBackgroundColor(context.getResources().getColor(R.color.bantouming));
            detail_data.setLayoutParams(params_detail);
            detail_data.setPadding(DeviceUtils.dip2px(context, 20),DeviceUtils.dip2px(context, 5), DeviceUtils.dip2px(context, 20),DeviceUtils.dip2px(context, 5));
            detail_data.setTextSize(14);
            detail_data.getBackground().setAlpha(150);//0~255透明度值
            detail_data.setTextColor(context.getResources().getColor(R.color.white));
            detail_data.setGravity(Gravity.CENTER);
            //对应的ID
            if (actionList.get(i).getAction_id().equals("Attention")) {
                actionButton.setTag(actionList.get(i).getAction_name());//例如：取回，起草，提交。。
            }else{
                actionButton.setTag(actionList.get(i).getAction_name());//例如：取回，起草，提交。。
            }
            actionButton.setOnClickListener(itemsOnClick);
            actionButton.setColorNormalResId(R.color.white);

            actionButton.setColorPressedResId(R.color.color_00000000);
            detail_data.setVisibility(View.INVISIBLE);
            // Like the other fill methods, the row stays hidden until the button's scale step
            // ends.
            actionButton.setVisibility(View.INVISIBLE);
            centerLayout.addView(detail_data);
            centerLayout.addView(actionButton);
            detail_data.setVisibility(View.INVISIBLE);
            Animation animation=moveToViewLocation(detail_data,actionButton);
            actionButton.startAnimation(animation);

            // Appended after any rows already in the container.
            layout_detail.addView(centerLayout);
        }
    }
    /**
     * INVISIBLE hides every row but keeps the container's space in the layout, so the window does
     * not resize.
     */
    public  void setLinearVisibility(){
        layout_detail.setVisibility(View.INVISIBLE);
    }
    /**
     * 向下平移并渐显的动画，结束后为各文字设置进入动画
     */

      public static   AnimationSet moveToViewBottom(final TextView...tv_detail_data) {
          // Passing true makes the children share the set's interpolator.
          AnimationSet   animationSet=new AnimationSet(true);
          // X stays fixed while Y moves from the view's own top to one full view height down, so
          // the view slides down by its own height.
          TranslateAnimation  translateAnimation=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                  Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                  0f, Animation.RELATIVE_TO_SELF, 1.0f);
          animationSet.addAnimation(translateAnimation);
          Animation alphaAnimation=new AlphaAnimation(0f,1f);
          animationSet.addAnimation(alphaAnimation);
          // 500 ms applies to both the slide and the fade.
          animationSet.setDuration(500);

        // The listener is on the translate child, so the labels are handled when the slide part
        // ends.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                for (TextView textView:tv_detail_data) {
                    // makeInAnimation with false gives a slide-in from the right. setAnimation
                    // only attaches it, so it plays when the label is next drawn.
                    textView.setAnimation(AnimationUtils.makeInAnimation(context, false));
                }
            }
        });
        // The caller must start the returned set on a view; nothing is started here.
        return  animationSet;

      }
    //按钮缩放渐显的动画，结束后显示文字和按钮
    public static AnimationSet moveToViewLocation(final TextView tv_detail_view, final FloatingActionButton fabView) {
        AnimationSet   animationSet=new AnimationSet(true);
        // The button grows from zero to full size around its own centre, as both pivots are half
        // of its size.
        Animation scaleAnimation=new ScaleAnimation(0,1.0f,0,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);

        // Starting at 0.1 alpha rather than 0 means the button is faintly visible from the first
        // frame.
        Animation alphaAnimation=new AlphaAnimation(0.1f,1f);
        scaleAnimation.setDuration(1000);
        alphaAnimation.setDuration(1000);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        // An AnimationSet passes its own duration down to its children, so both parts run for 500
        // ms rather than the 1000 ms each was given.
        animationSet.setDuration(500);

        // The handler is on the scale child, so it fires when the grow-in ends.
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                        // Both views were left INVISIBLE by the caller, and only this step shows
                        // them; without it the row would vanish once the animation stopped.
                        tv_detail_view.setVisibility(View.VISIBLE);
                        fabView.setVisibility(View.VISIBLE);
                        // The label, now visible, also slides in from the right on its next draw.
                        tv_detail_view.setAnimation(AnimationUtils.makeInAnimation(context, false));//在移动完之后再设置为渐显

            }
        });
        // The caller starts the returned set on the button; without that start, the end handler
        // never fires and the row stays hidden.
        return animationSet;
    }

}
