/*
 * Shows a rating prompt whose button opens the app's store page and records the action through
 * AppController. showRandomly decides by chance whether to call show, and show builds a new dialog
 * each time.
 */
package com.fennolor.gallery.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fennolor.gallery.R;
import com.fennolor.gallery.utils.AppController;

import java.util.Random;

public class RatingDialog {

	Context context;
	private Dialog dialog;

	public RatingDialog(Context context) {
		this.context = context;
	}

	/**
	 * num must be positive, since nextInt throws otherwise. A value of 1 always shows the dialog;
	 * larger values show it with chance one in num. For example, num 4 shows only when the roll,
	 * from 0 to 3, equals 1.
	 */
	public void showRandomly(int num) {
		Random random = new Random();
		int roll = random.nextInt(num);
		if (num == 1) {
			show();
		} else if (roll == 1) {
			show();
		}
	}

	public void show() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ratingdialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.show();

		TextView rateButton = (TextView) dialog.findViewById(R.id.btn_rating);
		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {
					String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					context.startActivity(intent);
					// Runs only if startActivity did not throw; a failure is swallowed and leaves
					// this flag unset.
					AppController.setLastRateUsDialogOpenDate(true);
				} catch (Exception e) {
				}

			}
		});

	}

}
