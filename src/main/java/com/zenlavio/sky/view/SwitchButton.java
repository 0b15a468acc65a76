/*
 * A SwitchCompat with only the layout constructor, so it can only be created by inflating XML.
 */
package com.zenlavio.sky.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
