/*
 * Shows a help screen offering WhatsApp, Telegram and a help-link button, each filled in from the
 * server. onCreateView inflates the layout, starts two independent asynchronous requests (contact
 * info and help links) and attaches the click handlers right away. The callbacks only write the
 * three string fields, and the handlers read them at tap time. A tap before a reply arrives
 * therefore sees the initial values: a null contact gives a "not available" toast, and the link
 * falls back to its default.
 */
package com.example.bravegames;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.example.bravegames.api.RetrofitClient;
import com.example.bravegames.models.HelpLink;
import com.example.bravegames.models.HelpLinksResponse;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelpFragment extends Fragment {

    private static final String TAG = "HelpFragment";
    private CardView cardWhatsapp;
    private CardView cardTelegram;
    private Button btnUpdateApp;

    /**
     * Null until fetchContactInfo finds a non-null value under the matching key. It stays null on
     * failure or when the key is missing.
     */
    private String whatsappNumber = null;
    private String telegramLink = null;
    /**
     * Default target, kept until loadHelpLinkUrl replaces it with the first returned link.
     */
    private String helpLinkUrl = "https://helpdesk.example";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        // Initialize views
        cardWhatsapp = view.findViewById(R.id.card_whatsapp);
        cardTelegram = view.findViewById(R.id.card_telegram);
        btnUpdateApp = view.findViewById(R.id.btn_update_app);

        // Fetch contact info
        fetchContactInfo();

        // Load help link URL
        loadHelpLinkUrl();

        // Setup click listeners
        setupClickListeners();

        return view;
    }

    private void fetchContactInfo() {
        Call<JsonObject> call = RetrofitClient.getApiService().getContactInfo();
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject data = response.body();

                    // A key must be present and not JSON null before it is read. The two keys are
                    // handled separately, so one contact can be set while the other stays null.
                    if (data.has("whatsapp_number") && !data.get("whatsapp_number").isJsonNull()) {
                        whatsappNumber = data.get("whatsapp_number").getAsString();
                    }

                    if (data.has("telegram_link") && !data.get("telegram_link").isJsonNull()) {
                        telegramLink = data.get("telegram_link").getAsString();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Silently fail
            }
        });
    }

    private void loadHelpLinkUrl() {
        Call<HelpLinksResponse> call = RetrofitClient.getApiService().getHelpLinks();
        call.enqueue(new Callback<HelpLinksResponse>() {
            @Override
            public void onResponse(Call<HelpLinksResponse> call, Response<HelpLinksResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    HelpLinksResponse helpResponse = response.body();
                    // Uses the same acceptance rule as the help screen: a 2xx status, a body,
                    // isSuccess true and a non-empty list, with the first entry used.
                    if (helpResponse.isSuccess() && helpResponse.getHelpLinks() != null && !helpResponse.getHelpLinks().isEmpty()) {
                        HelpLink link = helpResponse.getHelpLinks().get(0);
                        helpLinkUrl = link.getLinkUrl();
                        Log.d(TAG, "Help link URL loaded: " + helpLinkUrl);
                    }
                }
            }

            @Override
            public void onFailure(Call<HelpLinksResponse> call, Throwable t) {
                Log.e(TAG, "Failed to load help link: " + t.getMessage());
            }
        });
    }

    private void setupClickListeners() {
        // The handlers are bound before any reply arrives. Because they read the fields at tap
        // time, values that arrive later are picked up without rebinding.
        cardWhatsapp.setOnClickListener(v -> openWhatsApp());
        cardTelegram.setOnClickListener(v -> openTelegram());
        btnUpdateApp.setOnClickListener(v -> openUpdateLink());
    }

    private void openWhatsApp() {
        try {
            // An empty string is treated the same as a missing number.
            if (whatsappNumber == null || whatsappNumber.isEmpty()) {
                Toast.makeText(getContext(), "WhatsApp contact not available", Toast.LENGTH_SHORT).show();
                return;
            }

            String message = "Hello! I need help with BraveGames.";
            String url = "https://wa.me/" + whatsappNumber + "?text=" + Uri.encode(message);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            // Any exception from parsing or launching ends here and is reported with this toast.
            Toast.makeText(getContext(), "WhatsApp not installed", Toast.LENGTH_SHORT).show();
        }
    }

    private void openTelegram() {
        try {
            if (telegramLink == null || telegramLink.isEmpty()) {
                Toast.makeText(getContext(), "Telegram contact not available", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The link is used as received, so the app that handles its scheme opens it.
            intent.setData(Uri.parse(telegramLink));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getContext(), "Telegram not installed", Toast.LENGTH_SHORT).show();
        }
    }

    private void openUpdateLink() {
        try {
            // Opens helpLinkUrl as it stands at tap time, which is the default until the
            // help-links reply has replaced it.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpLinkUrl));
            startActivity(browserIntent);
        } catch (Exception e) {
            Toast.makeText(getContext(), "Unable to open link", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Error opening update link", e);
        }
    }
}
