/*
 * Floating button panel placed in its own window through WindowManager. The constructor measures
 * the screen, builds layout parameters with a top-left origin, and adds itself at the right edge
 * 50 px from the top, hidden until show. Dragging moves the window by rewriting the x and y of
 * those parameters, and release snaps it to the left or right edge. The close item asks for
 * confirmation before finishing the host activity, and the share item calls the listener. The
 * context is cast to Activity throughout.
 */
package com.obdetec.kindling.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrono.library.dialog.AlertDialog;
import com.obdetec.kindling.R;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.tools.Tools;
import com.widgetlibrary.basepackage.BaseLinearLayout;

public class FloatWindowView extends BaseLinearLayout {
    private LinearLayout mFloatVLayout;// 横竖屏显示
    private TextView mCloseView;// 关闭
    private TextView mShareView;// 发表

    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private static final int TOP = 3;
    /**
     * Edge codes for updateViewPosition(int); autoView chooses only between LEFT and RIGHT.
     */
    private static final int BUTTOM = 4;


    private Dialog mCloseDialog;
    private EventListener mListener;
    private WindowManager mWm;
    private WindowManager.LayoutParams mWmParams;

    /**
     * A pixel size taken from the density bucket, used as the edge inset and as the drag
     * threshold.
     */
    private int dpi;
    private int screenWidth;
    private int screenHeight;

    public void setmListener(EventListener mListener) {
        this.mListener = mListener;
    }

    public FloatWindowView(Context context) {
        this(context, null);
    }

    public FloatWindowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            mFloatVLayout = (LinearLayout) findViewById(R.id.id_floatVLayout);// 横竖屏显示
            mCloseView = (TextView) findViewById(R.id.id_closeView);// 关闭
            mShareView = (TextView) findViewById(R.id.id_shareView);// 发表
            mCloseView.setOnClickListener(this);
            mShareView.setOnClickListener(this);

            //赋值WindowManager&LayoutParam.
            mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // 获取屏幕像素
            DisplayMetrics dm = new DisplayMetrics();
            // A non-Activity context throws here and is logged, and the view is then never added
            // to the window manager.
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            dpi = dpi(dm.densityDpi);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;

            mWmParams = new WindowManager.LayoutParams();
            //设置window type
            mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            //窗口外的触摸事件传给后面的窗口
            mWmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            //窗口填满屏幕
            mWmParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            //考虑状态栏等装饰区域
            mWmParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
            //接收窗口外的触摸事件
            mWmParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            mWmParams.format = PixelFormat.RGBA_8888;
            //调整悬浮窗位置
            mWmParams.gravity = Gravity.TOP | Gravity.LEFT;
            mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            //设置悬浮窗口长宽数据，单位为px
            mWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            mWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            //初始化窗口坐标
            mWmParams.y = 50;
            // This matches the position RIGHT snaps to, so the panel starts docked right. On a
            // 1080-pixel-wide xhdpi screen dpi is 96, so x starts at 984.
            mWmParams.x = screenWidth - dpi;
            //悬浮窗加入到屏幕显示
            mWm.addView(this, mWmParams);
            // The window stays attached while hidden; destory is what removes it.
            hide();
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * 显示
     */
    public void show() {
        // isShown is true only when this view and all its ancestors are visible and attached, so
        // the early return happens only when the panel is already on screen.
        if (isShown()) {
            return;
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    public void destory() {
        try {
            hide();
            // Removal is immediate rather than deferred. Errors, such as when the view was never
            // added, are ignored.
            mWm.removeViewImmediate(this);
        } catch (Exception e) {
        }
    }

    /**
     * Drag state. x and y hold the latest raw screen position, mTouchStartX and mTouchStartY hold
     * the finger's offset inside the view at touch down, and isScroll tells whether this gesture
     * has become a drag.
     */
    private boolean isScroll;
    private float mTouchStartX;
    private float mTouchStartY;
    private float x;
    private float y;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //获取相对屏幕的坐标，即以屏幕左上角为原点
        x = event.getRawX();
        y = event.getRawY();
        // 获取相对LinearLayout的坐标，即以此视图左上角为原点
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isScroll) {
                    updateViewPosition();
                } else {
                    // A move counts as a drag only once the finger is more than dpi / 3 from the
                    // down point on either axis, which is 32 px when dpi is 96. Smaller moves
                    // leave the window where it is. Once dragging, every move updates the
                    // position.
                    if (Math.abs(mTouchStartX - event.getX()) > (dpi / 3)
                            || Math.abs(mTouchStartY - event.getY()) > (dpi / 3)) {
                        updateViewPosition();
                    } else {
                        break;
                    }
                }
                isScroll = true;
                break;
            case MotionEvent.ACTION_UP:
                // Snapping happens only after a drag, and the down offsets are reset for the next
                // gesture.
                if (isScroll) {
                    autoView();
                }
                isScroll = false;
                mTouchStartY = mTouchStartX = 0;
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 当松开按钮自适应屏幕
     */
    private void autoView() {
        try {
            /*获取控件位置*/
            int[] location = new int[2];
            getLocationOnScreen(location);
            // Comparing the left edge with screenWidth / 2 - getWidth() / 2 amounts to comparing
            // the view's centre with the screen's centre. For a 1080 screen and a 200 px view the
            // threshold is 440, so x 400 snaps left and x 500 snaps right.
            if (location[0] < screenWidth / 2 - getWidth() / 2) {
                updateViewPosition(LEFT);
            } else {
                updateViewPosition(RIGHT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets only the axis for the given edge and keeps the other coordinate. RIGHT and BUTTOM place
     * the panel dpi pixels in from the far edge.
     */
    private void updateViewPosition(int type) {
        switch (type) {
            case LEFT:
                mWmParams.x = 0;
                break;
            case RIGHT:
                mWmParams.x = screenWidth - dpi;
                break;
            case TOP:
                mWmParams.y = 0;
                break;
            case BUTTOM:
                mWmParams.y = screenHeight - dpi;
                break;
        }
        mWm.updateViewLayout(this, mWmParams);
    }

    private void updateViewPosition() {
        try {
            //更新浮动窗口位置参数
            mWmParams.x = (int) (x - mTouchStartX);
            mWmParams.y = (int) (y - mTouchStartY - screenHeight/25);
            //刷新显示
            mWm.updateViewLayout(this, mWmParams);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_closeView:
                // Reuses the dialog only when it exists, is not showing, and the activity is not
                // finishing. Otherwise a new dialog is built and shown, unless the activity is
                // finishing.
                if (
                        mCloseDialog != null && (!mCloseDialog.isShowing() && !((Activity) mContext).isFinishing())
                        ) {
                    mCloseDialog.show();
                } else if (!((Activity) mContext).isFinishing()) {
                    mCloseDialog = new AlertDialog.Builder(mContext).setContentView(R.layout.dialog_h5_close_view)
                            .setOnClickListener(R.id.id_cancelView, view -> mCloseDialog.cancel())
                            .setOnClickListener(R.id.id_sureView, view -> {
                                // Confirming finishes the hosting activity through gameFinish; the
                                // cancel button only closes the dialog.
                                gameFinish();
                            }).show();
                }
                break;
            case R.id.id_shareView:
                if (mListener != null) {
                    mListener.listener();
                }
                break;
        }
    }

    /**
     * 显示悬浮按钮
     */
    public void showOrientation(String type) {
        // The visibility change is posted to the UI thread, so callers on other threads can use
        // this.
        try {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mFloatVLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * finish is posted through runOnUiThread, and every failure here is swallowed.
     */
    private void gameFinish() {
        try {
            if (mContext != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((Activity) mContext).finish();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 获取DPI
     *
     * @param densityDpi
     * @return
     */
    private int dpi(int densityDpi) {
        // Maps the density bucket to a fixed size: up to low gives 36, medium 48, high 72, xhigh
        // 96, and anything denser 108.
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
            return 36;
        } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return 48;
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return 72;
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return 96;
        } else {
            return 108;
        }
    }

    /**
     * 获取资源id
     *
     * @return
     */
    @Override
    public int getResourceId() {
        return R.layout.float_window_view;
    }
}
