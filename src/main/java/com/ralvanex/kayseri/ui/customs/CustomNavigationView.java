/*
 * Extends the Material NavigationView. Each of its three constructors passes the context,
 * attributes and default style straight to the parent, so the view can be built from code or
 * inflated from a layout.
 */
package com.ralvanex.kayseri.ui.customs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.google.android.material.navigation.NavigationView;

public class CustomNavigationView extends NavigationView {
    public CustomNavigationView(Context context) {
        super(context);
    }

    public CustomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void createDrawable(Bitmap bitmap) {
        new BitmapDrawable(getResources(), bitmap);
    }
}
