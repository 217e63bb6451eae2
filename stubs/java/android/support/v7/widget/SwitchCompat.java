/*
 * Stand-in for the support library's v7 SwitchCompat: the platform Switch. Written from this
 * app's calls (isChecked, setChecked, setOnCheckedChangeListener, setOnClickListener).
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchCompat extends Switch {

    public SwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
