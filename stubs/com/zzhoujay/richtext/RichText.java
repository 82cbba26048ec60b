/* Stand-in for RichText (com.zzhoujay.richtext): only the members this app calls; the HTML is
   rendered into the TextView with android.text.Html. */
package com.zzhoujay.richtext;

import android.text.Html;
import android.widget.TextView;

public class RichText {

    private final String html;

    private RichText(String html) {
        this.html = html;
    }

    public static RichText fromHtml(String html) {
        return new RichText(html);
    }

    public void into(TextView textView) {
        // No images are fetched here, unlike the library, so img tags get only placeholders.
        textView.setText(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
    }
}
