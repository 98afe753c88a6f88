/*
 * A ScrollView subclass whose touch, intercept and scroll-change overrides only pass through to
 * ScrollView, so it scrolls exactly like the base class.
 */
package my.com.quatato.www.vknowoffice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView{

    /**
     * Both constructors set it to true, and being final it never changes.
     */
    private final boolean isPagingEnabled;

    public CustomScrollView(Context context)
    {
        super(context);
        isPagingEnabled = true;
    }
    public CustomScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        isPagingEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
