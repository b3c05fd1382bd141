// Stand-in for emojicon (com.rockerhieu.emojicon.EmojiconGridFragment): a grid of emoji (the
// Unicode smileys U+1F600..U+1F637, shown with the system font). A tapped emoji goes to the parent
// fragment or the activity, whichever implements OnEmojiconClickedListener.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment extends Fragment {
    private static final int FIRST = 0x1F600, LAST = 0x1F637;

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createGrid(this);
    }

    /** Builds the emoji grid; taps are sent to the listener that fragment's hosts provide. */
    static GridView createGrid(final Fragment fragment) {
        final Context context = fragment.getActivity();
        final int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        GridView grid = new GridView(context);
        grid.setNumColumns(7);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return LAST - FIRST + 1;
            }

            @Override
            public Emojicon getItem(int position) {
                return Emojicon.fromCodePoint(FIRST + position);
            }

            @Override
            public long getItemId(int position) {
                return FIRST + position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                view.setGravity(Gravity.CENTER);
                view.setPadding(pad, pad, pad, pad);
                view.setText(getItem(position).getEmoji());
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnEmojiconClickedListener listener = find(fragment, OnEmojiconClickedListener.class);
                if (listener != null) {
                    listener.onEmojiconClicked((Emojicon) parent.getItemAtPosition(position));
                }
            }
        });
        return grid;
    }

    /** The nearest parent fragment, or else the activity, that implements type. */
    static <T> T find(Fragment fragment, Class<T> type) {
        for (Fragment f = fragment; f != null; f = f.getParentFragment()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return type.isInstance(fragment.getActivity()) ? type.cast(fragment.getActivity()) : null;
    }
}
