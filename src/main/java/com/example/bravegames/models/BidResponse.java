package com.example.bravegames.models;

/** The reply to a main-game bid. The screens only check its status, so no field is read. */
public class BidResponse {
}
