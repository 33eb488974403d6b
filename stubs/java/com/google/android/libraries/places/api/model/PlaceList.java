/*
 * Part of the stand-in for Google Places (not served here; not a class of the real SDK): the small
 * list of cities and countries that the stand-in PlacesClient and AutocompleteActivity use, read
 * from the resource com/google/android/libraries/places/places.txt ("id|name|address" lines).
 */
package com.google.android.libraries.places.api.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class PlaceList {

    private static final String RESOURCE = "/com/google/android/libraries/places/places.txt";

    private static List<Place> places;

    private PlaceList() {
    }

    /** The place with this id, or null. */
    public static Place find(String id) {
        for (Place p : all()) {
            if (p.getId().equals(id)) return p;
        }
        return null;
    }

    /**
     * Places whose name contains the text (ignoring case), in list order. CITIES keeps cities (an
     * address with a comma); REGIONS or null keeps cities and countries.
     */
    public static List<Place> search(String text, TypeFilter filter) {
        String needle = text.trim().toLowerCase(Locale.ROOT);
        List<Place> result = new ArrayList<>();
        for (Place p : all()) {
            if (filter == TypeFilter.CITIES && !p.getAddress().contains(",")) continue;
            if (p.getName().toLowerCase(Locale.ROOT).contains(needle)) result.add(p);
        }
        return result;
    }

    private static synchronized List<Place> all() {
        if (places != null) return places;
        List<Place> list = new ArrayList<>();
        InputStream in = PlaceList.class.getResourceAsStream(RESOURCE);
        if (in == null) throw new IllegalStateException("Missing resource " + RESOURCE);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\|");
                if (parts.length == 3) list.add(new Place(parts[0], parts[1], parts[2]));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + RESOURCE, e);
        }
        places = Collections.unmodifiableList(list);
        return places;
    }
}
