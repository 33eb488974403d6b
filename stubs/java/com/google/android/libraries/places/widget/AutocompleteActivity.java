/*
 * Stand-in for the Google Places autocomplete screen: the Places SDK and its servers are not
 * served here, so this small working replacement searches the local city list (PlaceList). Its
 * views are built in code; the app's manifest declares it.
 */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceList;
import com.google.android.libraries.places.api.model.TypeFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * A search box over a list of the matching places (name contains the text, ignoring case). A tap
 * returns RESULT_OK with the place (Autocomplete.getPlaceFromIntent); back returns RESULT_CANCELED.
 * Without Places.initialize it returns RESULT_ERROR at once.
 */
public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;

    private final List<Place> shown = new ArrayList<>();

    private ArrayAdapter<String> adapter;

    private TypeFilter typeFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Places.isInitialized()) {
            Intent error = new Intent().putExtra(Autocomplete.EXTRA_STATUS,
                    new Status(CommonStatusCodes.DEVELOPER_ERROR, "Places must be initialized first."));
            setResult(RESULT_ERROR, error);
            finish();
            return;
        }
        String filter = getIntent().getStringExtra(Autocomplete.EXTRA_TYPE_FILTER);
        typeFilter = filter == null ? null : TypeFilter.valueOf(filter);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(this);
        search.setHint("Search");
        search.setSingleLine(true);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        layout.addView(search, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                show(s.toString());
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, shown.get(position)));
            finish();
        });
        show("");
    }

    /** Lists the matching places, each as its address ("Paris, France"). */
    private void show(String text) {
        shown.clear();
        shown.addAll(PlaceList.search(text, typeFilter));
        adapter.clear();
        for (Place p : shown) adapter.add(p.getAddress());
        adapter.notifyDataSetChanged();
    }
}
