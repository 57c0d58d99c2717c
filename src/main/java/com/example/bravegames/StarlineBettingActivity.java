/*
 * Builds a Starline betting screen where the user types stake amounts beside the digits 0 to 9 or
 * beside pana numbers from a chosen category, then submits them all in one request. Each amount
 * field's watcher writes into singleAnkBets or panaBets, keyed by the digit or pana string, and
 * every change recomputes the total shown on screen and on the bid button. Switching between the
 * two sections only changes visibility and card colours, and both maps keep their entries, so
 * placeBid sends every positive amount from both. The request carries the game time and name from
 * the launching intent and the token from shared preferences, and a successful reply stores the
 * new balance and closes the screen.
 */
package com.example.bravegames;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.example.bravegames.api.ApiService;
import com.example.bravegames.api.RetrofitClient;
import com.example.bravegames.models.StarlineBidRequest;
import com.example.bravegames.models.StarlineBidResponse;
import com.example.bravegames.utils.PanaConstants;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StarlineBettingActivity extends AppCompatActivity {

    private TextView tvGameTitle, btnBack;
    private CardView cvSingleAnk, cvPana;
    private LinearLayout llSingleAnkSection, llPanaSection;
    private GridLayout gridSingleAnk, gridPanaCategories, gridPanaNumbers;
    private TextView tvTotalAmount, btnPlaceBid, tvPanaNumbersTitle;

    private String gameName, gameTime;
    private String selectedBetType = "single_ank"; // Default
    private String selectedAnk = null;
    private String selectedPanaCategory = null;
    private String selectedPanaNumber = null;

    // Track bids for multiple selections
    private Map<String, Integer> singleAnkBets = new HashMap<>(); // ank -> amount
    /**
     * Both maps hold only positive amounts, because a watcher removes its key when its field is
     * emptied or parses to zero or less, so the sum of the two map sizes is the number of real
     * bets.
     */
    private Map<String, Integer> panaBets = new HashMap<>(); // pana -> amount

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starline_betting);

        // Get game details from intent
        gameName = getIntent().getStringExtra("game_name");
        gameTime = getIntent().getStringExtra("game_time");

        // initViews must run before setupClickListeners and showSingleAnkSection, since both
        // dereference the view fields it assigns and it also builds the grids those sections
        // display.
        initViews();
        setupClickListeners();
        // Opens on the single ank section, and its updateTotalAmount call sets the button to plain
        // "PLACE BID" because both maps are still empty.
        showSingleAnkSection(); // Default view
    }

    private void initViews() {
        tvGameTitle = findViewById(R.id.tv_game_title);
        btnBack = findViewById(R.id.btn_back);

        cvSingleAnk = findViewById(R.id.cv_single_ank);
        cvPana = findViewById(R.id.cv_pana);

        llSingleAnkSection = findViewById(R.id.ll_single_ank_section);
        llPanaSection = findViewById(R.id.ll_pana_section);

        gridSingleAnk = findViewById(R.id.grid_single_ank);
        gridPanaCategories = findViewById(R.id.grid_pana_categories);
        gridPanaNumbers = findViewById(R.id.grid_pana_numbers);

        tvTotalAmount = findViewById(R.id.tv_total_amount);
        btnPlaceBid = findViewById(R.id.btn_place_bid);
        tvPanaNumbersTitle = findViewById(R.id.tv_pana_numbers_title);

        tvGameTitle.setText(gameName);

        // The pana number grid is not built here; it is filled only after a category button is
        // tapped.
        setupSingleAnkGrid();
        setupPanaCategoriesGrid();
    }

    private void setupClickListeners() {
        btnBack.setOnClickListener(v -> {
            finish();
            // Called right after finish so the closing screen slides out to the right instead of
            // using the default transition.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        });

        cvSingleAnk.setOnClickListener(v -> {
            showSingleAnkSection();
        });

        cvPana.setOnClickListener(v -> {
            showPanaSection();
        });

        btnPlaceBid.setOnClickListener(v -> {
            placeBid();
        });
    }

    /**
     * Highlights the single ank card, dims the pana card and shows only the digit grid section,
     * while leaving both bet maps untouched.
     */
    private void showSingleAnkSection() {
        selectedBetType = "single_ank";
        cvSingleAnk.setCardBackgroundColor(getResources().getColor(R.color.primary_gold));
        cvPana.setCardBackgroundColor(getResources().getColor(R.color.dark_gold));

        llSingleAnkSection.setVisibility(View.VISIBLE);
        llPanaSection.setVisibility(View.GONE);

        // The total sums both maps whichever section is visible, so it does not change on a
        // switch; this call only refreshes the labels.
        updateTotalAmount();
    }

    private void showPanaSection() {
        selectedBetType = "pana";
        cvSingleAnk.setCardBackgroundColor(getResources().getColor(R.color.dark_gold));
        cvPana.setCardBackgroundColor(getResources().getColor(R.color.primary_gold));

        llSingleAnkSection.setVisibility(View.GONE);
        llPanaSection.setVisibility(View.VISIBLE);

        updateTotalAmount();
    }

    /**
     * removeAllViews first so that a second call would not append another set of cells; the
     * inclusive loop from 0 to 9 yields ten digit cells.
     */
    private void setupSingleAnkGrid() {
        gridSingleAnk.removeAllViews();
        for (int i = 0; i <= 9; i++) {
            LinearLayout btnAnk = createAnkButton(String.valueOf(i));
            gridSingleAnk.addView(btnAnk);
        }
    }

    private LinearLayout createAnkButton(String ank) {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        // A width of 0 combined with a column weight of 1 makes each cell take an equal share of
        // its row, with the column count coming from the grid's layout.
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = 0;
        params.height = GridLayout.LayoutParams.WRAP_CONTENT;
        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        params.setMargins(8, 8, 8, 8);
        container.setLayoutParams(params);

        // Ank button
        TextView btn = new TextView(this);
        btn.setText(ank);
        btn.setTextSize(24);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setTextColor(getResources().getColor(R.color.white));
        btn.setBackgroundResource(R.drawable.button_card_bg);
        btn.setGravity(Gravity.CENTER);
        btn.setPadding(32, 24, 32, 24);
        container.addView(btn);

        // Amount input
        EditText etAmount = new EditText(this);
        etAmount.setHint("₹");
        etAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        etAmount.setTextColor(getResources().getColor(R.color.white));
        etAmount.setHintTextColor(getResources().getColor(R.color.light_gold));
        etAmount.setBackgroundResource(R.drawable.button_card_bg);
        etAmount.setGravity(Gravity.CENTER);
        etAmount.setPadding(16, 16, 16, 16);
        etAmount.setTextSize(16);
        LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        etParams.setMargins(0, 10, 0, 0);
        etAmount.setLayoutParams(etParams);
        container.addView(etAmount);

        // The watcher captures this cell's ank string, so each field updates only its own key in
        // singleAnkBets.
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing " 50" on digit 3 trims to "50" and stores 3 to 50, typing "0"
                // removes key 3, and a digit string too long for an int throws
                // NumberFormatException, which is caught so the map keeps its previous amount and
                // the total is not refreshed.
                String amountStr = s.toString().trim();
                if (!amountStr.isEmpty()) {
                    try {
                        int amount = Integer.parseInt(amountStr);
                        if (amount > 0) {
                            singleAnkBets.put(ank, amount);
                        } else {
                            singleAnkBets.remove(ank);
                        }
                        updateTotalAmount();
                    } catch (NumberFormatException e) {
                        // Invalid number
                    }
                } else {
                    // Clearing the field withdraws this digit's bet and updates the total
                    // immediately.
                    singleAnkBets.remove(ank);
                    updateTotalAmount();
                }
            }
        });

        return container;
    }

    private void setupPanaCategoriesGrid() {
        gridPanaCategories.removeAllViews();
        // One button is added per category returned by PanaConstants, in the list's order.
        List<String> categories = PanaConstants.getPanaCategories();

        for (String category : categories) {
            TextView btnCategory = createPanaCategoryButton(category);
            gridPanaCategories.addView(btnCategory);
        }
    }

    private TextView createPanaCategoryButton(String category) {
        TextView btn = new TextView(this);
        btn.setText(category);
        btn.setTextSize(14);
        btn.setTextColor(getResources().getColor(R.color.white));
        btn.setBackgroundResource(R.drawable.button_card_bg);
        btn.setGravity(Gravity.CENTER);
        btn.setPadding(16, 16, 16, 16);

        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = 0;
        params.height = GridLayout.LayoutParams.WRAP_CONTENT;
        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        params.setMargins(8, 8, 8, 8);
        // Uses the same equal-width weighted cell params as the digit cells.
        btn.setLayoutParams(params);

        btn.setOnClickListener(v -> {
            // Stores the tapped category before the number grid for it is rebuilt.
            selectedPanaCategory = category;
            showPanaNumbers(category);
        });

        return btn;
    }

    private void showPanaNumbers(String category) {
        tvPanaNumbersTitle.setVisibility(View.VISIBLE);
        tvPanaNumbersTitle.setText(category + " Panas");

        gridPanaNumbers.setVisibility(View.VISIBLE);
        // Discards the previous category's cells; amounts already in panaBets stay in the map even
        // though the new fields start empty.
        gridPanaNumbers.removeAllViews();

        // The panas for the tapped category come from PanaConstants, one input cell per entry.
        List<String> panas = PanaConstants.getPanaList(category);
        for (String pana : panas) {
            LinearLayout btnPana = createPanaNumberButton(pana);
            gridPanaNumbers.addView(btnPana);
        }
    }

    /**
     * Builds the same label-plus-amount cell as createAnkButton, with smaller text, padding and
     * margins, and wires its field to panaBets instead.
     */
    private LinearLayout createPanaNumberButton(String pana) {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = 0;
        params.height = GridLayout.LayoutParams.WRAP_CONTENT;
        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        params.setMargins(4, 4, 4, 4);
        container.setLayoutParams(params);

        // Pana button
        TextView btn = new TextView(this);
        btn.setText(pana);
        btn.setTextSize(16);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setTextColor(getResources().getColor(R.color.white));
        btn.setBackgroundResource(R.drawable.button_card_bg);
        btn.setGravity(Gravity.CENTER);
        btn.setPadding(16, 14, 16, 14);
        container.addView(btn);

        // Amount input
        EditText etAmount = new EditText(this);
        etAmount.setHint("₹");
        etAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        etAmount.setTextColor(getResources().getColor(R.color.white));
        etAmount.setHintTextColor(getResources().getColor(R.color.light_gold));
        etAmount.setBackgroundResource(R.drawable.button_card_bg);
        etAmount.setGravity(Gravity.CENTER);
        etAmount.setPadding(12, 12, 12, 12);
        etAmount.setTextSize(14);
        LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        etParams.setMargins(0, 8, 0, 0);
        etAmount.setLayoutParams(etParams);
        container.addView(etAmount);

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Same parsing rules as the digit fields: blank or non-positive input removes the
                // key, and unparseable input leaves the map and total as they were.
                String amountStr = s.toString().trim();
                if (!amountStr.isEmpty()) {
                    try {
                        int amount = Integer.parseInt(amountStr);
                        if (amount > 0) {
                            // Keyed only by the pana string, so the same pana listed under two
                            // categories shares one map entry.
                            panaBets.put(pana, amount);
                        } else {
                            panaBets.remove(pana);
                        }
                        updateTotalAmount();
                    } catch (NumberFormatException e) {
                        // Invalid number
                    }
                } else {
                    panaBets.remove(pana);
                    updateTotalAmount();
                }
            }
        });

        return container;
    }

    /**
     * Sums every amount in both maps. Example: digit 3 at 50 plus pana "123" at 20 gives "Total:
     * ₹70" and the button "PLACE BID (₹70)"; with nothing entered the button shows just "PLACE
     * BID".
     */
    private void updateTotalAmount() {
        int total = 0;
        for (int amount : singleAnkBets.values()) {
            total += amount;
        }
        for (int amount : panaBets.values()) {
            total += amount;
        }

        tvTotalAmount.setText("Total: ₹" + total);

        if (total > 0) {
            btnPlaceBid.setText("PLACE BID (₹" + total + ")");
        } else {
            btnPlaceBid.setText("PLACE BID");
        }
    }

    private void placeBid() {
        // Validate that bets are placed
        if (singleAnkBets.size() + panaBets.size() == 0) {
            // Stops before any dialog or network work when neither map has an entry.
            Toast.makeText(this, "Please select at least one bet", Toast.LENGTH_SHORT).show();
            return;
        }

        // Calculate total
        int totalAmount = 0;
        for (int amount : singleAnkBets.values()) {
            totalAmount += amount;
        }
        for (int amount : panaBets.values()) {
            totalAmount += amount;
        }

        // Prepare bid request - send all bet items in ONE request
        List<StarlineBidRequest.StarlineBidItem> bidItems = new ArrayList<>();

        // Add all single ank bets
        for (Map.Entry<String, Integer> entry : singleAnkBets.entrySet()) {
            // Each item carries the literal type "single_ank" or "pana", the map key and the
            // amount; items follow HashMap iteration order, not the order in which the amounts
            // were typed.
            bidItems.add(new StarlineBidRequest.StarlineBidItem(
                "single_ank",
                entry.getKey(),
                entry.getValue()
            ));
        }

        // Add all pana bets
        for (Map.Entry<String, Integer> entry : panaBets.entrySet()) {
            // Pana items are appended after all single ank items in the same list.
            bidItems.add(new StarlineBidRequest.StarlineBidItem(
                "pana",
                entry.getKey(),
                entry.getValue()
            ));
        }

        // Create single bid request with all items
        final StarlineBidRequest bidRequest = new StarlineBidRequest(
            gameTime,
            gameName,
            bidItems
        );

        // Show loading
        ProgressDialog progressDialog = new ProgressDialog(this);
        // Non-cancelable so the user cannot leave the dialog while the request is pending; every
        // later exit path, including the missing-token return, dismisses it.
        progressDialog.setMessage("Placing bids...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Get auth token
        SharedPreferences prefs = getSharedPreferences("BraveGamesPrefs", MODE_PRIVATE);
        // Falls back to an empty string when no token has been stored, which the check below
        // treats as not logged in.
        String authToken = prefs.getString("auth_token", "");

        // Debug logging
        Log.d("StarlineBid", "Auth token present: " + !authToken.isEmpty());

        // Returns before any network call when the token is empty.
        if (authToken.isEmpty()) {
            progressDialog.dismiss();
            Toast.makeText(this, "Authentication error. Please login again.", Toast.LENGTH_LONG).show();
            return;
        }

        // Submit single bid request
        ApiService apiService = RetrofitClient.getApiService();
        // The Authorization value is the word "Token", a space, then the stored token.
        Call<StarlineBidResponse> call = apiService.submitStarlineBid("Token " + authToken, bidRequest);

        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, which the dialog and Toast calls rely on.
        call.enqueue(new Callback<StarlineBidResponse>() {
            @Override
            public void onResponse(Call<StarlineBidResponse> call, Response<StarlineBidResponse> response) {
                progressDialog.dismiss();

                Log.d("StarlineBid", "Response code: " + response.code());
                Log.d("StarlineBid", "Response URL: " + call.request().url());

                // Success requires a 2xx status and a parsed body; any other outcome goes to the
                // error branch.
                if (response.isSuccessful() && response.body() != null) {
                    StarlineBidResponse bidResponse = response.body();

                    // Update balance in preferences
                    SharedPreferences.Editor editor = prefs.edit();
                    // The new balance is stored as a string under "balance" in the same
                    // preferences file that holds the token, where MainActivity keeps it too.
                    editor.putString("balance", String.valueOf(bidResponse.getNewBalance()));
                    // apply saves the balance asynchronously, so the finish call below does not
                    // wait for the disk write.
                    editor.apply();

                    Toast.makeText(StarlineBettingActivity.this,
                        bidResponse.getMessage() + "\nNew Balance: ₹" + bidResponse.getNewBalance(),
                        Toast.LENGTH_LONG).show();

                    // Navigate back
                    finish();
                    // Leaves with the same slide animation as the back button.
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    // Try to parse error message
                    try {
                        // Reading the error body can throw an IOException, which the catch below
                        // turns into a short Toast.
                        String errorBody = response.errorBody() != null ?
                            response.errorBody().string() : "Unknown error";

                        // Check if it's HTML (doctype error)
                        if (errorBody.toLowerCase().contains("<!doctype") ||
                            errorBody.toLowerCase().contains("<html")) {
                            // The body is lowercased before matching "<!doctype" or "<html", so an
                            // HTML page in any case gets this message, and only its first 500
                            // characters are logged.
                            Toast.makeText(StarlineBettingActivity.this,
                                "Server Error: Backend returned HTML instead of JSON.\n" +
                                "Please check if the API endpoint exists:\n" +
                                "POST /api/starline-bids/",
                                Toast.LENGTH_LONG).show();
                            Log.e("StarlineBid", "HTML Response (Doctype error): " +
                                errorBody.substring(0, Math.min(500, errorBody.length())));
                        } else {
                            // Math.min keeps substring in range, so a 40-character body is shown
                            // whole and a longer one is cut to its first 100 characters.
                            Toast.makeText(StarlineBettingActivity.this,
                                "Failed: " + errorBody.substring(0, Math.min(100, errorBody.length())),
                                Toast.LENGTH_LONG).show();
                            Log.e("StarlineBid", "Error Response: " + errorBody);
                        }
                    } catch (Exception e) {
                        // Catches any exception raised while reading or handling the error body.
                        Toast.makeText(StarlineBettingActivity.this,
                            "Failed to place bids: " + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                        Log.e("StarlineBid", "Exception parsing error", e);
                    }
                }
            }

            @Override
            public void onFailure(Call<StarlineBidResponse> call, Throwable t) {
                progressDialog.dismiss();
                // The default message includes the throwable's text and is replaced for connection
                // and timeout failures.
                String errorMsg = "Network error: " + t.getMessage();

                if (t instanceof ConnectException) {
                    errorMsg = "Cannot connect to server.\nPlease check:\n1. Server is running\n2. Network connection";
                } else if (t instanceof SocketTimeoutException) {
                    errorMsg = "Request timeout.\nServer is taking too long to respond.";
                }

                Toast.makeText(StarlineBettingActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                Log.e("StarlineBid", "Network error: " + call.request().url(), t);
            }
        });
    }
}
