package com.fennolor.gallery.utils;

import android.content.Context;
import android.view.View;

import com.fennolor.gallery.R;

import d.a.a.b_2;

public class EffectDialogHelper {

    Context context;
    EffectListener listener;

    public interface EffectListener {
        public void onEffectSelected();
    }

    public EffectDialogHelper(Context context) {
        this.context = context;
    }

    private int getEffectIndex() {
        return AppController.getSlideshowEffect();
    }

    public void showEffectDialog() {

        d.a.a.f_2.d_2 dialog = new d.a.a.f_2.d_2(context);
        dialog.t(R.string.effectdialogtitle);
        dialog.f(R.array.imageside_effects);
        dialog.h(getEffectIndex(), new d.a.a.f_2.j_2() {
            @Override
            public boolean a(d.a.a.f_2 dialog, View itemView, int which, CharSequence text) {
                // The list position is saved as the effect index, so the order of
                // R.array.imageside_effects must match the indexes read back by getEffectIndex.
                AppController.setSlideshowEffect(which);
                // The listener is package-visible and is not set in this class.
                if (listener != null) {
                    listener.onEffectSelected();
                }
                return true;
            }
        });
        dialog.p(R.string.choose);
        dialog.r();
        dialog.m(new d.a.a.f_2.m() {
            @Override
            public void a(d.a.a.f_2 dialog, b_2 which) {
            }
        });
    }
}
