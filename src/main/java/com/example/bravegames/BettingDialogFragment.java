package com.example.bravegames;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Full-screen menu of the bet types of one main game. Each choice opens its own betting dialog
 * through the same fragment manager; this menu stays open underneath, so the user is back on it
 * when the bet dialog closes. The choices sent as session "open" (Single Ank Open, Jodi, Pana Open,
 * Half Sangam Open, Full Sangam) are refused once the last open bid time has passed.
 */
public class BettingDialogFragment extends DialogFragment {

    private String gameName;
    private String openTime;
    private String closeTime;
    private String lastOpenBidTime;
    private String lastCloseBidTime;

    /**
     * Values go in the arguments Bundle so the fragment can be recreated with them.
     */
    public static BettingDialogFragment newInstance(String gameName, String openTime, String closeTime,
                                                    String lastOpenBidTime, String lastCloseBidTime) {
        BettingDialogFragment fragment = new BettingDialogFragment();
        Bundle args = new Bundle();
        args.putString("gameName", gameName);
        args.putString("openTime", openTime);
        args.putString("closeTime", closeTime);
        args.putString("lastOpenBidTime", lastOpenBidTime);
        args.putString("lastCloseBidTime", lastCloseBidTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, so it must stay in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogTheme);

        if (getArguments() != null) {
            gameName = getArguments().getString("gameName");
            openTime = getArguments().getString("openTime");
            closeTime = getArguments().getString("closeTime");
            lastOpenBidTime = getArguments().getString("lastOpenBidTime");
            lastCloseBidTime = getArguments().getString("lastCloseBidTime");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_betting_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvGameName = view.findViewById(R.id.tv_game_name);
        TextView tvGameTimes = view.findViewById(R.id.tv_game_times);
        TextView tvBidTimes = view.findViewById(R.id.tv_bid_times);
        Button btnClose = view.findViewById(R.id.btn_close_dialog);

        tvGameName.setText(gameName);
        tvGameTimes.setText("Open: " + openTime + " | Close: " + closeTime);
        tvBidTimes.setText("Last bid - Open: " + lastOpenBidTime + " | Close: " + lastCloseBidTime);
        btnClose.setOnClickListener(v -> dismiss());

        // The bet dialogs turn "Open"/"Close" into the session they send, in lower case.
        view.findViewById(R.id.btn_single_ank_open).setOnClickListener(v -> openBet(
            SingleAnkBettingFragment.newInstance(gameName, "Open", openTime, closeTime), "single_ank_betting", true));
        view.findViewById(R.id.btn_single_ank_close).setOnClickListener(v -> openBet(
            SingleAnkBettingFragment.newInstance(gameName, "Close", openTime, closeTime), "single_ank_betting", false));
        view.findViewById(R.id.btn_jodi).setOnClickListener(v -> openBet(
            JodiBettingFragment.newInstance(gameName, openTime), "jodi_betting", true));
        view.findViewById(R.id.btn_pana_open).setOnClickListener(v -> openBet(
            PanaBettingFragment.newInstance(gameName, "Open", openTime, closeTime), "pana_betting", true));
        view.findViewById(R.id.btn_pana_close).setOnClickListener(v -> openBet(
            PanaBettingFragment.newInstance(gameName, "Close", openTime, closeTime), "pana_betting", false));
        view.findViewById(R.id.btn_half_sangam_open).setOnClickListener(v -> openBet(
            HalfSangamBettingFragment.newInstance(gameName, "Open", openTime, closeTime), "half_sangam_betting", true));
        view.findViewById(R.id.btn_half_sangam_close).setOnClickListener(v -> openBet(
            HalfSangamBettingFragment.newInstance(gameName, "Close", openTime, closeTime), "half_sangam_betting", false));
        view.findViewById(R.id.btn_full_sangam).setOnClickListener(v -> openBet(
            FullSangamBettingFragment.newInstance(gameName, openTime, closeTime), "full_sangam_betting", true));
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Shows the bet dialog in the manager that holds this one, unless it bids on the open session
     * after the last open bid time. Close bets are not checked here.
     */
    private void openBet(DialogFragment betDialog, String tag, boolean openSession) {
        if (openSession && !isOpenBiddingAllowed()) {
            Toast.makeText(getContext(), "Open bidding closed at " + lastOpenBidTime, Toast.LENGTH_SHORT).show();
            return;
        }
        betDialog.show(getParentFragmentManager(), tag);
    }

    /**
     * Same comparison as StarlineGame.isBettingOpen: the current time is formatted and re-parsed
     * with "hh:mm a", so only the time of day counts, and the last open bid minute itself is still
     * allowed. A missing or unparseable time refuses open bids.
     */
    private boolean isOpenBiddingAllowed() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Date currentTime = sdf.parse(sdf.format(new Date()));
            Date lastOpenTime = sdf.parse(lastOpenBidTime);
            return currentTime.compareTo(lastOpenTime) <= 0;
        } catch (Exception e) {
            return false;
        }
    }
}
