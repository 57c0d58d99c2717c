/*
 * Drives the wallet and account screens of a signed-in MainActivity against the shared local
 * server, whose data is reset before every test. It checks what the screens show, and through
 * direct logins what the server then holds. Actions are tab or drawer selections, field text and
 * clicks. Checks that need a network reply go through TestSupport.waitFor, while refusals made
 * before any request are asserted at once. List rows are read through the adapters, and dates are
 * compared with the current time formatted as each adapter formats it.
 */
package com.example.bravegames;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.bravegames.api.RetrofitClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** Withdraw, Wallet + Add Money, Change Password, Game Rates, How to Play, Help. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * A fixed +5:30 zone for withdrawal dates, unaffected by whichever default zone setClock
     * picks.
     */
    private static final ZoneId IST = ZoneId.of("Asia/Kolkata");
    /**
     * Unpadded day and hour, so the seeded row reads "10 Nov 2026, 6:00 PM"; the payment pattern
     * below pads both, as in "20 Nov 2026, 06:40 PM".
     */
    private static final String WITHDRAW_DATE = "d MMM yyyy, h:mm a";
    private static final String PAYMENT_DATE = "dd MMM yyyy, hh:mm a";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        // Moves the default time zone, which the app and the in-process server share, so both read
        // 12:00 and some seconds.
        TestSupport.setClock(12, 0);
        // Must come after backend(), which this request needs, and before MainActivity is built,
        // so the login prefs are already stored when it is created.
        TestSupport.signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void withdrawWithinBalanceIsPendingAndOthersAreRefused() throws Exception {
        tab(R.id.nav_withdraw);
        TextView balance = main.findViewById(R.id.tv_withdrawable_balance);
        TestSupport.waitFor(() -> balance.getText().toString().equals("₹500"));
        RecyclerView history = main.findViewById(R.id.rv_withdraw_history);
        TestSupport.waitFor(() -> count(history) == 2);

        // An empty amount is refused before any request, so its toast is asserted without waiting;
        // 501, one more than the ₹500 shown, is refused by the server and needs waitFor.
        withdraw("");
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
        withdraw("501");
        TestSupport.waitFor(() -> "Insufficient withdrawable balance".equals(ShadowToast.getTextOfLatestToast()));

        // The adapter shows created_at as UTC + 5:30 (IST).
        String before = now(IST, WITHDRAW_DATE);
        withdraw("200");
        TestSupport.waitFor(() -> "Withdrawal request submitted".equals(ShadowToast.getTextOfLatestToast()));
        // 500 − 200 leaves ₹300, and the list grows from 2 to 3 rows with the new request at row
        // 0, newest first.
        TestSupport.waitFor(() -> balance.getText().toString().equals("₹300") && count(history) == 3);
        View row = row(history, 0);
        assertEquals("₹200", text(row, R.id.tv_withdraw_amount));
        assertEquals("Pending", text(row, R.id.tv_withdraw_status));
        assertEquals("via Phone: " + TestSupport.PHONE, text(row, R.id.tv_withdraw_method));
        String shown = text(row, R.id.tv_withdraw_date);
        // The clock may cross a minute boundary between submitting and reading, so either the time
        // taken before or the time now is accepted.
        assertTrue(shown, shown.equals(before) || shown.equals(now(IST, WITHDRAW_DATE)));
        assertEquals("10 Nov 2026, 6:00 PM", text(row(history, 2), R.id.tv_withdraw_date));
        assertEquals("Approved", text(row(history, 2), R.id.tv_withdraw_status));
    }

    @Test
    public void walletShowsBalancesAndPaymentsAndAddMoneyAddsAPendingOne() throws Exception {
        tab(R.id.nav_wallet);
        TestSupport.waitFor(() -> text(main, R.id.tv_wallet_balance).equals("₹1000")
                && text(main, R.id.tv_withdrawal_balance).equals("₹500"));
        RecyclerView history = main.findViewById(R.id.rv_payment_history);
        TestSupport.waitFor(() -> count(history) == 3);
        String[][] rows = {{"₹200", "Pending"}, {"₹300", "Rejected"}, {"₹1000", "Success"}};
        for (int i = 0; i < 3; i++) {
            View row = row(history, i);
            assertEquals(rows[i][0], text(row, R.id.tv_payment_amount));
            assertEquals(rows[i][1], text(row, R.id.tv_payment_status));
            // Only the rejected row, index 1, has its remarks view visible.
            assertEquals(i == 1, row.findViewById(R.id.tv_payment_remarks).getVisibility() == View.VISIBLE);
        }
        assertEquals("Rejected: Payment not received", text(row(history, 1), R.id.tv_payment_remarks));
        assertEquals("20 Nov 2026, 06:40 PM", text(row(history, 1), R.id.tv_payment_date));

        main.findViewById(R.id.btn_add_money).performClick();
        // Runs the queued main-looper work so the add-money form is in place before its field is
        // filled.
        shadowOf(getMainLooper()).idle();
        ((EditText) main.findViewById(R.id.et_amount)).setText("700");
        String before = now(ZoneId.systemDefault(), PAYMENT_DATE);
        main.findViewById(R.id.btn_add_money_submit).performClick();
        TestSupport.waitFor(() -> "Deposit request submitted. Pending approval".equals(ShadowToast.getTextOfLatestToast()));

        tab(R.id.nav_wallet);
        RecyclerView updated = main.findViewById(R.id.rv_payment_history);
        TestSupport.waitFor(() -> count(updated) == 4);
        assertEquals("₹700", text(row(updated, 0), R.id.tv_payment_amount));
        assertEquals("Pending", text(row(updated, 0), R.id.tv_payment_status));
        // The adapter shows created_at as given: the local time it was sent at.
        String shown = text(row(updated, 0), R.id.tv_payment_date);
        assertTrue(shown, shown.equals(before) || shown.equals(now(ZoneId.systemDefault(), PAYMENT_DATE)));
        // The ₹700 deposit is still pending, so the balance stays at ₹1000.
        assertEquals("₹1000", text(main, R.id.tv_wallet_balance));
    }

    @Test
    public void changePasswordNeedsTheOldOneAndAMatchThenSignsInWithTheNew() throws Exception {
        drawer(R.id.nav_change_password);
        changePassword(TestSupport.PASSWORD, "newpass1", "newpass2");
        // A mismatch is refused before any request, so no waiting; a wrong old password is refused
        // by the server.
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        changePassword("wrong", "newpass1", "newpass1");
        TestSupport.waitFor(() -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        // A 200 here shows the refused change left the old password in place; later, 401 shows the
        // accepted change replaced it.
        assertEquals(200, login(TestSupport.PASSWORD));

        changePassword(TestSupport.PASSWORD, "newpass1", "newpass1");
        TestSupport.waitFor(() -> "Password changed successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(200, login("newpass1"));
        assertEquals(401, login(TestSupport.PASSWORD));
    }

    @Test
    public void gameRatesAndHowToPlayShowTheirText() {
        drawer(R.id.nav_game_rates);
        String rates = allText(main.findViewById(R.id.fragment_container));
        assertTrue(rates, rates.contains("Jodi: 1 : 95") && rates.contains("Full Sangam: 1 : 10000"));
        drawer(R.id.nav_how_to_play);
        String howTo = allText(main.findViewById(R.id.fragment_container));
        assertTrue(howTo, howTo.contains("Place a bid") && howTo.contains("Open the Withdraw tab"));
    }

    @Test
    public void helpTabOpensTheContactsAndHelpLinkAndReportsAMissingContact() throws Exception {
        tab(R.id.nav_help);
        clickUntilOpens(main, R.id.card_whatsapp, "https://wa.me/919800012345?text=");
        clickUntilOpens(main, R.id.card_telegram, "https://t.me/bravegames_support");
        clickUntilOpens(main, R.id.btn_update_app, "https://bravegames.example/help");

        // Drops the WhatsApp number and changes the Telegram link on the server for the rest of
        // this test.
        TestSupport.backend("setContactInfo", null, "https://t.me/x");
        // Leaving Help and selecting it again is what the test relies on for the screen to fetch
        // the changed contacts.
        tab(R.id.nav_home);
        tab(R.id.nav_help);
        clickUntilOpens(main, R.id.card_telegram, "https://t.me/x");
        main.findViewById(R.id.card_whatsapp).performClick();
        assertEquals("WhatsApp contact not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void helpActivityOpensTheHelpLinkAndBackClosesIt() throws Exception {
        drawer(R.id.nav_help_support);
        // The drawer item starts HelpActivity from MainActivity; its intent is popped here and
        // used to build that activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        clickUntilOpens(help, R.id.btn_update_app, "https://bravegames.example/help");
        help.findViewById(R.id.btn_back).performClick();
        assertTrue(help.isFinishing());
    }

    private void tab(int id) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(id);
        // Runs the main-looper work the selection queued, so the screen it switches to is in place
        // before views are looked up.
        shadowOf(getMainLooper()).idle();
    }

    private void drawer(int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        shadowOf(getMainLooper()).idle();
    }

    private void withdraw(String amount) {
        ((EditText) main.findViewById(R.id.et_amount)).setText(amount);
        main.findViewById(R.id.btn_withdraw).performClick();
    }

    private void changePassword(String old, String fresh, String confirm) {
        ((EditText) main.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) main.findViewById(R.id.et_new_password)).setText(fresh);
        ((EditText) main.findViewById(R.id.et_confirm_password)).setText(confirm);
        main.findViewById(R.id.btn_change_password).performClick();
    }

    private static int login(String password) throws Exception {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("phone", TestSupport.PHONE);
        credentials.addProperty("password", password);
        // Calls the API synchronously on the test thread and returns only the HTTP status, 200 or
        // 401 in these tests.
        return RetrofitClient.getApiService().login(credentials).execute().code();
    }

    /** Taps until the screen's links have arrived and the tap opens an ACTION_VIEW on a URL starting with prefix. */
    private static void clickUntilOpens(Activity activity, int id, String prefix) throws Exception {
        TestSupport.waitFor(() -> {
            activity.findViewById(id).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction()) && next.getDataString().startsWith(prefix);
        });
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** Row i as the list's adapter builds it (the test screen is too short to lay every row out). */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int i) {
        // The unchecked cast lets createViewHolder and bindViewHolder, which take the adapter's
        // holder type, accept a plain ViewHolder.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Each call makes a new holder bound to position i, so rows can be read in any order and
        // none is reused.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static String now(ZoneId zone, String pattern) {
        // Locale.ENGLISH keeps month names and AM/PM in English whatever the default locale, as
        // the asserted dates expect.
        return ZonedDateTime.now(zone).format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
    }

    private static String text(Object parent, int id) {
        // Looks the id up in either an Activity or a View; a missing id gives null, and getText
        // then throws.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static String allText(View view) {
        if (view instanceof TextView) {
            // Any TextView, buttons included, ends the descent; each text is followed by a newline
            // so separate strings don't run together.
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(allText(((ViewGroup) view).getChildAt(i)));
            }
        }
        // Views that are neither give an empty string; children are joined depth first in child
        // order.
        return text.toString();
    }
}
