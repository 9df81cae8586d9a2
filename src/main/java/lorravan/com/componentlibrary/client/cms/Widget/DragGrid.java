/*
 * A GridView whose items can be long-pressed and dragged to reorder them. onInterceptTouchEvent
 * records each down point and installs a new long-click listener that holds that event. A long
 * press snapshots the pressed item into a bitmap, shows it in a separate floating window, hides
 * the item and asks the parent not to intercept. While the finger moves, onTouchEvent moves that
 * window, and OnMove slides the items between the start and the hovered cell with translate
 * animations; when the last animation ends, the DragAdapter exchanges the data. On release the
 * window is removed and the adapter shows the dropped item again.
 */
package lorravan.com.componentlibrary.client.cms.Widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.client.cms.Adapter.DragAdapter;

@SuppressWarnings("deprecation")
public class DragGrid extends GridView {

    public int dragPosition;// 开始拖拽时的位置
    private int dropPosition;// 正在拖拽的位置，即移动过程中的位置
    private int startPosition;// 刚开始拖动时的位置
    private int itemHeight;//每一项的高度

    /**
     * 动画事件
     */
    private String LastAnimationID;
    /**
     * Set in OnMove to each position being shifted, in turn; the last one equals dropPosition.
     */
    private int holdPosition;//按住时的位置position
    private int itemWidth;// 每一项的宽度
    /**
     * Grid-local coordinates of the latest down event, written on intercept and again in
     * onTouchEvent.
     */
    public int downX;
    public int downY;

    /**
     * windows窗口控制类
     */
    private WindowManager windowManager;
    /**
     * 用于控制拖动项的显示的参数
     */
    private WindowManager.LayoutParams windowParams;

    /**
     * 触摸点在窗体X,Y坐标
     */
    public int windowX;
    public int windowY;

    /**
     * 触摸点相对于拖拽项的偏移
     */
    private int win_view_x;
    private int win_view_y;

    /**
     * 是否正在移动，如果是忽略之后的按下事件
     */
    private boolean isMoving = false;

    /**
     * mdragImageView：拖动时预览的view
     * <p>
     * dragItemView:被移动的那个view对象
     */
    private View dragImageView = null;
    private ViewGroup dragItemView = null;

    /**
     * 拖拽时的缩放比例
     */
    private double dragScale = 1.2;

    /**
     * 行数和列数以及一共有多少项
     */
    private int nColumns = 4, nRows, Remainder;

    /**
     * item间的横向和纵向间距
     */
    private int mHorizontalSpacing = 15, mVerticalSpacing = 15;

    /**
     * 总数
     */
    private int itemTotalCount;

    /**
     * 手指滑动到某项时在他的偏移量，因为不同项的偏移因为不一样所以必须要写
     */
    int dragOffsetX;
    int dragOffsetY;

    private Vibrator mVibrator;// 震动器

    /**
     * All three constructors end in init, so the vibrator is available whether the grid is created
     * from code or from XML.
     */
    public DragGrid(Context context) {
        super(context);
        init(context);
    }

    public DragGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Looks up the system vibrator used for the 50 ms buzz when a drag starts.
     */
    public void init(Context context) {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Runs before the children see each event. On every down it stores the touch point and
     * installs a new long-click listener bound to this exact event, so a later long press computes
     * its offsets from where the finger went down. The superclass decides whether the event is
     * intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();

            windowX = (int) ev.getX();
            windowY = (int) ev.getY();

            setOnItemClickListener(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drag handling runs only while a floating image exists and a valid item was picked;
        // otherwise the event goes straight to the normal GridView handling.
        if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {

            super.onTouchEvent(ev);

            int x = (int) ev.getX();
            int y = (int) ev.getY();

            switch (ev.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    downX = (int) ev.getX();
                    windowX = (int) ev.getX();

                    downY = (int) ev.getY();
                    windowY = (int) ev.getY();
                    break;

                case MotionEvent.ACTION_MOVE:

                    // The floating image follows raw screen coordinates, while OnMove hit-tests
                    // with grid-local ones.
                    onDrag(x, y, (int) ev.getRawX(), (int) ev.getRawY());

                    // While shift animations run, isMoving is true and new hover positions are
                    // ignored until the last animation has exchanged the data.
                    if (!isMoving) {
                        OnMove(x, y);
                    }

                    pointToPosition(x, y);

                    break;

                case MotionEvent.ACTION_UP:

                    // The image window is removed first, then the drop position is hit-tested and
                    // the adapter shows the dropped item again; finally the parent may intercept
                    // touches once more.
                    stopDrag();
                    onDrop(x, y);

                    requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * ondrag.
     *
     * @param x the x
     * @param y the y
     */
    private void onDrag(int x, int y, int rawX, int rawY) {
        // Places the floating image so the touch point keeps the offset it had inside the item,
        // and dims the image to 60% opacity. Example: raw (500, 900) with a grab offset of (30,
        // 40) puts the window at (470, 860).
        if (dragImageView != null) {
            windowParams.alpha = 0.6f;
            windowParams.x = rawX - win_view_x;
            windowParams.y = rawY - win_view_y;
            windowManager.updateViewLayout(dragImageView, windowParams); // 更新镜像的位置
        }
    }

    /**
     * 所拖动的 Item 放置到 Gridview 所覆盖的位置下时调用的事件
     * <p>
     * onDrop.
     *
     * @param x the x
     * @param y the y
     */
    private void onDrop(int x, int y) {
        // Only records where the finger was released; OnMove's animation callbacks have already
        // rearranged the data, so this step re-enables the hidden drop item and redraws.
        dropPosition = pointToPosition(x, y);

        DragAdapter adapter = (DragAdapter) getAdapter();
        adapter.setShowDropItem(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置GridView的OnItemLongClickListener事件
     * <p>
     * setOnItemClickListener
     */
    public void setOnItemClickListener(final MotionEvent ev) {
        // Replaces any earlier long-click listener with one that closes over ev, so the x, y and
        // raw coordinates used inside come from the down event passed in, not from the moment of
        // the long click.
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {

                final int x = (int) ev.getX();
                final int y = (int) ev.getY();

                startPosition = position;// 刚开始拖动时的position
                dragPosition = position;// originPos.

                // A negative position means the press was not on an item, so the long click is not
                // consumed.
                if (startPosition < 0) {
                    return false;
                }

                // getChildAt takes an index among the visible children, hence the subtraction of
                // the first visible position.
                ViewGroup dragger = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
                // The item layout must contain a TextView with id text_item; it is marked selected
                // and disabled for the duration of the drag.
                TextView nameImageView = (TextView) dragger.findViewById(R.id.text_item);
                nameImageView.setSelected(true);
                nameImageView.setEnabled(false);

                // Item size is captured here because OnMove converts the spacing into fractions of
                // it.
                itemHeight = dragger.getHeight();
                itemWidth = dragger.getWidth();

                itemTotalCount = getCount();
                // Rows are rounded up: 10 items in 4 columns give quotient 2 and remainder 2, so
                // nRows is 3.
                int quotient = itemTotalCount / nColumns;
                Remainder = itemTotalCount % nColumns;
                if (Remainder != 0) {
                    nRows = quotient + 1;
                } else {
                    nRows = quotient;
                }

                if (dragPosition != AdapterView.INVALID_POSITION) {
                    // Grab offset of the finger inside the item: the down point minus the item's
                    // left and top within the grid.
                    win_view_x = windowX - dragger.getLeft();
                    win_view_y = windowY - dragger.getTop();
                    // Distance between the screen and grid coordinates of the down event.
                    dragOffsetX = (int) (ev.getRawX() - x);
                    dragOffsetY = (int) (ev.getRawY() - y);
                    dragItemView = dragger;

                    // Destroying and then re-enabling the drawing cache forces a fresh snapshot,
                    // so the bitmap shows the item as it looks now.
                    dragger.destroyDrawingCache();
                    dragger.setDrawingCacheEnabled(true);
                    Bitmap bm = Bitmap.createBitmap(dragger.getDrawingCache());

                    mVibrator.vibrate(50);

                    startDrag(bm, (int) ev.getRawX(), (int) ev.getRawY());

                    // The adapter is told to hide the drop item and the live view is made
                    // invisible, so only the floating image is seen during the drag.
                    hideDropItem();

                    dragger.setVisibility(View.INVISIBLE);

                    isMoving = false;

                    // Keeps ancestors, such as a scrolling container, from taking over the move
                    // events that follow.
                    requestDisallowInterceptTouchEvent(true);

                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * 创建拖动的镜像
     * <p>
     * startDrag.
     *
     * @param bm the bm
     * @param x  the x
     * @param y  the y
     */
    public void startDrag(Bitmap bm, int x, int y) {

        // Removing any earlier image first keeps at most one floating window attached.
        stopDrag();

        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;// 这里的坐标可以理解为移动的是镜像而不是boxView控件本身！！！
        windowParams.x = x - win_view_x;
        windowParams.y = y - win_view_y;

        // The image is drawn at 1.2 times the snapshot size; a 100 by 80 item becomes a 120 by 96
        // window.
        windowParams.width = (int) (dragScale * bm.getWidth());
        windowParams.height = (int) (dragScale * bm.getHeight());

        // Not focusable and not touchable, so touches keep reaching the grid underneath; layout in
        // screen lets the window use full-screen raw coordinates.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;

        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(bm);
        // The WindowManager is fetched on each start and reused by onDrag and stopDrag.
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(iv, windowParams);
        dragImageView = iv;

    }

    /**
     * 把镜像从windows中移除掉
     * <p>
     * stopDrag.
     */
    private void stopDrag() {

        // Does nothing when no image is attached.
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * Measures the height with AT_MOST and a huge size, so the grid takes the full height of all
     * its rows instead of scrolling, which lets it sit inside a scrolling parent. The value is
     * shifted right by two because the top two bits of a measure spec hold the mode.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * 隐藏放下的项
     * <p>
     * hideDropItem.
     */
    private void hideDropItem() {
        ((DragAdapter) getAdapter()).setShowDropItem(false);
    }

    /**
     * 获得动画
     * <p>
     * getMoveAnimation.
     *
     * @return the move animation
     */
    public Animation getMoveAnimation(float x, float y) {

        // Values are fractions of the view's own size, so 1.15 moves the view by 1.15 of its
        // width. fillAfter keeps the view at the end point until the adapter exchange redraws the
        // grid. Each shift takes 300 ms.
        TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, x,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, y);
        go.setFillAfter(true);
        go.setDuration(300);
        return go;
    }

    /**
     * Slides every item between the drag start and the hovered cell by one cell toward the start,
     * which makes room at the hovered cell. Each shifted item gets its own animation. The
     * animation for the hovered cell is remembered; when it ends, the adapter exchanges the start
     * and drop positions and both position trackers move to the drop cell.
     */
    public void OnMove(int x, int y) {

        int newPosition = pointToPosition(x, y);

        // 没拖动到某一个项
        if (newPosition < 0 || newPosition == AdapterView.INVALID_POSITION) {
            return;

        } else {

            // Hovering over the item's own cell changes nothing.
            if (newPosition == dragPosition) {
                return;
            }

            dropPosition = newPosition;

            // 怕dragPosition和startPosition的值不对
            if (dragPosition != startPosition) {
                // dragPosition is forced back to startPosition, so the count of cells crossed is
                // measured from the last committed position.
                dragPosition = startPosition;
            }

            // 得到position当前位置与dragPosition的差值（拖动过的项目数）
            int dragged;
            if (dragPosition == startPosition || dragPosition != newPosition) {
                dragged = newPosition - dragPosition;
            } else {

                // 位置没变化
                dragged = 0;
            }

            if (dragged == 0) {
                return;
            }

            int absDragged = Math.abs(dragged);

            if (newPosition != dragPosition) {

                // 隐藏没有拖动的item
                ((ViewGroup) getChildAt(dragPosition)).setVisibility(View.INVISIBLE);
            }

            // 得到view动画的数字，可根据拖动的图片大小进行调节
            float x_dragged = (float) mHorizontalSpacing / (float) itemWidth + 1.0f;
            // One cell's shift in units of the item's own size, meaning one item plus the spacing;
            // with spacing 15 and item width 100, x_dragged is 1.15.
            float y_dragged = (float) mVerticalSpacing / (float) itemHeight + 1.0f;

            Log.d("x_vlaue", "x_vlaue = " + x_dragged);

            // 开始讲项目进行挪位
            for (int i = 0; i < absDragged; i++) {

                float toXValue = 0;
                float toYValue = 0;

                if (dragged > 0) {

                    // Dragging forward, items after the start shift back one cell. Example with 4
                    // columns, dragging from 2 to 5: item 3 moves left one cell; item 4 starts a
                    // new row, so it moves three cells right and one row up to the end of the row
                    // above; item 5 moves left.
                    holdPosition = dragPosition + i + 1;

                    if ((dragPosition / nColumns) != (holdPosition / nColumns) && (holdPosition % 4) == 0) {
                        toXValue = x_dragged * 3;
                        toYValue = -y_dragged;
                    } else {

                        toXValue = -x_dragged;
                        toYValue = 0;
                    }

                } else {

                    // Dragging backward mirrors this. An item at the end of a row, where
                    // holdPosition + 1 is a multiple of 4, wraps down one row to the first column;
                    // the others move right one cell.
                    holdPosition = dragPosition - i - 1;

                    if ((dragPosition / nColumns) != (holdPosition / nColumns) && ((holdPosition + 1) % 4) == 0) {
                        toXValue = -x_dragged * 3;
                        toYValue = y_dragged;
                    } else {

                        toXValue = x_dragged;
                        toYValue = 0;
                    }
                }

                Animation moveAnimation = getMoveAnimation(toXValue, toYValue);

                ViewGroup move = (ViewGroup) getChildAt(holdPosition);

                move.startAnimation(moveAnimation);

                // 记录preHoldPostion
                if (holdPosition == dropPosition) {
                    // The loop's last iteration reaches dropPosition, so only that item's
                    // animation is remembered, by its string form, for recognition in
                    // onAnimationEnd.
                    LastAnimationID = moveAnimation.toString();
                }

                // 绑定事件
                moveAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Any shift that starts blocks further OnMove calls.
                        isMoving = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only the remembered animation commits. The adapter exchanges the data,
                        // the start and drag positions move to the drop cell, and moving is
                        // unblocked so the next hover can be handled.
                        if (animation.toString()
                                .equalsIgnoreCase(LastAnimationID)) {

                            DragAdapter adapter = (DragAdapter) getAdapter();
                            adapter.exchange(startPosition, dropPosition);//更换位置
                            startPosition = dropPosition;
                            dragPosition = dropPosition;
                            isMoving = false;
                        }
                    }
                });
            }
        }
    }
}
