// Stand-in for an obfuscated view helper (com.a.a.a_2), served nowhere under this name: b(View)
// is the view's current Y position, handed on to NineOldAndroids' ViewHelper.getY.
package com.a.a;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Stand-in for an obfuscated view helper.
 */
public class a_2 {

    public static float b(View v) {
        return ViewHelper.getY(v);
    }
}
