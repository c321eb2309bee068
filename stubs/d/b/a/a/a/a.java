package d.b.a.a.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stands in for a small view helper of an outside library that no registry serves, written from
 * its callers (utils/SystemBarUtils, adapter/PhotoPagerAdapter).
 */
public class a {

    /** The view's layout params. */
    public static ViewGroup.LayoutParams a(View view) {
        return view.getLayoutParams();
    }

    /** Inflates layoutId with parent's layout params, without attaching it to parent. */
    public static View b(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }
}
