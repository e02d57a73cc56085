/*
 * A TextView that applies Font.NANAMI_MED in each of its constructors, so the font is set whether
 * the view is built in code or inflated from XML, with or without a style attribute.
 */
package com.q8.presentation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NanamiMedTextView extends TextView {

    public NanamiMedTextView(Context context) {
        super(context);
        Font.NANAMI_MED.applyOn(this);
    }

    public NanamiMedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Font.NANAMI_MED.applyOn(this);
    }

    public NanamiMedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Font.NANAMI_MED.applyOn(this);
    }
}
