/*
 * Builds the home screen: it fetches four kinds of data over the API, and each callback updates
 * the views when it arrives. Those are the active results for a RecyclerView, the game list that
 * drives ten fixed game cards, a cashback banner image, and app-update info. Results and games are
 * fetched again every five seconds on the main thread while the fragment is resumed. Each game is
 * matched by name to a live card and a closed card, and its betting flags decide which card shows,
 * its status text and whether it gets a gold border. The game list from the last response is what
 * the card click handlers check before opening the betting dialog. Two main-thread handlers run
 * repeating chains: refresh follows resume and pause, and the card auto-scroll chain is cleared in
 * onDestroyView.
 */
package com.example.bravegames;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.bravegames.adapters.ResultAdapter;
import com.example.bravegames.api.RetrofitClient;
import com.example.bravegames.models.Game;
import com.example.bravegames.models.GameResult;
import com.example.bravegames.models.LatestResult;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {

    /**
     * Created in setupRecyclerView and fed by loadResults through setResults, so the RecyclerView
     * setup has to happen before any results response is handled. It stays null when the layout
     * has no rv_results view.
     */
    private ResultAdapter resultAdapter;
    private RecyclerView rvResults;
    /**
     * Game list from the most recent successful getGames response, replaced on every refresh and
     * sorted in place. It is null until the first response arrives, and isBettingOpenForGame and
     * getGameByName treat null as "not loaded yet" rather than failing.
     */
    private List<Game> gamesList;
    
    // Cashback banner
    private ImageView ivCashbackBanner;
    
    // Quick action buttons
    private LinearLayout btnChart, btnTopWinners, btnStarline;
    private TextView tvChartText, tvTopWinnersText, tvStarlineText;
    
    // Auto-refresh
    private Handler autoRefreshHandler;
    /**
     * One runnable instance is kept so that removeCallbacks in onResume, onPause and onDestroyView
     * can find and cancel exactly the chain that was posted.
     */
    private Runnable autoRefreshRunnable;
    // Game-card auto-scroll; its posts go with the view in onDestroyView
    private final Handler scrollHandler = new Handler(Looper.getMainLooper());
    /**
     * In milliseconds. It is used both as the delay before the first refresh and as the delay
     * before each repost, so a tick happens every 5000 ms after the previous one finishes.
     */
    private static final long AUTO_REFRESH_INTERVAL = 5000; // 5 seconds

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // All setup steps share one try block. If any step throws, the steps after it are skipped
        // (for example auto-refresh or the card listeners would not be set up), but the inflated
        // view is still returned and a short toast is shown.
        try {
            // Initialize quick action buttons
            btnChart = view.findViewById(R.id.btn_chart);
            btnTopWinners = view.findViewById(R.id.btn_top_winners);
            btnStarline = view.findViewById(R.id.btn_starline);
            
            tvChartText = view.findViewById(R.id.tv_chart_text);
            tvTopWinnersText = view.findViewById(R.id.tv_top_winners_text);
            tvStarlineText = view.findViewById(R.id.tv_starline_text);

            // Initialize RecyclerView
            rvResults = view.findViewById(R.id.rv_results);
            
            // Initialize cashback banner
            ivCashbackBanner = view.findViewById(R.id.iv_cashback_banner);
            
            // The adapter has to exist before loadResults, because the results callback hands its
            // list straight to resultAdapter.
            setupRecyclerView();
            loadResults();
            loadCashbackBanner();
            
            // Load games and update times from API
            loadGamesAndUpdateTimes(view);
            
            // Setup auto-refresh for results and games every 5 seconds
            setupAutoRefresh();
            
            // The click listeners use the button fields found above, so those lookups must come
            // first in this block.
            setupClickListeners();
            // Attaches listeners to the live cards and, through setupClosedGameClickListeners, to
            // the closed cards as well.
            setupGamePlayButtons(view);
            startPlayButtonAnimations(view);
            // Starts the repeating scroll chain on scrollHandler; onDestroyView clears it.
            setupAutoScrollForGameCards(view);
            startBorderGlowAnimation();
            
            // Check for app updates
            checkForAppUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            if (getContext() != null) {
                Toast.makeText(getContext(), "Error initializing home screen", Toast.LENGTH_SHORT).show();
            }
        }

        // Returned even when setup failed part-way, so the fragment still shows whatever the
        // layout provides.
        return view;
    }

    /**
     * If rv_results is missing nothing is set up and resultAdapter stays null.
     */
    private void setupRecyclerView() {
        if (rvResults != null) {
            resultAdapter = new ResultAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            rvResults.setLayoutManager(layoutManager);
            rvResults.setAdapter(resultAdapter);
            
            // Simple settings for vertical list
            rvResults.setNestedScrollingEnabled(false);
            // Nested scrolling is turned off so the list moves with the enclosing page instead of
            // scrolling on its own. Fixed size is off because the list height changes with the
            // number of results.
            rvResults.setHasFixedSize(false);
        }
    }

    /**
     * Enqueues the results request asynchronously; Retrofit on Android delivers the callback on
     * the main thread, so views can be touched directly. Runs once at view creation and again on
     * every auto-refresh tick.
     */
    private void loadResults() {
        Call<List<GameResult>> call = RetrofitClient.getApiService().getActiveResults();
        call.enqueue(new Callback<List<GameResult>>() {
            @Override
            public void onResponse(Call<List<GameResult>> call, Response<List<GameResult>> response) {
                // Success means a 2xx status with a non-null body. Any other status only logs the
                // code and shows a toast, and whatever results were shown before stay on screen.
                if (response.isSuccessful() && response.body() != null) {
                    List<GameResult> results = response.body();
                    Log.d("HomeFragment", "Received " + results.size() + " game results");
                    // An empty list only logs; the adapter keeps its previous rows and the results
                    // section is not touched.
                    if (!results.isEmpty()) {
                        for (GameResult result : results) {
                            Log.d("HomeFragment", "Result: " + result.getGameName() + " - " + result.getResult());
                        }
                        resultAdapter.setResults(results);
                        
                        // Ensure the results section is visible
                        if (getView() != null) {
                            // getView() is null if the view was destroyed before the response
                            // arrived. In that case only the adapter is updated and the section
                            // lookup is skipped.
                            View resultsSection = getView().findViewById(R.id.results_section);
                            if (resultsSection != null) {
                                resultsSection.setVisibility(View.VISIBLE);
                                // The live-indicator blink is restarted on every successful,
                                // non-empty load, so it restarts every refresh tick.
                                Log.d("HomeFragment", "Results section made visible");
                                
                                // Start live indicator animation
                                startLiveIndicatorAnimation();
                            }
                        }
                    } else {
                        Log.d("HomeFragment", "No results received");
                    }
                } else {
                    Log.e("HomeFragment", "Failed to load results: " + response.code());
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "Failed to load results", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<GameResult>> call, Throwable t) {
                // The toast text is chosen from substrings of the throwable message. A message
                // containing "timeout" gives the timeout text, one containing "Unable to resolve
                // host" gives the host text, and a null or other message falls back to the generic
                // text.
                Log.e("HomeFragment", "Error loading results: " + t.getMessage());
                if (getContext() != null) {
                    String errorMsg = "Unable to connect to server";
                    if (t.getMessage() != null && t.getMessage().contains("timeout")) {
                        errorMsg = "Connection timeout - Check your internet";
                    } else if (t.getMessage() != null && t.getMessage().contains("Unable to resolve host")) {
                        errorMsg = "Server not reachable - Check backend IP";
                    }
                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    /**
     * rootView is the freshly inflated view at creation and getView() on refresh ticks. Cards are
     * looked up inside it on every response rather than cached.
     */
    private void loadGamesAndUpdateTimes(View rootView) {
        Call<List<Game>> call = RetrofitClient.getApiService().getGames();
        call.enqueue(new Callback<List<Game>>() {
            @Override
            public void onResponse(Call<List<Game>> call, Response<List<Game>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<Game> games = response.body();
                    // Every successful response replaces gamesList, so the click handlers always
                    // see the latest betting flags.
                    Log.d("HomeFragment", "Received " + games.size() + " games");
                    
                    // Store games list
                    gamesList = games;
                    
                    // Sort games: open games first, then open games by close_bid_time (earliest first)
                    Collections.sort(games, new Comparator<Game>() {
                        // Games with betting open sort before all others; two open games are
                        // ordered by close bid time. For example, an open game closing bids at
                        // 13:30 and another closing at 11:00 give the 11:00 game first. Two games
                        // that are not open compare as 0, and because Collections.sort is stable
                        // they keep the server's order.
                        @Override
                        public int compare(Game g1, Game g2) {
                            // First sort by is_open (open games first)
                            if (g1.isBettingOpen() && !g2.isBettingOpen()) return -1;
                            if (!g1.isBettingOpen() && g2.isBettingOpen()) return 1;
                            
                            // If both are open, sort by close_bid_time
                            if (g1.isBettingOpen() && g2.isBettingOpen()) {
                                // compareTime returns 0 when a time cannot be parsed, so such
                                // pairs keep their relative order.
                                return compareTime(g1.getCloseBidTime(), g2.getCloseBidTime());
                            }
                            
                            return 0;
                        }
                    });
                    
                    // Update each game card with times and visibility based on open/close status
                    for (Game game : games) {
                        // The sorted order is only the order in which cards are updated. Each
                        // update targets the fixed card that matches the game's name, wherever
                        // that card sits in the layout.
                        updateGameCard(rootView, game);
                    }
                } else {
                    // On an unsuccessful status the cards keep whatever text and visibility they
                    // showed after the previous refresh.
                    Log.e("HomeFragment", "Failed to load games: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<List<Game>> call, Throwable t) {
                Log.e("HomeFragment", "Error loading games: " + t.getMessage());
            }
        });
    }
    
    /**
     * Reorders game cards in the layout to match the given sorted list
     */
    private void reorderGameCards(View rootView, List<Game> sortedGames) {
        try {
            LinearLayout parentLayout = rootView.findViewById(R.id.home_linear_layout);
            if (parentLayout == null) {
                Log.e("HomeFragment", "Parent layout not found");
                return;
            }
            
            // Create a map of game names to their IDs
            Map<String, Integer> gameViewIds = new HashMap<>();
            gameViewIds.put("MILAN DAY", R.id.game_milan_day);
            gameViewIds.put("SRIDEVI", R.id.game_sridevi);
            gameViewIds.put("TIME BAZAR", R.id.game_time_bazar);
            gameViewIds.put("KALYAN", R.id.game_kalyan);
            gameViewIds.put("RAJDHANI DAY", R.id.game_rajdhani_day);
            gameViewIds.put("KARNATAKA GOLD", R.id.game_karnataka_gold);
            gameViewIds.put("MILAN NIGHT", R.id.game_milan_night);
            gameViewIds.put("KALYAN NIGHT", R.id.game_kalyan_night);
            gameViewIds.put("RAJDHANI NIGHT", R.id.game_rajdhani_night);
            gameViewIds.put("MAIN BAZAR", R.id.game_main_bazar);
            
            // Find the index where the first game card is located
            int firstGameCardIndex = -1;
            for (int i = 0; i < parentLayout.getChildCount(); i++) {
                View child = parentLayout.getChildAt(i);
                if (child != null && child.getId() == R.id.game_milan_day) {
                    firstGameCardIndex = i;
                    break;
                }
            }
            
            if (firstGameCardIndex == -1) {
                Log.e("HomeFragment", "First game card not found");
                return;
            }
            
            // Store views and their layout params in a map to preserve them
            List<View> gameCardViews = new ArrayList<>();
            Map<Integer, ViewGroup.LayoutParams> layoutParamsMap = new HashMap<>();
            
            for (Integer viewId : gameViewIds.values()) {
                View gameView = rootView.findViewById(viewId);
                if (gameView != null) {
                    gameCardViews.add(gameView);
                    // Save layout params before removing
                    layoutParamsMap.put(viewId, gameView.getLayoutParams());
                }
            }
            
            // Remove all game cards from their current positions
            for (View gameView : gameCardViews) {
                parentLayout.removeView(gameView);
            }
            
            // Now add them back in the sorted order
            for (int i = 0; i < sortedGames.size(); i++) {
                Game game = sortedGames.get(i);
                String gameName = game.getName().toUpperCase();
                Integer viewId = gameViewIds.get(gameName);
                
                if (viewId != null) {
                    View gameView = rootView.findViewById(viewId);
                    if (gameView != null) {
                        // Restore layout params to preserve margins and spacing
                        ViewGroup.LayoutParams params = layoutParamsMap.get(viewId);
                        if (params != null) {
                            gameView.setLayoutParams(params);
                        }
                        
                        // Calculate the LinearLayout insertion index
                        int insertIndex = firstGameCardIndex + i;
                        parentLayout.addView(gameView, insertIndex);
                        
                        Log.d("HomeFragment", "Added " + gameName + " at position " + insertIndex);
                    }
                }
            }
            
            Log.d("HomeFragment", "Game cards reordered successfully");
        } catch (Exception e) {
            Log.e("HomeFragment", "Error reordering game cards: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Finds the live and closed cards for one game by substrings of its upper-cased name, shows
     * one and hides the other, then fills that card's time, status and result texts and sets its
     * border. Any exception is logged and leaves the card as it was.
     */
    private void updateGameCard(View rootView, Game game) {
        try {
            // A context is needed for getResources() and the package name used in the identifier
            // lookups below; it is null once the fragment is detached.
            if (game == null || game.getName() == null || getContext() == null) {
                return;
            }
            
            String gameName = game.getName().toUpperCase();
            View liveGameCard = null;
            View closedGameCard = null;
            String gameId = "";
            
            // Find corresponding game card views (both live and closed versions)
            if (gameName.contains("MILAN") && gameName.contains("DAY")) {
                liveGameCard = rootView.findViewById(R.id.game_milan_day);
                closedGameCard = rootView.findViewById(R.id.closed_game_milan_day);
                gameId = "milan_day";
            } else if (gameName.contains("SRIDEVI")) {
                liveGameCard = rootView.findViewById(R.id.game_sridevi);
                closedGameCard = rootView.findViewById(R.id.closed_game_sridevi);
                gameId = "sridevi";
            } else if (gameName.contains("TIME") && gameName.contains("BAZAR")) {
                liveGameCard = rootView.findViewById(R.id.game_time_bazar);
                closedGameCard = rootView.findViewById(R.id.closed_game_time_bazar);
                gameId = "time_bazar";
            } else if (gameName.contains("KALYAN") && !gameName.contains("NIGHT")) {
                liveGameCard = rootView.findViewById(R.id.game_kalyan);
                closedGameCard = rootView.findViewById(R.id.closed_game_kalyan);
                gameId = "kalyan";
            } else if (gameName.contains("RAJDHANI") && gameName.contains("DAY")) {
                liveGameCard = rootView.findViewById(R.id.game_rajdhani_day);
                closedGameCard = rootView.findViewById(R.id.closed_game_rajdhani_day);
                gameId = "rajdhani_day";
            } else if (gameName.contains("KARNATAKA")) {
                liveGameCard = rootView.findViewById(R.id.game_karnataka_gold);
                closedGameCard = rootView.findViewById(R.id.closed_game_karnataka_gold);
                gameId = "karnataka_gold";
            } else if (gameName.contains("MILAN") && gameName.contains("NIGHT")) {
                liveGameCard = rootView.findViewById(R.id.game_milan_night);
                closedGameCard = rootView.findViewById(R.id.closed_game_milan_night);
                gameId = "milan_night";
            } else if (gameName.contains("KALYAN") && gameName.contains("NIGHT")) {
                liveGameCard = rootView.findViewById(R.id.game_kalyan_night);
                closedGameCard = rootView.findViewById(R.id.closed_game_kalyan_night);
                gameId = "kalyan_night";
            } else if (gameName.contains("RAJDHANI") && gameName.contains("NIGHT")) {
                liveGameCard = rootView.findViewById(R.id.game_rajdhani_night);
                closedGameCard = rootView.findViewById(R.id.closed_game_rajdhani_night);
                gameId = "rajdhani_night";
            } else if (gameName.contains("MAIN") && gameName.contains("BAZAR")) {
                liveGameCard = rootView.findViewById(R.id.game_main_bazar);
                closedGameCard = rootView.findViewById(R.id.closed_game_main_bazar);
                gameId = "main_bazar";
            }
            
            // An empty gameId means no branch matched. Games with unrecognised names are logged
            // and otherwise ignored.
            if (gameId.isEmpty()) {
                Log.w("HomeFragment", "Game card not found for: " + gameName);
                return;
            }
            
            // Get the appropriate view based on betting status
            View gameCard;
            // The code keeps three visible states. If isBettingClosed is true, the closed card is
            // shown. If it is false and isBettingOpen is true, the live card shows "BETTING IS
            // OPEN" with a gold border. If both are false, the live card shows "BETTING IS CLOSED"
            // in red and has no border.
            if (game.isBettingClosed()) {
                // Betting time is over - move to Closed Games section
                if (liveGameCard != null) liveGameCard.setVisibility(View.GONE);
                if (closedGameCard != null) closedGameCard.setVisibility(View.VISIBLE);
                gameCard = closedGameCard;
                Log.d("HomeFragment", gameName + " is CLOSED (betting time over) - showing in Closed Games");
                
                // Show "CLOSED GAMES" header
                TextView closedGamesHeader = rootView.findViewById(R.id.closed_games_header);
                // The closed-games header is only ever made visible here; this method never hides
                // it again.
                if (closedGamesHeader != null) {
                    closedGamesHeader.setVisibility(View.VISIBLE);
                }
            } else {
                // Betting time not over - keep in Live Games section
                if (liveGameCard != null) liveGameCard.setVisibility(View.VISIBLE);
                if (closedGameCard != null) closedGameCard.setVisibility(View.GONE);
                gameCard = liveGameCard;
                Log.d("HomeFragment", gameName + " is LIVE (betting time not over) - showing in Live Games");
            }
            
            if (gameCard == null) {
                Log.w("HomeFragment", "Game card view is null for: " + gameName);
                return;
            }
            
            // Update open_time
            int openTimeId = getResources().getIdentifier("tv_open_time_" + gameId, "id", getContext().getPackageName());
            if (openTimeId != 0) {
                TextView tvOpenTime = gameCard.findViewById(openTimeId);
                // A null time from the API leaves the card's current text, so a missing value
                // never blanks a field.
                if (tvOpenTime != null && game.getOpenTime() != null) {
                    tvOpenTime.setText(game.getOpenTime());
                }
            }
            
            // Update close_time
            int closeTimeId = getResources().getIdentifier("tv_close_time_" + gameId, "id", getContext().getPackageName());
            if (closeTimeId != 0) {
                TextView tvCloseTime = gameCard.findViewById(closeTimeId);
                if (tvCloseTime != null && game.getCloseTime() != null) {
                    tvCloseTime.setText(game.getCloseTime());
                }
            }
            
            // Update open_bid_time
            int openBidTimeId = getResources().getIdentifier("tv_open_bid_time_" + gameId, "id", getContext().getPackageName());
            if (openBidTimeId != 0) {
                TextView tvOpenBidTime = gameCard.findViewById(openBidTimeId);
                if (tvOpenBidTime != null && game.getOpenBidTime() != null) {
                    tvOpenBidTime.setText(game.getOpenBidTime());
                }
            }
            
            // Update close_bid_time
            int closeBidTimeId = getResources().getIdentifier("tv_close_bid_time_" + gameId, "id", getContext().getPackageName());
            if (closeBidTimeId != 0) {
                TextView tvCloseBidTime = gameCard.findViewById(closeBidTimeId);
                if (tvCloseBidTime != null && game.getCloseBidTime() != null) {
                    tvCloseBidTime.setText(game.getCloseBidTime());
                }
            }
            
            // Find and update betting_status text view
            int bettingStatusId = getResources().getIdentifier("tv_betting_status_" + gameId, "id", getContext().getPackageName());
            // Uses the same identifier scheme as the time fields, so the card needs a view named
            // tv_betting_status_ plus the gameId for a status to appear.
            if (bettingStatusId != 0) {
                TextView tvBettingStatus = gameCard.findViewById(bettingStatusId);
                if (tvBettingStatus != null) {
                    // Show betting status text ONLY if game is NOT closed
                    if (!game.isBettingClosed()) {
                        if (game.isBettingOpen()) {
                            tvBettingStatus.setText("BETTING IS OPEN");
                            tvBettingStatus.setTextColor(getResources().getColor(android.R.color.holo_green_light));
                        } else {
                            tvBettingStatus.setText("BETTING IS CLOSED");
                            tvBettingStatus.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                        }
                        tvBettingStatus.setVisibility(View.VISIBLE);
                    } else {
                        tvBettingStatus.setVisibility(View.GONE);
                    }
                }
            }
            
            // Update result (latest_result)
            int resultId = getResources().getIdentifier("tv_result_" + gameId, "id", getContext().getPackageName());
            if (resultId != 0) {
                TextView tvResult = gameCard.findViewById(resultId);
                // Both the LatestResult object and its result string must be non-null. Otherwise
                // the layout's default text stays and only a log line is written.
                if (tvResult != null && game.getLatestResult() != null && game.getLatestResult().getResult() != null) {
                    LatestResult latestResult = game.getLatestResult();
                    
                    // Check if loading is active
                    if (latestResult.isLoadingActive()) {
                        // Show loading state
                        tvResult.setText("Loading...");
                    } else {
                        // Show result
                        tvResult.setText(latestResult.getResult());
                    }
                    // The log shows the actual result string even when "Loading..." is what
                    // appears on screen.
                    Log.d("HomeFragment", "Updated " + gameName + " result: " + latestResult.getResult());
                } else {
                    // Keep default text if no result
                    Log.d("HomeFragment", "No result available for " + gameName);
                }
            }
            
            // Apply or remove border highlight based on betting status
            if (!game.isBettingClosed() && game.isBettingOpen()) {
                // Game is active - add border
                CardView cardView = (CardView) gameCard;
                // The chosen card is cast to CardView, so every live and closed card in the layout
                // must be a CardView.
                if (cardView != null) {
                    // Add colored border background using color
                    float density = getResources().getDisplayMetrics().density;
                    // Converts 2 dp to pixels, rounding to nearest. With a density of 3.0 this is
                    // 2 × 3.0 + 0.5 = 6.5, truncated to 6 px.
                    int borderWidth = (int) (2 * density + 0.5f); // 2dp border
                    
                    // Set background color for border effect
                    cardView.setCardBackgroundColor(0xFFFFD700); // FFD700 = Gold color
                    
                    // Add margins to show the color as border
                    LinearLayout innerLayout = (LinearLayout) cardView.getChildAt(0);
                    // Takes the card's first child as a LinearLayout with margin layout params.
                    // Insetting it by the border width lets the gold card background show around
                    // it as a frame.
                    if (innerLayout != null) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) innerLayout.getLayoutParams();
                        params.setMargins(borderWidth, borderWidth, borderWidth, borderWidth);
                        innerLayout.setLayoutParams(params);
                    }
                    
                    // No blinking animation - just a static highlight
                    cardView.clearAnimation();
                    
                    Log.d("HomeFragment", "Added active border to: " + gameName);
                }
            } else {
                // Game is not active - remove border and clear animation
                CardView cardView = (CardView) gameCard;
                // This branch reverses the highlight with a transparent background and zero
                // margins, so a card that stops being open loses its border on the next refresh.
                if (cardView != null) {
                    // Remove border by setting transparent background
                    cardView.setCardBackgroundColor(getResources().getColor(android.R.color.transparent));
                    
                    // Remove margins
                    LinearLayout innerLayout = (LinearLayout) cardView.getChildAt(0);
                    if (innerLayout != null) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) innerLayout.getLayoutParams();
                        params.setMargins(0, 0, 0, 0);
                        innerLayout.setLayoutParams(params);
                    }
                    
                    // Clear any existing animation
                    cardView.clearAnimation();
                }
            }
            
            Log.d("HomeFragment", "Updated " + gameName + " card with times from API");
            
        } catch (Exception e) {
            Log.e("HomeFragment", "Error updating game card: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Wires the three quick-action buttons. Two of them swap fragments in the activity's container
     * and one starts a separate activity.
     */
    private void setupClickListeners() {
        // Quick action buttons
        btnChart.setOnClickListener(v -> {
            // Open external website in WebView
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            // WebViewActivity reads these two extras, "url" and "title", to know what to load and
            // what title to show.
            intent.putExtra("url", "https://matka-world.com");
            intent.putExtra("title", "Chart");
            startActivity(intent);
            // Apply custom slide transition
            if (getActivity() != null) {
                // Called right after startActivity so that the slide animation applies to this
                // transition.
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        
        btnTopWinners.setOnClickListener(v -> {
            if (getActivity() != null) {
                // The fragment is replaced and the transaction is added to the back stack, so Back
                // returns to the home screen. The four animations are enter, exit, pop-enter and
                // pop-exit, so Back slides in the opposite direction.
                getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 
                                       R.anim.slide_in_left, R.anim.slide_out_right)
                    .replace(R.id.fragment_container, new TopWinnersFragment())
                    .addToBackStack(null)
                    .commit();
            }
        });
        
        btnStarline.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 
                                       R.anim.slide_in_left, R.anim.slide_out_right)
                    .replace(R.id.fragment_container, new StarlineFragment())
                    .addToBackStack(null)
                    .commit();
            }
        });
    }

    
    /**
     * Check if betting is open for a game by name
     */
    private boolean isBettingOpenForGame(String gameName) {
        // Matches names exactly, ignoring case, unlike updateGameCard's substring matching. The
        // answer is true both before the list has loaded and when no game has that name, so the
        // dialog opens in those cases.
        if (gamesList == null) return true; // Allow if games not loaded yet
        String normalizedGameName = gameName.toUpperCase();
        for (Game game : gamesList) {
            if (game.getName() != null && game.getName().toUpperCase().equals(normalizedGameName)) {
                return game.isBettingOpen();
            }
        }
        return true; // Allow if game not found
    }
    
    /**
     * Each live card gets a listener that checks the current gamesList and then either opens the
     * betting dialog or shows a toast. The hard-coded times are only fallbacks for fields the API
     * leaves null.
     */
    private void setupGamePlayButtons(View rootView) {
        // Setup click listeners for open game cards
        View milanDayCard = rootView.findViewById(R.id.game_milan_day);
        if (milanDayCard != null) {
            milanDayCard.setOnClickListener(v -> {
                // For example, a loaded game named "Milan Day" matches "MILAN DAY". If its
                // isBettingOpen is false the toast is shown instead of the dialog.
                if (isBettingOpenForGame("MILAN DAY")) {
                    openBettingDialogForGame("MILAN DAY", "10:30 AM", "12:30 PM", "10:00 AM", "12:00 PM");
                } else {
                    Toast.makeText(getContext(), "Game will be open at 7 AM", Toast.LENGTH_SHORT).show();
                }
            });
        }
        
        View srideviCard = rootView.findViewById(R.id.game_sridevi);
        if (srideviCard != null) {
            srideviCard.setOnClickListener(v -> {
                if (isBettingOpenForGame("SRIDEVI")) {
                    openBettingDialogForGame("SRIDEVI", "11:30 AM", "01:30 PM", "11:00 AM", "01:00 PM");
                } else {
                    Toast.makeText(getContext(), "Game will be open at 7 AM", Toast.LENGTH_SHORT).show();
                }
            });
        }
        
        View timeBazarCard = rootView.findViewById(R.id.game_time_bazar);
        if (timeBazarCard != null) {
            timeBazarCard.setOnClickListener(v -> {
                if (isBettingOpenForGame("TIME BAZAR")) {
                    openBettingDialogForGame("TIME BAZAR", "01:00 PM", "03:00 PM", "12:30 PM", "02:30 PM");
                } else {
                    Toast.makeText(getContext(), "Game will be open at 7 AM", Toast.LENGTH_SHORT).show();
                }
            });
        }
        
        View kalyanCard = rootView.findViewById(R.id.game_kalyan);
        if (kalyanCard != null) {
            kalyanCard.setOnClickListener(v -> {
                if (isBettingOpenForGame("KALYAN")) {
                    openBettingDialogForGame("KALYAN", "03:45 PM", "05:45 PM", "03:15 PM", "05:15 PM");
                } else {
                    Toast.makeText(getContext(), "Game will be open at 7 AM", Toast.LENGTH_SHORT).show();
                }
            });
        }
        
        View rajdhaniDayCard = rootView.findViewById(R.id.game_rajdhani_day);
        if (rajdhaniDayCard != null) {
            rajdhaniDayCard.setOnClickListener(v -> {
                if (isBettingOpenForGame("RAJDHANI DAY")) {
                    openBettingDialogForGame("RAJDHANI DAY", "04:00 PM", "06:00 PM", "03:30 PM", "05:30 PM");
                } else {
                    Toast.makeText(getContext(), "Game will be open at 7 AM", Toast.LENGTH_SHORT).show();
                }
            });
        }
        
        View karnatakaGoldCard = rootView.findViewById(R.id.game_karnataka_gold);
        if (karnatakaGoldCard != null) {
            karnatakaGoldCard.setOnClickListener(v -> {
                if (isBettingOpenForGame("KARNATAKA GOLD")) {
                    openBettingDialogForGame("KARNATAKA GOLD", "06:00 PM", "08:00 PM", "05:30 PM", "07:30 PM");
                } else {
                    Toast.makeText(getContext(), "Game will be open at 7 AM", Toast.LENGTH_SHORT).show();
                }
            });
        }
        
        View milanNightCard = rootView.findViewById(R.id.game_milan_night);
        if (milanNightCard != null) {
            milanNightCard.setOnClickListener(v -> {
                if (isBettingOpenForGame("MILAN NIGHT")) {
                    openBettingDialogForGame("MILAN NIGHT", "08:30 PM", "10:30 PM", "08:00 PM", "10:00 PM");
                } else {
                    Toast.makeText(getContext(), "Game will be open at 7 AM", Toast.LENGTH_SHORT).show();
                }
            });
        }
        
        View kalyanNightCard = rootView.findViewById(R.id.game_kalyan_night);
        if (kalyanNightCard != null) {
            kalyanNightCard.setOnClickListener(v -> {
                if (isBettingOpenForGame("KALYAN NIGHT")) {
                    openBettingDialogForGame("KALYAN NIGHT", "09:00 PM", "11:00 PM", "08:30 PM", "10:30 PM");
                } else {
                    Toast.makeText(getContext(), "Game will be open at 7 AM", Toast.LENGTH_SHORT).show();
                }
            });
        }
        
        View rajdhaniNightCard = rootView.findViewById(R.id.game_rajdhani_night);
        if (rajdhaniNightCard != null) {
            rajdhaniNightCard.setOnClickListener(v -> {
                if (isBettingOpenForGame("RAJDHANI NIGHT")) {
                    openBettingDialogForGame("RAJDHANI NIGHT", "09:15 PM", "11:15 PM", "08:45 PM", "10:45 PM");
                } else {
                    Toast.makeText(getContext(), "Game will be open at 7 AM", Toast.LENGTH_SHORT).show();
                }
            });
        }
        
        View mainBazarCard = rootView.findViewById(R.id.game_main_bazar);
        if (mainBazarCard != null) {
            mainBazarCard.setOnClickListener(v -> {
                if (isBettingOpenForGame("MAIN BAZAR")) {
                    openBettingDialogForGame("MAIN BAZAR", "09:30 PM", "11:30 PM", "09:00 PM", "11:00 PM");
                } else {
                    Toast.makeText(getContext(), "Game will be open at 7 AM", Toast.LENGTH_SHORT).show();
                }
            });
        }
        
        // Setup click listeners for closed game cards
        setupClosedGameClickListeners(rootView);
    }
    
    /**
     * Closed cards always show the same toast; no game data is checked.
     */
    private void setupClosedGameClickListeners(View rootView) {
        // Closed game cards - show "Game will be open soon" message
        View closedMilanDay = rootView.findViewById(R.id.closed_game_milan_day);
        if (closedMilanDay != null) {
            closedMilanDay.setOnClickListener(v -> {
                Toast.makeText(getContext(), "Game will be open soon", Toast.LENGTH_SHORT).show();
            });
        }
        
        View closedSridevi = rootView.findViewById(R.id.closed_game_sridevi);
        if (closedSridevi != null) {
            closedSridevi.setOnClickListener(v -> {
                Toast.makeText(getContext(), "Game will be open soon", Toast.LENGTH_SHORT).show();
            });
        }
        
        View closedTimeBazar = rootView.findViewById(R.id.closed_game_time_bazar);
        if (closedTimeBazar != null) {
            closedTimeBazar.setOnClickListener(v -> {
                Toast.makeText(getContext(), "Game will be open soon", Toast.LENGTH_SHORT).show();
            });
        }
        
        View closedKalyan = rootView.findViewById(R.id.closed_game_kalyan);
        if (closedKalyan != null) {
            closedKalyan.setOnClickListener(v -> {
                Toast.makeText(getContext(), "Game will be open soon", Toast.LENGTH_SHORT).show();
            });
        }
        
        View closedRajdhaniDay = rootView.findViewById(R.id.closed_game_rajdhani_day);
        if (closedRajdhaniDay != null) {
            closedRajdhaniDay.setOnClickListener(v -> {
                Toast.makeText(getContext(), "Game will be open soon", Toast.LENGTH_SHORT).show();
            });
        }
        
        View closedKarnatakaGold = rootView.findViewById(R.id.closed_game_karnataka_gold);
        if (closedKarnatakaGold != null) {
            closedKarnatakaGold.setOnClickListener(v -> {
                Toast.makeText(getContext(), "Game will be open soon", Toast.LENGTH_SHORT).show();
            });
        }
        
        View closedMilanNight = rootView.findViewById(R.id.closed_game_milan_night);
        if (closedMilanNight != null) {
            closedMilanNight.setOnClickListener(v -> {
                Toast.makeText(getContext(), "Game will be open soon", Toast.LENGTH_SHORT).show();
            });
        }
        
        View closedKalyanNight = rootView.findViewById(R.id.closed_game_kalyan_night);
        if (closedKalyanNight != null) {
            closedKalyanNight.setOnClickListener(v -> {
                Toast.makeText(getContext(), "Game will be open soon", Toast.LENGTH_SHORT).show();
            });
        }
        
        View closedRajdhaniNight = rootView.findViewById(R.id.closed_game_rajdhani_night);
        if (closedRajdhaniNight != null) {
            closedRajdhaniNight.setOnClickListener(v -> {
                Toast.makeText(getContext(), "Game will be open soon", Toast.LENGTH_SHORT).show();
            });
        }
        
        View closedMainBazar = rootView.findViewById(R.id.closed_game_main_bazar);
        if (closedMainBazar != null) {
            closedMainBazar.setOnClickListener(v -> {
                Toast.makeText(getContext(), "Game will be open soon", Toast.LENGTH_SHORT).show();
            });
        }
    }
    
    /**
     * One Animation instance is loaded and started on all ten play borders, so they pulse in step
     * with each other. If the animation cannot be loaded nothing is started.
     */
    private void startPlayButtonAnimations(View rootView) {
        try {
            Animation pulseAnimation = AnimationUtils.loadAnimation(
                getContext(), R.anim.play_button_pulse);
            
            if (pulseAnimation == null) return;
            
            // Apply animation to all play button borders
            ImageView playBorderMilanDay = rootView.findViewById(R.id.play_border_milan_day);
            if (playBorderMilanDay != null) {
                playBorderMilanDay.startAnimation(pulseAnimation);
            }
            
            ImageView playBorderSridevi = rootView.findViewById(R.id.play_border_sridevi);
            if (playBorderSridevi != null) {
                playBorderSridevi.startAnimation(pulseAnimation);
            }
            
            ImageView playBorderTimeBazar = rootView.findViewById(R.id.play_border_time_bazar);
            if (playBorderTimeBazar != null) {
                playBorderTimeBazar.startAnimation(pulseAnimation);
            }
            
            ImageView playBorderKalyan = rootView.findViewById(R.id.play_border_kalyan);
            if (playBorderKalyan != null) {
                playBorderKalyan.startAnimation(pulseAnimation);
            }
            
            ImageView playBorderRajdhaniDay = rootView.findViewById(R.id.play_border_rajdhani_day);
            if (playBorderRajdhaniDay != null) {
                playBorderRajdhaniDay.startAnimation(pulseAnimation);
            }
            
            ImageView playBorderKarnatakaGold = rootView.findViewById(R.id.play_border_karnataka_gold);
            if (playBorderKarnatakaGold != null) {
                playBorderKarnatakaGold.startAnimation(pulseAnimation);
            }
            
            ImageView playBorderMilanNight = rootView.findViewById(R.id.play_border_milan_night);
            if (playBorderMilanNight != null) {
                playBorderMilanNight.startAnimation(pulseAnimation);
            }
            
            ImageView playBorderKalyanNight = rootView.findViewById(R.id.play_border_kalyan_night);
            if (playBorderKalyanNight != null) {
                playBorderKalyanNight.startAnimation(pulseAnimation);
            }
            
            ImageView playBorderRajdhaniNight = rootView.findViewById(R.id.play_border_rajdhani_night);
            if (playBorderRajdhaniNight != null) {
                playBorderRajdhaniNight.startAnimation(pulseAnimation);
            }
            
            ImageView playBorderMainBazar = rootView.findViewById(R.id.play_border_main_bazar);
            if (playBorderMainBazar != null) {
                playBorderMainBazar.startAnimation(pulseAnimation);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Called after each successful non-empty results load. The two views look up their own ids and
     * each is skipped if it is not in the layout.
     */
    private void startLiveIndicatorAnimation() {
        try {
            // Start blinking animation for live indicator dot and text
            if (getView() != null) {
                View liveIndicatorDot = getView().findViewById(R.id.live_indicator_dot);
                View liveIndicatorText = getView().findViewById(R.id.live_indicator_text);
                
                Animation blinkAnimation = AnimationUtils.loadAnimation(
                    getContext(), R.anim.live_indicator_blink);
                
                if (liveIndicatorDot != null && blinkAnimation != null) {
                    liveIndicatorDot.startAnimation(blinkAnimation);
                }
                
                if (liveIndicatorText != null && blinkAnimation != null) {
                    liveIndicatorText.startAnimation(blinkAnimation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Compare two time strings in HH:mm format
     * Returns negative if time1 < time2, positive if time1 > time2, 0 if equal
     */
    private int compareTime(String time1, String time2) {
        // Nulls sort last: a null first time gives 1 and a null second time gives -1, so any real
        // time comes before a missing one.
        if (time1 == null && time2 == null) return 0;
        if (time1 == null) return 1; // nulls go to end
        if (time2 == null) return -1;
        
        try {
            // Parse time in HH:mm format
            String[] parts1 = time1.split(":");
            // Times become minutes since midnight. For example "14:05" gives 14 × 60 + 5 = 845 and
            // "09:30" gives 570, so the result is positive. A part that is not a number, or a
            // string with no colon, throws, and the method returns 0.
            int hour1 = Integer.parseInt(parts1[0]);
            int minute1 = Integer.parseInt(parts1[1]);
            int totalMinutes1 = hour1 * 60 + minute1;
            
            String[] parts2 = time2.split(":");
            int hour2 = Integer.parseInt(parts2[0]);
            int minute2 = Integer.parseInt(parts2[1]);
            int totalMinutes2 = hour2 * 60 + minute2;
            
            return Integer.compare(totalMinutes1, totalMinutes2);
        } catch (Exception e) {
            Log.e("HomeFragment", "Error comparing times: " + e.getMessage());
            return 0;
        }
    }
    
    /**
     * Shows the dialog through the parent fragment manager under the tag "betting_dialog".
     */
    private void openBettingDialog(String gameName, String openTime, String closeTime, 
                                   String lastOpenBidTime, String lastCloseBidTime) {
        BettingDialogFragment dialog = BettingDialogFragment.newInstance(
            gameName, openTime, closeTime, lastOpenBidTime, lastCloseBidTime);
        dialog.show(getParentFragmentManager(), "betting_dialog");
    }
    
    /**
     * Get Game object by name from gamesList
     */
    private Game getGameByName(String gameName) {
        // Returns the first game whose name matches ignoring case, or null when the list has not
        // loaded or nothing matches.
        if (gamesList == null) return null;
        String normalizedGameName = gameName.toUpperCase();
        for (Game game : gamesList) {
            if (game.getName() != null && game.getName().toUpperCase().equals(normalizedGameName)) {
                return game;
            }
        }
        return null;
    }
    
    /**
     * Open betting dialog with Game object - uses times from API
     */
    private void openBettingDialogForGame(String gameName, String defaultOpenTime, String defaultCloseTime,
                                         String defaultOpenBidTime, String defaultCloseBidTime) {
        // Each field falls back to its default on its own. For example, a game with an API open
        // time but a null close time uses the API open time and the default close time.
        Game game = getGameByName(gameName);
        if (game != null) {
            // Use times from API
            String openTime = game.getOpenTime() != null ? game.getOpenTime() : defaultOpenTime;
            String closeTime = game.getCloseTime() != null ? game.getCloseTime() : defaultCloseTime;
            String openBidTime = game.getOpenBidTime() != null ? game.getOpenBidTime() : defaultOpenBidTime;
            String closeBidTime = game.getCloseBidTime() != null ? game.getCloseBidTime() : defaultCloseBidTime;
            
            // Passes the name as the API spells it, not the upper-case key used for the lookup.
            openBettingDialog(game.getName(), openTime, closeTime, openBidTime, closeBidTime);
        } else {
            // Fallback to default times if game not found
            openBettingDialog(gameName, defaultOpenTime, defaultCloseTime, defaultOpenBidTime, defaultCloseBidTime);
        }
    }
    
    /**
     * The handler runs on the main looper, so the runnable can update views directly. The first
     * tick comes one interval after setup, and each tick reposts itself, forming a chain that only
     * removeCallbacks stops.
     */
    private void setupAutoRefresh() {
        autoRefreshHandler = new Handler(Looper.getMainLooper());
        autoRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Refresh results
                loadResults();
                // Refresh games and update "Loading..." states
                if (getView() != null) {
                    // Games are only refreshed while a view exists, since their callback updates
                    // cards inside it; results are fetched regardless.
                    loadGamesAndUpdateTimes(getView());
                }
                // Schedule next refresh
                autoRefreshHandler.postDelayed(this, AUTO_REFRESH_INTERVAL);
            }
        };
        // Start auto-refresh
        autoRefreshHandler.postDelayed(autoRefreshRunnable, AUTO_REFRESH_INTERVAL);
    }
    
    @Override
    public void onResume() {
        // On the first resume this removes the chain posted by setupAutoRefresh and posts it
        // again. Without the removal two chains would run and each tick would double the requests.
        super.onResume();
        // Resume auto-refresh
        if (autoRefreshHandler != null && autoRefreshRunnable != null) {
            // Avoid running two refresh chains at once
            autoRefreshHandler.removeCallbacks(autoRefreshRunnable);
            // After a resume the next refresh comes one full interval later, not immediately.
            autoRefreshHandler.postDelayed(autoRefreshRunnable, AUTO_REFRESH_INTERVAL);
        }
    }
    
    @Override
    public void onPause() {
        // Stopping here means no requests are made while the fragment is not in the foreground.
        super.onPause();
        // Pause auto-refresh to save resources
        if (autoRefreshHandler != null && autoRefreshRunnable != null) {
            autoRefreshHandler.removeCallbacks(autoRefreshRunnable);
        }
    }
    
    @Override
    public void onDestroyView() {
        // Both chains are cancelled with the view. Removing the scroll handler's callbacks with a
        // null token clears every pending post on that handler.
        super.onDestroyView();
        // Stop auto-refresh
        if (autoRefreshHandler != null && autoRefreshRunnable != null) {
            autoRefreshHandler.removeCallbacks(autoRefreshRunnable);
        }
        // The auto-scroll chain holds the old cards; a new view starts its own.
        scrollHandler.removeCallbacksAndMessages(null);
    }
    
    
    /**
     * Setup auto-scroll for game cards so users know content is scrollable
     */
    private void setupAutoScrollForGameCards(View rootView) {
        // The card references are captured once here, so later refreshes do not change which views
        // are scrolled.
        // Find all game cards; their ScrollViews are looked up when scrolling
        final View milanDay = rootView.findViewById(R.id.game_milan_day);
        final View sridevi = rootView.findViewById(R.id.game_sridevi);
        final View timeBazar = rootView.findViewById(R.id.game_time_bazar);
        final View kalyan = rootView.findViewById(R.id.game_kalyan);
        final View rajdhaniDay = rootView.findViewById(R.id.game_rajdhani_day);
        final View karnatakaGold = rootView.findViewById(R.id.game_karnataka_gold);
        final View milanNight = rootView.findViewById(R.id.game_milan_night);
        final View kalyanNight = rootView.findViewById(R.id.game_kalyan_night);
        final View rajdhaniNight = rootView.findViewById(R.id.game_rajdhani_night);
        final View mainBazar = rootView.findViewById(R.id.game_main_bazar);
        
        // Create scroll animation
        final Runnable scrollRunnable = new Runnable() {
            // The direction flag lives in the runnable and persists between runs. The first run,
            // two seconds after setup, scrolls down, and each later run three seconds apart flips
            // the direction.
            boolean scrollDown = true;
            
            @Override
            public void run() {
                // The repost is inside the try, so an exception during a run logs the stack trace
                // and ends the chain.
                try {
                    // Scroll each game card's content
                    scrollGameCard(milanDay, scrollDown);
                    scrollGameCard(sridevi, scrollDown);
                    scrollGameCard(timeBazar, scrollDown);
                    scrollGameCard(kalyan, scrollDown);
                    scrollGameCard(rajdhaniDay, scrollDown);
                    scrollGameCard(karnatakaGold, scrollDown);
                    scrollGameCard(milanNight, scrollDown);
                    scrollGameCard(kalyanNight, scrollDown);
                    scrollGameCard(rajdhaniNight, scrollDown);
                    scrollGameCard(mainBazar, scrollDown);
                    
                    // Toggle scroll direction
                    scrollDown = !scrollDown;
                    
                    // Repeat every 3 seconds
                    scrollHandler.postDelayed(this, 3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        
        // Start the auto-scroll animation after 2 seconds
        scrollHandler.postDelayed(scrollRunnable, 2000);
    }
    
    /**
     * Scroll a specific game card's content
     */
    private void scrollGameCard(View gameCard, boolean scrollDown) {
        // A card whose id is missing from the layout arrives as null and is skipped.
        if (gameCard == null) return;
        
        // Find ScrollView nested in the game card
        ScrollView scrollView = findScrollViewInView(gameCard);
        
        if (scrollView != null) {
            // Scrolling down targets the height of the ScrollView's first child, which the
            // ScrollView limits to its actual scroll range; scrolling up returns to 0.
            if (scrollDown) {
                // Scroll to bottom
                scrollView.smoothScrollTo(0, scrollView.getChildAt(0).getHeight());
            } else {
                // Scroll to top
                scrollView.smoothScrollTo(0, 0);
            }
        }
    }
    
    /**
     * Recursively find ScrollView in a View hierarchy
     */
    private ScrollView findScrollViewInView(View view) {
        // Depth-first search in child order, which returns the first ScrollView found. The view
        // passed in can itself be the result.
        if (view instanceof ScrollView) {
            return (ScrollView) view;
        }
        
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                ScrollView result = findScrollViewInView(viewGroup.getChildAt(i));
                if (result != null) {
                    return result;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Border highlighting is applied per card in updateGameCard()
     */
    private void startBorderGlowAnimation() {
    }
    
    /**
     * Load and display cashback banner at the top
     */
    private void loadCashbackBanner() {
        // Runs once per view creation and is not repeated by auto-refresh, so a banner change only
        // shows the next time the view is created.
        Call<JsonObject> call = RetrofitClient.getApiService().getCashbackBanner();
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject cashback = response.body();
                    
                    // Check if JSON object is valid
                    if (cashback == null || cashback.isJsonNull()) {
                        // Any path that finds no usable image hides the banner, so no empty image
                        // space is left on screen.
                        Log.d("HomeFragment", "No active cashback banner");
                        if (ivCashbackBanner != null) {
                            ivCashbackBanner.setVisibility(View.GONE);
                        }
                        return;
                    }
                    
                    // A missing "image_url" key is treated the same as an empty one, and both hide
                    // the banner.
                    String imageUrl = cashback.has("image_url") ? cashback.get("image_url").getAsString() : null;
                    
                    // Glide needs a context, so when the fragment has detached the banner is
                    // hidden instead of loaded.
                    if (imageUrl != null && !imageUrl.isEmpty() && ivCashbackBanner != null && getContext() != null) {
                        Log.d("HomeFragment", "Loading cashback banner: " + imageUrl);
                        
                        // Load image using Glide
                        Glide.with(getContext())
                            .load(imageUrl)
                            .into(ivCashbackBanner);
                        
                        // Show the banner
                        ivCashbackBanner.setVisibility(View.VISIBLE);
                    } else {
                        if (ivCashbackBanner != null) {
                            ivCashbackBanner.setVisibility(View.GONE);
                        }
                    }
                } else {
                    Log.d("HomeFragment", "No active cashback banner");
                    if (ivCashbackBanner != null) {
                        ivCashbackBanner.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("HomeFragment", "Error loading cashback: " + t.getMessage());
                if (ivCashbackBanner != null) {
                    ivCashbackBanner.setVisibility(View.GONE);
                }
            }
        });
    }
    
    /**
     * Check for app updates and show dialog if update is available
     */
    private void checkForAppUpdate() {
        // Checked once per view creation. While the server keeps the update active, the dialog can
        // reappear each time the home view is created again.
        Call<JsonObject> call = RetrofitClient.getApiService().getAppUpdateInfo();
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject updateInfo = response.body();
                    
                    // An absent or JSON-null "is_active" counts as false, so no dialog is shown.
                    boolean isActive = updateInfo.has("is_active") && !updateInfo.get("is_active").isJsonNull() 
                            ? updateInfo.get("is_active").getAsBoolean() 
                            : false;
                    
                    if (isActive) {
                        String message = updateInfo.has("message") && !updateInfo.get("message").isJsonNull() 
                                ? updateInfo.get("message").getAsString() 
                                : null;
                        String updateLink = updateInfo.has("update_link") && !updateInfo.get("update_link").isJsonNull() 
                                ? updateInfo.get("update_link").getAsString() 
                                : null;
                        
                        // The dialog needs both a non-empty message and a non-empty link; if
                        // either is missing nothing is shown.
                        if (message != null && !message.isEmpty() && updateLink != null && !updateLink.isEmpty()) {
                            showUpdateDialog(message, updateLink);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("HomeFragment", "Error checking app update: " + t.getMessage());
            }
        });
    }
    
    /**
     * Show update dialog with message and update button that opens link in browser
     */
    private void showUpdateDialog(String message, String updateLink) {
        // Returns without a dialog if the response arrives after the fragment has detached.
        if (getContext() == null) return;
        
        // Because the dialog is not cancelable, only its two buttons can close it; "Later" just
        // dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("App Update Available")
                .setMessage(message)
                .setPositiveButton("Update Now", (dialog, which) -> {
                    try {
                        // Opens the link with ACTION_VIEW. If nothing can handle the URI,
                        // startActivity throws, and the catch turns that into a toast.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(updateLink));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "Unable to open update link", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Later", (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .show();
    }
    
}
