/*
 * Runs one PIN flow, chosen from the intent's Type extra, as a small state machine. stage says
 * which entry is expected, and setStage sets the prompt and clears the field. submit is reached
 * from the button or the keyboard's done action; it checks the entry and then moves to the next
 * stage or finishes. The new PIN waits in newPassword between its two entries and is written to
 * AppController only when they match. In the unlock stage, onResume also listens for a fingerprint
 * while the screen is visible, and onPause stops it.
 */
package com.fennolor.gallery.views.LockView;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennolor.gallery.R;
import com.fennolor.gallery.utils.AppController;

/**
 * PIN screen, started with the extra "Type":
 * "Unlock" (GalleryMainActivity, when the lock is on): accepts only the stored password, or an enrolled
 * fingerprint when the fingerprint lock is on; success finishes, back leaves the app.
 * "CreatePassword" (LockSettings): asks for a new PIN twice, stores it and turns the lock and PIN lock on.
 * "ChangePassword" (LockSettings): asks for the current PIN, then a new one twice, and stores it.
 * Nothing is returned to the caller; LockSettings redraws its switches from AppController in onResume.
 */
public class LockScreenActivity extends AppCompatActivity {

    /**
     * Unlock goes UNLOCK then finish; Change goes OLD, NEW, CONFIRM then finish; Create goes NEW,
     * CONFIRM then finish.
     */
    private static final int STAGE_UNLOCK = 0, STAGE_OLD = 1, STAGE_NEW = 2, STAGE_CONFIRM = 3;

    private String type;
    private int stage;
    private String newPassword;
    private TextView txtPrompt, txtError;
    private EditText edtPin;
    private CancellationSignal cancellationSignal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);

        type = getIntent().getStringExtra("Type");
        txtPrompt = (TextView) findViewById(R.id.lockPrompt);
        txtError = (TextView) findViewById(R.id.lockError);
        edtPin = (EditText) findViewById(R.id.lockPinInput);
        Button btnOk = (Button) findViewById(R.id.lockPinButton);

        // Any other or missing Type, "Unlock" included, starts the unlock stage.
        if ("CreatePassword".equals(type)) {
            setStage(STAGE_NEW);
        } else if ("ChangePassword".equals(type)) {
            setStage(STAGE_OLD);
        } else {
            setStage(STAGE_UNLOCK);
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        edtPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    return true;
                }
                return false;
            }
        });
    }

    private void setStage(int newStage) {
        stage = newStage;
        // Clearing the field on every stage change keeps the previous PIN out of the next entry.
        edtPin.setText("");
        switch (stage) {
            case STAGE_OLD:
                txtPrompt.setText(R.string.lock_enter_old_pin);
                break;
            case STAGE_NEW:
                txtPrompt.setText(R.string.lock_enter_new_pin);
                break;
            case STAGE_CONFIRM:
                txtPrompt.setText(R.string.lock_confirm_pin);
                break;
            default:
                txtPrompt.setText(R.string.lock_enter_pin);
                break;
        }
    }

    /**
     * The message is hidden only at the next non-empty submit, so it stays up while the user
     * retypes.
     */
    private void showError(int message) {
        txtError.setText(message);
        txtError.setVisibility(View.VISIBLE);
    }

    private void submit() {
        String pin = edtPin.getText().toString();
        // An empty entry is rejected before any stage logic runs, so the stage never changes on
        // it.
        if (pin.isEmpty()) {
            showError(R.string.lock_empty_pin);
            return;
        }
        txtError.setVisibility(View.GONE);
        switch (stage) {
            case STAGE_UNLOCK:
            case STAGE_OLD:
                // Unlocking and the first step of a change use the same check against the stored
                // PIN; only what follows a match differs.
                if (!pin.equals(AppController.getTxtPassword())) {
                    edtPin.setText("");
                    showError(R.string.lock_wrong_pin);
                } else if (stage == STAGE_UNLOCK) {
                    finish();
                } else {
                    setStage(STAGE_NEW);
                }
                break;
            case STAGE_NEW:
                // Held only in memory until the confirmation matches, so leaving the screen before
                // then stores nothing.
                newPassword = pin;
                setStage(STAGE_CONFIRM);
                break;
            case STAGE_CONFIRM:
                if (!pin.equals(newPassword)) {
                    // A mismatch restarts from the new PIN rather than the old one, so a change
                    // does not ask for the current PIN again.
                    setStage(STAGE_NEW);
                    showError(R.string.lock_pins_differ);
                } else {
                    AppController.setTxtPassword(pin);
                    // A change leaves the lock flags as they are and only replaces the PIN.
                    if ("CreatePassword".equals(type)) {
                        // LockSettings shows the lock and the PIN lock as on from these flags.
                        AppController.setLockEnabled(true);
                        AppController.setPinLockEnabled(true);
                    }
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fingerprint is offered only in the unlock stage, only with the fingerprint lock on,
        // and only on API 23 or later, where FingerprintManager exists.
        if (stage != STAGE_UNLOCK || !AppController.isFingerLockEnabled() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints()) {
            return;
        }
        // The prompt is replaced only here, so it mentions the fingerprint only when one can
        // actually be read.
        txtPrompt.setText(R.string.lock_enter_pin_or_fingerprint);
        cancellationSignal = new CancellationSignal();
        // Listening starts afresh on each resume with a new signal and no crypto object. A match
        // alone finishes the screen, just as a correct PIN does.
        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                // An unrecognised finger only shows the message; listening goes on, so the user
                // can try again or type the PIN.
                showError(R.string.lock_fingerprint_failed);
            }
        }, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling while the screen is hidden releases the sensor; onResume starts a new request
        // on return.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back must not reveal the gallery behind the lock: it leaves the app instead.
        if (stage == STAGE_UNLOCK) {
            finishAffinity();
        } else {
            // In the create and change flows, back simply closes the screen and stores nothing.
            super.onBackPressed();
        }
    }
}
