package editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shared base of the photo-editor tool stand-ins in stubs (crop d.f.a.c_2, and com.hoanganhtuan95ptit
 * fillter.c_2, rotate.d_2, saturation.d_2, brightness.a, contrast.a), which stand in for outside
 * editor libraries that no registry serves. Written from their caller, fragments/EditPhotoFragment.
 *
 * A tool shows the image (a preview scaled down to 512 px) with its own controls and Cancel / Apply
 * buttons, all built in code. Apply decodes the image (at most 2048 px on its long side), applies
 * the tool's edit to the pixels, writes the result as a new JPEG in the app's cache dir (edits/),
 * gives that path to the tool's listener and closes the tool. The listener is the fragment passed
 * to the factory (kept as target fragment), else the parent fragment or the activity, whichever
 * implements the tool's listener interface.
 */
public abstract class ToolFragment extends Fragment {

    private static final String ARG_PATH = "editor.inputPath";
    private static final int PREVIEW_SIDE = 512;
    private static final int MAX_SIDE = 2048;

    private Object listener;
    private ImageView imageView;
    private Bitmap preview;

    /** Puts the input path into the tool's arguments and remembers the listener. */
    protected static <T extends ToolFragment> T prepare(T tool, String inputPath, Object listener) {
        Bundle args = new Bundle();
        args.putString(ARG_PATH, inputPath);
        tool.setArguments(args);
        if (listener instanceof Fragment) {
            tool.setTargetFragment((Fragment) listener, 0);
        }
        ((ToolFragment) tool).listener = listener;
        return tool;
    }

    /** The tool's short name, used in the output file name. */
    protected abstract String toolName();

    /** Returns source with the tool's edit applied. */
    protected abstract Bitmap edit(Bitmap source);

    /** Calls the tool's listener method with path if host implements the tool's interface. */
    protected abstract boolean deliver(Object host, String path);

    /** Adds the tool's own controls (below the image). */
    protected void addControls(LinearLayout controls) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        // Keeps touches from reaching the editor screen underneath.
        root.setClickable(true);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout controls = new LinearLayout(context);
        controls.setOrientation(LinearLayout.VERTICAL);
        controls.setGravity(Gravity.CENTER_HORIZONTAL);
        addControls(controls);
        root.addView(controls, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> close());
        Button apply = new Button(context);
        apply.setText("Apply");
        apply.setOnClickListener(v -> apply());
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(apply, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        preview = decode(inputPath(), PREVIEW_SIDE);
        updatePreview();
        return root;
    }

    /** Shows the edit, with the controls' current values, on the preview. */
    protected void updatePreview() {
        if (imageView != null && preview != null) {
            imageView.setImageBitmap(edit(preview));
        }
    }

    /** Adds a labelled button to the controls. */
    protected Button addButton(LinearLayout controls, String text, View.OnClickListener onClick) {
        Button button = new Button(controls.getContext());
        button.setText(text);
        button.setOnClickListener(onClick);
        controls.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /** Adds a seek bar 0..max at progress to the controls; the preview follows it. */
    protected SeekBar addSeekBar(LinearLayout controls, int max, int progress, SeekBar.OnSeekBarChangeListener onChange) {
        SeekBar seekBar = new SeekBar(controls.getContext());
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(onChange);
        controls.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return seekBar;
    }

    private String inputPath() {
        return getArguments() != null ? getArguments().getString(ARG_PATH) : null;
    }

    private void apply() {
        Bitmap source = decode(inputPath(), MAX_SIDE);
        if (source == null) {
            Toast.makeText(requireContext(), "Unable to edit this file.", Toast.LENGTH_LONG).show();
            close();
            return;
        }
        File output;
        try {
            output = write(edit(source));
        } catch (IOException e) {
            Toast.makeText(requireContext(), "Unable to save the edit.", Toast.LENGTH_LONG).show();
            return;
        }
        Object[] hosts = {getTargetFragment(), listener, getParentFragment(), getActivity()};
        for (Object host : hosts) {
            if (host != null && deliver(host, output.getPath())) {
                break;
            }
        }
        close();
    }

    private File write(Bitmap bitmap) throws IOException {
        File dir = new File(requireContext().getCacheDir(), "edits");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, "edit_" + toolName() + "_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new IOException("cannot encode " + file);
            }
        }
        return file;
    }

    private void close() {
        if (!isAdded()) {
            return;
        }
        FragmentManager manager = getParentFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            manager.beginTransaction().remove(this).commit();
        }
    }

    /** Decodes path with its long side brought down (by powers of two) to at most maxSide. */
    private static Bitmap decode(String path, int maxSide) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decodeStream(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        return decodeStream(path, options);
    }

    /** BitmapFactory.decodeStream on the file; null when it cannot be read. */
    private static Bitmap decodeStream(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static int[] pixels(Bitmap source) {
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        return pixels;
    }

    /** Applies a colour matrix to every pixel. */
    protected static Bitmap applyColorMatrix(Bitmap source, ColorMatrix matrix) {
        float[] m = matrix.getArray();
        int[] pixels = pixels(source);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int a = Color.alpha(c);
            int r = Color.red(c);
            int g = Color.green(c);
            int b = Color.blue(c);
            pixels[i] = Color.argb(
                    clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]),
                    clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]),
                    clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]),
                    clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]));
        }
        return Bitmap.createBitmap(pixels, source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /** The largest centred region of width:height ratio ratioW:ratioH. */
    protected static Bitmap cropCentre(Bitmap source, int ratioW, int ratioH) {
        int w = source.getWidth();
        int h = source.getHeight();
        int cw = w;
        int ch = (int) ((long) w * ratioH / ratioW);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * ratioW / ratioH);
        }
        cw = Math.max(1, cw);
        ch = Math.max(1, ch);
        int[] pixels = new int[cw * ch];
        source.getPixels(pixels, 0, cw, (w - cw) / 2, (h - ch) / 2, cw, ch);
        return Bitmap.createBitmap(pixels, cw, ch, Bitmap.Config.ARGB_8888);
    }

    /** Rotates by quarterTurns × 90° clockwise. */
    protected static Bitmap rotate(Bitmap source, int quarterTurns) {
        int turns = ((quarterTurns % 4) + 4) % 4;
        int w = source.getWidth();
        int h = source.getHeight();
        int[] in = pixels(source);
        if (turns == 0) {
            return Bitmap.createBitmap(in, w, h, Bitmap.Config.ARGB_8888);
        }
        int outW = turns == 2 ? w : h;
        int outH = turns == 2 ? h : w;
        int[] out = new int[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int nx;
                int ny;
                if (turns == 1) {
                    nx = h - 1 - y;
                    ny = x;
                } else if (turns == 2) {
                    nx = w - 1 - x;
                    ny = h - 1 - y;
                } else {
                    nx = y;
                    ny = w - 1 - x;
                }
                out[ny * outW + nx] = in[y * w + x];
            }
        }
        return Bitmap.createBitmap(out, outW, outH, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : (v > 255 ? 255 : Math.round(v));
    }
}
