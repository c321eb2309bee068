package com.fennolor.gallery.utils;

import androidx.recyclerview.widget.LinearSnapHelper;

/**
 * Snaps the editor's horizontal tool strip so that, after a fling or a drag, the item nearest the
 * centre settles at the centre. Attach it with attachToRecyclerView.
 */
public class RecyclerSnapHelper extends LinearSnapHelper {
}
