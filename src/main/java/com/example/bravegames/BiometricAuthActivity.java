/*
 * Requires a biometric or device-credential check and reports RESULT_OK to the calling activity
 * once it passes. On creation it asks BiometricAuthManager whether authentication is possible. If
 * it is not, the screen shows the reason and returns OK after two seconds; otherwise it opens the
 * prompt at once. An error reopens the prompt after a delay, while a rejected attempt only updates
 * the message. Back presses are swallowed, so within this code the activity finishes only in
 * proceedToMain.
 */
package com.example.bravegames;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.bravegames.utils.BiometricAuthManager;

public class BiometricAuthActivity extends AppCompatActivity {
    private static final String TAG = "BiometricAuthActivity";
    /**
     * This is the key of the boolean intent extra read into isFromBackground, which defaults to
     * false when the extra is absent.
     */
    public static final String EXTRA_FROM_BACKGROUND = "from_background";
    
    private BiometricAuthManager authManager;
    private ImageView imgFingerprint;
    private TextView tvAuthMessage;
    private boolean isFromBackground = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biometric_auth);
        
        // Check if this activity was launched from background
        isFromBackground = getIntent().getBooleanExtra(EXTRA_FROM_BACKGROUND, false);
        
        imgFingerprint = findViewById(R.id.img_fingerprint);
        tvAuthMessage = findViewById(R.id.tv_auth_message);
        
        authManager = new BiometricAuthManager(this);
        
        // Check if biometric authentication is available
        if (!authManager.isBiometricAvailable()) {
            tvAuthMessage.setText(authManager.getAuthCapabilityMessage());
            Toast.makeText(this, "Biometric authentication not available", Toast.LENGTH_SHORT).show();
            
            // Allow user to proceed
            new Handler(Looper.getMainLooper()).postDelayed(() -> proceedToMain(), 2000);
            // Returning here keeps the prompt from being shown when authentication is unavailable.
            return;
        }
        
        // Automatically trigger authentication prompt
        showBiometricPrompt();
    }
    
    private void showBiometricPrompt() {
        tvAuthMessage.setText("Place your finger on the sensor or use device credentials");
        
        authManager.authenticate(this, new BiometricAuthManager.AuthCallback() {
            @Override
            public void onAuthSuccess() {
                Log.d(TAG, "Authentication successful");
                tvAuthMessage.setText("Authentication successful!");
                tvAuthMessage.setTextColor(getResources().getColor(R.color.success_green));
                
                // Delay slightly for user feedback
                new Handler(Looper.getMainLooper()).postDelayed(() -> proceedToMain(), 700);
            }
            
            @Override
            public void onAuthError(String error) {
                Log.e(TAG, "Authentication error: " + error);
                tvAuthMessage.setText("Authentication error: " + error);
                tvAuthMessage.setTextColor(getResources().getColor(R.color.error_red));
                
                // Retry after a delay
                new Handler(Looper.getMainLooper()).postDelayed(() -> showBiometricPrompt(), 1500);
            }
            
            @Override
            public void onAuthFailed() {
                Log.w(TAG, "Authentication failed");
                tvAuthMessage.setText("Authentication failed. Try again.");
                tvAuthMessage.setTextColor(getResources().getColor(R.color.error_red));
                
                // Restore the prompt message after a short delay
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    tvAuthMessage.setTextColor(getResources().getColor(R.color.white));
                    tvAuthMessage.setText("Place your finger on the sensor or use device credentials");
                }, 1000);
            }
        });
    }
    
    
    private void proceedToMain() {
        // Return success to the calling activity
        setResult(Activity.RESULT_OK);
        finish();
    }
    
    @Override
    public void onBackPressed() {
        // Prevent back button during authentication
        Toast.makeText(this, "Please authenticate to continue", Toast.LENGTH_SHORT).show();
    }
}
