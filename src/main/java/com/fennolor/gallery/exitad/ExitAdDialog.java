/*
 * Shows a cancelable exit confirmation with a banner ad, offering to close the main activity or
 * stay. Each call to show builds a new dialog and hands the banner container to the shared
 * AdManager. It then wires the two buttons before showing the dialog.
 */
package com.fennolor.gallery.exitad;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.gallery.GalleryMainActivity;
import com.fennolor.gallery.R;

public class ExitAdDialog {

    Context context;
    private Dialog dialog;
    private final GalleryMainActivity activity;
    private RelativeLayout bannerLayout;
    public ExitAdDialog(Context context) {
        this.context = context;
        // The context must be a GalleryMainActivity, or this cast throws when the object is
        // constructed.
        this.activity = (GalleryMainActivity) context;
    }



    public void show() {
        dialog = new Dialog(context);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_ad_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        bannerLayout = dialog.findViewById(R.id.BannerAdLayout);
        // The ad is requested into the layout's container before the dialog is shown.
        AdManager.getInstance().showBannerAd(activity, bannerLayout);
        TextView cancelBtn = (TextView) dialog.findViewById(R.id.cancel);
        TextView exitApp = (TextView) dialog.findViewById(R.id.exitApp);

        exitApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed first so it is not left attached to a finishing
                // activity.
                activity.finish();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
