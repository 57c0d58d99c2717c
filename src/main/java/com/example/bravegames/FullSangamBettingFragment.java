/*
 * Shows a full-screen dialog for placing a full sangam bid made of an open pana, a close pana and
 * an amount. newInstance stores the game name and times as arguments, onCreate reads them back,
 * and onViewCreated binds the fields. Each keystroke in the amount relabels the submit button.
 * Submit runs submitBid's checks in order (open pana, close pana, amount) and stops at the first
 * failure with a toast. Only when every check passes does submitBidToBackend build the request
 * with the saved token and close the dialog on success.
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
import android.widget.Button;
import android.widget.EditText;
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
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FullSangamBettingFragment extends DialogFragment {
    /**
     * These are filled from the fragment arguments in onCreate, so they are restored when the
     * fragment is recreated. They stay null if no arguments were set.
     */
    private String gameName;
    private String openTime;
    private String closeTime;
    
    /**
     * These are bound in onViewCreated, and submitBid, updateSubmitButton and the network
     * callbacks all rely on that having happened.
     */
    private EditText etOpenPana;
    private EditText etClosePana;
    private EditText etBidAmount;
    private Button btnSubmitBid;
    
    // Helper method to get gameId based on game name
    private int getGameIdFromName(String gameName) {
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
     * State travels in the arguments bundle because the framework recreates fragments through the
     * no-argument constructor and restores that bundle.
     */
    public static FullSangamBettingFragment newInstance(String gameName, String openTime, String closeTime) {
        FullSangamBettingFragment fragment = new FullSangamBettingFragment();
        Bundle args = new Bundle();
        args.putString("gameName", gameName);
        args.putString("openTime", openTime);
        args.putString("closeTime", closeTime);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        // onStart then stretches the window as well.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogTheme);
        
        if (getArguments() != null) {
            gameName = getArguments().getString("gameName");
            openTime = getArguments().getString("openTime");
            closeTime = getArguments().getString("closeTime");
        }
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_full_sangam_betting, container, false);
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        TextView tvTitle = view.findViewById(R.id.tv_betting_title);
        TextView tvGameInfo = view.findViewById(R.id.tv_game_info);
        Button btnClose = view.findViewById(R.id.btn_close_dialog);
        etOpenPana = view.findViewById(R.id.et_open_pana);
        etClosePana = view.findViewById(R.id.et_close_pana);
        etBidAmount = view.findViewById(R.id.et_bid_amount);
        btnSubmitBid = view.findViewById(R.id.btn_submit_bid);
        
        tvTitle.setText("Full Sangam");
        // A missing argument appears as the text "null" in this line.
        tvGameInfo.setText(gameName + " | Open: " + openTime + " | Close: " + closeTime);
        
        btnClose.setOnClickListener(v -> dismiss());
        
        // Listen to bid amount changes
        etBidAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label is recomputed on every change to the amount, including when the field
                // is cleared in code.
                updateSubmitButton();
            }
            
            @Override
            public void afterTextChanged(Editable s) {}
        });
        
        btnSubmitBid.setOnClickListener(v -> submitBid());
    }
    
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The dialog window exists only once the dialog is being shown, so its size is set here
        // rather than in onViewCreated. MATCH_PARENT in both directions fills the screen.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            );
        }
    }
    
    /**
     * The label shows the amount only for a positive integer, so "250" gives "Place Bid - ₹250".
     * Empty, zero, negative or unparseable input, including digits beyond int range, gives plain
     * "Place Bid".
     */
    private void updateSubmitButton() {
        String amountStr = etBidAmount.getText().toString().trim();
        if (amountStr.isEmpty()) {
            btnSubmitBid.setText("Place Bid");
            return;
        }
        
        try {
            int amount = Integer.parseInt(amountStr);
            if (amount > 0) {
                btnSubmitBid.setText("Place Bid - ₹" + amount);
            } else {
                btnSubmitBid.setText("Place Bid");
            }
        } catch (NumberFormatException e) {
            btnSubmitBid.setText("Place Bid");
        }
    }
    
    private void submitBid() {
        String openPanaStr = etOpenPana.getText().toString().trim();
        String closePanaStr = etClosePana.getText().toString().trim();
        String amountStr = etBidAmount.getText().toString().trim();
        
        // Validate Open Pana
        if (openPanaStr.isEmpty()) {
            Toast.makeText(getContext(), "Please enter Open Pana", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // The length check comes before parsing. "12" fails here, "012" passes the length but
        // parses to 12 and fails the 100–999 range, and "1a2" fails parsing. Together these checks
        // reject a leading zero.
        if (openPanaStr.length() != 3) {
            Toast.makeText(getContext(), "Open Pana must be 3 digits", Toast.LENGTH_SHORT).show();
            return;
        }
        
        try {
            int openPana = Integer.parseInt(openPanaStr);
            if (openPana < 100 || openPana > 999) {
                Toast.makeText(getContext(), "Open Pana must be between 100 and 999", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), "Invalid Open Pana number", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Check if Open Pana is in OTC list
        int openTotal = OTCPanaData.calculateTotal(openPanaStr);
        List<String> openPanas = OTCPanaData.getPanasByTotal(openTotal);
        if (!openPanas.contains(openPanaStr)) {
            Toast.makeText(getContext(), "Invalid Open Pana (not in OTC list)", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Validate Close Pana
        if (closePanaStr.isEmpty()) {
            Toast.makeText(getContext(), "Please enter Close Pana", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (closePanaStr.length() != 3) {
            Toast.makeText(getContext(), "Close Pana must be 3 digits", Toast.LENGTH_SHORT).show();
            return;
        }
        
        try {
            int closePana = Integer.parseInt(closePanaStr);
            if (closePana < 100 || closePana > 999) {
                Toast.makeText(getContext(), "Close Pana must be between 100 and 999", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), "Invalid Close Pana number", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Check if Close Pana is in OTC list
        int closeTotal = OTCPanaData.calculateTotal(closePanaStr);
        List<String> closePanas = OTCPanaData.getPanasByTotal(closeTotal);
        if (!closePanas.contains(closePanaStr)) {
            Toast.makeText(getContext(), "Invalid Close Pana (not in OTC list)", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Validate Bid Amount
        if (amountStr.isEmpty()) {
            Toast.makeText(getContext(), "Please enter bid amount", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // There is no upper limit. Any int of at least 10 passes, and digits beyond int range fail
        // parsing as an invalid amount.
        int amount;
        try {
            amount = Integer.parseInt(amountStr);
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), "Invalid bid amount", Toast.LENGTH_SHORT).show();
            return;
        }
        if (amount < 10) {
            Toast.makeText(getContext(), "Minimum bid amount is ₹10", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // All validations passed - submit bid
        submitBidToBackend(openPanaStr, closePanaStr, amount);
    }
    
    private void submitBidToBackend(String openPana, String closePana, int amount) {
        // Get auth token from SharedPreferences
        SharedPreferences prefs = getActivity().getSharedPreferences("BraveGamesPrefs", Context.MODE_PRIVATE);
        // The default here is null, so this check catches only a token that was never stored.
        String token = prefs.getString("auth_token", null);
        
        if (token == null) {
            Toast.makeText(getContext(), "ERROR: No auth token found! Please login first", Toast.LENGTH_LONG).show();
            return;
        }
        // Held until the reply, so a second tap places no bid twice.
        btnSubmitBid.setEnabled(false);
        
        // Get today's date in yyyy-MM-dd format
        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        
        // Format bid_number as "open_pana-close_pana"
        String bidNumber = openPana + "-" + closePana;
        
        // Create request with default values
        BidRequest bidRequest = new BidRequest(
            getGameIdFromName(gameName),  // gameId based on selected game
            "full_sangam",                // gameType
            bidNumber,                    // "142-140" format
            amount,
            currentDate,                  // bidDate (yyyy-MM-dd)
            "open"                        // openOrClose
        );
        
        // Make API call
        Call<BidResponse> call = RetrofitClient.getApiService().submitBid("Token " + token, bidRequest);
        call.enqueue(new Callback<BidResponse>() {
            @Override
            public void onResponse(Call<BidResponse> call, Response<BidResponse> response) {
                // The dialog may have been closed or recreated while the bid was out.
                if (!isAdded()) return;
                // Any non-2xx status shows the HTTP status text from response.message() and
                // re-enables the button so the user can try again.
                if (response.isSuccessful()) {
                    Toast.makeText(getContext(), "Bid placed successfully! Amount: ₹" + amount, Toast.LENGTH_LONG).show();
                    
                    // Clear fields
                    etOpenPana.setText("");
                    etClosePana.setText("");
                    etBidAmount.setText("");
                    updateSubmitButton();
                    
                    // Dismiss dialog
                    dismiss();
                } else {
                    Toast.makeText(getContext(), "Failed to place bid: " + response.message(), Toast.LENGTH_SHORT).show();
                    btnSubmitBid.setEnabled(true);
                }
            }
            
            @Override
            public void onFailure(Call<BidResponse> call, Throwable t) {
                if (!isAdded()) return;
                // Network and conversion failures show the throwable's raw message, which prints
                // as "null" when it has none. The button is enabled again for a retry.
                Toast.makeText(getContext(), "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                btnSubmitBid.setEnabled(true);
            }
        });
    }
}
