// Stand-in for QuadFlask colorpicker's ColorPickerClickListener: the library is not served; same shape.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {

    void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors);
}
