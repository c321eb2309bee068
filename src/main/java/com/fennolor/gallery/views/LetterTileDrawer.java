/*
 * Builds each tile as a new ARGB bitmap: the colour fills it and the icon is drawn into a centred
 * rectangle sized from ICON_SHARE. The caller owns the returned bitmap; the icon is only read.
 */
package com.fennolor.gallery.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the settings rows' tiles: an icon centred on a square of one colour.
 */
public class LetterTileDrawer {

    /**
     * Largest share of the tile's width and height the icon may take.
     */
    private static final float ICON_SHARE = 0.6f;
    /**
     * FILTER_BITMAP_FLAG smooths the icon when it is drawn scaled down.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public LetterTileDrawer(Context context) {
    }

    /**
     * A width x height bitmap filled with color, with icon centred on it. An icon larger than
     * ICON_SHARE of the tile is scaled down, keeping its aspect ratio. A null icon gives the
     * plain tile.
     */
    public Bitmap createTileBitmap(int width, int height, int color, Bitmap icon) {
        Bitmap tile = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        canvas.drawColor(color);
        if (icon != null && icon.getWidth() > 0 && icon.getHeight() > 0) {
            // The min with 1 keeps a small icon at its own size. For example, a 96 x 96 tile and a
            // 128 x 64 icon give scale 0.45 and a 58 x 29 icon placed at left 19, top 33.
            float scale = Math.min(1f, Math.min(width * ICON_SHARE / icon.getWidth(), height * ICON_SHARE / icon.getHeight()));
            int iconWidth = Math.round(icon.getWidth() * scale);
            int iconHeight = Math.round(icon.getHeight() * scale);
            int left = (width - iconWidth) / 2;
            int top = (height - iconHeight) / 2;
            canvas.drawBitmap(icon, null, new Rect(left, top, left + iconWidth, top + iconHeight), paint);
        }
        return tile;
    }
}
