/*
 * Gates access to the game behind the system authentication prompt and stores a user on/off
 * preference for it. The availability and message methods query BiometricManager with strong
 * biometrics or the device PIN, pattern or password accepted together. authenticate repeats that
 * check, then builds and shows a prompt whose outcome reaches the caller through AuthCallback on
 * the main thread. The preference lives in a private SharedPreferences file, is separate from the
 * hardware checks, and no method here consults it before prompting.
 */
package com.example.bravegames.utils;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

/**
 * Manager class for biometric authentication
 * Handles fingerprint authentication for game access
 */
public class BiometricAuthManager {
    
    private static final String TAG = "BiometricAuthManager";
    private static final String PREFS_NAME = "BiometricPrefs";
    private static final String KEY_BIOMETRIC_ENABLED = "biometric_enabled";
    
    /**
     * Used for the BiometricManager lookups, the main executor and the SharedPreferences file, and
     * held for the manager's whole lifetime.
     */
    private Context context;
    /**
     * Both prompt fields are replaced on each authenticate call and keep only the most recent
     * prompt and its settings.
     */
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    
    /**
     * onAuthFailed can fire several times during one prompt, once per unrecognised attempt while
     * the prompt stays open; onAuthError reports unavailability or a system error, but a user
     * cancel reaches none of these methods.
     */
    public interface AuthCallback {
        void onAuthSuccess();
        void onAuthFailed();
        void onAuthError(String error);
    }
    
    public BiometricAuthManager(Context context) {
        this.context = context;
    }
    
    /**
     * Check if biometric authentication is available
     * @return true if biometric is available and enrolled
     */
    public boolean isBiometricAvailable() {
        BiometricManager biometricManager = BiometricManager.from(context);
        
        // The combined flags accept a device with no enrolled fingerprint as long as a PIN,
        // pattern or password is set, so this can return true where hasEnrolledBiometrics returns
        // false.
        switch (biometricManager.canAuthenticate(BIOMETRIC_STRONG | DEVICE_CREDENTIAL)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                Log.d(TAG, "Biometric authentication available");
                return true;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Log.e(TAG, "No biometric hardware available");
                return false;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Log.e(TAG, "Biometric hardware unavailable");
                return false;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Log.e(TAG, "No biometric credentials enrolled");
                return false;
            // Remaining codes, such as a required security update or an unsupported configuration,
            // also yield false but are not logged.
            default:
                return false;
        }
    }
    
    /**
     * Authenticate user with biometric
     * @param activity FragmentActivity required for BiometricPrompt
     * @param callback callback for authentication result
     */
    public void authenticate(FragmentActivity activity, AuthCallback callback) {
        // Failing the availability check reports an error synchronously and never creates a
        // prompt.
        if (!isBiometricAvailable()) {
            callback.onAuthError("Biometric authentication not available");
            return;
        }
        
        // The main-thread executor means every AuthCallback method runs on the UI thread.
        Executor executor = ContextCompat.getMainExecutor(context);
        
        // The prompt is bound to the given activity, which is also the one finished on cancel; the
        // PromptInfo built below allows the same authenticator pair as the availability check and
        // sets no negative button text, which the builder requires when DEVICE_CREDENTIAL is
        // allowed.
        biometricPrompt = new BiometricPrompt(activity, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Log.e(TAG, "Authentication error: " + errString);
                
                // A cancel or negative-button press ends the activity instead of calling back, so
                // the caller is never told; every other error code is forwarded with the system's
                // message.
                if (errorCode == BiometricPrompt.ERROR_USER_CANCELED || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    // User canceled, close the activity
                    activity.finish();
                } else {
                    callback.onAuthError(errString.toString());
                }
            }
            
            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Log.d(TAG, "Authentication succeeded");
                callback.onAuthSuccess();
            }
            
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Log.w(TAG, "Authentication failed");
                callback.onAuthFailed();
            }
        });
        
        // Build the prompt info
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
            .setTitle("Unlock BraveGames")
            .setSubtitle("Use your fingerprint or device credentials to unlock")
            .setAllowedAuthenticators(BIOMETRIC_STRONG | DEVICE_CREDENTIAL)
            .build();
        
        // Show the biometric prompt
        biometricPrompt.authenticate(promptInfo);
    }
    
    /**
     * Check if biometric is enabled by user preference
     * @return true if biometric auth is enabled in settings
     */
    public boolean isBiometricEnabled() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to false when the user has never stored a choice.
        return prefs.getBoolean(KEY_BIOMETRIC_ENABLED, false);
    }
    
    /**
     * Enable or disable biometric authentication
     * @param enabled true to enable, false to disable
     */
    public void setBiometricEnabled(boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply writes to disk in the background, but the in-memory value changes at once, so an
        // immediate isBiometricEnabled call already sees the new setting.
        prefs.edit().putBoolean(KEY_BIOMETRIC_ENABLED, enabled).apply();
    }
    
    /**
     * Check if device has biometrics enrolled
     * @return true if fingerprint/face is enrolled
     */
    public boolean hasEnrolledBiometrics() {
        BiometricManager biometricManager = BiometricManager.from(context);
        // Only strong biometrics count here; a device secured with just a screen lock returns
        // false.
        return biometricManager.canAuthenticate(BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
    }
    
    /**
     * Get biometric authentication capability message
     * @return detailed message about biometric capabilities
     */
    public String getAuthCapabilityMessage() {
        BiometricManager biometricManager = BiometricManager.from(context);
        
        // Uses the same flags as isBiometricAvailable, so the first case here occurs exactly when
        // that method returns true; the other cases give the user a reason for a false result.
        switch (biometricManager.canAuthenticate(BIOMETRIC_STRONG | DEVICE_CREDENTIAL)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return "Biometric authentication is available";
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                return "No biometric hardware available on this device";
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                return "Biometric hardware is currently unavailable";
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return "No fingerprint or face enrolled. Please enroll in device settings";
            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                return "Security update required";
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                return "Biometric authentication is not supported";
            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                return "Biometric status unknown";
            default:
                return "Authentication not available";
        }
    }
}
