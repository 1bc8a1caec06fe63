/*
 * Shows a searchable list of countries in a dialog fragment and reports the chosen country's name
 * and code to a CountrySelectListener. The list comes from the arguments set by newInstance. When
 * none are supplied, it is built from every ISO country code with its display name and sorted by
 * name. Two lists are kept: allCountries is the source, and filteredCountries is shared with the
 * adapter and rewritten by each search.
 */
package com.syvonex.player.ui.login.country_picker;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import syvonex.socialgoal.R;

/**
 * Implements Comparator so that loadCountries can pass this fragment straight to Collections.sort.
 */
public class CountryPickerDialog extends DialogFragment implements Comparator<Country> {
    private CountryAdapter adapter;
    private final List<Country> allCountries = new ArrayList();
    private ListView countryList;
    /**
     * This is the same list object handed to CountryAdapter, so filtering changes it in place and
     * then notifies the adapter.
     */
    private final List<Country> filteredCountries = new ArrayList();
    private CountrySelectListener listener;
    private EditText searchField;

    class CountryClickListener implements AdapterView.OnItemClickListener {
        CountryClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (CountryPickerDialog.this.listener != null) {
                // position indexes the filtered list currently on screen, not allCountries.
                // Nothing is reported when no listener is set.
                Country selectedCountry = (Country) CountryPickerDialog.this.filteredCountries.get(position);
                CountryPickerDialog.this.listener.onCountrySelected(selectedCountry.getName(), selectedCountry.getCode());
            }
        }
    }

    class SearchTextWatcher implements TextWatcher {
        SearchTextWatcher() {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit filters again from the full list, so deleting characters widens the
            // results.
            CountryPickerDialog.this.filterCountries(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    @Nullable
    public static Currency getCurrency(String country) {
        try {
            return Currency.getInstance(new Locale("en", country));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The title and the list are stored in the arguments under dialogTitle and countries so that
     * they survive recreation; onCreateView reads them back.
     */
    public static CountryPickerDialog newInstance(String titleDialog, ArrayList<Country> countries) {
        CountryPickerDialog dialog = new CountryPickerDialog();
        Bundle args = new Bundle();
        args.putString("dialogTitle", titleDialog);
        args.putParcelableArrayList("countries", countries);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public int compare(Country lhs, Country rhs) {
        return compareCountries(lhs, rhs);
    }

    public int compareCountries(Country object1, Country object2) {
        // Plain String order on names, which is case-sensitive by char value, so for example
        // "Åland Islands" sorts after "Zimbabwe".
        return object1.getName().compareTo(object2.getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.country_picker, container, false);
        Bundle bundle = getArguments();
        // Supplied lists are used in the order given. The title and the window size are applied
        // only in this branch, so a dialog with no arguments keeps its default title and size.
        if (bundle != null) {
            String title = bundle.getString("dialogTitle");
            ArrayList<Country> countries = bundle.getParcelableArrayList("countries");
            if (countries == null) {
                loadCountries();
            } else {
                this.allCountries.addAll(countries);
                this.filteredCountries.addAll(countries);
            }
            getDialog().setTitle(title);
            int width = getResources().getDimensionPixelSize(R.dimen.login_country_picker_dialog_width);
            int height = getResources().getDimensionPixelSize(R.dimen.login_country_picker_dialog_height);
            getDialog().getWindow().setLayout(width, height);
        } else {
            loadCountries();
        }
        this.searchField = (EditText) rootView.findViewById(R.id.country_code_picker_search);
        this.countryList = (ListView) rootView.findViewById(R.id.country_code_picker_listview);
        this.adapter = new CountryAdapter(getActivity().getApplicationContext(), this.filteredCountries);
        this.countryList.setAdapter(this.adapter);
        this.countryList.setOnItemClickListener(new CountryClickListener());
        this.searchField.addTextChangedListener(new SearchTextWatcher());
        return rootView;
    }

    public void setListener(CountrySelectListener listener) {
        this.listener = listener;
    }

    private List<Country> loadCountries() {
        // Returns early when allCountries already has entries, so a second call adds no
        // duplicates. Names come from getDisplayCountry in the device's default locale, so the
        // same code can be named and sorted differently for each language.
        if (this.allCountries.size() != 0) {
            return null;
        }
        try {
            Country country;
            for (String isoCountry : Locale.getISOCountries()) {
                country = new Country(isoCountry, new Locale("", isoCountry).getDisplayCountry());
                this.allCountries.add(country);
            }
            Collections.sort(this.allCountries, this);
            this.filteredCountries.addAll(this.allCountries);
            return this.allCountries;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressLint({"DefaultLocale"})
    private void filterCountries(String query) {
        this.filteredCountries.clear();
        for (Country c : this.allCountries) {
            if (c.getName().toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH))) {
                this.filteredCountries.add(c);
            }
        }
        this.adapter.notifyDataSetChanged();
    }
}
