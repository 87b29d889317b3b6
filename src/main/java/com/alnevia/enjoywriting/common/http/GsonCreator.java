package com.alnevia.enjoywriting.common.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Builds the Gson every handler uses; dates travel as "yyyy-MM-dd HH:mm:ss".
 */
public final class GsonCreator {
    private GsonCreator() {
    }

    public static Gson create() {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }
}
