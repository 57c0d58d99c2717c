/*
 * Shows a full-screen dialog listing every single-ank number from OTCPanaData, each with its own
 * amount field, and sends the filled ones as bids. newInstance stores the game name, bid type and
 * session times as arguments for onCreate. onViewCreated checks the layout's views, builds the
 * grid through setupNumbersWithAmounts and wires the buttons. amountInputs, filled once at setup,
 * feeds the running total in updateSubmitButton and the amount checks in submitBid, after which
 * submitBidsToBackend sends one request per number. Once every reply is counted, the fields are
 * cleared and the dialog is dismissed.
 */
package com.example.bravegames;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class SingleAnkBettingFragment extends DialogFragment {

    private String gameName;
    private String bidType;
    private String openTime;
    private String closeTime;

    private LinearLayout layoutNumbers;
    private Button btnSubmitBid;
    private TextView tvGameInfo;

    /**
     * Maps each listed number to its amount field; filled once during setup and never shrunk, so
     * it holds every number whether or not an amount was typed.
     */
    private Map<String, EditText> amountInputs = new HashMap<>();

    /**
     * Convert game name to game ID
     */
    private int getGameIdFromName(String gameName) {
        // Case-insensitive lookup; any unlisted name yields 1, the same ID as MILAN DAY.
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

    public static SingleAnkBettingFragment newInstance(String gameName, String bidType, String openTime, String closeTime) {
        SingleAnkBettingFragment fragment = new SingleAnkBettingFragment();
        Bundle args = new Bundle();
        args.putString("gameName", gameName);
        args.putString("bidType", bidType);
        args.putString("openTime", openTime);
        args.putString("closeTime", closeTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is created, for the full-screen theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogTheme);

        if (getArguments() != null) {
            gameName = getArguments().getString("gameName");
            bidType = getArguments().getString("bidType");
            openTime = getArguments().getString("openTime");
            closeTime = getArguments().getString("closeTime");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_ank_betting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any exception while binding views or building the grid is shown as a toast and closes
        // the dialog instead of leaving a half-built screen.
        try {
            TextView tvTitle = view.findViewById(R.id.tv_betting_title);
            tvGameInfo = view.findViewById(R.id.tv_game_info);
            Button btnClose = view.findViewById(R.id.btn_close_dialog);
            layoutNumbers = view.findViewById(R.id.layout_numbers);
            btnSubmitBid = view.findViewById(R.id.btn_submit_bid);

            // A layout lacking any of these IDs would make the calls below fail, so the dialog
            // closes at once.
            if (tvTitle == null || tvGameInfo == null || btnClose == null || 
                layoutNumbers == null || btnSubmitBid == null) {
                Toast.makeText(getContext(), "Error loading betting screen", Toast.LENGTH_SHORT).show();
                dismiss();
                return;
            }

            tvTitle.setText("Single Ank - " + bidType);
            // A null bidType falls back to closeTime here, and only an exact "Open" selects
            // openTime.
            String sessionTime = (bidType != null && bidType.equals("Open")) ? openTime : closeTime;
            tvGameInfo.setText(gameName + " | " + bidType + " | Time: " + sessionTime);

            btnClose.setOnClickListener(v -> dismiss());

            // Builds every number field now, so amountInputs is complete before any keystroke or
            // submit.
            setupNumbersWithAmounts();

            btnSubmitBid.setOnClickListener(v -> submitBid());
        } catch (Exception e) {
            Toast.makeText(getContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Done on each start because the dialog's window exists only after the dialog is
                // created.
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setLayout(width, height);
            }
        }
    }

    /**
     * Lays out five numbers per row: indexes 0, 5, 10 and so on start a new row, so a list of 12
     * gives rows of 5, 5 and 2. A weight sum of 5 splits each row's width into five shares.
     */
    private void setupNumbersWithAmounts() {
        List<String> numbers = OTCPanaData.getSingleAnk();
        // Index 0 always starts a row, so currentRow is set before the first addView; an empty
        // list adds nothing.
        LinearLayout currentRow = null;

        for (int i = 0; i < numbers.size(); i++) {
            if (i % 5 == 0) {
                currentRow = new LinearLayout(getContext());
                currentRow.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                currentRow.setWeightSum(5);
                layoutNumbers.addView(currentRow);
            }

            String number = numbers.get(i);

            // The row supplies layout params only; the item is attached explicitly after its
            // listener is set.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_ank_with_amount, currentRow, false);

            TextView tvNumber = itemView.findViewById(R.id.tv_number);
            EditText etAmount = itemView.findViewById(R.id.et_amount);

            tvNumber.setText(number);

            amountInputs.put(number, etAmount);

            etAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke recomputes the total over every number's field.
                    updateSubmitButton();
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            currentRow.addView(itemView);
        }
    }

    /**
     * Totals positive amounts only: 10 on one number and 25 on another show "Place Bid - ₹35 (2
     * numbers)", while all empty or zero fields show "Place Bid".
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
            btnSubmitBid.setText("Place Bid - ₹" + totalAmount + " (" + bidCount + " numbers)");
        } else {
            btnSubmitBid.setText("Place Bid");
        }
    }

    /**
     * Empty and zero amounts are skipped, but a single positive amount under 10 aborts the whole
     * submission before any request, so amounts 20 and 5 send nothing.
     */
    private void submitBid() {
        Map<String, Integer> bids = new HashMap<>();
        int totalAmount = 0;

        for (Map.Entry<String, EditText> entry : amountInputs.entrySet()) {
            String number = entry.getKey();
            String amountStr = entry.getValue().getText().toString().trim();

            if (!amountStr.isEmpty()) {
                int amount = Integer.parseInt(amountStr);
                if (amount > 0) {
                    int minBid = 10;

                    if (amount < minBid) {
                        Toast.makeText(getContext(), "Minimum ₹" + minBid + " for number " + number, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    bids.put(number, amount);
                    totalAmount += amount;
                }
            }
        }

        if (bids.isEmpty()) {
            Toast.makeText(getContext(), "Please enter amount for at least one number", Toast.LENGTH_SHORT).show();
            return;
        }

        submitBidsToBackend(bids, totalAmount);
    }

    private void submitBidsToBackend(Map<String, Integer> bids, int totalAmount) {
        // A missing token returns before the button is disabled, so the user can log in and try
        // again.
        SharedPreferences prefs = getActivity().getSharedPreferences("BraveGamesPrefs", Context.MODE_PRIVATE);
        String token = prefs.getString("auth_token", null);

        // Shown before the token check, so it appears even when submission then stops for want of
        // a token.
        Toast.makeText(getContext(), "DEBUG: Starting bid submission...", Toast.LENGTH_LONG).show();

        if (token == null) {
            Toast.makeText(getContext(), "ERROR: No auth token found! Please login first", Toast.LENGTH_LONG).show();
            return;
        }

        // Held until the replies close the dialog, so a second tap places no bid twice.
        btnSubmitBid.setEnabled(false);

        Toast.makeText(getContext(), "DEBUG: Token found, submitting " + bids.size() + " bids", Toast.LENGTH_LONG).show();

        // Today's date in the device's default time zone; Locale.US keeps the digits ASCII.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Session is the lowercased bid type, so "Open" becomes "open".
        String session = bidType.toLowerCase();
        
        int totalBids = bids.size();
        // One-element arrays let the callbacks share mutable counts, since captured locals must be
        // effectively final.
        final int[] completedBids = {0};
        final int[] successfulBids = {0};

        for (Map.Entry<String, Integer> entry : bids.entrySet()) {
            String number = entry.getKey();
            int amount = entry.getValue();

            BidRequest bidRequest = new BidRequest(
                getGameIdFromName(gameName),
                "single_ank",
                number,
                amount,
                currentDate,
                session
            );

            // Each number is its own asynchronous request with a "Token " prefixed header, so
            // replies may arrive in any order.
            Call<BidResponse> call = RetrofitClient.getApiService().submitBid("Token " + token, bidRequest);
            call.enqueue(new Callback<BidResponse>() {
                @Override
                public void onResponse(Call<BidResponse> call, Response<BidResponse> response) {
                    // The dialog may have been closed or recreated while the bids were out.
                    if (!isAdded()) return;
                    completedBids[0]++;
                    
                    if (response.isSuccessful()) {
                        successfulBids[0]++;
                    } else {
                        Toast.makeText(getContext(), "Failed to place bid for " + number + ": " + response.message(), Toast.LENGTH_SHORT).show();
                    }
                    
                    // The last handled reply, whichever it is, triggers the summary; with 4 bids
                    // the fourth counted reply ends the dialog.
                    if (completedBids[0] == totalBids) {
                        if (successfulBids[0] == totalBids) {
                            Toast.makeText(getContext(), "All bids placed successfully! Total: ₹" + totalAmount, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), successfulBids[0] + " out of " + totalBids + " bids placed successfully!", Toast.LENGTH_LONG).show();
                        }
                        
                        // Every field is emptied and updateSubmitButton rerun, which finds no
                        // positive amount and restores the plain "Place Bid" label before
                        // dismissal.
                        for (EditText input : amountInputs.values()) {
                            input.setText("");
                        }
                        updateSubmitButton();
                        dismiss();
                    }
                }

                @Override
                public void onFailure(Call<BidResponse> call, Throwable t) {
                    if (!isAdded()) return;
                    completedBids[0]++;
                    Toast.makeText(getContext(), "Error placing bid for " + number + ": " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    
                    if (completedBids[0] == totalBids) {
                        // Failures never add to successfulBids, so this reports partial success
                        // only if earlier replies succeeded.
                        if (successfulBids[0] > 0) {
                            Toast.makeText(getContext(), successfulBids[0] + " out of " + totalBids + " bids placed successfully!", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), "All bids failed!", Toast.LENGTH_LONG).show();
                        }
                        
                        // The reset matches the success path, so both endings leave the fields
                        // empty and the label plain.
                        for (EditText input : amountInputs.values()) {
                            input.setText("");
                        }
                        updateSubmitButton();
                        dismiss();
                    }
                }
            });
        }
    }
}
