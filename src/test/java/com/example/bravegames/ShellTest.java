/*
 * Drives the app under Robolectric through sign-in, the main shell with its drawer and bottom
 * tabs, the drawer's actions, and the biometric lock that gates a later start. Each test begins
 * from setUp, which prepares the backend and fixes the clock at noon. The tests then read results
 * back through views, toasts, started intents and the shared preferences returned by
 * TestSupport.prefs(), where sign-in writes the user's name, phone, token and balances. The
 * helpers startSignedOut and typeAndSignIn cover the login path, current reads the fragment in the
 * shell's container, and pumpFrames makes the drawer animation advance.
 */
package com.example.bravegames;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.example.bravegames.api.RetrofitClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Sign-in, the main shell, the drawer and the biometric lock. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Runs before every test, so each one sees the same backend and a clock at 12:00 whatever an
     * earlier test changed.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.setClock(12, 0);
    }

    /**
     * With no saved sign-in, MainActivity sends the user to LoginActivity and finishes itself; the
     * helper asserts both and then builds LoginActivity from that same intent, so any extras it
     * carries reach the login screen.
     */
    private LoginActivity startSignedOut() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /**
     * Only fills the two fields and taps the button; validation, the network call and any
     * navigation all happen inside LoginActivity.
     */
    private void typeAndSignIn(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void signInRefusesEmptyAndWrongThenOpensMain() throws Exception {
        LoginActivity login = startSignedOut();

        typeAndSignIn(login, TestSupport.PHONE, "");
        // No waitFor is used here because the empty-field check toasts at once, before any request
        // is sent.
        assertEquals("Please enter phone number and password", ShadowToast.getTextOfLatestToast());

        typeAndSignIn(login, TestSupport.PHONE, "wrong");
        // The refusal comes back asynchronously, so the toast is polled; the activity stays open
        // and is_logged_in stays false.
        TestSupport.waitFor(() -> "Invalid phone or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(TestSupport.prefs().getBoolean("is_logged_in", false));

        typeAndSignIn(login, TestSupport.PHONE, TestSupport.PASSWORD);
        // A successful sign-in is seen as LoginActivity finishing after it starts MainActivity and
        // stores the name, the phone and a non-empty auth_token.
        TestSupport.waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Ravi Kumar", TestSupport.prefs().getString("name", null));
        assertEquals(TestSupport.PHONE, TestSupport.prefs().getString("phone", null));
        assertFalse(TestSupport.prefs().getString("auth_token", "").isEmpty());
    }

    @Test
    public void mainShellShowsUserBalanceTabsAndBack() throws Exception {
        TestSupport.signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Ravi Kumar", ((TextView) nav.getHeaderView(0).findViewById(R.id.tv_customer_name)).getText().toString());
        assertEquals(TestSupport.PHONE, ((TextView) nav.getHeaderView(0).findViewById(R.id.tv_mobile_number)).getText().toString());
        TextView balance = main.findViewById(R.id.tv_balance);
        // The balance arrives from the backend after setup, so the test waits until the view reads
        // ₹1000; the same fetch stores a withdrawal_balance of 500 in preferences.
        TestSupport.waitFor(() -> balance.getText().toString().equals("₹1000"));
        assertEquals("500", TestSupport.prefs().getString("withdrawal_balance", null));
        assertTrue(current(main) instanceof HomeFragment);

        // The drawer opens from the end side.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.btn_menu).performClick();
        // Without these drawn frames the drawer's animation would not move, and isDrawerOpen would
        // still report it closed.
        pumpFrames(main.getWindow().getDecorView());
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        // With the drawer open, Back closes the drawer instead of leaving the current screen.
        main.onBackPressed();
        pumpFrames(main.getWindow().getDecorView());
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));

        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
        int[] ids = {R.id.nav_bid_history, R.id.nav_withdraw, R.id.nav_wallet, R.id.nav_help};
        Class<?>[] screens = {BidHistoryFragment.class, WithdrawFragment.class, WalletFragment.class, HelpFragment.class};
        // ids[i] and screens[i] are paired by position, so the two arrays must keep the same
        // length and order.
        for (int i = 0; i < ids.length; i++) {
            tabs.setSelectedItemId(ids[i]);
            // Idling the main looper lets the fragment transaction commit before the container is
            // read.
            shadowOf(getMainLooper()).idle();
            assertTrue(screens[i].isInstance(current(main)));
        }

        // Recreated, as on rotation, the activity keeps the screen and tab it showed.
        main = controller.recreate().get();
        // recreate returns a new activity instance, so the old views are stale and tabs is looked
        // up again from the new one.
        shadowOf(getMainLooper()).idle();
        tabs = main.findViewById(R.id.bottom_navigation);
        assertTrue(current(main) instanceof HelpFragment);
        assertEquals(R.id.nav_help, tabs.getSelectedItemId());

        // Add Money opens a screen that belongs to none of the bottom tabs.
        main.findViewById(R.id.btn_add_money).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(current(main) instanceof AddMoneyFragment);

        // Back goes to Home, then a second Back within two seconds exits.
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(current(main) instanceof HomeFragment);
        assertEquals(R.id.nav_home, tabs.getSelectedItemId());
        main.onBackPressed();
        // The first Back on Home only warns with a toast and leaves the activity running; the next
        // press, made straight away, finishes it.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndLogoutSignsOut() throws Exception {
        TestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);

        int[] ids = {R.id.nav_game_rates, R.id.nav_how_to_play, R.id.nav_change_password};
        Class<?>[] screens = {GameRatesFragment.class, HowToPlayFragment.class, ChangePasswordFragment.class};
        for (int i = 0; i < ids.length; i++) {
            // performIdentifierAction with flags 0 runs the drawer's item listener just as a tap
            // on that item would.
            nav.getMenu().performIdentifierAction(ids[i], 0);
            shadowOf(getMainLooper()).idle();
            assertTrue(screens[i].isInstance(current(main)));
        }

        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share starts a chooser whose wrapped EXTRA_INTENT is an ACTION_SEND.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        nav.getMenu().performIdentifierAction(R.id.nav_rate_app, 0);
        // Rate App only shows a toast and starts no activity.
        assertEquals("Rate App", ShadowToast.getTextOfLatestToast());

        nav.getMenu().performIdentifierAction(R.id.nav_help_support, 0);
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Logout removes the auth_token, clears is_logged_in, starts LoginActivity and finishes
        // the shell.
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(TestSupport.prefs().contains("auth_token"));
        assertFalse(TestSupport.prefs().getBoolean("is_logged_in", false));
    }

    @Test
    public void biometricLockGatesTheNextStart() throws Exception {
        TestSupport.signIn();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ((NavigationView) first.get().findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_biometric_settings, 0);
        // The biometric item opens a confirmation dialog, and its positive button turns the lock
        // on.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Biometric lock enabled successfully!", ShadowToast.getTextOfLatestToast());
        // The first activity is fully destroyed so that the next build is a fresh start, which
        // reads the saved lock setting.
        first.pause().stop().destroy();

        // The next launch waits for BiometricAuthActivity before it shows anything.
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
        // The gate is started for a result, and until that result comes back the shell has not
        // inflated its views, so bottom_navigation is still null.
        Intent gate = shadowOf(next.get()).getNextStartedActivityForResult().intent;
        assertEquals(BiometricAuthActivity.class.getName(), gate.getComponent().getClassName());
        assertNull(next.get().findViewById(R.id.bottom_navigation));

        BiometricAuthActivity auth = Robolectric.buildActivity(BiometricAuthActivity.class, gate).setup().get();
        // Idling lets the auth activity put up its prompt before the shadow reports a successful
        // authentication.
        shadowOf(getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // Advancing the looper by one second lets any delayed finish run, after which the auth
        // activity is expected to finish with RESULT_OK.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());

        // Delivering RESULT_OK back to the waiting shell makes it build its views.
        shadowOf(next.get()).receiveResult(gate, Activity.RESULT_OK, null);
        assertTrue(next.get().findViewById(R.id.bottom_navigation) != null);

        // Coming back after the screen went off asks again; a plain pause and resume does not.
        next.pause().resume();
        // A pause and resume without a screen-off starts no new gate, so the queue of
        // started-for-result intents stays empty.
        assertNull(shadowOf(next.get()).getNextStartedActivityForResult());
        // After the screen-off broadcast, the next resume starts the gate again and marks the
        // intent with from_background set to true.
        next.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        next.pause().resume();
        Intent again = shadowOf(next.get()).getNextStartedActivityForResult().intent;
        assertEquals(BiometricAuthActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra("from_background", false));

        // Let in again, the views are rebuilt on Home, and the one balance refresh ends with the activity.
        shadowOf(next.get()).receiveResult(again, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        assertTrue(current(next.get()) instanceof HomeFragment);
        TestSupport.waitFor(() -> "1000".equals(TestSupport.prefs().getString("balance", null)));
        next.pause().stop().destroy();
        // Once the activity is destroyed, a 100 withdrawal is made straight through the API; a
        // balance refresh that outlived the activity could then store a changed balance over the
        // saved 1000.
        JsonObject withdrawal = new JsonObject();
        withdrawal.addProperty("amount", 100);
        withdrawal.addProperty("payment_method", "phone");
        withdrawal.addProperty("phone_number", TestSupport.PHONE);
        // The API expects the header in the form "Token " followed by the saved auth_token.
        String token = "Token " + TestSupport.prefs().getString("auth_token", null);
        assertTrue(RetrofitClient.getApiService().requestWithdrawal(token, withdrawal).execute().isSuccessful());
        // Six seconds of looper time run any refresh that was scheduled, and the half-second
        // real-time wait gives background calls a chance to land before the balance is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        long settle = System.currentTimeMillis() + 500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > settle);
        assertEquals("1000", TestSupport.prefs().getString("balance", null));
    }

    @Test
    public void biometricGateLetsThroughWhenUnavailable() {
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(android.hardware.biometrics.BiometricManager.class));
        // When the biometric manager reports it cannot authenticate, the gate does not block the
        // user: it stays open at first, then within two seconds of looper time finishes with
        // RESULT_OK.
        biometrics.setCanAuthenticate(false);
        BiometricAuthActivity auth = Robolectric.buildActivity(BiometricAuthActivity.class).setup().get();
        assertFalse(auth.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
    }

    private static Fragment current(MainActivity main) {
        // Returns whatever fragment currently fills fragment_container; after a transaction the
        // looper must be idled first or this returns the previous screen.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** DrawerLayout animates through computeScroll, which only runs when something draws. */
    private static void pumpFrames(View root) {
        // Bitmap.createBitmap rejects a zero width or height, so the root must already be laid
        // out; 60 frames of 16 ms give about 960 ms of simulated time, and a draw follows each
        // frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }
}
