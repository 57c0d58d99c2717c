/*
 * Declares the Retrofit endpoints that the screens call. Each method returns an unstarted Call,
 * which the caller must enqueue or execute, and the relative paths resolve against the base URL of
 * the Retrofit instance behind RetrofitClient. A token parameter is sent as the Authorization
 * header, and methods without one send no header. Bodies typed as JsonObject are built by hand at
 * each call site, so the compiler does not check their field names.
 */
package com.example.bravegames.api;

import com.example.bravegames.models.BalanceResponse;
import com.example.bravegames.models.BidHistory;
import com.example.bravegames.models.BidRequest;
import com.example.bravegames.models.BidResponse;
import com.example.bravegames.models.Game;
import com.example.bravegames.models.GameResult;
import com.example.bravegames.models.HelpLinksResponse;
import com.example.bravegames.models.PaymentHistory;
import com.example.bravegames.models.StarlineBidRequest;
import com.example.bravegames.models.StarlineBidResponse;
import com.example.bravegames.models.StarlineResult;
import com.example.bravegames.models.WithdrawalHistory;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The backend's endpoints. Every token parameter is the full header value, "Token <key>".
 */
public interface ApiService {

    // Body: phone, password. Reply: token, name, phone.
    @POST("api/login/")
    Call<JsonObject> login(@Body JsonObject credentials);

    // Body: old_password, new_password.
    @POST("api/change-password/")
    Call<JsonObject> changePassword(@Header("Authorization") String token, @Body JsonObject passwords);

    /**
     * The wallet and withdraw screens read the balance and withdrawal balance from this as strings
     * and cache them under the same preference keys.
     */
    @GET("api/wallet/balance/")
    Call<BalanceResponse> getBalance(@Header("Authorization") String token);

    @GET("api/results/active/")
    Call<List<GameResult>> getActiveResults();

    @GET("api/games/")
    Call<List<Game>> getGames();

    /**
     * Left as a raw JsonObject, so callers read the reply's fields by name.
     */
    @GET("api/cashback-banner/")
    Call<JsonObject> getCashbackBanner();

    @GET("api/app-update/")
    Call<JsonObject> getAppUpdateInfo();

    /**
     * GET and POST share the api/bids/ path; the annotation alone decides whether history is read
     * or a bid is placed.
     */
    @GET("api/bids/")
    Call<List<BidHistory>> getBidHistory(@Header("Authorization") String token);

    @POST("api/bids/")
    Call<BidResponse> submitBid(@Header("Authorization") String token, @Body BidRequest bidRequest);

    @GET("api/help-links/")
    Call<HelpLinksResponse> getHelpLinks();

    @GET("api/contact-info/")
    Call<JsonObject> getContactInfo();

    /**
     * Starline bids use their own path, but getStarlineBidHistory below parses its history into
     * the same BidHistory type as main-game bids.
     */
    @POST("api/starline-bids/")
    Call<StarlineBidResponse> submitStarlineBid(@Header("Authorization") String token, @Body StarlineBidRequest bidRequest);

    @GET("api/starline-bids/")
    Call<List<BidHistory>> getStarlineBidHistory(@Header("Authorization") String token);

    @GET("api/starline-results/")
    Call<List<StarlineResult>> getStarlineResults();

    @GET("api/starline-settings/")
    Call<JsonObject> getStarlineSettings();

    // Body: amount, payment_method, phone_number.
    @POST("api/withdrawals/")
    Call<JsonObject> requestWithdrawal(@Header("Authorization") String token, @Body JsonObject withdrawal);

    /**
     * Shares its path with requestWithdrawal above; GET lists past requests and POST creates one.
     */
    @GET("api/withdrawals/")
    Call<List<WithdrawalHistory>> getWithdrawalHistory(@Header("Authorization") String token);

    // Body: amount.
    @POST("api/deposits/")
    Call<JsonObject> requestDeposit(@Header("Authorization") String token, @Body JsonObject deposit);

    /**
     * Deposit history is read from api/payments/, not from the api/deposits/ path that
     * requestDeposit posts to.
     */
    @GET("api/payments/")
    Call<List<PaymentHistory>> getPaymentHistory(@Header("Authorization") String token);
}
