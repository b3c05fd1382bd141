// Stand-in for emojicon (com.rockerhieu.emojicon.EmojiconEditText). The library drew emoji with
// its own images unless told to use the system font; this stand-in always shows system emoji, so
// the flag is only remembered.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {
    private boolean useSystemDefault = true;

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }

    public boolean isUseSystemDefault() {
        return useSystemDefault;
    }
}
