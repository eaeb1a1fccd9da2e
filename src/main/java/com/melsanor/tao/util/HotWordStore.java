/*
 * Persists the hot search words as one JSON string in a private preferences file and reads them
 * back with Gson. Both methods go through MyApplication.appContext, so the application must have
 * been created first.
 */
package com.melsanor.tao.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsanor.tao.main.MyApplication;

import java.util.ArrayList;

/**
 * Keeps the last hot search words in SharedPreferences, so the search page shows them at once.
 */
public class HotWordStore {
    private static final HotWordStore instance = new HotWordStore();

    public static HotWordStore getInstance() {
        return instance;
    }

    public ArrayList<String> getHotWords() {
        // The "[]" default turns a first run into an empty list rather than null.
        String words = MyApplication.appContext.getSharedPreferences("hot_words", Context.MODE_PRIVATE).getString("words", "[]");
        return new Gson().fromJson(words, new TypeToken<ArrayList<String>>() {}.getType());
    }

    public void saveHotWords(ArrayList<String> words) {
        // apply writes to disk in the background, but a later getHotWords in the same process
        // already sees the new value.
        MyApplication.appContext.getSharedPreferences("hot_words", Context.MODE_PRIVATE).edit()
                .putString("words", new Gson().toJson(words)).apply();
    }
}
