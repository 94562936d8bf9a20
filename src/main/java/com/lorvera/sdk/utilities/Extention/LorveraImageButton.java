/*
 * Lays out a tappable close region as a RelativeLayout holding a single TextView that stands for
 * the image. The constructor turns the dp size into pixels, adds the view, then places it through
 * updateImagePosition. updateImage later swaps the grey label for a drawable. updateImagePosition
 * can be called again at any time to move the image between top-right and centre.
 */
package com.lorvera.sdk.utilities.Extention;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A close button region holding a small image at the top-right or in the centre. The image starts
 * as a plain grey square with the word "Close" (the encoded image argument is not read);
 * updateImage puts the given drawable in its place.
 */
public class LorveraImageButton extends RelativeLayout {

    public enum LorveraImageButtonPosition {
        LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT, LORVERA_IMAGE_BUTTON_POSITION_CENTER
    }

    private final TextView image;

    public LorveraImageButton(Context context, int widthDp, int heightDp, LorveraImageButtonPosition position) {
        super(context);
        image = new TextView(context);
        image.setText("Close");
        image.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
        image.setTextColor(Color.WHITE);
        image.setGravity(Gravity.CENTER);
        image.setBackgroundColor(Color.DKGRAY);
        // applyDimension scales dp by display density and the cast truncates, e.g. 25 dp at
        // density 1.5 gives 37.5, so 37 px.
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, getResources().getDisplayMetrics());
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, getResources().getDisplayMetrics());
        // The view must be added with its LayoutParams first, because updateImagePosition reads
        // and casts getLayoutParams and would fail on null.
        addView(image, new LayoutParams(w, h));
        updateImagePosition(position);
    }

    public LorveraImageButton(Context context, String encodedImage, int widthDp, int heightDp, LorveraImageButtonPosition position) {
        this(context, widthDp, heightDp, position);
    }

    public void updateImage(Drawable drawable) {
        // The text is cleared so only the drawable shows.
        image.setText(null);
        image.setBackground(drawable);
    }

    public void updateImagePosition(LorveraImageButtonPosition position) {
        LayoutParams lp = (LayoutParams) image.getLayoutParams();
        // All three rules are removed first, so moving from top-right to centre leaves no
        // alignment rules behind.
        lp.removeRule(ALIGN_PARENT_TOP);
        lp.removeRule(ALIGN_PARENT_RIGHT);
        lp.removeRule(CENTER_IN_PARENT);
        if (position == LorveraImageButtonPosition.LORVERA_IMAGE_BUTTON_POSITION_TOP_RIGHT) {
            lp.addRule(ALIGN_PARENT_TOP);
            lp.addRule(ALIGN_PARENT_RIGHT);
        } else {
            lp.addRule(CENTER_IN_PARENT);
        }
        // Setting the params again makes the layout apply the changed rules.
        image.setLayoutParams(lp);
    }
}
