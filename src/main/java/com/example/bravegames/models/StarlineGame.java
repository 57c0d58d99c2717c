package com.example.bravegames.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Model class representing a Starline game time slot
 * Includes game timings, result display time, and betting window
 */
public class StarlineGame {
    private String name; // e.g., "10:00 AM Starline"
    private String resultTime; // Time when result is displayed
    private String openBidTime; // When users can start placing bids
    private String closeBidTime; // When users must stop placing bids

    public StarlineGame(String name, String resultTime, String openBidTime, String closeBidTime) {
        this.name = name;
        this.resultTime = resultTime;
        this.openBidTime = openBidTime;
        this.closeBidTime = closeBidTime;
    }

    public String getName() {
        return name;
    }

    public String getResultTime() {
        return resultTime;
    }

    public String getOpenBidTime() {
        return openBidTime;
    }

    public String getCloseBidTime() {
        return closeBidTime;
    }

    /**
     * Check if betting is currently open for this game
     * @return true if current time is not past the close bid time
     */
    public boolean isBettingOpen() {
        // The current time is formatted and re-parsed with the same minute-precision pattern, so
        // both Dates fall on the same epoch day and only time of day is compared. At 09:50:40 the
        // current value becomes "09:50 AM", which equals a close time of "09:50 AM", so betting is
        // still open; from 09:51 it is closed. Because the date is dropped, after midnight every
        // game counts as open again until its close time. closeBidTime must fit "hh:mm a" in
        // English; an unparseable value yields false.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Calendar now = Calendar.getInstance();
            String currentTimeStr = sdf.format(now.getTime());

            Date currentTime = sdf.parse(currentTimeStr);
            // Only check close time - if close time hasn't passed, betting is open
            Date closeTime = sdf.parse(closeBidTime);

            // Betting is open only if current time is before or equal to close bid time
            return currentTime != null && closeTime != null && currentTime.compareTo(closeTime) <= 0;

        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Get formatted list of all 13 Starline game times
     */
    public static List<StarlineGame> getAllGames() {
        // Each slot opens bids one hour before its result time and closes them ten minutes before.
        // For example, result 10:00 AM, open 09:00 AM, close 09:50 AM. The slots are in ascending
        // result-time order, and a new list is built on every call.
        List<StarlineGame> games = new ArrayList<>();

        // Create game time slots: 10 AM - 10 PM (13 games total)
        games.add(new StarlineGame("10:00 AM Starline", "10:00 AM", "09:00 AM", "09:50 AM"));
        games.add(new StarlineGame("11:00 AM Starline", "11:00 AM", "10:00 AM", "10:50 AM"));
        games.add(new StarlineGame("12:00 PM Starline", "12:00 PM", "11:00 AM", "11:50 AM"));
        games.add(new StarlineGame("01:00 PM Starline", "01:00 PM", "12:00 PM", "12:50 PM"));
        games.add(new StarlineGame("02:00 PM Starline", "02:00 PM", "01:00 PM", "01:50 PM"));
        games.add(new StarlineGame("03:00 PM Starline", "03:00 PM", "02:00 PM", "02:50 PM"));
        games.add(new StarlineGame("04:00 PM Starline", "04:00 PM", "03:00 PM", "03:50 PM"));
        games.add(new StarlineGame("05:00 PM Starline", "05:00 PM", "04:00 PM", "04:50 PM"));
        games.add(new StarlineGame("06:00 PM Starline", "06:00 PM", "05:00 PM", "05:50 PM"));
        games.add(new StarlineGame("07:00 PM Starline", "07:00 PM", "06:00 PM", "06:50 PM"));
        games.add(new StarlineGame("08:00 PM Starline", "08:00 PM", "07:00 PM", "07:50 PM"));
        games.add(new StarlineGame("09:00 PM Starline", "09:00 PM", "08:00 PM", "08:50 PM"));
        games.add(new StarlineGame("10:00 PM Starline", "10:00 PM", "09:00 PM", "09:50 PM"));

        return games;
    }

    /**
     * Get the game time key (the result time)
     */
    public String getGameTimeKey() {
        // The key is the bare result time, e.g. "10:00 AM", not the name "10:00 AM Starline".
        return resultTime;
    }

    @Override
    public String toString() {
        // Because this calls isBettingOpen, the output depends on the current clock.
        return "StarlineGame{" +
                "name='" + name + '\'' +
                ", resultTime='" + resultTime + '\'' +
                ", openBidTime='" + openBidTime + '\'' +
                ", closeBidTime='" + closeBidTime + '\'' +
                ", bettingOpen=" + isBettingOpen() +
                '}';
    }
}
