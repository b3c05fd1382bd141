package com.gardeno.core.ui.persistentsearch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Search bar that opens over the screen from a menu item (with a circular reveal where the
 * platform has it): a menu/back button, the search field and a clear button, with the added
 * searchables that match the typed term listed below. Everything the user does is reported
 * through SearchListener; the menu button of the closed bar goes to MenuListener.
 */
public class SearchBox extends LinearLayout {

    /** Told when the menu button is tapped while the search is closed. */
    public interface MenuListener {
        void onMenuClick();
    }

    /** Told about the life of a search. */
    public interface SearchListener {
        void onSearchOpened();

        void onSearchCleared();

        void onSearchClosed();

        void onSearchTermChanged(String term);

        void onSearch(String searchTerm);

        void onResultClick(SearchResult result);
    }

    private final ImageView mMenuButton;
    private final EditText mSearchField;
    private final ImageView mClearButton;
    private final ListView mResultList;
    private final List<SearchResult> mSearchables = new ArrayList<>();
    private final ArrayAdapter<SearchResult> mResultAdapter;
    private MenuListener mMenuListener;
    private SearchListener mSearchListener;
    private boolean mSearchOpen;

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = dp(8);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.WHITE);
        bar.setPadding(pad, pad, pad, pad);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mMenuButton = new ImageView(context);
        mMenuButton.setImageResource(android.R.drawable.ic_menu_sort_by_size);
        mMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchOpen) {
                    closeSearch();
                } else if (mMenuListener != null) {
                    mMenuListener.onMenuClick();
                }
            }
        });
        bar.addView(mMenuButton, new LayoutParams(dp(36), dp(36)));

        mSearchField = new EditText(context);
        mSearchField.setSingleLine(true);
        mSearchField.setBackgroundColor(Color.TRANSPARENT);
        mSearchField.setHint("搜索");
        mSearchField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mSearchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String term = s.toString();
                mClearButton.setVisibility(term.length() > 0 ? VISIBLE : GONE);
                if (mSearchOpen) {
                    updateResults(term);
                }
                if (mSearchListener != null) {
                    mSearchListener.onSearchTermChanged(term);
                }
            }
        });
        mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search(mSearchField.getText().toString());
                    return true;
                }
                return false;
            }
        });
        LayoutParams fieldLp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        fieldLp.leftMargin = pad;
        bar.addView(mSearchField, fieldLp);

        mClearButton = new ImageView(context);
        mClearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mClearButton.setVisibility(GONE);
        mClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchField.setText("");
                if (mSearchListener != null) {
                    mSearchListener.onSearchCleared();
                }
            }
        });
        bar.addView(mClearButton, new LayoutParams(dp(36), dp(36)));

        mResultAdapter = new ArrayAdapter<SearchResult>(context, android.R.layout.simple_list_item_1, new ArrayList<SearchResult>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                SearchResult result = getItem(position);
                if (result != null && result.icon != null) {
                    result.icon.setBounds(0, 0, dp(24), dp(24));
                }
                view.setCompoundDrawables(result == null ? null : result.icon, null, null, null);
                view.setCompoundDrawablePadding(dp(12));
                return view;
            }
        };
        mResultList = new ListView(context);
        mResultList.setBackgroundColor(Color.WHITE);
        mResultList.setAdapter(mResultAdapter);
        mResultList.setVisibility(GONE);
        mResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchResult result = mResultAdapter.getItem(position);
                mSearchField.setText(result.title);
                mSearchField.setSelection(mSearchField.getText().length());
                mResultList.setVisibility(GONE);
                if (mSearchListener != null) {
                    mSearchListener.onResultClick(result);
                }
            }
        });
        addView(mResultList, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setMenuListener(MenuListener listener) {
        mMenuListener = listener;
    }

    public void setSearchListener(SearchListener listener) {
        mSearchListener = listener;
    }

    /** Adds an entry offered below the field when it matches the typed term. */
    public void addSearchable(SearchResult result) {
        if (!mSearchables.contains(result)) {
            mSearchables.add(result);
        }
    }

    private void updateResults(String term) {
        mResultAdapter.clear();
        String lower = term.toLowerCase();
        for (SearchResult r : mSearchables) {
            if (term.length() == 0 || (r.title != null && r.title.toLowerCase().contains(lower))) {
                mResultAdapter.add(r);
            }
        }
        mResultList.setVisibility(mResultAdapter.getCount() > 0 ? VISIBLE : GONE);
    }

    private void search(String term) {
        mResultList.setVisibility(GONE);
        hideKeyboard();
        if (mSearchListener != null) {
            mSearchListener.onSearch(term);
        }
    }

    /** Shows the box growing out of the menu item id of activity and opens the search. */
    public void revealFromMenuItem(int id, Activity activity) {
        setVisibility(VISIBLE);
        View item = activity.findViewById(id);
        int cx = getWidth() - dp(24), cy = dp(24);
        if (item != null) {
            int[] itemPos = new int[2];
            int[] myPos = new int[2];
            item.getLocationInWindow(itemPos);
            getLocationInWindow(myPos);
            cx = itemPos[0] - myPos[0] + item.getWidth() / 2;
            cy = itemPos[1] - myPos[1] + item.getHeight() / 2;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isAttachedToWindow() && getWidth() > 0) {
            float radius = (float) Math.hypot(getWidth(), getHeight());
            ViewAnimationUtils.createCircularReveal(this, cx, cy, 0, radius).setDuration(300).start();
        }
        openSearch();
    }

    private void openSearch() {
        mSearchOpen = true;
        mMenuButton.setImageResource(android.R.drawable.ic_menu_revert);
        mSearchField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mSearchField, InputMethodManager.SHOW_IMPLICIT);
        }
        updateResults(mSearchField.getText().toString());
        if (mSearchListener != null) {
            mSearchListener.onSearchOpened();
        }
    }

    /** Closed by the user with the back button: the listener decides what happens next. */
    private void closeSearch() {
        mSearchOpen = false;
        mMenuButton.setImageResource(android.R.drawable.ic_menu_sort_by_size);
        mResultList.setVisibility(GONE);
        hideKeyboard();
        if (mSearchListener != null) {
            mSearchListener.onSearchClosed();
        }
    }

    /** Hides the box, shrinking it towards its right end, and ends the search. */
    public void hideCircularly(Activity activity) {
        mSearchOpen = false;
        mMenuButton.setImageResource(android.R.drawable.ic_menu_sort_by_size);
        mResultList.setVisibility(GONE);
        hideKeyboard();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isAttachedToWindow() && getWidth() > 0) {
            float radius = (float) Math.hypot(getWidth(), getHeight());
            Animator anim = ViewAnimationUtils.createCircularReveal(this, getWidth() - dp(24), dp(24), radius, 0);
            anim.setDuration(300);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mSearchOpen) {
                        setVisibility(GONE);
                    }
                }
            });
            anim.start();
        } else {
            setVisibility(GONE);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
        }
    }
}
