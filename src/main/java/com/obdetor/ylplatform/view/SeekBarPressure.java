/*
 * A two-thumb range slider that draws a grey track, a highlighted segment between a low and a high
 * thumb, and reports the selected range as values from 0 to max. Thumb positions are kept as pixel
 * x coordinates of the thumb centres (mOffsetLow, mOffsetHigh); onMeasure and the setters turn
 * values into these offsets, and onDraw turns them back into values for the listener. On
 * touch-down, getAreaFlag classifies the touch into mFlag, which decides what later move events
 * do. Each change calls refresh so onDraw repaints and reports again. The setters raise isEdit,
 * which silences onProgressChanged until the next touch-down.
 */
package com.obdetor.ylplatform.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obdetor.ylplatform.R;

import java.math.BigDecimal;

public class SeekBarPressure extends View {
    private static final String TAG = "SeekBarPressure";


    //the state of the slider 游标状态
    private static final int[] STATE_NORMAL = {};// 正常
    /**
     * Adds the window-focused state alongside pressed so a state-list thumb drawable can match its
     * pressed item.
     */
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed, android.R.attr.state_window_focused};// 按下


    // the flag of the area in which the Cursor exists
    private static final int CLICK_INVAILD = 0;// 无效区域
    /**
     * Results of getAreaFlag, stored in mFlag on touch-down and read again on each move event.
     */
    private static final int CLICK_ON_LOW = 1;// 低价格滑块
    private static final int CLICK_ON_HIGH = 2;// 高价格滑块
    private static final int CLICK_IN_LOW_AREA = 3;// 点击在低价格滑动区域
    private static final int CLICK_IN_HIGH_AREA = 4;// 点击在高价格滑动区域
    private static final int CLICK_OUT_AREA = 5;// 点击在滑动区域外


    //the callBack of SeekBarPressure
    private OnSeekBarChangeListener mBarChangeListener;// 滑动监听
    private Drawable notScrollBarBg;// 非选中范围背景图片
    private Drawable hasScrollBarBg;// 选中范围背景图片
    /**
     * The width is replaced by the measured width in onMeasure; the height sets the track
     * thickness in onDraw.
     */
    private int mScollBarWidth, mScollBarHeight;// 滑动栏的宽度和高度
    private int mThumbMarginTop = 30;// 滑块离顶部边距
    private Drawable mThumbLow;// 低价格滑块的图片
    private Drawable mThumbHigh;// 高价格滑块的图片
    private int mThumbWidth, mThumbHeight;// 滑块的宽度 和高度

    /**
     * Offsets are thumb-centre x coordinates in the range mThumbWidth/2 to mThumbWidth/2 +
     * mDistance.
     */
    private double mOffsetLow = 0; // 低价格滑块 的偏移量
    private double mOffsetHigh = 0;// 高价格滑块 的偏移量
    /**
     * Pixel travel of a thumb centre, which is the view width minus one thumb width; every
     * value-to-offset conversion scales by it.
     */
    private int mDistance = 0;// 滚动条滑动的长度
    private int mFlag = 0;// 当前滑动栏的状态量


    //the default values of the slider
    private double defaultScreenLow = 0;// 低价格默认数值
    private double defaultScreenHigh = 100;// 高价格默认数值
    /**
     * True after setProgressLow/High and cleared on touch-down, but only when a listener is set.
     */
    private boolean isEdit = false;// 是否通过代码设置了数值
    private double max = 100;// 最大值


    //SeekBarPressure constructor
    public SeekBarPressure(Context context) {
        this(context, null);
    }

    public SeekBarPressure(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarPressure(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = this.getResources();
        notScrollBarBg = res.getDrawable(R.color.nine);
        hasScrollBarBg = res.getDrawable(R.color.theme_color);
        mThumbLow = res.getDrawable(R.drawable.match_round_bg);
        mThumbHigh = res.getDrawable(R.drawable.match_round_bg);
        mThumbLow.setState(STATE_NORMAL);
        mThumbHigh.setState(STATE_NORMAL);
        mScollBarWidth = notScrollBarBg.getIntrinsicWidth();
        mScollBarHeight = notScrollBarBg.getIntrinsicHeight();
        mThumbWidth = mThumbLow.getIntrinsicWidth();
        mThumbHeight = mThumbLow.getIntrinsicHeight();
    }


    //the method of the view
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec size whatever its mode. Example: width 300 and thumb
        // width 40 give mDistance 260, default low 0 giving offset 20, and default high 100 with
        // max 100 giving offset 280. The last two assignments decide the final offsets.
        mScollBarWidth = measureWidth(widthMeasureSpec);
        mOffsetLow = mOffsetHigh = mScollBarWidth - mThumbWidth / 2;
        mOffsetLow = mThumbWidth / 2;
        mDistance = mScollBarWidth - mThumbWidth;
        mOffsetLow = formatDouble(defaultScreenLow / max * mDistance) + mThumbWidth / 2;
        mOffsetHigh = formatDouble(defaultScreenHigh / max * mDistance) + mThumbWidth / 2;
        // The height fits the thumb plus its top margin and 2 extra pixels.
        setMeasuredDimension(mScollBarWidth, mThumbHeight + mThumbMarginTop + 2);// 设置布局大小
    }

    private int measureWidth(int measureSpec) {
        // 宽度直接使用测量规格中的大小
        return MeasureSpec.getSize(measureSpec);
    }

    private int measureHeight(int measureSpec) {
        int result = 100;
        // 处理高度的度量
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the track vertically on the thumbs.
        int y = mThumbMarginTop + mThumbHeight / 2 - mScollBarHeight / 2;
        int y2 = y + mScollBarHeight;

        // 绘制背景滚动条
        notScrollBarBg.setBounds(mThumbWidth / 2, y, mScollBarWidth - mThumbWidth / 2, y2);
        notScrollBarBg.draw(canvas);

        // 绘制有进度的滚动条
        hasScrollBarBg.setBounds((int) mOffsetLow, y, (int) mOffsetHigh, y2);
        hasScrollBarBg.draw(canvas);

        // 绘制低价格滑块和高价格滑块
        mThumbLow.setBounds((int) (mOffsetLow - mThumbWidth / 2), mThumbMarginTop, (int) (mOffsetLow + mThumbWidth / 2), mThumbMarginTop + mThumbHeight);
        mThumbLow.draw(canvas);
        mThumbHigh.setBounds((int) (mOffsetHigh - mThumbWidth / 2), mThumbMarginTop, (int) (mOffsetHigh + mThumbWidth / 2), mThumbMarginTop + mThumbHeight);
        mThumbHigh.draw(canvas);

        // 获取低价格值
        double pressLow = formatDouble(max * (mOffsetLow - mThumbWidth / 2) / mDistance);
        //  获取到高价格值
        double pressHigh = formatDouble((max * (mOffsetHigh - mThumbWidth / 2)) / mDistance);

        // Runs on every redraw, so the listener hears about each drag step. Values set from code
        // are not echoed back.
        if (mBarChangeListener != null) {
            if (!isEdit) {
                mBarChangeListener.onProgressChanged(this, pressLow, pressHigh);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mBarChangeListener != null) {
                mBarChangeListener.onProgressBefore();
                // Touch input clears the programmatic flag so drawing resumes reporting to the
                // listener.
                isEdit = false;
            }
            // 按下的时候
            mFlag = getAreaFlag(event);
            if (CLICK_ON_LOW == mFlag) {
                mThumbLow.setState(STATE_PRESSED);

            } else if (CLICK_ON_HIGH == mFlag) {
                mThumbHigh.setState(STATE_PRESSED);

            } else if (CLICK_IN_LOW_AREA == mFlag) {
                mThumbLow.setState(STATE_PRESSED);
                if (event.getX() < 0 || event.getX() <= mThumbWidth / 2) {
                    mOffsetLow = (mThumbWidth / 2);
                } else if (event.getX() > (mScollBarWidth - mThumbWidth / 2)) {
                    mOffsetLow = mDistance + mThumbWidth / 2;
                } else {
                    mOffsetLow = formatDouble(event.getX());
                }
            } else if (CLICK_IN_HIGH_AREA == mFlag) {
                mThumbHigh.setState(STATE_PRESSED);
                if (event.getX() >= mScollBarWidth - mThumbWidth / 2) {
                    mOffsetHigh = mDistance + mThumbWidth / 2;
                } else {
                    mOffsetHigh = formatDouble(event.getX());
                }
            }
            refresh();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // 移动的时候
            if (CLICK_ON_LOW == mFlag) {// 移动低价格滑动块
                if (event.getX() < 0 || event.getX() <= mThumbWidth / 2) {
                    mOffsetLow = mThumbWidth / 2;
                } else if (event.getX() >= (mScollBarWidth - mThumbWidth / 2)) {
                    // Dragging the low thumb to the right end pushes both thumbs there. Further
                    // in, a low thumb that passes the high one drags the high thumb along, so low
                    // never exceeds high.
                    mOffsetLow = mOffsetHigh = mDistance + mThumbWidth / 2;
                } else {
                    mOffsetLow = formatDouble(event.getX());
                    if (mOffsetHigh - mOffsetLow <= 0) {
                        mOffsetHigh = (mOffsetLow > mDistance + mThumbWidth / 2 ? mDistance + mThumbWidth / 2 : mOffsetLow);
                    }
                }
            } else if (CLICK_ON_HIGH == mFlag) {// 移动高价格滑动块
                if (event.getX() < mThumbWidth / 2) {
                    // Mirror of the low-thumb rules: the left edge collapses both thumbs to the
                    // start, and the high thumb pushes the low one ahead of it.
                    mOffsetLow = mOffsetHigh = mThumbWidth / 2;
                } else if (event.getX() > (mScollBarWidth - mThumbWidth / 2)) {
                    mOffsetHigh = mDistance + mThumbWidth / 2;
                } else {
                    mOffsetHigh = formatDouble(event.getX());
                    if (mOffsetHigh - mOffsetLow <= 0) {
                        mOffsetLow = (mOffsetHigh < mThumbWidth / 2 ? mThumbWidth / 2 : mOffsetHigh);
                    }
                }
            }

            refresh();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // 松开的时候
            mThumbLow.setState(STATE_NORMAL);
            mThumbHigh.setState(STATE_NORMAL);
            if (mBarChangeListener != null) {
                mBarChangeListener.onProgressAfter();
            }

        }
        // Consuming every event keeps move and up events coming to this view after the down event.
        return true;
    }


    //Gets the current location state
    public int getAreaFlag(MotionEvent event) {
        // Only touches within the thumbs' vertical band count. Outside it, or beyond the view
        // width, the result is CLICK_OUT_AREA.
        int top = mThumbMarginTop;
        int bottom = mThumbMarginTop + mThumbHeight;
        if (event.getY() >= top && event.getY() <= bottom) {
            // The low thumb is tested first, so where the thumbs overlap a touch grabs the low
            // thumb.
            if (event.getX() >= mOffsetLow - mThumbWidth / 2 && event.getX() <= mOffsetLow + mThumbWidth / 2) {
                return CLICK_ON_LOW;
            } else if (event.getX() >= mOffsetHigh - mThumbWidth / 2 && event.getX() <= mOffsetHigh + mThumbWidth / 2) {
                return CLICK_ON_HIGH;
            } else if ((event.getX() >= 0 && event.getX() < mOffsetLow - mThumbWidth / 2) ||
                    (event.getX() > (mOffsetLow + mThumbWidth / 2) && event.getX() <= (mOffsetHigh + mOffsetLow) / 2)) {
                return CLICK_IN_LOW_AREA;
            } else if ((event.getX() > (mOffsetHigh + mOffsetLow) / 2 && event.getX() < mOffsetHigh - mThumbWidth / 2)
                    || (event.getX() > (mOffsetHigh + mThumbWidth / 2) && event.getX() <= mScollBarWidth)) {
                return CLICK_IN_HIGH_AREA;
            } else if (event.getX() >= 0 && event.getX() <= mScollBarWidth) {
                return CLICK_INVAILD;
            }
        }
        return CLICK_OUT_AREA;
    }

    private void refresh() {
        // 重绘自己
        invalidate();
    }


    //SeekBarPressure setup method
    public void setMax(int maxPrice) {
        // Takes effect at the next onMeasure or setter call; current offsets are not rescaled. A
        // max of 0 makes the value conversions yield infinity or NaN, which formatDouble's
        // BigDecimal rejects with NumberFormatException.
        this.max = maxPrice;
    }


    // 设置低价格值
    public void setProgressLow(double progressLow) {
        // The value is kept so a later onMeasure recomputes the offset. Before the first measure
        // mDistance is 0, and the offset falls to mThumbWidth/2 until then.
        defaultScreenLow = progressLow;
        mOffsetLow = formatDouble(progressLow / max * mDistance) + mThumbWidth / 2;
        isEdit = true;
        refresh();
    }

    // 设置高价格值
    public void setProgressHigh(double progressHigh) {
        defaultScreenHigh = progressHigh;
        mOffsetHigh = formatDouble(progressHigh / max * mDistance) + mThumbWidth / 2;
        isEdit = true;
        refresh();
    }

    //SeetBar滑动监听回调方法
    public interface OnSeekBarChangeListener {
        //滑动之前回调接口
        public void onProgressBefore();

        // 滑动过程中回调接口
        public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh);

        // 滑动之后回调方法
        public void onProgressAfter();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener mListener) {
        this.mBarChangeListener = mListener;
    }

    /**
     * Rounds half-up to two decimals from the exact binary value of the double; for example 0.125
     * becomes 0.13. NaN or infinite input throws NumberFormatException.
     */
    public static double formatDouble(double pDouble) {
        BigDecimal bd = new BigDecimal(pDouble);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }
}
