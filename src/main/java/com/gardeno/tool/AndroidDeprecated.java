/*
 * Sets HTML-formatted text on a TextView, calling the flag-taking Html.fromHtml overload in legacy
 * mode on API 24 and later and the one-argument form before that.
 */
package com.gardeno.tool;

import android.os.Build;
import android.widget.TextView;

public class AndroidDeprecated {
    public static final class Html {
        public static final void fromHtml(TextView textView, String html) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView.setText(android.text.Html.fromHtml(html, android.text.Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView.setText(android.text.Html.fromHtml(html));
            }
        }
    }

}
