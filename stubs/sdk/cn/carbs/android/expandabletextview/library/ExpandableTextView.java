// Stand-in for ExpandableTextView 1.0.x (cn.carbs.android.expandabletextview.library, not served
// by any registry). Text longer than 2 lines is cut to 2 lines ending in "…展开" (expand); tapping
// the hint shows all of it followed by "收起" (shrink), and tapping that cuts it again. The
// listener hears each change. Lines are measured at the view's width, or before layout at the
// width given to updateForRecyclerView.
package cn.carbs.android.expandabletextview.library;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ExpandableTextView extends TextView {
    public static final int STATE_SHRINK = 0;
    public static final int STATE_EXPAND = 1;
    private static final int MAX_LINES_ON_SHRINK = 2;
    private static final String ELLIPSIS = "\u2026";
    private static final String EXPAND_HINT = "\u5C55\u5F00";
    private static final String SHRINK_HINT = "\u6536\u8D77";

    public interface OnExpandListener {
        void onExpand(ExpandableTextView view);

        void onShrink(ExpandableTextView view);
    }

    private CharSequence origText;
    private int state = STATE_SHRINK;
    private int futureWidth;
    private boolean rendering;
    private OnExpandListener expandListener;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setExpandListener(OnExpandListener listener) {
        expandListener = listener;
    }

    public int getExpandState() {
        return state;
    }

    public void updateForRecyclerView(CharSequence text, int futureTextViewWidth, int expandState) {
        futureWidth = futureTextViewWidth;
        state = expandState == STATE_EXPAND ? STATE_EXPAND : STATE_SHRINK;
        setText(text);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (rendering) {
            super.setText(text, type);
            return;
        }
        origText = text;
        render();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            post(new Runnable() {
                @Override
                public void run() {
                    render();
                }
            });
        }
    }

    private void toggle() {
        state = state == STATE_SHRINK ? STATE_EXPAND : STATE_SHRINK;
        render();
        if (expandListener != null) {
            if (state == STATE_EXPAND) {
                expandListener.onExpand(this);
            } else {
                expandListener.onShrink(this);
            }
        }
    }

    private void render() {
        CharSequence text = origText == null ? "" : origText;
        CharSequence shown = text;
        int width = (getWidth() > 0 ? getWidth() : futureWidth) - getPaddingLeft() - getPaddingRight();
        if (width > 0 && text.length() > 0) {
            TextPaint paint = getPaint();
            StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
            if (layout.getLineCount() > MAX_LINES_ON_SHRINK) {
                SpannableStringBuilder b;
                if (state == STATE_SHRINK) {
                    int lineStart = layout.getLineStart(MAX_LINES_ON_SHRINK - 1);
                    int end = layout.getLineEnd(MAX_LINES_ON_SHRINK - 1);
                    float hintWidth = paint.measureText(ELLIPSIS + EXPAND_HINT);
                    while (end > lineStart && (text.charAt(end - 1) == '\n'
                            || paint.measureText(text, lineStart, end) + hintWidth > width)) {
                        end--;
                    }
                    if (end > 0 && Character.isHighSurrogate(text.charAt(end - 1))) {
                        end--;
                    }
                    b = new SpannableStringBuilder(text, 0, end).append(ELLIPSIS);
                    appendHint(b, EXPAND_HINT);
                } else {
                    b = new SpannableStringBuilder(text).append(' ');
                    appendHint(b, SHRINK_HINT);
                }
                shown = b;
            }
        }
        rendering = true;
        try {
            setText(shown, BufferType.SPANNABLE);
        } finally {
            rendering = false;
        }
    }

    private void appendHint(SpannableStringBuilder b, String hint) {
        int start = b.length();
        b.append(hint);
        b.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                toggle();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }, start, b.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
