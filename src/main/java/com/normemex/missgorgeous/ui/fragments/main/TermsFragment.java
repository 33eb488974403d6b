/*
 * Shows the terms text from a bundled HTML asset in a transparent WebView, and shows the
 * MainActivity header and footer only when UserCache holds a user.
 */
package com.normemex.missgorgeous.ui.fragments.main;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.ui.main.MainActivity;
import com.normemex.missgorgeous.utils.UserCache;

public class TermsFragment extends Fragment {

    /**
     * Points into the app's assets folder; the same file is loaded whatever the device locale.
     */
    private static final String TERMS_HTML_URI_STRING_ENG = "file:///android_asset/terms_luxx_v2.html";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getView() == null)
            return;

        WebView webView = getView().findViewById(R.id.termsWebView);
        // Made transparent so the layout's own background shows behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.loadUrl(TERMS_HTML_URI_STRING_ENG);

        // With no cached user the page still loads but the header and footer calls are skipped, so
        // in that case the host need not be a MainActivity.
        if (UserCache.getUser(getContext()) == null)
            return;

        ((MainActivity) getContext()).showHeader();
        ((MainActivity) getContext()).showFooter();
    }
}
