// Stand-in for emojicon, forked API (com.rockerhieu.emojicon.EmojiconsFragment): the emoji grid
// with a bar holding a backspace and a send button. Emoji taps go to the host's
// EmojiconGridFragment.OnEmojiconClickedListener, the buttons to its
// OnEmojiconActionButtonClickedListener. input/backspace edit an EditText at its cursor.
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconsFragment extends Fragment {
    private static final String USE_SYSTEM_DEFAULT_KEY = "useSystemDefaults";

    public interface OnEmojiconActionButtonClickedListener {
        void onEmojiconBackspaceClicked(View v);

        void onEmojiconSendClicked(View v);
    }

    public static EmojiconsFragment newInstance(boolean useSystemDefault) {
        EmojiconsFragment fragment = new EmojiconsFragment();
        Bundle args = new Bundle();
        args.putBoolean(USE_SYSTEM_DEFAULT_KEY, useSystemDefault);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(EmojiconGridFragment.createGrid(this),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(getActivity());
        bar.setGravity(Gravity.END);
        Button backspace = new Button(getActivity());
        backspace.setText("\u232B");
        backspace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnEmojiconActionButtonClickedListener l = EmojiconGridFragment.find(EmojiconsFragment.this, OnEmojiconActionButtonClickedListener.class);
                if (l != null) {
                    l.onEmojiconBackspaceClicked(v);
                }
            }
        });
        Button send = new Button(getActivity());
        send.setText("\u53D1\u9001");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnEmojiconActionButtonClickedListener l = EmojiconGridFragment.find(EmojiconsFragment.this, OnEmojiconActionButtonClickedListener.class);
                if (l != null) {
                    l.onEmojiconSendClicked(v);
                }
            }
        });
        bar.addView(backspace);
        bar.addView(send);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /** Puts the emoji in place of the selection (or at the cursor, or at the end). */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0 || end < 0) {
            start = end = text.length();
        }
        text.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
    }

    /** Deletes the selection, or else the one character (code point) before the cursor. */
    public static void backspace(EditText editText) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0 || end < 0) {
            start = end = text.length();
        }
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            int codePoint = Character.codePointBefore(text, start);
            text.delete(start - Character.charCount(codePoint), start);
        }
    }
}
