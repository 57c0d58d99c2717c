/*
 * Robolectric tests of the Home screen and Top Winners, run against the TestSupport backend.
 * startHome launches MainActivity and waits for the games reply. Each test then checks the update
 * dialog, live results, game cards, banner or navigation. The clock is set through TestSupport,
 * and Home's 5-second refresh runs by idling the main looper ahead, so cards change state without
 * restarting the activity. The Top Winners tests read and seed the TopWinnersPrefs file to check
 * masking, persistence for the day and renewal on a new day.
 */
package com.example.bravegames;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Home and Top Winners. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * The card background of a game whose betting is open, compared as an ARGB int.
     */
    private static final int GOLD = 0xFFFFD700;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.signIn();
        // 12:15 by default: Milan Day's noon cut-off has passed, and it sits inside Sridevi's bid
        // times of 11:00 AM to 01:00 PM.
        TestSupport.setClock(12, 15);
    }

    private MainActivity startHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // "--:--" remains until the games reply fills in the times.
        TestSupport.waitFor(() -> !text(main, R.id.tv_open_time_sridevi).equals("--:--"));
        return main;
    }

    @Test
    public void homeShowsResultsCardsBannerAndUpdate() throws Exception {
        MainActivity main = startHome();

        // The update check answers asynchronously, so its dialog may appear after Home is ready.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        assertEquals("A new version of Brave Games is available. Please update.",
                shadowOf(update).getMessage().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The positive button starts a VIEW intent carrying the download address.
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://bravegames.example/download", download.getDataString());

        // Live results: a plain result, one still loading and one counting down to its reveal.
        RecyclerView results = main.findViewById(R.id.rv_results);
        // Four rows are expected in the backend's results list.
        TestSupport.waitFor(() -> results.getChildCount() == 4);
        assertEquals(View.VISIBLE, main.findViewById(R.id.results_section).getVisibility());
        assertEquals("128-10-370", rowText(results, "MILAN DAY", R.id.tv_result));
        assertEquals(View.VISIBLE, row(results, "TIME BAZAR").findViewById(R.id.tv_loading).getVisibility());
        View kalyan = row(results, "KALYAN");
        assertEquals(View.GONE, kalyan.findViewById(R.id.tv_result).getVisibility());
        int countdown = Integer.parseInt(rowText(results, "KALYAN", R.id.tv_countdown));
        // The countdown is expected at 5 h 30 min, that is 19800 s, give or take 60 s.
        assertTrue("countdown " + countdown, Math.abs(countdown - (5 * 3600 + 30 * 60)) <= 60);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds of looper time must lower it by exactly 3, so the countdown ticks on the
        // main looper's clock, not on wall time.
        assertEquals("countdown " + countdown, countdown - 3, Integer.parseInt(rowText(results, "KALYAN", R.id.tv_countdown)));

        // Sridevi is open: live card, the backend's times, status, result and a gold border.
        CardView sridevi = main.findViewById(R.id.game_sridevi);
        assertEquals(View.VISIBLE, sridevi.getVisibility());
        assertEquals("11:30 AM", text(sridevi, R.id.tv_open_time_sridevi));
        assertEquals("01:30 PM", text(sridevi, R.id.tv_close_time_sridevi));
        assertEquals("11:00 AM", text(sridevi, R.id.tv_open_bid_time_sridevi));
        assertEquals("01:00 PM", text(sridevi, R.id.tv_close_bid_time_sridevi));
        assertEquals("BETTING IS OPEN", text(sridevi, R.id.tv_betting_status_sridevi));
        assertEquals("149-47-269", text(sridevi, R.id.tv_result_sridevi));
        assertEquals(GOLD, sridevi.getCardBackgroundColor().getDefaultColor());
        assertEquals("Loading...", text(main, R.id.tv_result_time_bazar));
        // Milan Day's bids closed at noon: it moved under "closed games".
        assertEquals(View.GONE, main.findViewById(R.id.game_milan_day).getVisibility());
        View closedMilanDay = main.findViewById(R.id.closed_game_milan_day);
        assertEquals(View.VISIBLE, closedMilanDay.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.closed_games_header).getVisibility());
        assertEquals("128-10-370", text(closedMilanDay, R.id.tv_result_milan_day));

        ImageView banner = main.findViewById(R.id.iv_cashback_banner);
        TestSupport.waitFor(() -> banner.getDrawable() != null);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // A closed card only toasts, while a live card opens the bet-type menu.
        closedMilanDay.performClick();
        assertEquals("Game will be open soon", ShadowToast.getTextOfLatestToast());
        sridevi.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("betting_dialog") instanceof BettingDialogFragment);

        main.findViewById(R.id.btn_starline).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(current(main) instanceof StarlineFragment);
    }

    @Test
    public void cardsFollowTheServerClockAcrossRefreshes() throws Exception {
        // Before 7 AM nothing is open yet: live cards, red status, no border, a toast on tap.
        TestSupport.setClock(6, 0);
        MainActivity main = startHome();
        CardView milanDay = main.findViewById(R.id.game_milan_day);
        assertEquals(View.VISIBLE, milanDay.getVisibility());
        assertEquals("BETTING IS CLOSED", text(milanDay, R.id.tv_betting_status_milan_day));
        assertNotEquals(GOLD, milanDay.getCardBackgroundColor().getDefaultColor());
        assertEquals(View.GONE, main.findViewById(R.id.closed_games_header).getVisibility());
        milanDay.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Game will be open at 7 AM", ShadowToast.getTextOfLatestToast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("betting_dialog"));

        // The 5-second refresh picks up the new state: at 11:00 Milan Day is open and gold.
        TestSupport.setClock(11, 0);
        refresh(() -> "BETTING IS OPEN".equals(text(milanDay, R.id.tv_betting_status_milan_day)));
        assertEquals(GOLD, milanDay.getCardBackgroundColor().getDefaultColor());

        // Late at night every game sits under "closed games".
        TestSupport.setClock(23, 30);
        refresh(() -> main.findViewById(R.id.closed_game_main_bazar).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, milanDay.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.game_main_bazar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.closed_games_header).getVisibility());
        main.findViewById(R.id.closed_game_main_bazar).performClick();
        assertEquals("Game will be open soon", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerAndUpdateStayHiddenWhenTheBackendHasNone() throws Exception {
        // Both backend entries are turned off before Home starts, so neither reply carries
        // content.
        TestSupport.backend("setActive", "cashback_banner", false);
        TestSupport.backend("setActive", "app_update", false);
        MainActivity main = startHome();
        for (int i = 0; i < 50; i++) { // a second for the banner and update replies to be handled
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(View.GONE, main.findViewById(R.id.iv_cashback_banner).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void chartOpensTheChartPageAndBackClosesIt() throws Exception {
        MainActivity main = startHome();
        main.findViewById(R.id.btn_chart).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the intent the chart button started, so its title and address come from that
        // intent.
        WebViewActivity chart = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Chart", text(chart, R.id.tv_title));
        WebView web = chart.findViewById(R.id.web_view);
        assertEquals("https://matka-world.com", shadowOf(web).getLastLoadedUrl());
        // Back finishes the activity rather than navigating inside the page.
        chart.findViewById(R.id.btn_back).performClick();
        assertTrue(chart.isFinishing());
    }

    @Test
    public void topWinnersListsTenMaskedWinnersKeptForTheDay() throws Exception {
        MainActivity main = startHome();
        List<String> first = openTopWinners(main);
        assertEquals(10, first.size());
        // Home's view is gone, and none of its timers is left running.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, homeTasksQueued());
        // Names are stored unmasked as "name|game|amount", with entries separated by ";".
        String[] saved = winnersPrefs().getString("winners_data", "").split(";");
        for (int i = 0; i < 10; i++) {
            String name = saved[i].split("\\|")[0];
            String shown = first.get(i).split(" / ")[1];
            assertTrue(first.get(i).startsWith((i + 1) + " / "));
            // Masking keeps each name's length and first letter.
            assertEquals(name.length(), shown.length());
            assertEquals(name.charAt(0), shown.charAt(0));
            assertTrue(shown.contains("*"));
        }

        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(current(main) instanceof HomeFragment);
        // Reopening on the same day shows the same list, read back from preferences.
        assertEquals(first, openTopWinners(main));
    }

    @Test
    public void winnersAreMaskedWordByWordAndRenewedOnANewIstDay() throws Exception {
        // The day is computed in Asia/Kolkata, so a device clock in another zone near midnight
        // does not count as a new day.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        String today = day.format(new Date());
        winnersPrefs().edit().putString("last_update_date", today)
                .putString("winners_data", "Xavier D'Souza|Kalyan|45000;Hari Om|Starline|30000;A Bc|Milan Day|50000")
                .commit();
        MainActivity main = startHome();
        List<String> kept = openTopWinners(main);
        assertEquals(3, kept.size());
        // In each word the first letter is kept. Words longer than two letters also keep the last:
        // "Xavier" becomes "X****r" and "D'Souza" becomes "D*****a". A two-letter word keeps one
        // letter ("Om" gives "O*"), and "A" is left as it is.
        assertTrue(kept.get(0).startsWith("1 / X****r D*****a / Kalyan / ₹"));
        assertTrue(kept.get(1).startsWith("2 / H**i O* / Starline / ₹"));
        assertTrue(kept.get(2).startsWith("3 / A B* / Milan Day / ₹"));

        // Yesterday's list is replaced by ten new winners, stored under today's date.
        winnersPrefs().edit().putString("last_update_date", "2000-01-01").commit();
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        List<String> renewed = openTopWinners(main);
        assertEquals(10, renewed.size());
        assertEquals(today, winnersPrefs().getString("last_update_date", null));
        assertEquals(10, winnersPrefs().getString("winners_data", "").split(";").length);
    }

    /** Taps Top Winners and returns each row as "rank / name / game / amount". */
    private static List<String> openTopWinners(MainActivity main) {
        main.findViewById(R.id.btn_top_winners).performClick();
        // 500 ms covers the fragment transaction and the list's first layout.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(current(main) instanceof TopWinnersFragment);
        RecyclerView list = main.findViewById(R.id.recycler_top_winners);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolled first, because findViewByPosition returns only views that are attached.
            list.scrollToPosition(i);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            View row = list.getLayoutManager().findViewByPosition(i);
            rows.add(text(row, R.id.tv_rank) + " / " + text(row, R.id.tv_winner_name) + " / "
                    + text(row, R.id.tv_game_type) + " / " + text(row, R.id.tv_win_amount));
        }
        return rows;
    }

    /** Messages in the main thread's queue that would run code of HomeFragment's. */
    private static int homeTasksQueued() throws Exception {
        // Uses reflection on the platform's queue fields to walk the pending messages. Lambdas and
        // inner classes of HomeFragment have class names starting with its own, so a match means
        // Home code is still scheduled.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int count = 0;
        for (Message m = (Message) head.get(getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(HomeFragment.class.getName())) {
                count++;
            }
        }
        return count;
    }

    /** Runs the 5-second refresh until the condition holds. */
    private static void refresh(java.util.function.BooleanSupplier condition) throws Exception {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.waitFor(condition);
    }

    private static android.content.SharedPreferences winnersPrefs() {
        // The same preferences file Top Winners reads and writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences("TopWinnersPrefs", Context.MODE_PRIVATE);
    }

    private static View row(RecyclerView list, String game) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tv_game_name).equals(game)) {
                return list.getChildAt(i);
            }
        }
        // Fails the test outright rather than returning null.
        throw new AssertionError("no row for " + game);
    }

    private static String rowText(RecyclerView list, String game, int id) {
        return text(row(list, game), id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Fragment current(MainActivity main) {
        // The fragment currently shown in the main container.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
