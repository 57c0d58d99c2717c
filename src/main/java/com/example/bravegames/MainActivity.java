package com.example.bravegames;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.bravegames.api.RetrofitClient;
import com.example.bravegames.models.BalanceResponse;
import com.example.bravegames.utils.BiometricAuthManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private BottomNavigationView bottomNavigationView;
    private Toolbar toolbar;
    private ImageView btnMenu;
    private Button btnAddMoney;
    private TextView tvBalance;
    private SharedPreferences sharedPreferences;
    private boolean doubleBackToExitPressedOnce = false;
    
    // Balance auto-refresh
    private Handler balanceHandler;
    private Runnable balanceRunnable;
    
    // Drawer header views
    private TextView tvCustomerName;
    private TextView tvMobileNumber;
    
    // Biometric Authentication
    private static final int BIOMETRIC_AUTH_REQUEST = 1001;
    private BiometricAuthManager authManager;
    private boolean isAuthenticated = false;
    private boolean isAuthenticating = false;
    private boolean wasScreenOff = false; // Track if we were backgrounded due to screen off
    /**
     * Kept in a field because setupMainActivity may run later from onActivityResult, where this
     * parameter is out of reach. It decides whether Home is loaded.
     */
    private Bundle savedInstanceState; // Store savedInstanceState for later use
    
    // Screen state receiver to detect screen on/off
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                wasScreenOff = true;
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                // User unlocked screen - clear the screen-off flag
                wasScreenOff = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        // Force dark theme before super.onCreate()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        super.onCreate(savedInstanceState);
        
        // Check if user is logged in
        sharedPreferences = getSharedPreferences("BraveGamesPrefs", MODE_PRIVATE);
        // finish() inside onCreate skips onResume, and nothing is inflated, so the view fields and
        // authManager stay null.
        if (!isUserLoggedIn()) {
            // Redirect to login
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return;
        }
        
        // Initialize biometric auth manager
        authManager = new BiometricAuthManager(this);
        
        // Check if authentication is required
        if (authManager.isBiometricEnabled() && authManager.isBiometricAvailable()) {
            // Show biometric authentication prompt
            isAuthenticating = true;
            Intent authIntent = new Intent(MainActivity.this, BiometricAuthActivity.class);
            authIntent.putExtra(BiometricAuthActivity.EXTRA_FROM_BACKGROUND, false);
            // The layout is not set until the result arrives. Until then the views and the refresh
            // loop do not exist.
            startActivityForResult(authIntent, BIOMETRIC_AUTH_REQUEST);
            // Don't set isAuthenticated here - wait for result
            return;
        }
        
        // No authentication required, proceed with setup
        setupMainActivity();
    }
    
    /**
     * Setup main activity UI after successful authentication
     */
    private void setupMainActivity() {
        // Setup system bars (status bar + navigation bar)
        setupSystemBars();
        
        // All view fields below stay null until this runs.
        setContentView(R.layout.activity_main);
        
        // Find views
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        toolbar = findViewById(R.id.toolbar);
        btnMenu = findViewById(R.id.btn_menu);
        btnAddMoney = findViewById(R.id.btn_add_money);
        tvBalance = findViewById(R.id.tv_balance);
        
        // Use the toolbar as the action bar and show its title
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        
        // Resize the title text in toolbar
        try {
            // The title view is found by matching its text to app_name. If the title differs,
            // nothing matches and the size stays as the theme sets it.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View view = toolbar.getChildAt(i);
                if (view instanceof TextView) {
                    TextView titleText = (TextView) view;
                    if (titleText.getText().toString().equals(getString(R.string.app_name))) {
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Setup menu button click
        btnMenu.setOnClickListener(v -> {
            // The drawer opens from the END side. Every drawer call here and in onBackPressed uses
            // END to match.
            if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                drawerLayout.closeDrawer(GravityCompat.END);
            } else {
                drawerLayout.openDrawer(GravityCompat.END);
            }
        });
        
        // Setup Add Money button
        btnAddMoney.setOnClickListener(v -> {
            loadFragment(new AddMoneyFragment());
        });
        
        // Setup Navigation Drawer
        setupNavigationDrawer();
        
        // Setup drawer header with user data
        View headerView = navigationView.getHeaderView(0);
        tvCustomerName = headerView.findViewById(R.id.tv_customer_name);
        tvMobileNumber = headerView.findViewById(R.id.tv_mobile_number);
        
        // Load and display user data
        String name = sharedPreferences.getString("name", "Guest");
        String phone = sharedPreferences.getString("phone", "");
        
        tvCustomerName.setText(name);
        if (!phone.isEmpty()) {
            tvMobileNumber.setText(phone);
        } else {
            tvMobileNumber.setText("Phone not available");
        }
        
        // Setup Bottom Navigation
        setupBottomNavigation();
        
        // Load default fragment (Home)
        if (savedInstanceState == null) {
            loadFragment(new HomeFragment());
        }
        
        // Runs after setupBottomNavigation so the item listener is attached when Home is selected.
        // A recreated activity keeps its restored screen and tab; views rebuilt after an
        // authentication can't show the restored screen, so they get Home.
        if (savedInstanceState == null || isAuthenticated) {
            bottomNavigationView.setSelectedItemId(R.id.nav_home);
        }
        
        // Start auto-refresh for balance
        startBalanceAutoRefresh();
        
        // Register screen state receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered only here, so a screen-off before setup completes is not recorded.
        registerReceiver(screenReceiver, filter);
    }
    
    private void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(
            R.anim.slide_in_right,
            R.anim.slide_out_left,
            R.anim.slide_in_left,
            R.anim.slide_out_right
        );
        // There is no addToBackStack, so Back never pops fragments and onBackPressed returns to
        // Home instead. The last two animations above apply only to back stack pops.
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }
    
    private void setupNavigationDrawer() {
        navigationView.setNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            
            if (id == R.id.nav_game_rates) {
                loadFragment(new GameRatesFragment());
            } else if (id == R.id.nav_how_to_play) {
                loadFragment(new HowToPlayFragment());
            } else if (id == R.id.nav_share) {
                Toast.makeText(this, "Share with Friends", Toast.LENGTH_SHORT).show();
                shareApp();
            } else if (id == R.id.nav_rate_app) {
                Toast.makeText(this, "Rate App", Toast.LENGTH_SHORT).show();
            } else if (id == R.id.nav_change_password) {
                loadFragment(new ChangePasswordFragment());
            } else if (id == R.id.nav_biometric_settings) {
                showBiometricSettingsDialog();
            } else if (id == R.id.nav_help_support) {
                Intent intent = new Intent(MainActivity.this, HelpActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (id == R.id.nav_logout) {
                Toast.makeText(this, "Logging out...", Toast.LENGTH_SHORT).show();
                logout();
            }
            
            drawerLayout.closeDrawer(GravityCompat.END);
            // Returning true keeps the tapped item shown as checked.
            return true;
        });
    }
    
    private void setupBottomNavigation() {
        bottomNavigationView.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            Fragment fragment = null;
            
            if (id == R.id.nav_home) {
                fragment = new HomeFragment();
            } else if (id == R.id.nav_bid_history) {
                fragment = new BidHistoryFragment();
            } else if (id == R.id.nav_withdraw) {
                fragment = new WithdrawFragment();
            } else if (id == R.id.nav_wallet) {
                fragment = new WalletFragment();
            } else if (id == R.id.nav_help) {
                fragment = new HelpFragment();
            }
            
            // Unknown ids return false, so the selected tab does not change.
            if (fragment != null) {
                loadFragment(fragment);
                return true;
            }
            return false;
        });
    }
    
    private void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "BraveGames");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Download BraveGames app: [App Link]");
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }
    
    private void logout() {
        // Clear all stored user data
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear removes every key in this file, including auth_token and is_logged_in.
        // fetchBalance then sends no requests, and the next launch goes to login.
        editor.clear();
        editor.apply();
        
        // Show logout message
        Toast.makeText(this, "Logged out successfully", Toast.LENGTH_SHORT).show();
        
        // Redirect to LoginActivity
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes the existing task stack, so Back from login cannot
        // return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    private boolean isUserLoggedIn() {
        return sharedPreferences.getBoolean("is_logged_in", false);
    }
    
    private void setupSystemBars() {
        Window window = getWindow();
        
        // Don't use fullscreen - keep system UI visible for bottom nav
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Needed for setStatusBarColor and setNavigationBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        
        // Set status bar color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.toolbar_bg));
        
        // Set navigation bar color - use app background for better visibility
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.app_bg));
        
        // Allow content to fit system windows
        WindowCompat.setDecorFitsSystemWindows(window, true);
        
        // Keep system UI visible (no immersive mode)
        WindowInsetsControllerCompat windowInsetsController = 
            WindowCompat.getInsetsController(window, window.getDecorView());
        if (windowInsetsController != null) {
            // Show status bar, light icons for dark background
            windowInsetsController.setAppearanceLightStatusBars(false);
            // Show navigation bar, light icons for dark background
            windowInsetsController.setAppearanceLightNavigationBars(false);
        }
    }
    
    @Override
    public void onBackPressed() {
        // If drawer is open, close it first
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
            return;
        }
        
        // Get current fragment
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        
        // If not on Home fragment, go back to Home
        if (!(currentFragment instanceof HomeFragment)) {
            // Selecting the tab keeps the bar in sync. loadFragment is still called explicitly.
            bottomNavigationView.setSelectedItemId(R.id.nav_home);
            loadFragment(new HomeFragment());
            return;
        }
        
        // If on Home fragment, handle double-back-to-exit
        if (doubleBackToExitPressedOnce) {
            // Exit app with slide right animation
            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return;
        }
        
        // The flag is cleared 2000 ms later, so the second Back must come within two seconds to
        // exit.
        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
        
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
    }
    
    /**
     * Navigate to Withdraw fragment
     */
    public void navigateToWithdraw() {
        bottomNavigationView.setSelectedItemId(R.id.nav_withdraw);
        loadFragment(new WithdrawFragment());
    }
    
    /**
     * Start auto-refresh of balance every 5 seconds
     */
    private void startBalanceAutoRefresh() {
        // A setup after re-authentication replaces the running loop instead of adding a second.
        if (balanceHandler != null) {
            balanceHandler.removeCallbacks(balanceRunnable);
        }
        balanceHandler = new Handler(Looper.getMainLooper());
        balanceRunnable = new Runnable() {
            @Override
            public void run() {
                // Reposts itself after each fetch, giving requests at 0, 5, 10 s and so on until
                // onDestroy removes it.
                fetchBalance();
                // Schedule next refresh after 5 seconds
                balanceHandler.postDelayed(this, 5000);
            }
        };
        
        // Start the first fetch immediately
        fetchBalance();
        
        // Schedule subsequent refreshes every 5 seconds
        balanceHandler.postDelayed(balanceRunnable, 5000);
    }
    
    /**
     * Fetch balance from wallet API
     */
    private void fetchBalance() {
        String authToken = sharedPreferences.getString("auth_token", "");
        
        // Empty after logout, since clear removed the token.
        if (authToken.isEmpty()) {
            // User not logged in, skip
            return;
        }
        
        // Enqueued asynchronously. The refresh loop does not wait for this call to finish.
        Call<BalanceResponse> call = RetrofitClient.getApiService().getBalance("Token " + authToken);
        call.enqueue(new Callback<BalanceResponse>() {
            @Override
            public void onResponse(Call<BalanceResponse> call, Response<BalanceResponse> response) {
                // On Android, Retrofit delivers callbacks on the main thread, so the view can be
                // updated here. A non-2xx response or an empty body leaves the stored and shown
                // balance unchanged.
                if (response.isSuccessful() && response.body() != null) {
                    BalanceResponse balanceResponse = response.body();
                    String balance = balanceResponse.getBalance();
                    String withdrawalBalance = balanceResponse.getWithdrawalBalance();
                    
                    // Update SharedPreferences
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Stored as strings exactly as returned, with no parsing.
                    editor.putString("balance", balance);
                    editor.putString("withdrawal_balance", withdrawalBalance);
                    editor.apply();
                    
                    // Update UI
                    if (tvBalance != null) {
                        tvBalance.setText("₹" + balance);
                    }
                }
            }
            
            @Override
            public void onFailure(Call<BalanceResponse> call, Throwable t) {
                // Silently fail - don't show error to user on auto-refresh
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop auto-refresh when activity is destroyed
        if (balanceHandler != null && balanceRunnable != null) {
            // balanceHandler is null if setup never ran, for example after a login redirect or a
            // refused prompt.
            balanceHandler.removeCallbacks(balanceRunnable);
        }
        // Unregister screen receiver
        try {
            // Throws IllegalArgumentException when setupMainActivity never ran.
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            // Receiver may not be registered yet
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == BIOMETRIC_AUTH_REQUEST) {
            // Cleared first, because onResume runs after this and must be free to check for
            // screen-off again.
            isAuthenticating = false;
            if (resultCode == RESULT_OK) {
                // Authentication successful - continue setup
                isAuthenticated = true;
                setupMainActivity();
            } else {
                // Authentication failed or cancelled
                if (authManager.isBiometricAvailable()) {
                    Toast.makeText(this, "Authentication required to continue", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Authentication not available - allow continuation
                    isAuthenticated = true;
                    setupMainActivity();
                }
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Skip re-authentication if we're currently in the authentication process
        if (isAuthenticating) {
            return;
        }
        
        // Only re-authenticate if:
        // 1. Authentication was already completed
        // 2. Screen was turned OFF (not just app switch)
        // 3. Security is enabled
        if (isAuthenticated && wasScreenOff 
            && authManager != null 
            && authManager.isBiometricEnabled() 
            && authManager.isBiometricAvailable()) {
            
            // Reset before launching, so a later resume does not prompt twice.
            wasScreenOff = false; // Reset flag immediately
            isAuthenticated = false;
            isAuthenticating = true;
            Intent authIntent = new Intent(MainActivity.this, BiometricAuthActivity.class);
            authIntent.putExtra(BiometricAuthActivity.EXTRA_FROM_BACKGROUND, true);
            startActivityForResult(authIntent, BIOMETRIC_AUTH_REQUEST);
        }
    }
    
    /**
     * Show biometric settings dialog
     */
    private void showBiometricSettingsDialog() {
        if (authManager == null) {
            authManager = new BiometricAuthManager(this);
        }
        
        if (!authManager.isBiometricAvailable()) {
            Toast.makeText(this, authManager.getAuthCapabilityMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        
        boolean isEnabled = authManager.isBiometricEnabled();
        String message = isEnabled ? 
            "Biometric lock is currently ENABLED.\n\nDisable fingerprint/PIN authentication on app launch?" :
            "Biometric lock is currently DISABLED.\n\nEnable fingerprint/PIN authentication on app launch and when returning from background?";
        
        new AlertDialog.Builder(this)
            .setTitle("Biometric Lock Settings")
            .setMessage(message)
            .setPositiveButton(isEnabled ? "Disable" : "Enable", (dialog, which) -> {
                // isEnabled is read when the dialog opens. The change takes effect at the next
                // launch or screen-off resume, since only onCreate and onResume check the setting.
                authManager.setBiometricEnabled(!isEnabled);
                String statusMsg = isEnabled ? "disabled" : "enabled";
                Toast.makeText(this, "Biometric lock " + statusMsg + " successfully!", Toast.LENGTH_SHORT).show();
            })
            .setNegativeButton("Cancel", null)
            .setIcon(android.R.drawable.ic_lock_lock)
            .show();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Don't reset isAuthenticated on pause - only reset on actual screen off
        // This prevents requiring re-auth when just switching apps
    }
}
