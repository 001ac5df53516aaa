package com.obdetor.ylplatform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.SearchHistoryResponse;
import com.obdetor.ylplatform.response.StrTypesResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A tag list: labels laid left to right, wrapping to a new row when the width runs out.
 * The set*Labels methods fill it: plain labels (love, info), labels that are picked and unpicked
 * by tapping (labelSelected / labelBaseSelected hold the picked ones; entries added before the
 * call show as picked), one-of labels (setSelectLabels) and search history; a tap on the last two
 * tells the OnTextClickListener the label's text.
 */
public class LineBreakLayout extends ViewGroup {
    /** Picked labels of setLabels. */
    public List<StrTypesResponse> labelSelected = new ArrayList<>();
    /** Picked labels of setBaseLabels. */
    public List<String> labelBaseSelected = new ArrayList<>();

    private final int space, rowSpace;
    private OnTextClickListener onTextClickListener;

    public LineBreakLayout(Context context) {
        this(context, null);
    }

    public LineBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        space = Utils.dp2px(context, 10);
        rowSpace = Utils.dp2px(context, 10);
    }

    public void setTextOnClickListener(OnTextClickListener onTextClickListener) {
        this.onTextClickListener = onTextClickListener;
    }

    public void setLoveLabels(String[] labels) {
        setLoveLabels(Arrays.asList(labels));
    }

    public void setLoveLabels(List<String> labels) {
        removeAllViews();
        for (String label : labels) {
            addLabel(label, false);
        }
    }

    public void setInfoLabels(String[] labels) {
        setLoveLabels(labels);
    }

    /** A love profile's basic-condition labels, shown plain. */
    public void setLoveBaseLabels(List<String> labels) {
        setLoveLabels(labels);
    }

    /** A love profile's wanted-partner labels, shown plain. */
    public void setLoveWantLabels(List<String> labels) {
        setLoveLabels(labels);
    }

    /** Tapping a label picks or unpicks it (when select is true). */
    public void setLabels(final List<StrTypesResponse> labels, boolean select) {
        removeAllViews();
        for (final StrTypesResponse type : labels) {
            final TextView tv = addLabel(type.name, containsName(type.name));
            if (select) {
                tv.setOnClickListener(v -> {
                    StrTypesResponse picked = null;
                    for (StrTypesResponse s : labelSelected) {
                        if (s.name.equals(type.name)) {
                            picked = s;
                        }
                    }
                    if (picked != null) {
                        labelSelected.remove(picked);
                    } else {
                        labelSelected.add(type);
                    }
                    showPicked(tv, picked == null);
                });
            }
        }
    }

    /** Tapping a label picks or unpicks it (when select is true). */
    public void setBaseLabels(List<String> labels, boolean select) {
        removeAllViews();
        for (final String label : labels) {
            final TextView tv = addLabel(label, labelBaseSelected.contains(label));
            if (select) {
                tv.setOnClickListener(v -> {
                    boolean pick = !labelBaseSelected.remove(label);
                    if (pick) {
                        labelBaseSelected.add(label);
                    }
                    showPicked(tv, pick);
                });
            }
        }
    }

    /** One label at a time is picked; the tapped one is told to the listener. */
    public void setSelectLabels(String[] labels) {
        removeAllViews();
        for (final String label : labels) {
            final TextView tv = addLabel(label, false);
            tv.setOnClickListener(v -> {
                for (int i = 0; i < getChildCount(); i++) {
                    showPicked((TextView) getChildAt(i), getChildAt(i) == tv);
                }
                if (onTextClickListener != null) {
                    onTextClickListener.onClick(label);
                }
            });
        }
    }

    /** Each search word; a tap tells the listener the word. */
    public void setHistoryLabels(List<SearchHistoryResponse.SearchHistory> history) {
        removeAllViews();
        for (final SearchHistoryResponse.SearchHistory item : history) {
            addLabel(item.name, false).setOnClickListener(v -> {
                if (onTextClickListener != null) {
                    onTextClickListener.onClick(item.name);
                }
            });
        }
    }

    private boolean containsName(String name) {
        for (StrTypesResponse s : labelSelected) {
            if (s.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private TextView addLabel(String text, boolean picked) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        int padding = Utils.dp2px(getContext(), 6);
        tv.setPadding(padding * 2, padding, padding * 2, padding);
        showPicked(tv, picked);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    private void showPicked(TextView tv, boolean picked) {
        tv.setSelected(picked);
        tv.setBackgroundColor(getResources().getColor(picked ? R.color.theme_color : R.color.view_line, null));
        tv.setTextColor(getResources().getColor(picked ? R.color.white : R.color.text_dark, null));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = layoutRows(width, false);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutRows(r - l, true);
    }

    /** Places the labels in rows of the given width; answers the height they take. */
    private int layoutRows(int width, boolean place) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int rowHeight = 0;
        int right = width - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (left + w > right && left > getPaddingLeft()) {
                left = getPaddingLeft();
                top += rowHeight + rowSpace;
                rowHeight = 0;
            }
            if (place) {
                child.layout(left, top, left + w, top + h);
            }
            left += w + space;
            rowHeight = Math.max(rowHeight, h);
        }
        return top + rowHeight + getPaddingBottom();
    }

    public interface OnTextClickListener {
        void onClick(String text);
    }
}
