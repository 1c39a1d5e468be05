/*
 * Shows the androidx biometric prompt over a FragmentActivity and reports the outcome through
 * BiometricCallback, and also offers a static check of whether the device can authenticate.
 * authenticate first cancels any prompt still held in the prompt field. If one was cancelled, it
 * waits 500 ms before doAuthenticate builds the new one. The prompt field is cleared again when a
 * prompt ends in success or error. All prompt callbacks run on the main thread, so the field is
 * read and written there.
 */
package com.taltalia.core.util;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.taltalia.common.app.BaseApplication;

import java.util.concurrent.Executor;

public class BiometricAuthHelper {

    /**
     * Shared by every caller: while true, a device with biometric hardware but nothing enrolled
     * still counts as able to authenticate in canAuthenticate.
     */
    public static boolean allowNoEnrolled = true;

    private FragmentActivity activity;

    private BiometricPrompt prompt;
    private Executor executor;

    public BiometricAuthHelper(FragmentActivity activity) {
        this.activity = activity;
        // The main-thread executor makes the prompt callbacks, and so BiometricCallback.onCheck,
        // run on the UI thread.
        executor = ContextCompat.getMainExecutor(activity);
    }

    public void authenticate(final String title, final String subtitle, final String negativeText, final BiometricCallback callback) {
        Logger.info("checkBiometric");
        // cancelAuthentication returns true only when a prompt was live; the new prompt is then
        // posted 500 ms later on the decor view instead of opening over the one being dismissed.
        if (cancelAuthentication()) {
            Logger.info("cancelled, wait to request");
            activity.getWindow().getDecorView().postDelayed(() -> doAuthenticate(title, subtitle, negativeText, callback), 500);
        } else {
            doAuthenticate(title, subtitle, negativeText, callback);
        }
    }

    private void doAuthenticate(final String title, final String subtitle, final String negativeText, final BiometricCallback callback) {
        prompt = new BiometricPrompt(activity, executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        Logger.info("onAuthenticationError: " + errorCode + " , " + errString);
                        // Clearing the field marks that no prompt is live, so a later
                        // cancelAuthentication returns false and authenticate opens the next
                        // prompt at once.
                        prompt = null;
                        // The library error code is passed through unchanged, so the caller can
                        // tell a press of the negative button from a hardware or lockout error.
                        callback.onCheck(false, errorCode);
                    }

                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        Logger.info("onAuthenticationSucceeded");
                        prompt = null;
                        callback.onCheck(true, 0);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                        Logger.info("onAuthenticationFailed");
                    }
                });
        BiometricPrompt.PromptInfo promptInfo =
                new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(title)
                        .setSubtitle(subtitle)
                        .setNegativeButtonText(negativeText)
                        .build();

        prompt.authenticate(promptInfo);

    }


    public boolean cancelAuthentication() {
        if (prompt != null) {
            Logger.info("cancelAuthentication");
            prompt.cancelAuthentication();
            prompt = null;
            return true;
        }
        return false;
    }

    public interface BiometricCallback {
        void onCheck(boolean valid, int errorCode);
    }

    /**
     * Uses the application context, so no activity is needed; only BIOMETRIC_SUCCESS, and
     * BIOMETRIC_ERROR_NONE_ENROLLED while allowNoEnrolled is true, give true.
     */
    public static boolean canAuthenticate() {
        boolean available = true;

        switch (BiometricManager.from(BaseApplication.getInstance()).canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                Logger.debug("App can authenticate using biometrics.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Logger.debug("No biometric features available on this device.");
                available = false;
                break;

            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Logger.debug("Biometric features are currently unavailable.");
                available = false;
                break;

            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Logger.debug("BIOMETRIC_ERROR_NONE_ENROLLED");
                if (!allowNoEnrolled) {
                    available = false;
                }
                break;
            default:
                available = false;
                break;
        }

        Logger.info("isCanAuthenticate: " + available);

        return available;
    }

    public FragmentActivity getActivity() {
        return activity;
    }
}
