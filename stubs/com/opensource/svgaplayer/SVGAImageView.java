/* Stand-in for SVGAPlayer's SVGAImageView (com.opensource.svgaplayer): a plain ImageView,
   inflatable from XML. There is no frame animation to run, since SVGADrawable is a still
   placeholder. */
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the current drawable; the placeholder has no frames to play. */
    public void startAnimation() {
        invalidate();
    }
}
