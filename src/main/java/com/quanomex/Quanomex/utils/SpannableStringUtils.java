package com.quanomex.Quanomex.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Builds styled text piece by piece: each setter styles the current piece, append starts the
 * next one, create returns the whole text.
 */
public class SpannableStringUtils {

    /** context is the caller's; the spans need no resources from it. */
    public static Builder getBuilder(CharSequence text, Context context) {
        return new Builder(text, context);
    }

    public static class Builder {
        private final SpannableStringBuilder builder = new SpannableStringBuilder();
        private CharSequence text;
        private int foregroundColor;
        private boolean hasForeground;
        private ClickableSpan clickSpan;

        private Builder(CharSequence text, Context context) {
            this.text = text == null ? "" : text;
        }

        public Builder setForegroundColor(int color) {
            this.foregroundColor = color;
            this.hasForeground = true;
            return this;
        }

        /** Makes the current piece clickable; the TextView needs a LinkMovementMethod. */
        public Builder setClickSpan(ClickableSpan span) {
            this.clickSpan = span;
            return this;
        }

        public Builder append(CharSequence next) {
            commit();
            this.text = next == null ? "" : next;
            return this;
        }

        public SpannableStringBuilder create() {
            commit();
            return builder;
        }

        private void commit() {
            if (text == null) {
                return;
            }
            int start = builder.length();
            builder.append(text);
            int end = builder.length();
            if (hasForeground) {
                builder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (clickSpan != null) {
                builder.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            text = null;
            hasForeground = false;
            clickSpan = null;
        }
    }
}
