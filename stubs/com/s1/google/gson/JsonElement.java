package com.s1.google.gson;

/** Stand-in for the SDK's copy of Gson under com.s1: hands on to the real Gson's JsonElement. */
public class JsonElement {
    final com.google.gson.JsonElement element;

    JsonElement(com.google.gson.JsonElement element) {
        this.element = element;
    }

    public boolean isJsonNull() {
        return element.isJsonNull();
    }

    public String getAsString() {
        return element.getAsString();
    }

    @Override
    public String toString() {
        return element.toString();
    }
}
