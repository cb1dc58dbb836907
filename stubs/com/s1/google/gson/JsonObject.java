package com.s1.google.gson;

/** Stand-in for the SDK's copy of Gson under com.s1: hands on to the real Gson's JsonObject. */
public class JsonObject extends JsonElement {
    public JsonObject() {
        super(new com.google.gson.JsonObject());
    }

    public void addProperty(String key, String value) {
        ((com.google.gson.JsonObject) element).addProperty(key, value);
    }

    public JsonElement get(String key) {
        com.google.gson.JsonElement e = ((com.google.gson.JsonObject) element).get(key);
        return e == null ? null : new JsonElement(e);
    }
}
