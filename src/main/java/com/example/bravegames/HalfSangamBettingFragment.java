/*
 * Shows a full-screen dialog where the user picks ank buttons from a grid and types
 * comma-separated three-digit panas, then places one Half Sangam bid for each ank–pana pair.
 * onCreate reads the four arguments that newInstance packed. onViewCreated builds the grid and
 * attaches two text watchers; they share selectedAnks with the pana field to recount combinations
 * and relabel the submit button on each change. submitBid validates the inputs in order and passes
 * them to submitBidsToBackend, which builds the cross product, orders each pair by bid type and
 * enqueues every request at once. The callback that completes the last request reports the tally,
 * clears the inputs and dismisses the dialog.
 */
package com.example.bravegames;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.example.bravegames.api.RetrofitClient;
import com.example.bravegames.models.BidRequest;
import com.example.bravegames.models.BidResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HalfSangamBettingFragment extends DialogFragment {

    /**
     * bidType decides the pair order: the exact value "Open" gives pana-ank, and any other value
     * gives ank-pana. Its lowercase form is also sent as the session of every bid.
     */
    private String gameName, bidType, openTime, closeTime;
    private TextView tvInstructions;
    private GridLayout gridAnk;
    private EditText etPanaInput;
    private EditText etBidAmount;
    private TextView tvSelectedCombinations;
    private Button btnSubmitBid;

    /**
     * Ank labels currently toggled on, in tap order. The list never holds duplicates, because
     * toggleAnkSelection removes an ank that is already present instead of adding it again. Its
     * size times the pana count is the combination count used for the display, the button label
     * and the submission.
     */
    private List<String> selectedAnks = new ArrayList<>();

    // Helper method to get game ID from game name
    private int getGameIdFromName(String gameName) {
        // Upper-casing makes the match case-insensitive, so "kalyan" and "Kalyan" both map to 2.
        // Any name not listed falls through to the default and is submitted as game 1.
        switch (gameName.toUpperCase()) {
            case "MILAN DAY": return 1;
            case "KALYAN": return 2;
            case "RAJDHANI NIGHT": return 3;
            case "RAJDHANI DAY": return 4;
            case "TIME BAZAR": return 5;
            case "SRIDEVI": return 6;
            case "KARNATAKA GOLD": return 7;
            case "MILAN NIGHT": return 8;
            case "KALYAN NIGHT": return 9;
            case "MAIN BAZAR": return 10;
            default: return 1;
        }
    }

    /**
     * Stores the four strings in the arguments Bundle so they survive when the fragment manager
     * recreates the fragment. onCreate reads them back under the same keys.
     */
    public static HalfSangamBettingFragment newInstance(String gameName, String bidType, String openTime, String closeTime) {
        HalfSangamBettingFragment fragment = new HalfSangamBettingFragment();
        Bundle args = new Bundle();
        args.putString("gameName", gameName);
        args.putString("bidType", bidType);
        args.putString("openTime", openTime);
        args.putString("closeTime", closeTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, so it sits in onCreate. onStart then
        // also stretches the window to match its parent.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogTheme);
        if (getArguments() != null) {
            gameName = getArguments().getString("gameName");
            bidType = getArguments().getString("bidType");
            openTime = getArguments().getString("openTime");
            closeTime = getArguments().getString("closeTime");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_half_sangam_betting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvTitle = view.findViewById(R.id.tv_betting_title);
        TextView tvGameInfo = view.findViewById(R.id.tv_game_info);
        Button btnClose = view.findViewById(R.id.btn_close_dialog);
        tvInstructions = view.findViewById(R.id.tv_instructions);
        gridAnk = view.findViewById(R.id.grid_ank);
        etPanaInput = view.findViewById(R.id.et_pana_input);
        tvSelectedCombinations = view.findViewById(R.id.tv_selected_combinations);
        etBidAmount = view.findViewById(R.id.et_bid_amount);
        btnSubmitBid = view.findViewById(R.id.btn_submit_bid);

        // Set title
        tvTitle.setText("Half Sangam - " + bidType);
        tvGameInfo.setText(gameName + " | " + bidType);

        // Set instructions based on bid type
        if (bidType.equals("Open")) {
            // In Open mode the typed pana is the open side and the picked ank is the close side,
            // which matches the pana-ank order built in submitBidsToBackend. Any other bid type
            // gets the reverse.
            tvInstructions.setText("Select CLOSE Ank (0-9) + Enter OPEN Pana (3 digits)\nFormat: Open Pana-Close Ank (e.g., 123-2)");
        } else {
            tvInstructions.setText("Select OPEN Ank (0-9) + Enter CLOSE Pana (3 digits)\nFormat: Open Ank-Close Pana (e.g., 2-123)");
        }

        btnClose.setOnClickListener(v -> dismiss());

        // Setup ank grid
        setupAnkGrid();

        // Setup pana input listener
        etPanaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The pana text changes both the combination display and the total on the button,
                // so both are refreshed. The amount watcher below only needs to update the button.
                updateSelectedCombinationsDisplay();
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Setup bid amount listener
        etBidAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Setup submit button
        btnSubmitBid.setOnClickListener(v -> submitBid());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The size is set in onStart because the dialog and its window exist by then.
            // getDialog returns null when the fragment is not shown as a dialog, hence the checks.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void setupAnkGrid() {
        // Adds one button for each label that OTCPanaData.getSingleAnk returns, in the order
        // returned.
        List<String> anks = OTCPanaData.getSingleAnk();

        for (String ank : anks) {
            Button btnAnk = new Button(getContext());
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // A width of 0 plus a column weight of 1 makes the buttons split each row evenly
            // across the columns the layout declares.
            params.width = 0;
            params.height = GridLayout.LayoutParams.WRAP_CONTENT;
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.setMargins(8, 8, 8, 8);
            btnAnk.setLayoutParams(params);

            btnAnk.setText(ank);
            btnAnk.setTextSize(18);
            btnAnk.setTextColor(getResources().getColor(R.color.white, null));
            btnAnk.setBackgroundResource(R.drawable.button_card_bg);
            btnAnk.setPadding(16, 24, 16, 24);

            // The lambda captures both the label and this button, so the toggle knows which value
            // to record and which view to restyle.
            btnAnk.setOnClickListener(v -> toggleAnkSelection(ank, btnAnk));

            gridAnk.addView(btnAnk);
        }
    }

    private void toggleAnkSelection(String ank, Button button) {
        // The background swap is the only visual record of selection. clearInputs undoes it by
        // resetting every child of the grid.
        if (selectedAnks.contains(ank)) {
            selectedAnks.remove(ank);
            button.setBackgroundResource(R.drawable.button_card_bg);
        } else {
            selectedAnks.add(ank);
            button.setBackgroundResource(R.drawable.play_button_bg);
        }

        updateSelectedCombinationsDisplay();
        updateSubmitButton();
    }

    private void updateSelectedCombinationsDisplay() {
        // Splits on commas, trims each piece and drops blanks. For example, "123, ,45" gives two
        // panas, "123" and "45". The three-digit check happens only in submitBid, so this count
        // can include entries that submission will later reject.
        String panaInput = etPanaInput.getText().toString().trim();
        List<String> panas = new ArrayList<>();

        if (!panaInput.isEmpty()) {
            String[] panaArray = panaInput.split(",");
            for (String pana : panaArray) {
                String trimmedPana = pana.trim();
                if (!trimmedPana.isEmpty()) {
                    panas.add(trimmedPana);
                }
            }
        }

        // The count is a cross product: 3 anks and 2 panas give 6, and an empty side gives 0.
        int totalCombinations = selectedAnks.size() * panas.size();

        if (totalCombinations == 0) {
            tvSelectedCombinations.setText("No combinations selected");
            tvSelectedCombinations.setTextColor(getResources().getColor(R.color.light_gold, null));
        } else {
            String text = "Anks: " + selectedAnks.size() + " | Panas: " + panas.size() +
                         " | Total Combinations: " + totalCombinations;
            tvSelectedCombinations.setText(text);
            tvSelectedCombinations.setTextColor(getResources().getColor(R.color.primary_gold, null));
        }
    }

    private void updateSubmitButton() {
        String panaInput = etPanaInput.getText().toString().trim();
        List<String> panas = new ArrayList<>();

        if (!panaInput.isEmpty()) {
            String[] panaArray = panaInput.split(",");
            for (String pana : panaArray) {
                String trimmedPana = pana.trim();
                if (!trimmedPana.isEmpty()) {
                    panas.add(trimmedPana);
                }
            }
        }

        int totalCombinations = selectedAnks.size() * panas.size();
        String amountStr = etBidAmount.getText().toString().trim();

        // An empty amount or zero combinations shows the plain label. A non-numeric amount, or one
        // beyond int range, also falls back to it through the catch. For example, amount 20 with 6
        // combinations shows "Place Bid - ₹120 (6 combinations)". The minimum amount is enforced
        // only in submitBid.
        if (amountStr.isEmpty() || totalCombinations == 0) {
            btnSubmitBid.setText("Place Bid");
        } else {
            try {
                int amount = Integer.parseInt(amountStr);
                int totalAmount = amount * totalCombinations;
                btnSubmitBid.setText("Place Bid - ₹" + totalAmount + " (" + totalCombinations + " combinations)");
            } catch (NumberFormatException e) {
                btnSubmitBid.setText("Place Bid");
            }
        }
    }

    private void submitBid() {
        // Validate ank selection
        if (selectedAnks.isEmpty()) {
            Toast.makeText(getContext(), "Please select at least one ank", Toast.LENGTH_SHORT).show();
            return;
        }

        // Validate pana input
        String panaInput = etPanaInput.getText().toString().trim();
        if (panaInput.isEmpty()) {
            Toast.makeText(getContext(), "Please enter at least one pana", Toast.LENGTH_SHORT).show();
            return;
        }

        // Parse and validate panas
        List<String> panas = new ArrayList<>();
        String[] panaArray = panaInput.split(",");
        for (String pana : panaArray) {
            String trimmedPana = pana.trim();
            if (!trimmedPana.isEmpty()) {
                // Each non-blank entry must be exactly three digit characters. "123" passes, while
                // "12a" and "1234" fail. A single bad entry aborts the whole submission rather
                // than being skipped.
                if (trimmedPana.length() != 3 || !trimmedPana.matches("\\d+")) {
                    Toast.makeText(getContext(), "Invalid pana: " + trimmedPana + " (must be 3 digits)", Toast.LENGTH_SHORT).show();
                    return;
                }
                panas.add(trimmedPana);
            }
        }

        // This is reached when the field holds only commas and spaces, such as ", ,". That text
        // passes the isEmpty check above but yields no panas.
        if (panas.isEmpty()) {
            Toast.makeText(getContext(), "Please enter at least one valid pana", Toast.LENGTH_SHORT).show();
            return;
        }

        // Validate bid amount
        String amountStr = etBidAmount.getText().toString().trim();
        if (amountStr.isEmpty()) {
            Toast.makeText(getContext(), "Please enter bid amount", Toast.LENGTH_SHORT).show();
            return;
        }

        int amount;
        try {
            amount = Integer.parseInt(amountStr);
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), "Invalid bid amount", Toast.LENGTH_SHORT).show();
            return;
        }

        // The minimum applies to each combination, not to the total: an amount of 10 with 6
        // combinations is 60 in all.
        if (amount < 10) {
            Toast.makeText(getContext(), "Minimum bid amount is ₹10", Toast.LENGTH_SHORT).show();
            return;
        }

        int totalCombinations = selectedAnks.size() * panas.size();
        // The total is used only in the success toast. Each request carries the per-combination
        // amount.
        int totalAmount = amount * totalCombinations;

        // Submit bids to backend
        submitBidsToBackend(selectedAnks, panas, amount, totalCombinations, totalAmount);
    }

    private void submitBidsToBackend(List<String> anks, List<String> panas, int amount, int totalCombinations, int totalAmount) {
        // Get auth token
        String token = getActivity().getSharedPreferences("BraveGamesPrefs", Context.MODE_PRIVATE).getString("auth_token", null);

        if (token == null) {
            Toast.makeText(getContext(), "ERROR: No auth token found! Please login first", Toast.LENGTH_LONG).show();
            return;
        }

        // Held until the replies close the dialog, so a second tap places no bid twice.
        btnSubmitBid.setEnabled(false);

        // Get current date in YYYY-MM-DD format
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Uses the device's local date at tap time. Locale.US keeps the digits ASCII whatever the
        // device language.
        String currentDate = sdf.format(new Date());

        // Determine session based on bid type
        String session = bidType.toLowerCase();

        // totalBids equals combinations.size(), since the loop below builds the full anks × panas
        // product. The counters are one-element arrays so the anonymous callbacks can change them.
        // Retrofit on Android runs callbacks on the main thread, so the increments do not
        // interleave.
        int totalBids = totalCombinations;
        final int[] completedBids = {0};
        final int[] successfulBids = {0};

        // Half Sangam combinations: order depends on bid type
        List<String> combinations = new ArrayList<>();
        for (String ank : anks) {
            for (String pana : panas) {
                String combination;
                // Every ank is paired with every pana. With anks ["2","5"] and pana ["123"], Open
                // yields "123-2" and "123-5", and any other type yields "2-123" and "5-123".
                if (bidType.equals("Open")) {
                    // Open: Pana-Ank (e.g., 123-2)
                    combination = pana + "-" + ank;
                } else {
                    // Close: Ank-Pana (e.g., 2-123)
                    combination = ank + "-" + pana;
                }
                combinations.add(combination);
            }
        }

        // Submit each combination as a separate bid
        for (String combination : combinations) {
            // Create BidRequest
            BidRequest bidRequest = new BidRequest(
                getGameIdFromName(gameName),
                "half_sangam",
                combination,
                amount,
                currentDate,
                session
            );

            // Make API call
            Call<BidResponse> call = RetrofitClient.getApiService().submitBid("Token " + token, bidRequest);
            // All requests are in flight at once and may finish in any order. Only the callback
            // that brings completedBids up to totalBids reports the result and closes the dialog.
            call.enqueue(new Callback<BidResponse>() {
                @Override
                public void onResponse(Call<BidResponse> call, Response<BidResponse> response) {
                    // The dialog may have been closed or recreated while the bids were out.
                    if (!isAdded()) return;
                    // A non-2xx response counts as completed but not successful. For example, 5
                    // accepted out of 6 shows "5/6 bids placed!".
                    completedBids[0]++;
                    if (response.isSuccessful()) {
                        successfulBids[0]++;
                    }

                    // Check if all bids completed
                    if (completedBids[0] == totalBids) {
                        if (successfulBids[0] == totalBids) {
                            Toast.makeText(getContext(), "All bids placed! Total: ₹" + totalAmount, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), successfulBids[0] + "/" + totalBids + " bids placed!", Toast.LENGTH_LONG).show();
                        }
                        // Resets the grid, the selection and both fields before the dialog closes.
                        clearInputs();
                        dismiss();
                    }
                }

                @Override
                public void onFailure(Call<BidResponse> call, Throwable t) {
                    if (!isAdded()) return;
                    // A transport failure counts as completed and never as successful. Because
                    // this call failed, the final message here can never be the all-placed one; it
                    // shows either a partial tally or "All bids failed!".
                    completedBids[0]++;
                    if (completedBids[0] == totalBids) {
                        if (successfulBids[0] > 0) {
                            Toast.makeText(getContext(), successfulBids[0] + "/" + totalBids + " bids placed!", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), "All bids failed!", Toast.LENGTH_LONG).show();
                        }
                        clearInputs();
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Resets every grid button to the unselected background, empties selectedAnks and blanks both
     * fields. Each setText("") fires its text watcher, which recomputes the button label, and the
     * final call refreshes the combination display once more.
     */
    private void clearInputs() {
        for (int i = 0; i < gridAnk.getChildCount(); i++) {
            gridAnk.getChildAt(i).setBackgroundResource(R.drawable.button_card_bg);
        }
        selectedAnks.clear();
        etPanaInput.setText("");
        etBidAmount.setText("");
        updateSelectedCombinationsDisplay();
    }
}
