/*
 * Exercises the Starline screen reached from Home: its 13 hourly slots with their results and
 * betting status, the admin's closed flag, the minute each slot stops taking bids under the test
 * clock, the betting activity's ank and pana grids with their running total, placing a bid, the
 * bid history, and the Withdrawal shortcut. setUp signs in at 9:00, before any slot closes.
 * openStarline builds MainActivity and stores it in main, which current and startNext read, so
 * each test calls openStarline before them. row scrolls and lays out a list position before
 * returning its view, and amountField finds an entry field by the label of its grid cell.
 */
package com.example.bravegames;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bravegames.models.StarlineGame;
import com.example.bravegames.utils.PanaConstants;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** The Starline slots, betting on a slot, its bid history and the Withdrawal shortcut. */
@RunWith(RobolectricTestRunner.class)
public class StarlineTest {
    /**
     * Set by openStarline and read by current and startNext; it is null until openStarline runs.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.setClock(9, 0);
        TestSupport.signIn();
    }

    @Test
    public void slotsShowResultsAndTheAdminClosedFlag() throws Exception {
        // The backend switch is set before the screen opens; the closed status can reach the rows
        // after they are first shown, so the test waits for it.
        TestSupport.backend("setStarlineClosed", true);
        RecyclerView slots = openStarline();
        TestSupport.waitFor(() -> "STARLINE CLOSED".equals(text(row(slots, 0), R.id.tv_betting_status)));
        // The list holds 13 slots, from 10:00 AM in row 0 to 10:00 PM in row 12.
        assertEquals(13, slots.getAdapter().getItemCount());
        // These are the result texts expected for rows 0 to 4, in order.
        String[] results = {"1-128", "2-570", "1-146", "Loading...", "***"};
        for (int i = 0; i < results.length; i++) {
            assertEquals(results[i], text(row(slots, i), R.id.tv_result));
        }
        assertEquals("10:00 PM Starline", text(row(slots, 12), R.id.tv_game_name));
        assertEquals("***", text(row(slots, 12), R.id.tv_result));
        // The last bid time is ten minutes before the result time: 09:50 AM against 10:00 AM.
        assertEquals("Last Bid Time: 09:50 AM", text(row(slots, 0), R.id.tv_open_time));
        assertEquals("Result Time: 10:00 AM", text(row(slots, 0), R.id.tv_close_time));
        // While the admin flag is on, every row shows closed, even though at 9:00 all slots would
        // otherwise be open.
        for (int i = 0; i < 13; i++) {
            assertEquals("STARLINE CLOSED", text(row(slots, i), R.id.tv_betting_status));
        }
        assertEquals("Starline games are closed today. Please come back tomorrow.", ShadowToast.getTextOfLatestToast());

        // Tapping Play is refused with a toast, and no activity is started.
        row(slots, 0).findViewById(R.id.btn_play).performClick();
        assertEquals("Starline games are currently closed by admin", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void betOnASlotIsPlacedAndShownInItsHistory() throws Exception {
        RecyclerView slots = openStarline();
        assertEquals("BETTING OPEN", text(row(slots, 0), R.id.tv_betting_status));
        // Tapping the row's play_border opens betting just as the Play button does.
        row(slots, 0).findViewById(R.id.play_border).performClick();
        StarlineBettingActivity betting = startNext(StarlineBettingActivity.class);
        assertEquals("10:00 AM Starline", text(betting.getWindow().getDecorView(), R.id.tv_game_title));

        // The bet is 50 on single ank 3 plus 20 on pana 128 under category 1 (1+2+8 = 11, which
        // ends in 1), so the total is 70 and the balance goes from 1000 to 930.
        amountField(betting.findViewById(R.id.grid_single_ank), "3").setText("50");
        betting.findViewById(R.id.cv_pana).performClick();
        pickCategory(betting, 1);
        amountField(betting.findViewById(R.id.grid_pana_numbers), "128").setText("20");
        assertEquals("Total: ₹70", text(betting.getWindow().getDecorView(), R.id.tv_total_amount));
        TextView placeBid = betting.findViewById(R.id.btn_place_bid);
        assertEquals("PLACE BID (₹70)", placeBid.getText().toString());

        placeBid.performClick();
        TestSupport.waitFor(betting::isFinishing);
        assertEquals("Bids placed successfully\nNew Balance: ₹930", ShadowToast.getTextOfLatestToast());
        assertEquals("930", TestSupport.prefs().getString("balance", null));

        current().getView().findViewById(R.id.btn_view_bid_history).performClick();
        StarlineBidHistoryActivity history = startNext(StarlineBidHistoryActivity.class);
        RecyclerView bids = history.findViewById(R.id.rv_bid_history);
        TestSupport.waitFor(() -> bids.getAdapter() != null);
        assertEquals(2, bids.getAdapter().getItemCount());
        // The two bids are collected into a set because the test does not check their order;
        // amounts are shown with two decimals, such as ₹50.00.
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            View bid = row(bids, i);
            shown.add(text(bid, R.id.tv_game_time) + "|" + text(bid, R.id.tv_bet_type) + "|"
                    + text(bid, R.id.tv_number) + "|" + text(bid, R.id.tv_amount));
        }
        assertEquals(Set.of("10:00 AM|Single Ank|3|₹50.00", "10:00 AM|Single Pana|128|₹20.00"), shown);
    }

    @Test
    public void withdrawalOpensTheWithdrawTab() throws Exception {
        openStarline();
        // The shortcut switches the shell to its Withdraw tab rather than starting an activity.
        current().getView().findViewById(R.id.btn_withdrawal).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.id.nav_withdraw, ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertTrue(current() instanceof WithdrawFragment);
    }

    @Test
    public void slotsTakeBidsUpToTheirCloseMinute() throws Exception {
        // 12:30 PM: the 10, 11 and 12 o'clock slots have closed, the 1 PM slot (bids to 12:50 PM) is open.
        TestSupport.setClock(12, 31);
        RecyclerView slots = openStarline();
        for (int i = 0; i < 13; i++) {
            // At 12:31 only rows 0 to 2 are closed, since the 1 PM slot takes bids until 12:50.
            assertEquals(i < 3 ? "BETTING CLOSED" : "BETTING OPEN", text(row(slots, i), R.id.tv_betting_status));
        }
        View play = row(slots, 2).findViewById(R.id.btn_play);
        assertFalse(play.isEnabled());
        // performClick runs the listener even on a disabled view, so this checks that the listener
        // itself refuses the bet and names the slot.
        play.performClick();
        assertEquals("Betting is closed for 12:00 PM Starline", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // isBettingOpen reads the clock on every call, so the same list can be checked at several
        // times by moving the clock.
        List<StarlineGame> games = StarlineGame.getAllGames();
        TestSupport.setClock(9, 49);
        assertTrue(games.get(0).isBettingOpen());
        // Slot 0 stops taking bids at 9:50, so it is open at 9:49 and closed at 9:53, while slot
        // 1, closing at 10:50, is still open.
        TestSupport.setClock(9, 53);
        assertFalse(games.get(0).isBettingOpen());
        assertTrue(games.get(1).isBettingOpen());
        // Slot 12 stops taking bids at 9:50 PM, so it is closed at 9:55 PM.
        TestSupport.setClock(21, 55);
        assertFalse(games.get(12).isBettingOpen());
        // The date is dropped, so after midnight every slot is open again.
        TestSupport.setClock(0, 30);
        assertTrue(games.get(12).isBettingOpen());

        // A slot whose close minute is now still takes bids; one that closed a minute ago does not.
        SimpleDateFormat hhmm = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        long now = System.currentTimeMillis();
        // The time string is formatted to the minute, so a close minute equal to the current
        // minute still counts as open, and one a minute earlier counts as closed.
        assertTrue(new StarlineGame("x", "", "", hhmm.format(new Date(now))).isBettingOpen());
        assertFalse(new StarlineGame("x", "", "", hhmm.format(new Date(now - 60_000))).isBettingOpen());
    }

    @Test
    public void panaCategoriesListPanasOfTheirAnkAndKeepEarlierAmounts() throws Exception {
        RecyclerView slots = openStarline();
        // Row 4 is the 2 PM slot, which is open at 9:00.
        row(slots, 4).findViewById(R.id.btn_play).performClick();
        StarlineBettingActivity betting = startNext(StarlineBettingActivity.class);
        betting.findViewById(R.id.cv_pana).performClick();
        assertEquals(View.VISIBLE, betting.findViewById(R.id.ll_pana_section).getVisibility());
        assertEquals(View.GONE, betting.findViewById(R.id.ll_single_ank_section).getVisibility());

        GridLayout numbers = betting.findViewById(R.id.grid_pana_numbers);
        Set<String> all = new HashSet<>();
        for (int ank = 0; ank <= 9; ank++) {
            // Category children are clicked by position, so category index ank is the one titled
            // "Pana ank".
            pickCategory(betting, ank);
            assertEquals("Pana " + ank + " Panas", text(betting.getWindow().getDecorView(), R.id.tv_pana_numbers_title));
            // Each category shows exactly the entries of PanaConstants.getPanaList for that
            // category, and at least 20 of them.
            assertEquals(PanaConstants.getPanaList("Pana " + ank).size(), numbers.getChildCount());
            assertTrue(numbers.getChildCount() >= 20);
            for (int i = 0; i < numbers.getChildCount(); i++) {
                String pana = ((TextView) ((ViewGroup) numbers.getChildAt(i)).getChildAt(0)).getText().toString();
                // Each set of three digits is listed once, whatever their order.
                char[] digits = pana.toCharArray();
                Arrays.sort(digits);
                // The sorted digits act as a key, so the same three digits in another order
                // anywhere in the ten categories would fail add.
                assertTrue(pana, pana.matches("\\d{3}") && all.add(new String(digits)));
                // Each pana's digit sum ends in its category's ank; for example 128 gives 11,
                // which falls under ank 1.
                assertEquals(pana, ank, pana.chars().map(c -> c - '0').sum() % 10);
            }
        }

        // An amount entered under one category still counts after another category is shown.
        pickCategory(betting, 0);
        amountField(numbers, "127").setText("30");
        pickCategory(betting, 9);
        amountField(numbers, "900").setText("15");
        // The 30 on 127 (digit sum 10, ank 0) is still counted after switching to ank 9, and
        // adding 15 on 900 (digit sum 9) gives 45.
        assertEquals("Total: ₹45", text(betting.getWindow().getDecorView(), R.id.tv_total_amount));
    }

    @Test
    public void placeBidRefusesAnEmptyBetAndOneOverTheBalance() throws Exception {
        RecyclerView slots = openStarline();
        row(slots, 0).findViewById(R.id.btn_play).performClick();
        StarlineBettingActivity betting = startNext(StarlineBettingActivity.class);
        TextView placeBid = betting.findViewById(R.id.btn_place_bid);
        EditText ank7 = amountField(betting.findViewById(R.id.grid_single_ank), "7");

        placeBid.performClick();
        assertEquals("Please select at least one bet", ShadowToast.getTextOfLatestToast());
        // A zero amount is no bet.
        ank7.setText("0");
        // With a zero total the button shows no amount, and placing the bid is refused just as
        // with no entry at all.
        assertEquals("PLACE BID", placeBid.getText().toString());
        placeBid.performClick();
        assertEquals("Please select at least one bet", ShadowToast.getTextOfLatestToast());

        // 1500 is more than the 1000 balance, so the server refuses the bid: the toast begins with
        // "Failed" and names the reason, the activity stays open and the saved balance is
        // unchanged.
        ank7.setText("1500");
        placeBid.performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Failed"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Insufficient balance"));
        assertFalse(betting.isFinishing());
        assertEquals("1000", TestSupport.prefs().getString("balance", null));
    }

    /** The signed-in user's Home → the Starline quick action; waits for the results to arrive. */
    private RecyclerView openStarline() throws Exception {
        // Each call builds a new MainActivity and replaces main, then waits for row 0 to show
        // 1-128 as the sign that results have loaded.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.btn_starline).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(current() instanceof StarlineFragment);
        RecyclerView slots = current().getView().findViewById(R.id.rv_starline_games);
        TestSupport.waitFor(() -> "1-128".equals(text(row(slots, 0), R.id.tv_result)));
        return slots;
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private <T extends android.app.Activity> T startNext(Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so a second call reads the next
        // started activity; building from that intent carries extras such as the slot title.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // scroll and a 20 ms frame must come first, or itemView throws.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: the list lays out its rows
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        // The id must belong to a TextView inside root, or the cast or the getText call fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void pickCategory(StarlineBettingActivity betting, int ank) {
        ((GridLayout) betting.findViewById(R.id.grid_pana_categories)).getChildAt(ank).performClick();
    }

    /** The amount field of the grid cell labelled with this ank or pana. */
    private static EditText amountField(GridLayout grid, String label) {
        // Every cell is expected to hold its label as child 0 and its EditText as child 1; if no
        // label matches, the test fails with an AssertionError.
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup cell = (ViewGroup) grid.getChildAt(i);
            if (((TextView) cell.getChildAt(0)).getText().toString().equals(label)) {
                return (EditText) cell.getChildAt(1);
            }
        }
        throw new AssertionError("no cell " + label);
    }
}
