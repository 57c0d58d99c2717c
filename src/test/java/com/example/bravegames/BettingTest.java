/*
 * Robolectric tests that drive the real MainActivity against the backend TestSupport prepares. A
 * typical test sets the clock and signs in, taps a game card, picks a bet type from its menu,
 * fills the bet dialog and presses Place Bid. It then checks the toast, the toolbar balance and
 * the Bid History rows. The helpers find views by id or by label text, idle the main looper so
 * posted work runs, and wait through TestSupport.waitFor for replies that arrive off the main
 * thread. Each test that calls start begins at ₹1000, so every expected balance is 1000 minus the
 * bids accepted.
 */
package com.example.bravegames;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bravegames.api.RetrofitClient;
import com.example.bravegames.utils.PanaConstants;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Main-game betting from the Home cards, and the Bid History tab. */
@RunWith(RobolectricTestRunner.class)
public class BettingTest {
    /**
     * Set by start, and replaced when a test rebuilds the activity; every helper that reads views
     * goes through it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs before every test; start then relies on the fresh ₹1000 balance it waits for.
        TestSupport.backend();
    }

    @Test
    public void singleAnkBidsAreCheckedPlacedAndDeducted() throws Exception {
        // At 9:00 the games used here accept open-session bets; the assertions below depend on
        // that.
        start(9, 0);
        View d = bet(R.id.game_kalyan, R.id.btn_single_ank_open, "single_ank_betting");
        // An empty grid is refused in the dialog itself, before any request is made.
        submit(d, "Please enter amount for at least one number");
        amount(d, R.id.tv_number, "3").setText("5");
        // One amount under ₹10 blocks the whole submission, and the toast names the number.
        submit(d, "Minimum ₹10 for number 3");
        amount(d, R.id.tv_number, "3").setText("20");
        amount(d, R.id.tv_number, "7").setText("30");
        // 20 + 30 = 50 is sent, so the balance falls from 1000 to 950.
        submit(d, "All bids placed successfully! Total: ₹50");
        assertBalance("₹950");
    }

    @Test
    public void jodiBidsAreCheckedPlacedAndDeducted() throws Exception {
        start(9, 0);
        View d = bet(R.id.game_sridevi, R.id.btn_jodi, "jodi_betting");
        // With no amount entered the dialog refuses at once; jodi labels are two digits, "09"
        // included.
        submit(d, "Please add at least one jodi with amount");
        amount(d, R.id.tv_number, "09").setText("5");
        submit(d, "Minimum ₹10 for jodi 09");
        amount(d, R.id.tv_number, "09").setText("10");
        amount(d, R.id.tv_number, "45").setText("40");
        // 10 + 40 = 50, so 1000 − 50 = 950.
        submit(d, "All bids placed successfully! Total: ₹50");
        assertBalance("₹950");
    }

    @Test
    public void panaBidsAcceptOnlyListedPanas() throws Exception {
        start(9, 0);
        View d = bet(R.id.game_time_bazar, R.id.btn_pana_open, "pana_betting");
        // Three local refusals in order: empty input, a length other than 3, and a 3-digit value
        // absent from the pana tables.
        String[][] refused = {{"", "Please enter pana number"}, {"12", "Pana must be 3 digits"},
                {"321", "Invalid pana number (not in OTC list)"}};
        for (String[] entry : refused) {
            addPana(d, entry[0]);
            assertEquals(entry[1], toast());
        }
        addPana(d, "128");
        addPana(d, "777");
        // Adding 128 a second time is refused, so only 128 and 777 remain as rows.
        addPana(d, "128");
        assertEquals("Pana already added", toast());
        submit(d, "Please add at least one pana with amount");
        amount(d, R.id.tv_pana, "128").setText("5");
        submit(d, "Minimum ₹10 for pana 128");
        amount(d, R.id.tv_pana, "128").setText("10");
        amount(d, R.id.tv_pana, "777").setText("20");
        // 10 + 20 = 30, so 1000 − 30 = 970; this success text is shorter than the single-ank and
        // jodi one.
        submit(d, "All bids placed! Total: ₹30");
        assertBalance("₹970");
    }

    @Test
    public void halfSangamCombinationsAreBidAndListedInBidHistory() throws Exception {
        start(9, 0);
        View d = bet(R.id.game_milan_night, R.id.btn_half_sangam_open, "half_sangam_betting");
        submit(d, "Please select at least one ank");
        pickAnks(d, "2", "5");
        submit(d, "Please enter at least one pana");
        text(d, R.id.et_pana_input, "12");
        submit(d, "Invalid pana: 12 (must be 3 digits)");
        // Two panas times two anks gives four open-session bids, one per pair.
        text(d, R.id.et_pana_input, "128,470");
        text(d, R.id.et_bid_amount, "5");
        submit(d, "Minimum bid amount is ₹10");
        text(d, R.id.et_bid_amount, "10");
        // Four bids at ₹10 each is ₹40.
        submit(d, "All bids placed! Total: ₹40");

        // bet() taps the card again only if the bet-type menu is no longer shown.
        d = bet(R.id.game_milan_night, R.id.btn_half_sangam_close, "half_sangam_betting");
        pickAnks(d, "3");
        text(d, R.id.et_pana_input, "470");
        text(d, R.id.et_bid_amount, "15");
        submit(d, "All bids placed! Total: ₹15");
        // 1000 − 40 − 15 = 945.
        assertBalance("₹945");

        // Sorted so the check does not depend on the server's order. Open bids read "OP:pana
        // CA:ank" and close bids "OA:ank CP:pana".
        List<String> rows = historyRows();
        Collections.sort(rows);
        assertEquals(Arrays.asList(
                "MILAN NIGHT|Half Sangam|OA:3 CP:470|₹15|close",
                "MILAN NIGHT|Half Sangam|OP:128 CA:2|₹10|open",
                "MILAN NIGHT|Half Sangam|OP:128 CA:5|₹10|open",
                "MILAN NIGHT|Half Sangam|OP:470 CA:2|₹10|open",
                "MILAN NIGHT|Half Sangam|OP:470 CA:5|₹10|open"), rows);
    }

    @Test
    public void fullSangamIsCheckedAndRefusedPastTheBalance() throws Exception {
        start(9, 0);
        View d = bet(R.id.game_rajdhani_day, R.id.btn_full_sangam, "full_sangam_betting");
        submit(d, "Please enter Open Pana");
        text(d, R.id.et_open_pana, "321");
        submit(d, "Invalid Open Pana (not in OTC list)");
        text(d, R.id.et_open_pana, "128");
        submit(d, "Please enter Close Pana");
        text(d, R.id.et_close_pana, "470");
        text(d, R.id.et_bid_amount, "5");
        submit(d, "Minimum bid amount is ₹10");

        // ₹2000 is more than the ₹1000 balance, so the server refuses it, and the toast carries
        // the HTTP 402 reason phrase.
        text(d, R.id.et_bid_amount, "2000");
        submit(d, "Failed to place bid: Payment Required");
        // A refused bid leaves the dialog open with Place Bid enabled again, so the amount can be
        // corrected in place.
        assertNotNull(fm().findFragmentByTag("full_sangam_betting"));
        assertTrue(d.findViewById(R.id.btn_submit_bid).isEnabled());

        text(d, R.id.et_bid_amount, "50");
        submit(d, "Bid placed successfully! Amount: ₹50");
        // Only an accepted bid dismisses the dialog, and only once its reply arrives, so the test
        // waits for that.
        TestSupport.waitFor(() -> fm().findFragmentByTag("full_sangam_betting") == null);
        assertBalance("₹950");
        assertEquals(Collections.singletonList("RAJDHANI DAY|Full Sangam|128-470|₹50|open"), historyRows());
    }

    /**
     * Each dialog is closed while its request is still pending. The test then polls the history
     * endpoint directly until all five bids are recorded, which shows the replies were handled
     * without the dialogs and that no bid was lost.
     */
    @Test
    public void placeBidHoldsUntilTheRepliesAndTheDialogMayCloseMeanwhile() throws Exception {
        start(9, 0);
        View d = bet(R.id.game_kalyan, R.id.btn_single_ank_open, "single_ank_betting");
        amount(d, R.id.tv_number, "3").setText("10");
        placeAndClose(d);
        d = bet(R.id.game_kalyan, R.id.btn_jodi, "jodi_betting");
        amount(d, R.id.tv_number, "45").setText("10");
        placeAndClose(d);
        d = bet(R.id.game_kalyan, R.id.btn_pana_open, "pana_betting");
        addPana(d, "128");
        amount(d, R.id.tv_pana, "128").setText("10");
        placeAndClose(d);
        d = bet(R.id.game_kalyan, R.id.btn_half_sangam_open, "half_sangam_betting");
        pickAnks(d, "2");
        text(d, R.id.et_pana_input, "470");
        text(d, R.id.et_bid_amount, "10");
        placeAndClose(d);
        d = bet(R.id.game_kalyan, R.id.btn_full_sangam, "full_sangam_betting");
        text(d, R.id.et_open_pana, "128");
        text(d, R.id.et_close_pana, "470");
        text(d, R.id.et_bid_amount, "10");
        placeAndClose(d);

        // The replies reach closed dialogs; each bid was placed once.
        String token = "Token " + TestSupport.prefs().getString("auth_token", null);
        // Calls the API on this thread with execute(); an IOException is turned into a test
        // failure.
        TestSupport.waitFor(() -> {
            try {
                return RetrofitClient.getApiService().getBidHistory(token).execute().body().size() == 5;
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        // Half a second more lets any further request land before the balance is read. A bid sent
        // twice would then show as more than the 5 × ₹10 = ₹50 deducted.
        long settle = System.currentTimeMillis() + 500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > settle);
        assertBalance("₹950");
    }

    @Test
    public void bettingFollowsTheGameClock() throws Exception {
        // MILAN DAY: betting from 7 AM, open-session bids until 10:00 AM, close-session bids until 12:00 PM.
        start(6, 30);
        // At 6:30 the card only toasts; no bet-type menu is added.
        main.findViewById(R.id.game_milan_day).performClick();
        assertEquals("Game will be open at 7 AM", toast());
        assertNull(fm().findFragmentByTag("betting_dialog"));

        // At 11:00 the card is live again, but every open-session choice is refused because open
        // bids ended at 10:00.
        moveClock(11, 0, () -> "BETTING IS OPEN".contentEquals(((TextView) main.findViewById(R.id.tv_betting_status_milan_day)).getText()));
        main.findViewById(R.id.game_milan_day).performClick();
        shadowOf(getMainLooper()).idle();
        View menu = fm().findFragmentByTag("betting_dialog").requireView();
        int[] open = {R.id.btn_single_ank_open, R.id.btn_jodi, R.id.btn_pana_open, R.id.btn_half_sangam_open, R.id.btn_full_sangam};
        for (int choice : open) {
            // Reset each round, so the assertion sees this click's toast and not the one before.
            ShadowToast.reset();
            menu.findViewById(choice).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals("Open bidding closed at 10:00 AM", toast());
        }
        String[] tags = {"single_ank_betting", "jodi_betting", "pana_betting", "half_sangam_betting", "full_sangam_betting"};
        for (String tag : tags) {
            assertNull(fm().findFragmentByTag(tag));
        }
        // Jodi and Full Sangam are refused with the open choices, so only these three have a
        // close-session variant. Their dialogs still open before noon.
        int[] close = {R.id.btn_single_ank_close, R.id.btn_pana_close, R.id.btn_half_sangam_close};
        String[] closeTags = {"single_ank_betting", "pana_betting", "half_sangam_betting"};
        for (int i = 0; i < close.length; i++) {
            menu.findViewById(close[i]).performClick();
            shadowOf(getMainLooper()).idle();
            assertNotNull(fm().findFragmentByTag(closeTags[i]));
        }

        // At 12:30 the card has moved to the closed section, and tapping it only toasts.
        moveClock(12, 30, () -> main.findViewById(R.id.closed_game_milan_day).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.closed_game_milan_day).performClick();
        assertEquals("Game will be open soon", toast());
    }

    @Test
    public void bidHistoryShowsEmptyAndErrorStates() throws Exception {
        start(9, 0);
        assertEquals("No bids placed yet", historyMessage());

        // An unknown token makes the history call fail. The activity is rebuilt so it picks up the
        // new value from preferences.
        TestSupport.prefs().edit().putString("auth_token", "expired").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Failed to load bid history", historyMessage());
    }

    @Test
    public void panaTablesGroupEachPanaUnderItsTotal() {
        // Counts only the entries of OTCPanaData's groups; PanaConstants' lists are checked for
        // totals but not counted.
        int count = 0;
        for (int total = 0; total <= 9; total++) {
            for (String pana : OTCPanaData.getPanasByTotal(total)) {
                // Every pana filed under total t in either table must give t from calculateTotal;
                // the pana itself is the failure message.
                assertEquals(pana, total, OTCPanaData.calculateTotal(pana));
                count++;
            }
            for (String pana : PanaConstants.getPanaList("Pana " + total)) {
                assertEquals(pana, total, OTCPanaData.calculateTotal(pana));
            }
        }
        // The number of panas across the ten OTCPanaData groups, totals 0 to 9.
        assertEquals(219, count);
        // The pana dialogs look a pana up in the group of its own total.
        for (String triple : new String[] {"111", "222", "333", "444", "555", "666", "777", "888", "999"}) {
            assertEquals("Triple Pana", OTCPanaData.getPanaType(triple));
            assertTrue(triple, OTCPanaData.getPanasByTotal(OTCPanaData.calculateTotal(triple)).contains(triple));
        }
        // Two equal digits make a Double Pana, wherever the repeated digit sits; all three
        // distinct make a Single Pana.
        assertEquals("Double Pana", OTCPanaData.getPanaType("300"));
        assertEquals("Double Pana", OTCPanaData.getPanaType("188"));
        assertEquals("Single Pana", OTCPanaData.getPanaType("128"));
    }

    // ---- helpers ----

    /** Sets the clock, signs in, starts the app and waits until Home has the games and the toolbar the balance. */
    private void start(int hour, int minute) throws Exception {
        // The clock is set before the activity starts, so its first games request already sees the
        // chosen time.
        TestSupport.setClock(hour, minute);
        TestSupport.signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = main.findViewById(R.id.tv_betting_status_milan_day);
        TextView balance = main.findViewById(R.id.tv_balance);
        // A non-empty status means the games reply has been applied, and ₹1000 means the wallet
        // reply has.
        TestSupport.waitFor(() -> status.getText().length() > 0 && balance.getText().toString().equals("₹1000"));
    }

    /** Moves the clock and lets Home's 5-second refresh bring the games' new state. */
    private void moveClock(int hour, int minute, BooleanSupplier shown) throws Exception {
        TestSupport.setClock(hour, minute);
        // idleFor moves the looper past the refresh posted 5 s ahead; waitFor then covers the
        // reply's network round trip.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.waitFor(shown);
    }

    private FragmentManager fm() {
        return main.getSupportFragmentManager();
    }

    /** Taps a live game card on Home (unless its bet-type menu is still open), then a choice in the menu; returns the bet dialog's view. */
    private View bet(int cardId, int choiceId, String tag) {
        if (fm().findFragmentByTag("betting_dialog") == null) {
            main.findViewById(cardId).performClick();
            shadowOf(getMainLooper()).idle();
        }
        // Fails with NullPointerException if the tag is absent, for example when the card only
        // toasted.
        fm().findFragmentByTag("betting_dialog").requireView().findViewById(choiceId).performClick();
        shadowOf(getMainLooper()).idle();
        return fm().findFragmentByTag(tag).requireView();
    }

    /** Presses Place Bid and waits for the toast it leads to (at once for local checks, after the replies otherwise). */
    private static void submit(View dialog, String expectedToast) throws Exception {
        // Cleared first, so a toast from an earlier press cannot satisfy the wait.
        ShadowToast.reset();
        dialog.findViewById(R.id.btn_submit_bid).performClick();
        TestSupport.waitFor(() -> expectedToast.equals(toast()));
    }

    /** Presses Place Bid, which then stays off, and closes the dialog before the replies come. */
    private static void placeAndClose(View dialog) {
        dialog.findViewById(R.id.btn_submit_bid).performClick();
        assertFalse(dialog.findViewById(R.id.btn_submit_bid).isEnabled());
        // Dismisses the dialog while its request is still in flight.
        dialog.findViewById(R.id.btn_close_dialog).performClick();
    }

    private static void addPana(View dialog, String pana) {
        text(dialog, R.id.et_pana_input, pana);
        dialog.findViewById(R.id.btn_add_pana).performClick();
    }

    private static void pickAnks(View dialog, String... anks) {
        ViewGroup grid = dialog.findViewById(R.id.grid_ank);
        for (String ank : anks) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                // Matches by the cell's text; each cell with that text is tapped, and a tap
                // toggles its selection.
                if (((TextView) grid.getChildAt(i)).getText().toString().equals(ank)) {
                    grid.getChildAt(i).performClick();
                }
            }
        }
    }

    private static void text(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    /** The amount field of the item whose label (labelId) reads label. */
    private static EditText amount(View view, int labelId, String label) {
        // Depth-first search. A group matches only when the label is its direct child, so the
        // amount field comes from the same row, not from an ancestor that merely contains the
        // label somewhere below.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            TextView tv = group.findViewById(labelId);
            if (tv != null && tv.getParent() == group && tv.getText().toString().equals(label)) {
                return group.findViewById(R.id.et_amount);
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = amount(group.getChildAt(i), labelId, label);
                if (found != null) {
                    return found;
                }
            }
        }
        // null when no row has that label; the callers' setText then fails with
        // NullPointerException.
        return null;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets the toolbar's 5-second wallet refresh run and checks the balance it shows. */
    private void assertBalance(String expected) throws Exception {
        // Moves the looper past the toolbar refresh; the reply still has to arrive before the text
        // changes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        TextView balance = main.findViewById(R.id.tv_balance);
        // The wait is for any text other than the starting ₹1000, so this helper suits only cases
        // where the balance changed.
        TestSupport.waitFor(() -> !balance.getText().toString().equals("₹1000"));
        assertEquals(expected, balance.getText().toString());
    }

    private void openHistoryTab() {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_bid_history);
        shadowOf(getMainLooper()).idle();
    }

    private String historyMessage() throws Exception {
        openHistoryTab();
        TextView message = main.findViewById(R.id.tv_empty_state);
        TestSupport.waitFor(() -> message.getVisibility() == View.VISIBLE && main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return message.getText().toString();
    }

    /** Opens the Bid History tab and renders each row through its adapter: game|type|number|amount|session. */
    private List<String> historyRows() throws Exception {
        openHistoryTab();
        RecyclerView list = main.findViewById(R.id.rv_bid_history);
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Unchecked cast; the adapter's concrete holder type is not needed to create and bind
        // rows.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder per position, bound directly, so rows outside the visible area are
            // rendered too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            StringBuilder row = new StringBuilder();
            for (int id : new int[] {R.id.tv_bid_game_name, R.id.tv_bid_type, R.id.tv_bid_number, R.id.tv_bid_amount, R.id.tv_bid_session}) {
                // Joins the five fields with "|", giving rows such as "RAJDHANI DAY|Full
                // Sangam|128-470|₹50|open".
                row.append(row.length() > 0 ? "|" : "").append(((TextView) holder.itemView.findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }
}
