package com.gardeno.weight.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows can be swiped to the left to uncover a menu of buttons built by the
 * SwipeMenuCreator. A tap on a button is reported with the row's adapter position and the
 * button's index; the menu then closes unless the listener returns true. Only one row is open
 * at a time: touching the list elsewhere closes it.
 */
public class SwipeMenuListView extends ListView {

    /** Told when a menu button is tapped; return true to keep the menu open. */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** Told when the user starts and ends swiping a row. */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_X = 1;
    private static final int TOUCH_Y = 2;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mMenuItemClickListener;
    private OnSwipeListener mSwipeListener;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private int mTouchState = TOUCH_NONE;
    private boolean mSwallow;
    private RowLayout mTouchRow;
    private RowLayout mOpenRow;
    private float mRowStartOffset;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = TOUCH_NONE;
                mSwallow = false;
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                View view = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                mTouchRow = view instanceof RowLayout ? (RowLayout) view : null;
                if (mOpenRow != null) {
                    boolean onMenu = mOpenRow == mTouchRow && mOpenRow.isOnMenu(ev.getX() - mOpenRow.getLeft());
                    if (!onMenu) {
                        mOpenRow.smoothSetOffset(0);
                        mOpenRow = null;
                        mSwallow = true;
                        return true;
                    }
                }
                mRowStartOffset = mTouchRow == null ? 0 : mTouchRow.getOffset();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mSwallow) {
                    return true;
                }
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (mTouchState == TOUCH_NONE) {
                    if (mTouchRow != null && mTouchRow.getMenuWidth() > 0
                            && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        mTouchState = TOUCH_X;
                        cancelSuper(ev);
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        if (mSwipeListener != null) {
                            mSwipeListener.onSwipeStart(mTouchRow.position);
                        }
                    } else if (Math.abs(dy) > mTouchSlop) {
                        mTouchState = TOUCH_Y;
                    }
                }
                if (mTouchState == TOUCH_X) {
                    float offset = Math.max(-mTouchRow.getMenuWidth(), Math.min(0, mRowStartOffset + dx));
                    mTouchRow.setOffset(offset);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (mSwallow) {
                    mSwallow = false;
                    return true;
                }
                if (mTouchState == TOUCH_X) {
                    mTouchState = TOUCH_NONE;
                    if (-mTouchRow.getOffset() > mTouchRow.getMenuWidth() / 2f) {
                        mTouchRow.smoothSetOffset(-mTouchRow.getMenuWidth());
                        mOpenRow = mTouchRow;
                    } else {
                        mTouchRow.smoothSetOffset(0);
                        if (mOpenRow == mTouchRow) {
                            mOpenRow = null;
                        }
                    }
                    if (mSwipeListener != null) {
                        mSwipeListener.onSwipeEnd(mTouchRow.position);
                    }
                    return true;
                }
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void cancelSuper(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void onMenuButtonClick(RowLayout row, int index) {
        boolean keepOpen = false;
        if (mMenuItemClickListener != null) {
            keepOpen = mMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        }
        if (!keepOpen) {
            row.smoothSetOffset(0);
            if (mOpenRow == row) {
                mOpenRow = null;
            }
        }
    }

    private View buildMenuView(final RowLayout row, SwipeMenu menu) {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItem(i);
            LinearLayout button = new LinearLayout(context);
            button.setOrientation(LinearLayout.VERTICAL);
            button.setGravity(Gravity.CENTER);
            if (item.getBackground() != null) {
                button.setBackground(item.getBackground());
            }
            if (item.getIcon() != null) {
                ImageView icon = new ImageView(context);
                icon.setImageDrawable(item.getIcon());
                button.addView(icon);
            }
            if (!TextUtils.isEmpty(item.getTitle())) {
                TextView title = new TextView(context);
                title.setText(item.getTitle());
                title.setGravity(Gravity.CENTER);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                title.setTextColor(item.getTitleColor());
                title.setPadding(0, item.getTxtPaddingTop(), 0, 0);
                button.addView(title);
            }
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuButtonClick(row, index);
                }
            });
            layout.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return layout;
    }

    /** A list row: the adapter's view with the menu hidden just beyond its right edge. */
    private static class RowLayout extends ViewGroup {
        final View content;
        View menuView;
        SwipeMenu menu;
        int position;
        private float mOffset;

        RowLayout(Context context, View content) {
            super(context);
            this.content = content;
            addView(content);
        }

        void setMenu(SwipeMenu menu, View menuView) {
            this.menu = menu;
            this.menuView = menuView;
            addView(menuView);
        }

        int getMenuWidth() {
            return menuView == null ? 0 : menuView.getMeasuredWidth();
        }

        float getOffset() {
            return mOffset;
        }

        boolean isOnMenu(float x) {
            return menuView != null && x >= getWidth() + mOffset;
        }

        void setOffset(float offset) {
            mOffset = offset;
            content.animate().cancel();
            content.setTranslationX(offset);
            if (menuView != null) {
                menuView.animate().cancel();
                menuView.setTranslationX(offset);
            }
        }

        void smoothSetOffset(float offset) {
            mOffset = offset;
            content.animate().translationX(offset).setDuration(200).start();
            if (menuView != null) {
                menuView.animate().translationX(offset).setDuration(200).start();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            int heightSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int height = content.getMeasuredHeight();
            if (menuView != null) {
                menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            content.layout(0, 0, width, height);
            if (menuView != null) {
                menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
            }
        }
    }

    /** Wraps every row of the caller's adapter into a RowLayout with its menu. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowLayout row = convertView instanceof RowLayout ? (RowLayout) convertView : null;
            View content = mAdapter.getView(position, row == null ? null : row.content, parent);
            if (row == null || row.content != content) {
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                row = new RowLayout(getContext(), content);
                SwipeMenu menu = new SwipeMenu(getContext(), mAdapter.getItemViewType(position));
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row.setMenu(menu, buildMenuView(row, menu));
            }
            row.position = position;
            row.setOffset(0);
            if (mOpenRow == row) {
                mOpenRow = null;
            }
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
