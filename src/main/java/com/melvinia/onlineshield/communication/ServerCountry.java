package com.melvinia.onlineshield.communication;

import android.content.Context;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One server country, named by its upper-case ISO code. The names come from the last server list
 * (code to name in the device language), which all countries share.
 */
public class ServerCountry implements Comparable<ServerCountry> {
    private static HashMap<String, String> sCountryValues = new HashMap<>();

    private final String mCode;

    private ServerCountry(String code) {
        mCode = code;
    }

    /**
     * Any code makes a country, upper-cased; it need not be in the server list.
     */
    public static ServerCountry fromCode(String code) {
        return new ServerCountry(code.toUpperCase());
    }

    public String getCode() {
        return mCode;
    }

    /**
     * The server list's name for this code, or the code itself when the list has no name for it.
     */
    public String getName(Context context) {
        return getName();
    }

    private String getName() {
        String name = sCountryValues.get(mCode);
        return name == null ? mCode : name;
    }

    /**
     * Replaces the code-to-name values with those of a new server list (keys upper case).
     */
    public static void setCountryValues(Context context, HashMap<String, String> values) {
        sCountryValues = new HashMap<>(values);
    }

    /**
     * A new list with one country per code of the server list, in no particular order.
     */
    public static List<ServerCountry> getCountryValues() {
        List<ServerCountry> countries = new ArrayList<>();
        for (String code : sCountryValues.keySet()) {
            countries.add(new ServerCountry(code));
        }
        return countries;
    }

    /**
     * True once a server list with at least one country has been handed in.
     */
    public static boolean areCountriesReady() {
        return !sCountryValues.isEmpty();
    }

    /**
     * By name as the device language sorts it; countries of one name follow their codes.
     */
    @Override
    public int compareTo(ServerCountry other) {
        int byName = Collator.getInstance().compare(getName(), other.getName());
        return byName != 0 ? byName : mCode.compareTo(other.mCode);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ServerCountry && mCode.equals(((ServerCountry) obj).mCode);
    }

    @Override
    public int hashCode() {
        return mCode.hashCode();
    }
}
