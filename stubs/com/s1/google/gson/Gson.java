package com.s1.google.gson;

/** Stand-in for the SDK's copy of Gson under com.s1: hands on to the real Gson. */
public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
