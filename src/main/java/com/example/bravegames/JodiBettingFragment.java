/*
 * Shows a full-screen dialog where the user enters a rupee amount against each two-digit jodi,
 * keeps a running total on the submit button, and sends each positive amount to the backend as a
 * separate bid. newInstance packs the game name and open time into arguments, which onCreate reads
 * back. onViewCreated then builds the grid and wires the buttons. amountInputs, filled once in
 * setupAllJodis, is the shared state: updateSubmitButton reads it on each keystroke, submitBid
 * reads it to collect bids, and the network callbacks clear it once the last reply arrives, then
 * close the dialog.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.example.bravegames.api.RetrofitClient;
import com.example.bravegames.models.BidRequest;
import com.example.bravegames.models.BidResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JodiBettingFragment extends DialogFragment {

    private String gameName;
    private String openTime;
    private LinearLayout layoutJodis;
    private Button btnSubmitBid;
    /**
     * Keyed by the jodi text. As a HashMap its iteration order, and so the order in which bids are
     * checked and sent, does not follow the on-screen order.
     */
    private Map<String, EditText> amountInputs = new HashMap<>();

    /**
     * Matches case-insensitively through toUpperCase against ten fixed names. Any other name, for
     * example "Kalyan Morning", yields 1, the same id as MILAN DAY. gameName must be non-null
     * here, since calling toUpperCase on null throws.
     */
    private int getGameIdFromName(String gameName) {
        switch (gameName.toUpperCase()) {
            case "MILAN DAY":
                return 1;
            case "KALYAN":
                return 2;
            case "RAJDHANI NIGHT":
                return 3;
            case "RAJDHANI DAY":
                return 4;
            case "TIME BAZAR":
                return 5;
            case "SRIDEVI":
                return 6;
            case "KARNATAKA GOLD":
                return 7;
            case "MILAN NIGHT":
                return 8;
            case "KALYAN NIGHT":
                return 9;
            case "MAIN BAZAR":
                return 10;
            default:
                return 1; // Default fallback
        }
    }

    /**
     * Arguments go in a Bundle rather than in fields so the values survive when the system
     * recreates the fragment through its no-argument constructor.
     */
    public static JodiBettingFragment newInstance(String gameName, String openTime) {
        JodiBettingFragment fragment = new JodiBettingFragment();
        Bundle args = new Bundle();
        args.putString("gameName", gameName);
        args.putString("openTime", openTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created, for it to take effect; the
        // window size itself is forced in onStart.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogTheme);

        // Without arguments both fields stay null, and the info line then shows the text "null"
        // through string concatenation.
        if (getArguments() != null) {
            gameName = getArguments().getString("gameName");
            openTime = getArguments().getString("openTime");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_jodi_betting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            TextView tvTitle = view.findViewById(R.id.tv_betting_title);
            TextView tvGameInfo = view.findViewById(R.id.tv_game_info);
            Button btnClose = view.findViewById(R.id.btn_close_dialog);
            layoutJodis = view.findViewById(R.id.layout_jodis);
            btnSubmitBid = view.findViewById(R.id.btn_submit_bid);

            // Check if all views are found
            if (tvTitle == null || tvGameInfo == null || btnClose == null || layoutJodis == null || btnSubmitBid == null) {
                // Closing early keeps later code from dereferencing a missing view, for example a
                // layout that lacks btn_submit_bid.
                Toast.makeText(getContext(), "Error loading betting screen", Toast.LENGTH_SHORT).show();
                dismiss();
                return;
            }

            tvTitle.setText("Jodi - Open Bid Only");
            tvGameInfo.setText(gameName + " | Open Time: " + openTime);

            btnClose.setOnClickListener(v -> dismiss());

            // Setup all jodi options
            setupAllJodis();

            // Setup submit button
            btnSubmitBid.setOnClickListener(v -> submitBid());

        } catch (Exception e) {
            // Any exception while building the grid lands here, such as an inflated item lacking
            // tv_number. The dialog is then closed rather than left half built.
            Toast.makeText(getContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            dismiss();
        }
    }

    /**
     * Lays the jodis out six per row. Whenever i is a multiple of 6, a new horizontal row with
     * weight sum 6 is added to layoutJodis. For a list of 14 items, the rows take indices 0–5,
     * 6–11 and 12–13. Each cell gets its label, and its EditText is registered in amountInputs
     * with a watcher.
     */
    private void setupAllJodis() {
        List<String> jodiList = OTCPanaData.getAllJodi();

        // Create rows of 6 jodis each
        LinearLayout currentRow = null;
        for (int i = 0; i < jodiList.size(); i++) {
            if (i % 6 == 0) {
                // Start new row
                currentRow = new LinearLayout(getContext());
                currentRow.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                currentRow.setWeightSum(6);
                layoutJodis.addView(currentRow);
            }

            String jodi = jodiList.get(i);
            // Passing currentRow as parent with attach set to false lets the item's layout params
            // resolve against the row. The item is added explicitly at the end of the loop.
            View jodiView = LayoutInflater.from(getContext()).inflate(R.layout.item_ank_with_amount, currentRow, false);

            TextView tvNumber = jodiView.findViewById(R.id.tv_number);
            EditText etAmount = jodiView.findViewById(R.id.et_amount);

            // Set the center number to jodi combination
            tvNumber.setText(jodi);

            // Text size for the two-digit jodi
            tvNumber.setTextSize(16);

            // Store in map
            amountInputs.put(jodi, etAmount);

            // Set up text change listener
            etAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Recomputes the whole total on every keystroke instead of tracking a delta,
                    // so edits, deletions and pastes all stay consistent.
                    updateSubmitButton();
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            currentRow.addView(jodiView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Make dialog full screen
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Setting the layout here, once the dialog's window exists, stretches it to the full
            // width and height of the screen.
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
        }
    }

    /**
     * Sums every field that holds a positive number and counts those fields. For example, amounts
     * 20, 0 and 50 give "Place Bid - ₹70 (2 jodis)". Empty and zero fields are skipped, and with
     * no positive entry the label falls back to plain "Place Bid". Amounts below the ₹10 minimum
     * still count here; that limit is checked only at submit.
     */
    private void updateSubmitButton() {
        int totalAmount = 0;
        int bidCount = 0;

        for (Map.Entry<String, EditText> entry : amountInputs.entrySet()) {
            String amountStr = entry.getValue().getText().toString().trim();
            if (!amountStr.isEmpty()) {
                int amount = Integer.parseInt(amountStr);
                if (amount > 0) {
                    totalAmount += amount;
                    bidCount++;
                }
            }
        }

        if (totalAmount > 0) {
            btnSubmitBid.setText("Place Bid - ₹" + totalAmount + " (" + bidCount + " jodis)");
        } else {
            btnSubmitBid.setText("Place Bid");
        }
    }

    /**
     * Collects positive amounts into bids and stops at the first one under 10, showing a toast
     * that names that jodi. Nothing is sent if any entry lies between 1 and 9. Zero and empty
     * fields are ignored, and if none remain the user is asked to enter one.
     */
    private void submitBid() {
        Map<String, Integer> bids = new HashMap<>();
        int totalAmount = 0;

        for (Map.Entry<String, EditText> entry : amountInputs.entrySet()) {
            String jodi = entry.getKey();
            String amountStr = entry.getValue().getText().toString().trim();

            if (!amountStr.isEmpty()) {
                int amount = Integer.parseInt(amountStr);
                if (amount > 0) {
                    if (amount < 10) {
                        Toast.makeText(getContext(), "Minimum ₹10 for jodi " + jodi, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bids.put(jodi, amount);
                    totalAmount += amount;
                }
            }
        }

        if (bids.isEmpty()) {
            Toast.makeText(getContext(), "Please add at least one jodi with amount", Toast.LENGTH_SHORT).show();
            return;
        }

        // Submit all bids
        submitBidsToBackend(bids, totalAmount);
    }

    /**
     * Reads the token stored under auth_token in the BraveGamesPrefs preferences. It then fires
     * one asynchronous request per jodi, each carrying today's date, the game id and the "open"
     * session. Retrofit delivers callbacks on the main thread on Android, so the shared counters
     * are updated without locking.
     */
    private void submitBidsToBackend(Map<String, Integer> bids, int totalAmount) {
        // Get auth token
        String authToken = getActivity().getSharedPreferences("BraveGamesPrefs", Context.MODE_PRIVATE)
                .getString("auth_token", null);

        if (authToken == null) {
            Toast.makeText(getContext(), "ERROR: No auth token found! Please login first", Toast.LENGTH_LONG).show();
            return;
        }

        // Held until the replies close the dialog, so a second tap places no bid twice.
        btnSubmitBid.setEnabled(false);

        // Get current date for bids
        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

        // Submit each bid individually
        final int totalBids = bids.size();
        // Held in one-element arrays because the anonymous callbacks can only capture effectively
        // final locals, yet they must update counts shared across all requests.
        final int[] completedBids = {0};
        final int[] successfulBids = {0};

        for (Map.Entry<String, Integer> entry : bids.entrySet()) {
            String jodi = entry.getKey();
            int amount = entry.getValue();

            // Create BidRequest for each jodi
            BidRequest bidRequest = new BidRequest(
                    getGameIdFromName(gameName),
                    "jodi",
                    jodi,
                    amount,
                    currentDate,
                    "open"
            );

            // Submit bid to backend
            Call<BidResponse> call = RetrofitClient.getApiService().submitBid(
                    "Token " + authToken,
                    bidRequest
            );

            // Replies can arrive in any order. Whichever callback handles the last one shows the
            // summary, clears the inputs and dismisses the dialog.
            call.enqueue(new Callback<BidResponse>() {
                @Override
                public void onResponse(Call<BidResponse> call, Response<BidResponse> response) {
                    // The dialog may have been closed or recreated while the bids were out.
                    if (!isAdded()) return;
                    // Counted only after the isAdded check, so a reply arriving after the fragment
                    // is gone is dropped without touching the count.
                    completedBids[0]++;

                    if (response.isSuccessful()) {
                        successfulBids[0]++;
                    } else {
                        Toast.makeText(getContext(), "Failed to place bid for " + jodi + ": " + response.message(), Toast.LENGTH_SHORT).show();
                    }

                    // When all bids are completed
                    if (completedBids[0] == totalBids) {
                        // With 3 bids where one returned an error status, completedBids reaches 3
                        // while successfulBids is 2, giving "2 out of 3 bids placed
                        // successfully!".
                        if (successfulBids[0] == totalBids) {
                            Toast.makeText(getContext(), "All bids placed successfully! Total: ₹" + totalAmount, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), successfulBids[0] + " out of " + totalBids + " bids placed successfully!", Toast.LENGTH_LONG).show();
                        }

                        // Clear all inputs
                        for (EditText editText : amountInputs.values()) {
                            // Clearing fires each field's watcher, and the updateSubmitButton call
                            // after the loop resets the label to "Place Bid" in any case.
                            editText.setText("");
                        }
                        updateSubmitButton();
                        dismiss();
                    }
                }

                @Override
                public void onFailure(Call<BidResponse> call, Throwable t) {
                    if (!isAdded()) return;
                    // A transport failure counts toward completion but never toward success.
                    completedBids[0]++;
                    Toast.makeText(getContext(), "Error placing bid for " + jodi + ": " + t.getMessage(), Toast.LENGTH_SHORT).show();

                    // When all bids are completed (even if some failed)
                    if (completedBids[0] == totalBids) {
                        // Here the last reply was a failure, so successes can never equal
                        // totalBids. For example, 2 successes out of 3 reports "2 out of 3", while
                        // 0 successes reports "All bids failed!".
                        if (successfulBids[0] > 0) {
                            Toast.makeText(getContext(), successfulBids[0] + " out of " + totalBids + " bids placed successfully!", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), "All bids failed!", Toast.LENGTH_LONG).show();
                        }

                        // Clear all inputs
                        for (EditText editText : amountInputs.values()) {
                            editText.setText("");
                        }
                        updateSubmitButton();
                        dismiss();
                    }
                }
            });
        }
    }
}
