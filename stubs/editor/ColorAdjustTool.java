package editor;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Shared base of the saturation, brightness and contrast tool stand-ins (see ToolFragment): a seek
 * bar from -1 to +1 (0 in the middle, no change) feeds a colour matrix applied to the pixels.
 */
public abstract class ColorAdjustTool extends ToolFragment {

    private int progress = 100;

    /** The colour matrix for level, from -1 to +1. */
    protected abstract ColorMatrix matrix(float level);

    @Override
    protected void addControls(LinearLayout controls) {
        addSeekBar(controls, 200, progress, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                progress = value;
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected Bitmap edit(Bitmap source) {
        return applyColorMatrix(source, matrix((progress - 100) / 100f));
    }
}
