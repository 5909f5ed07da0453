package com.tellavex.model;

/**
 * One saved search word (AppRepository keeps the last five per list).
 */
public class SearchWord {
    /**
     * Stored as given. The local find layer trims before saving.
     */
    public String word;

    public SearchWord(String word) {
        this.word = word;
    }
}
