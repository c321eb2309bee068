/*
 * Lists the editor's tools, each holding in icon the drawable id for its strip button. The
 * constant names are shown too, so renaming a constant changes its label.
 */
package com.fennolor.gallery.model;

import com.fennolor.gallery.R;

/**
 * The tools of the photo editor strip. EditAdapter shows icon and name(); EditPhotoFragment
 * switches on the constant to open the tool.
 */
public enum EditTool {
    Crop(R.drawable.ic_edit_crop),
    Filter(R.drawable.ic_edit_filter),
    Rotate(R.drawable.ic_edit_rotate),
    Saturation(R.drawable.ic_edit_saturation),
    Brightness(R.drawable.ic_edit_brightness),
    Contrast(R.drawable.ic_edit_contrast);

    public final int icon;

    EditTool(int icon) {
        this.icon = icon;
    }
}
