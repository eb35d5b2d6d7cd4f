// Stand-in for QuadFlask colorpicker's OnColorSelectedListener: the library is not served; same shape.
package com.flask.colorpicker;

public interface OnColorSelectedListener {

    void onColorSelected(int selectedColor);
}
