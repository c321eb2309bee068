/*
 * Lets the user turn the app lock, PIN lock and fingerprint lock on or off. AppController's static
 * flags hold the stored state, and the three switches display it. Row and switch clicks go to
 * toggleEnableLock, togglePinLock or toggleFingerprintLock. These either change the flags directly
 * or start LockScreenActivity with a "Type" extra to create or change a password. onResume calls
 * updateSwitches, which redraws the switches from the flags and checks the fingerprint hardware,
 * so anything stored on the lock screen shows on return.
 */
package com.fennolor.gallery.Settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.fennolor.gallery.R;
import com.fennolor.gallery.exitad.AdManager;
import com.fennolor.gallery.utils.AppController;
import com.fennolor.gallery.views.LetterTileDrawer;
import com.fennolor.gallery.views.LockView.LockScreenActivity;

public class LockSettings extends AppCompatActivity {

    private LinearLayout enableLockLayout, fingerprintLayout, changePasswordLayout, pinLockLayout;
    private LetterTileDrawer letterTileDrawer;
    private int letterTileSize;
    private TypedArray letterTileColors;
    private SwitchCompat enableLockSwitch, fingerprintSwitch, pinLockSwitch;
    /**
     * Set in updateSwitches only when fingerprint hardware is present; otherwise it keeps its last
     * value.
     */
    private boolean fingerprintAvailable;
    /**
     * The alert most recently built by showLockDialog; its button listeners dismiss it.
     */
    private Dialog dialog;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_settings);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide(Gravity.BOTTOM);

            slide.excludeTarget(android.R.id.navigationBarBackground, true);
            slide.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(slide);

        }
        // Starts false; the onResume check may set it to true once a fingerprint is found
        // enrolled.
        fingerprintAvailable = false;
        setupToolbar();

        initViews();

        AdManager.getInstance().loadAd(this, false, null);
    }

    private void setupToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle("Lock Settings");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {


            case android.R.id.home:
                supportFinishAfterTransition();
                break;


        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows an alert whose text and set action depend on msg. For "pinlock", the text asks for a
     * password and set opens LockScreenActivity with CreatePassword. Any other value reports a
     * missing fingerprint, and set opens the system security settings.
     */
    private void showLockDialog(final String msg) {


        dialog = new Dialog(LockSettings.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lock_alert_dialog);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        final ImageView imageView = (ImageView) dialog.findViewById(R.id.imgAction);
        loadTileIcon(imageView, "lock");
        final TextView txtAlertLabel = (TextView) dialog.findViewById(R.id.txt_alert_lable);
        if (msg.equals("pinlock")) {
            txtAlertLabel.setText("Please set any password first, to active this lock.");
        } else {
            txtAlertLabel.setText("Can't find any fingerprint. Please set a fingerprint first.");

        }

        TextView txtCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
        TextView txtSet = (TextView) dialog.findViewById(R.id.btn_set);
        dialog.show();

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // A switch tap has already flipped the fingerprint switch before this dialog
                // appears, so cancel puts it back to the stored flag.
                if (AppController.isFingerLockEnabled()) {
                    fingerprintSwitch.setChecked(true);

                } else {
                    fingerprintSwitch.setChecked(false);
                }

            }
        });

        txtSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                if (msg.equals("pinlock")) {
                    Intent setPassword = new Intent(LockSettings.this, LockScreenActivity.class);
                    setPassword.putExtra("Type", "CreatePassword");
                    startActivity(setPassword);
                } else {
                    // Opens the system security screen where a fingerprint can be enrolled.
                    // onResume rechecks enrollment on return.
                    final Intent intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
                    startActivity(intent);

                }


            }
        });

    }

    /**
     * Opens the lock screen with the given Type only while PIN lock is on. The change password row
     * is also visible only in that state.
     */
    private void startLockScreen(String msg) {

        if (AppController.isPinLockEnabled()) {
            Intent intent = new Intent(LockSettings.this, LockScreenActivity.class);
            intent.putExtra("Type", msg);
            startActivity(intent);
        }
    }

    /**
     * If the lock is off, the switch is shown checked and the create-password screen is opened. No
     * flag is set here, so if the lock screen stores nothing, updateSwitches unchecks the switch
     * on return.
     */
    private void toggleEnableLock() {
        if (!AppController.isLockEnabled()) {
            enableLockSwitch.setChecked(true);
            Intent enableLock = new Intent(LockSettings.this, LockScreenActivity.class);
            enableLock.putExtra("Type", "CreatePassword");
            startActivity(enableLock);
        } else {
            // Turning the lock off clears all three flags and switches together.
            AppController.setPinLockEnabled(false);
            AppController.setLockEnabled(false);
            AppController.setFingerLockEnabled(false);

            pinLockSwitch.setChecked(false);
            fingerprintSwitch.setChecked(false);
            enableLockSwitch.setChecked(false);


        }
    }

    /**
     * Fingerprint needs the PIN lock first. fingerprintAvailable reflects the last onResume check.
     * When it is true, the fingerprint flag flips, the switch shows it, and the other two flags are
     * set on.
     */
    private void toggleFingerprintLock() {
        // Without a PIN lock, a dialog offers to create a password instead of toggling anything.
        if (!AppController.isPinLockEnabled()) {
            showLockDialog("pinlock");
        } else if (fingerprintAvailable) {
            AppController.setFingerLockEnabled(!AppController.isFingerLockEnabled());
            fingerprintSwitch.setChecked(AppController.isFingerLockEnabled());
            // Only the enabling path matters here: when fingerprint is turned off, these two flags
            // simply stay on.
            AppController.setLockEnabled(true);
            AppController.setPinLockEnabled(true);

        } else {
            // Reached when PIN lock is on but fingerprintAvailable is false, for example when no
            // fingerprint is enrolled.
            showLockDialog("fingerprint");
        }
    }

    /**
     * Follows the same pattern as toggleEnableLock, with msg passed as the Type extra; both
     * callers pass CreatePassword. Turning PIN lock off clears all three flags and switches.
     */
    private void togglePinLock(String msg) {
        if (!AppController.isPinLockEnabled()) {
            pinLockSwitch.setChecked(true);
            Intent pinPassword = new Intent(LockSettings.this, LockScreenActivity.class);
            pinPassword.putExtra("Type", msg);
            startActivity(pinPassword);
        } else {

            AppController.setPinLockEnabled(false);
            AppController.setLockEnabled(false);
            AppController.setFingerLockEnabled(false);
            pinLockSwitch.setChecked(false);
            fingerprintSwitch.setChecked(false);
            enableLockSwitch.setChecked(false);
        }

    }

    private void initViews() {
        letterTileDrawer = new LetterTileDrawer(this);
        letterTileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        letterTileColors = getResources().obtainTypedArray(R.array.letter_tile_colors);

        enableLockSwitch = (SwitchCompat) findViewById(R.id.switchEnableLock);
        fingerprintSwitch = (SwitchCompat) findViewById(R.id.switchFingerprint);
        pinLockSwitch = (SwitchCompat) findViewById(R.id.switchPinLock);
        changePasswordLayout = (LinearLayout) findViewById(R.id.changepassword_layout);
        enableLockLayout = (LinearLayout) findViewById(R.id.enablelock_layout);
        fingerprintLayout = (LinearLayout) findViewById(R.id.fingerprint_layout);
        pinLockLayout = (LinearLayout) findViewById(R.id.pinlock_layout);

        enableLockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toggleEnableLock();
            }
        });
        // The switch has already flipped itself when this runs. toggleEnableLock then sets it from
        // the stored flag, so the display follows the flag rather than the tap.
        enableLockSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toggleEnableLock();


            }
        });

        pinLockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePinLock("CreatePassword");

            }
        });
        pinLockSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePinLock("CreatePassword");

            }
        });

        fingerprintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFingerprintLock();
            }
        });

        fingerprintSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toggleFingerprintLock();
            }
        });

        // Sends ChangePassword as the Type, through startLockScreen's PIN lock check.
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startLockScreen("ChangePassword");
            }
        });

    }

    /**
     * Syncs each switch to its flag and shows the change password row only while PIN lock is on.
     * On Marshmallow and newer, it hides the fingerprint row when there is no manager or hardware;
     * otherwise it sets fingerprintAvailable from enrollment.
     */
    private void updateSwitches() {

        if (AppController.isPinLockEnabled()) {
            pinLockSwitch.setChecked(true);
            changePasswordLayout.setVisibility(View.VISIBLE);
        } else {
            pinLockSwitch.setChecked(false);
            changePasswordLayout.setVisibility(View.GONE);
        }

        if (AppController.isFingerLockEnabled()) {
            fingerprintSwitch.setChecked(true);
        } else {
            fingerprintSwitch.setChecked(false);

        }
        if (AppController.isLockEnabled()) {
            enableLockSwitch.setChecked(true);

        } else {
            enableLockSwitch.setChecked(false);

        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // FingerprintManager exists from API 23, which is why the row is hidden below that
            // level.
            final FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

            if (fingerprintManager != null) {
                if (!fingerprintManager.isHardwareDetected()) {
                    fingerprintLayout.setVisibility(View.GONE);
                } else {
                    if (!fingerprintManager.hasEnrolledFingerprints()) {
                        fingerprintAvailable = false;
                    } else {
                        fingerprintAvailable = true;
                    }
                }
            } else {
                fingerprintLayout.setVisibility(View.GONE);
            }

        } else {
            fingerprintLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The "lock" key draws ic_lock_white on the color at index 6 of letterTileColors. Any other
     * key draws user_thumb on index 0. The second getColor argument is returned when the index
     * holds no color. Any exception falls back to user_thumb.
     */
    private void loadTileIcon(ImageView imageView, String iconKey) {
        try {
            Bitmap bitmap = null;
            Resources res = getResources();
            int color = 0;
            switch (iconKey) {
                case "lock":
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_lock_white);
                    color = 6;
                    break;
                default:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.user_thumb);
                    break;

            }
            //Letter tile
            Bitmap tileLetter = letterTileDrawer.createTileBitmap(letterTileSize, letterTileSize, letterTileColors.getColor(color, R.color.lightgrey), bitmap);
            imageView.setImageBitmap(tileLetter);

        } catch (Exception e) {
            e.printStackTrace();
            imageView.setImageResource(R.drawable.user_thumb);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here picks up whatever LockScreenActivity or the system settings changed
        // while this screen was hidden.
        updateSwitches();
    }

    @Override
    protected void onDestroy() {
        // Releases the typed array obtained in initViews.
        letterTileColors.recycle();
        super.onDestroy();
    }
}
