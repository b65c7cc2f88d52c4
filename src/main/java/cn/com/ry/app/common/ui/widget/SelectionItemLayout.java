/*
 * Builds a list row from selection_item with a title, a value text and an arrow. It is configured
 * from the selectionItemTitle, selectionItemSelectable and selectionItemExpandable attributes, and
 * the two flags default to true. Being selectable makes the row clickable, and the arrow starts
 * visible only for rows that are both selectable and expandable. setTitle and setValue only set
 * text.
 */
package cn.com.ry.app.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ry.app.common.R;

/**
 * md样式的列表item
 *
 */
public class SelectionItemLayout extends LinearLayout {

    private TextView titleView;
    private TextView valueView;
    private ImageView arrowView;
    /**
     * Holds the expandable flag read from XML. setSelectable reads it, while setExpandable leaves
     * it unchanged.
     */
    private boolean expandable = true;

    public SelectionItemLayout(Context context) {
        this(context, null);
    }

    public SelectionItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectionItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.selection_item, this);
        
        titleView = (TextView) findViewById(R.id.tv_title);
        valueView = (TextView) findViewById(R.id.tv_value);
        arrowView = (ImageView) findViewById(R.id.iv_arrow);

        // attrs is null from the one-argument constructor, and then both flags fall back to their
        // default of true.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectionItemLayout, 0, 0);
        try {
            titleView.setText(a.getString(R.styleable.SelectionItemLayout_selectionItemTitle));
            // expandable still holds its default true here, so setSelectable decides the arrow
            // from selectable alone. The setExpandable call below then hides it too when the item
            // is not expandable, and never shows it on an item that is not selectable.
            setSelectable(a.getBoolean(R.styleable.SelectionItemLayout_selectionItemSelectable, true));
            expandable = a.getBoolean(R.styleable.SelectionItemLayout_selectionItemExpandable, true);
            setExpandable(expandable && isClickable());

        } finally {
            a.recycle();
        }
    }

    /**
     * Shows or hides the arrow directly, without checking selectability or the stored expandable
     * flag.
     */
    public void setExpandable(boolean expandable) {
        arrowView.setVisibility(expandable ? VISIBLE : GONE);
    }

    public void setSelectable(boolean selectable) {
        setClickable(selectable);
        arrowView.setVisibility(selectable && this.expandable ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setValue(String value) {
        valueView.setText(value);
    }
}
