/*
 * Maps four fonts to string resources that hold their asset paths. Each Typeface is loaded on
 * first use and cached in the enum constant, so every view sharing a font reuses one Typeface
 * object.
 */
package com.q8.presentation.views;

import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

import com.q8.R;

public enum Font {
    NANAMI_LT(R.string.font_nanami_rounded_lt),
    NANAMI_EXLT(R.string.font_nanami_rounded_exlt),
    NANAMI_MED(R.string.font_nanami_rounded_med),
    NANAMI_BOLD(R.string.font_nanami_rounded_bold);
    
    private Typeface typeface;
    private int source;
    
    private Font(int source) {
        this.source = source;
    }
    
    private Typeface getTypeface(TextView textView){
        if (typeface == null){
            typeface = Typeface.createFromAsset(textView.getContext().getAssets(), textView.getResources().getString(source));
        }
        return typeface;
    }
    
    public void applyOn(Button button){
        // isInEditMode is true in layout editor previews, where the asset loading is skipped.
        if (!button.isInEditMode()){
            button.setTypeface(getTypeface(button));
        }
    }
    
    public void applyOn(TextView textView){
        if (!textView.isInEditMode()){
            textView.setTypeface(getTypeface(textView));
        }
    }
}
