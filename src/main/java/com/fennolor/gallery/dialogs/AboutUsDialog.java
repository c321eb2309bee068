/*
 * Shows an about dialog that displays the installed version name and offers a contact button. Each
 * call to show builds a fresh Dialog and fills in the version text. It then wires the contact
 * button to close the dialog and start an email send intent prepared by prepareEmailIntent. The
 * stored context is used both to build the dialog and to start the intent.
 */
package com.fennolor.gallery.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.gallery.R;

public class AboutUsDialog {

	Context context;
	private Dialog dialog;

	public AboutUsDialog(Context context) {
		this.context = context;
	}

	/**
	 * Adds the contact address from resources, the message MIME type and a fixed target package to
	 * the given intent. Any exception is swallowed, so the intent may reach startActivity only
	 * partly filled.
	 */
	public void prepareEmailIntent(Intent intent) {
		try {
			intent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { context.getResources().getString(R.string.contactus_email) });
			intent.setType("message/rfc822");
			// Restricting the intent to one package means startActivity fails if that app is not
			// installed, and the caller's catch turns that failure into a toast.
			intent.setPackage("com.google.android.gm");
		} catch (Exception e) {
		}
	}

	public void show() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.aboutusdialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.show();
		
		TextView version = (TextView) dialog.findViewById(R.id.txt_app_version);
		// If the package lookup fails, the version line is hidden instead of showing a blank
		// label.
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String vs = pInfo.versionName;
			version.setText("Version " + vs);
		} catch (Exception e) {
			version.setVisibility(View.GONE);
		}

		TextView contactus = (TextView) dialog.findViewById(R.id.btn_contactus);
		contactus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before the send intent starts. If no app accepts the intent,
				// startActivity throws and a message says so.
				dialog.dismiss();
				try {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_SUBJECT, "Contact Us :  Awesome Gallery");
					intent.putExtra(Intent.EXTRA_TEXT, "");
					prepareEmailIntent(intent);
					context.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(context, "No email app found.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		
	}

}
