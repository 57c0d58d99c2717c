/*
 * Shows a full-screen dialog where the user types three-digit pana numbers, gives each an amount
 * and sends them as bids. newInstance packs the game name, bid type and both session times into
 * arguments that onCreate reads back, and onViewCreated wires the add, close and submit buttons.
 * addPana validates each entry, then addPanaWithAmount lays it into rows of three and records its
 * amount field in amountInputs. That map is read by updateSubmitButton, by submitBid and by the
 * long-press removal. submitBidsToBackend sends one request per pana and dismisses the dialog once
 * every reply has been counted.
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

public class PanaBettingFragment extends DialogFragment {
    
    /**
     * Filled from the arguments in onCreate; bidType also picks the displayed session time and,
     * lowercased, the session sent with each bid.
     */
    private String gameName;
    private String bidType;
    private String openTime;
    private String closeTime;
    
    private EditText etPanaInput;
    private Button btnAddPana;
    private LinearLayout layoutPanas;
    private Button btnSubmitBid;
    
    /**
     * Keys are the added pana strings and values their amount fields; the key set is both the
     * duplicate check in addPana and the source of every bid, and being a HashMap it yields no
     * fixed order.
     */
    private Map<String, EditText> amountInputs = new HashMap<>();
    /**
     * Row that receives the next item; null before the first add and after removals empty it,
     * either of which makes addPanaWithAmount build a fresh row.
     */
    private LinearLayout currentRow;
    /**
     * Counts items in currentRow only; removals from earlier rows leave it unchanged.
     */
    private int panasInCurrentRow = 0;
    
    /**
     * Convert game name to game ID
     */
    private int getGameIdFromName(String gameName) {
        // Matching ignores case, and any name not listed falls through to 1, the same ID as MILAN
        // DAY.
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
     * Values travel in a Bundle so the framework can restore them when it recreates the fragment.
     */
    public static PanaBettingFragment newInstance(String gameName, String bidType, String openTime, String closeTime) {
        PanaBettingFragment fragment = new PanaBettingFragment();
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
        // setStyle must run here, before the dialog is created, for the full-screen theme to
        // apply.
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
        return inflater.inflate(R.layout.fragment_pana_betting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        TextView tvTitle = view.findViewById(R.id.tv_betting_title);
        TextView tvGameInfo = view.findViewById(R.id.tv_game_info);
        Button btnClose = view.findViewById(R.id.btn_close_dialog);
        
        etPanaInput = view.findViewById(R.id.et_pana_input);
        btnAddPana = view.findViewById(R.id.btn_add_pana);
        layoutPanas = view.findViewById(R.id.layout_panas);
        btnSubmitBid = view.findViewById(R.id.btn_submit_bid);
        
        // Only an exact "Open" selects openTime; any other value, including "open" in lower case,
        // shows closeTime.
        String sessionTime = bidType.equals("Open") ? openTime : closeTime;
        tvTitle.setText("Pana - " + bidType);
        tvGameInfo.setText(gameName + " | " + bidType + " | Time: " + sessionTime);
        
        btnClose.setOnClickListener(v -> dismiss());
        btnAddPana.setOnClickListener(v -> addPana());
        btnSubmitBid.setOnClickListener(v -> submitBid());
    }

    @Override
    public void onStart() {
        super.onStart();
        
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                // Runs on each start because the dialog's window exists only once the dialog has
                // been created.
                window.setLayout(width, height);
            }
        }
    }

    /**
     * Checks run in order: non-empty, exactly three characters, numeric, 100 to 999, present in
     * the OTC list, not already added. The first failure shows a toast and leaves the input
     * untouched. For example "012" passes the length check but parses to 12 and fails the range,
     * and "1a2" fails parsing.
     */
    private void addPana() {
        String panaStr = etPanaInput.getText().toString().trim();
        
        if (panaStr.isEmpty()) {
            Toast.makeText(getContext(), "Please enter pana number", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (panaStr.length() != 3) {
            Toast.makeText(getContext(), "Pana must be 3 digits", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Validate pana range
        try {
            int pana = Integer.parseInt(panaStr);
            if (pana < 100 || pana > 999) {
                Toast.makeText(getContext(), "Pana must be between 100 and 999", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), "Invalid pana number", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Membership is tested against the list OTCPanaData returns for the total it computes from
        // this pana, so a number inside the range can still be refused.
        int total = OTCPanaData.calculateTotal(panaStr);
        List<String> validPanas = OTCPanaData.getPanasByTotal(total);
        
        if (!validPanas.contains(panaStr)) {
            Toast.makeText(getContext(), "Invalid pana number (not in OTC list)", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Keys are the trimmed strings, so entering "123" twice is refused the second time.
        if (amountInputs.containsKey(panaStr)) {
            Toast.makeText(getContext(), "Pana already added", Toast.LENGTH_SHORT).show();
            return;
        }
        
        addPanaWithAmount(panaStr);
        etPanaInput.setText("");
    }
    
    private void addPanaWithAmount(String pana) {
        // A new row starts when none exists or the current one holds three items; the fourth pana
        // therefore opens a second row, and the counter resets to 0 before this item raises it to
        // 1.
        if (currentRow == null || panasInCurrentRow >= 3) {
            currentRow = new LinearLayout(getContext());
            currentRow.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            currentRow.setOrientation(LinearLayout.HORIZONTAL);
            currentRow.setWeightSum(3);
            layoutPanas.addView(currentRow);
            panasInCurrentRow = 0;
        }
        
        // The row is passed only for layout params; attachToRoot is false because the item is
        // added explicitly below, after its listeners are set.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_pana_with_amount, currentRow, false);
        
        TextView tvPana = itemView.findViewById(R.id.tv_pana);
        TextView tvPanaType = itemView.findViewById(R.id.tv_pana_type);
        EditText etAmount = itemView.findViewById(R.id.et_amount);
        
        String panaType = OTCPanaData.getPanaType(pana);
        tvPana.setText(pana);
        tvPanaType.setText(panaType);
        
        amountInputs.put(pana, etAmount);
        
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        
        // A long press removes the item and its map entry, so that pana no longer counts toward
        // the label or the bids and can be entered again.
        itemView.setOnLongClickListener(v -> {
            // The item may sit in an earlier row than the current one
            LinearLayout parentRow = (LinearLayout) itemView.getParent();
            parentRow.removeView(itemView);
            amountInputs.remove(pana);
            // Only a removal from the current row frees a slot there; an earlier row that shrinks
            // stays short and is never refilled, since new items always go to currentRow.
            if (parentRow == currentRow) {
                panasInCurrentRow--;
            }
            
            // An emptied row leaves the container; if it was the current row, nulling it makes the
            // next add build a new row rather than fill a detached one.
            if (parentRow.getChildCount() == 0) {
                layoutPanas.removeView(parentRow);
                if (parentRow == currentRow) {
                    currentRow = null;
                    panasInCurrentRow = 0;
                }
            }
            
            updateSubmitButton();
            Toast.makeText(getContext(), "Pana " + pana + " removed", Toast.LENGTH_SHORT).show();
            return true;
        });
        
        currentRow.addView(itemView);
        panasInCurrentRow++;
        
        updateSubmitButton();
    }

    /**
     * Sums only positive amounts: fields "20", empty and "30" give "Place Bid - ₹50 (2 panas)",
     * and no positive amount restores "Place Bid".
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
            btnSubmitBid.setText("Place Bid - ₹" + totalAmount + " (" + bidCount + " panas)");
        } else {
            btnSubmitBid.setText("Place Bid");
        }
    }

    /**
     * Empty and zero amounts are skipped, but a single positive amount under 10 stops the whole
     * submission before any request, so amounts 50, 0 and 5 send nothing and name the pana with 5.
     */
    private void submitBid() {
        Map<String, Integer> bids = new HashMap<>();
        int totalAmount = 0;
        
        for (Map.Entry<String, EditText> entry : amountInputs.entrySet()) {
            String pana = entry.getKey();
            String amountStr = entry.getValue().getText().toString().trim();
            
            if (!amountStr.isEmpty()) {
                int amount = Integer.parseInt(amountStr);
                if (amount > 0) {
                    int minBid = 10;
                    
                    if (amount < minBid) {
                        Toast.makeText(getContext(), "Minimum ₹" + minBid + " for pana " + pana, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    
                    bids.put(pana, amount);
                    totalAmount += amount;
                }
            }
        }
        
        if (bids.isEmpty()) {
            Toast.makeText(getContext(), "Please add at least one pana with amount", Toast.LENGTH_SHORT).show();
            return;
        }
        
        submitBidsToBackend(bids, totalAmount);
    }
    
    /**
     * Without a stored token it returns before the button is disabled, so the user can log in and
     * submit again.
     */
    private void submitBidsToBackend(Map<String, Integer> bids, int totalAmount) {
        SharedPreferences prefs = getActivity().getSharedPreferences("BraveGamesPrefs", Context.MODE_PRIVATE);
        String token = prefs.getString("auth_token", null);

        if (token == null) {
            Toast.makeText(getContext(), "ERROR: No auth token found! Please login first", Toast.LENGTH_LONG).show();
            return;
        }

        // Held until the replies close the dialog, so a second tap places no bid twice.
        btnSubmitBid.setEnabled(false);

        // Today's date in the device's default time zone; Locale.US keeps the digits ASCII.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String session = bidType.toLowerCase();
        
        int totalBids = bids.size();
        // One-element arrays let the anonymous callbacks update counts shared by all requests,
        // since captured locals must be effectively final.
        final int[] completedBids = {0};
        final int[] successfulBids = {0};

        for (Map.Entry<String, Integer> entry : bids.entrySet()) {
            String pana = entry.getKey();
            int amount = entry.getValue();

            BidRequest bidRequest = new BidRequest(
                getGameIdFromName(gameName),
                "pana",
                pana,
                amount,
                currentDate,
                session
            );

            // Each pana is its own asynchronous request with a "Token " prefixed header, so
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
                        Toast.makeText(getContext(), "Failed for " + pana + ": " + response.message(), Toast.LENGTH_SHORT).show();
                    }
                    
                    // Completion is decided by count, not order: with 3 bids the third handled
                    // reply, successful or not, ends the dialog.
                    if (completedBids[0] == totalBids) {
                        if (successfulBids[0] == totalBids) {
                            Toast.makeText(getContext(), "All bids placed! Total: ₹" + totalAmount, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), successfulBids[0] + "/" + totalBids + " bids placed!", Toast.LENGTH_LONG).show();
                        }
                        
                        dismiss();
                    }
                }

                @Override
                public void onFailure(Call<BidResponse> call, Throwable t) {
                    if (!isAdded()) return;
                    completedBids[0]++;
                    Toast.makeText(getContext(), "Error for " + pana + ": " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    
                    if (completedBids[0] == totalBids) {
                        // A failure never adds to successfulBids, so the summary reports partial
                        // success if earlier replies succeeded and total failure otherwise.
                        if (successfulBids[0] > 0) {
                            Toast.makeText(getContext(), successfulBids[0] + "/" + totalBids + " bids placed!", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), "All bids failed!", Toast.LENGTH_LONG).show();
                        }
                        
                        dismiss();
                    }
                }
            });
        }
    }
}
