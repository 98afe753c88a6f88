/*
 * Once setExpanded(true) is called, sizes the grid to fit all of its rows. The base GridView is
 * first measured with unbounded height, which fixes the width and the columns. Every cell is then
 * built from the adapter and measured, and each row takes the height of its tallest cell. The sum
 * is set both as the measured height and as the layout height.
 */
package my.com.quatato.www.vknowoffice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that, when expanded, measures its whole content, so that it can sit inside a
 * ScrollView and show every row.
 */
public class ExpandableHeightGridView extends GridView {
    /**
     * False by default, so the grid measures like a plain GridView until setExpanded(true) is
     * called.
     */
    boolean expanded = false;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            // GridView takes every row as high as the first: add up each row's own height instead
            int columns = Math.max(getNumColumns(), 1);
            int height = getListPaddingTop() + getListPaddingBottom();
            int columnSpec = MeasureSpec.makeMeasureSpec(getColumnWidth(), MeasureSpec.EXACTLY);
            for (int first = 0; first < getCount(); first += columns) {
                int rowHeight = 0;
                for (int i = first; i < Math.min(first + columns, getCount()); i++) {
                    View child = getAdapter().getView(i, null, this);
                    child.measure(columnSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
                }
                // Spacing is added before every row except the first. Example: 5 cells in 2
                // columns with heights 40,60 / 50,50 / 30, padding 8 and 8 and spacing 4 give 16 +
                // 60 + 54 + 34 = 164.
                height += rowHeight + (first > 0 ? getVerticalSpacing() : 0);
            }
            setMeasuredDimension(getMeasuredWidth(), height);
            getLayoutParams().height = height;
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
