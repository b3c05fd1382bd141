/*
 * Drives an on-screen KeyboardView that types into a single EditText. The constructor finds the
 * activity's keyboard_view, loads the keyboard_idcard layout into it and registers the listener.
 * The listener's onKey turns each key code into an edit of the field: -3 hides the keyboard, -5
 * removes the last character, and any other code is appended as a character. hideKeyboard and
 * showKeyboard switch the view between visible and invisible with a slide animation, and
 * keyboardVisibled reports which state it is in. The activity's layout must already contain
 * keyboard_view when the constructor runs.
 */
package com.gardeno.ui;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.quanomex.Quanomex.R;
import com.gardeno.tool.TextUtils;

public class KeyboardUtil {
    private final String TAG = KeyboardUtil.class.getSimpleName();
    private Activity mActivity;
    private Context mContext;
    protected KeyboardView mKeyboardView;
    private Keyboard mIDCardKeyboard;
    private EditText mEditText;
    private boolean isNumber = false;
    private boolean isUpper = false;

    public KeyboardUtil(Context context, Activity activity, EditText editText) {
        mContext = context;
        mActivity = activity;
        mEditText = editText;
        mIDCardKeyboard = new Keyboard(mContext, R.xml.keyboard_idcard);
        mKeyboardView = (KeyboardView)mActivity.findViewById(R.id.keyboard_view);
        mKeyboardView.setKeyboard(mIDCardKeyboard);
        mKeyboardView.setEnabled(true);
        // With preview off, pressing a key shows no enlarged popup above it.
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(listener);
    }


    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it, even though it is declared further down.
     */
    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = mEditText.getText();
            // Edits always happen at the end of the text, not at the cursor: start is the current
            // length, so for "12" start is 2, backspace deletes the range 1 to 2 and a key inserts
            // at 2.
            int start = TextUtils.StringValueOf(mEditText.getText()).length();
            // Casting through byte leaves -3 and -5 unchanged, since both fit in a byte and widen
            // back to the same int.
            if( primaryCode == (byte)-3) {//完成
                hideKeyboard();
            } else if( primaryCode == (byte)(-5)) {//退格
                // These checks cover the empty field, where there is nothing to delete.
                if( editable != null && editable.length()>0) {
                    if( start >0)
                        editable.delete(start-1, start);
                }
            } else {
                // The key code is used as a UTF-16 character, so code 88 appends "X".
                editable.insert(start, Character.toString((char)primaryCode));
            }
        }

        @Override
        public void onText(CharSequence text) {
            Log.i(TAG, "onText: "+text);
        }

        @Override
        public void swipeLeft() {
            Log.i(TAG, "swipeLeft: ");
        }

        @Override
        public void swipeRight() {
            Log.i(TAG, "swipeRight: ");
        }

        @Override
        public void swipeDown() {
            Log.i(TAG, "swipeDown: ");
        }

        @Override
        public void swipeUp() {
            Log.i(TAG, "swipeUp: ");
        }
    };

    /**
     * Returns true when the lower-cased string appears in the alphabet string, so any single
     * letter A-Z or a-z gives true and a digit gives false.
     */
    private boolean isLetter(String str) {
        String wordStr = "abcdefghijklmnopqrstuvwxyz";
        return wordStr.contains(str.toLowerCase());
    }


    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        int visibility = mKeyboardView.getVisibility();
        // The animation is only set when visibility actually changes, so hiding an already hidden
        // keyboard does nothing.
        if (visibility == View.VISIBLE) {
            mKeyboardView.setVisibility(View.INVISIBLE);
            //开启动画
            mKeyboardView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.up_to_hide));
        }
    }

    public void showKeyboard() {
        int visibility = mKeyboardView.getVisibility();
        // Both GONE and INVISIBLE count as hidden, so the keyboard can be shown from either state.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            //使键盘可见
            mKeyboardView.setVisibility(View.VISIBLE);
            //开启动画
            mKeyboardView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.down_to_up));
        }
    }

    public boolean keyboardVisibled() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

}
