// Stand-in for baoyz's com.baoyz.swipemenulistview.SwipeMenuListView (not the library): a
// ListView whose rows, swiped left, slide aside to show the creator's menu items. A tap on an
// item reports the row's position in the app's adapter (headers not counted), the menu and the
// item index.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean swiping;
    private SwipeRow touchedRow;
    private SwipeRow openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    // Each row the app's adapter makes is handed out inside a SwipeRow.
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new HeaderViewListAdapter(null, null, adapter) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow();
                row.bind(getWrappedAdapter().getView(position, row.content, row), position);
                return row;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                View child = getChildAt(position - getFirstVisiblePosition());
                touchedRow = position != INVALID_POSITION && child instanceof SwipeRow ? (SwipeRow) child : null;
                if (openRow != null && openRow != touchedRow) {
                    openRow.setOffset(0);
                    openRow = null;
                }
                startOffset = touchedRow == null ? 0 : touchedRow.offset;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - ev.getX();
                if (!swiping && touchedRow != null && touchedRow.menuWidth > 0
                        && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    // The swipe owns the gesture from here: the list drops its press or scroll.
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    touchedRow.setOffset(startOffset + dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    openRow = touchedRow.offset > touchedRow.menuWidth / 2 ? touchedRow : null;
                    // The row jumps straight to open or closed here, unlike the library, which
                    // scrolls it there with an animation.
                    touchedRow.setOffset(openRow != null ? touchedRow.menuWidth : 0);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    // A row: the app's view, and the menu waiting just past the right edge until swiped in.
    private class SwipeRow extends FrameLayout {
        final SwipeMenu menu = new SwipeMenu();
        final LinearLayout menuView = new LinearLayout(getContext());
        View content;
        int position;
        int menuWidth;
        float offset;

        SwipeRow() {
            super(SwipeMenuListView.this.getContext());
            menuCreator.create(menu);
            for (final SwipeMenuItem item : menu.getMenuItems()) {
                TextView button = new TextView(getContext());
                button.setText(item.title);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                button.setTextColor(item.titleColor);
                button.setBackground(item.background);
                button.setGravity(Gravity.CENTER);
                button.setOnClickListener(v -> {
                    // The listener's boolean is ignored and the menu always closes after a tap,
                    // unlike the library, which leaves the menu open when the listener returns
                    // true.
                    menuItemClickListener.onMenuItemClick(position, menu, menu.getMenuItems().indexOf(item));
                    setOffset(0);
                    openRow = null;
                });
                menuView.addView(button, item.width, ViewGroup.LayoutParams.MATCH_PARENT);
                menuWidth += item.width;
            }
            addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        }

        void bind(View view, int position) {
            this.position = position;
            if (view != content) {
                removeView(content);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height));
                content = view;
            }
            setOffset(0);
        }

        void setOffset(float value) {
            offset = Math.max(0, Math.min(menuWidth, value));
            content.setTranslationX(-offset);
            menuView.setTranslationX(menuWidth - offset);
        }
    }
}
