/*
 * Starts an activity that hosts a web view fragment showing one of two policy pages. start packs
 * an int type and a string address into intent extras. onCreate reads the type and picks the URL
 * and title resources, with 0 selecting the primary pair and any other value the alternate. It
 * passes them, with the current UI mode type, to FragmentPrefsWebView.Args, and
 * showWebViewFragment then adds the fragment under a fixed tag.
 */
package com.galsario.remote;

import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.galsario.remote.preference.FragmentPrefsWebView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows a web page in a {@link FragmentPrefsWebView}, chosen by the {@code type} intent extra.
 */
public class PolicyActivity extends BaseActivity implements AppMarker {
    private final static Logger          logger           = LoggerFactory.getLogger("ST-Main");

    /**
     * bundle extras key for page type
     */
    private final static String          typeExtraKey     = "type";

    /**
     * bundle extras key for page address
     */
    private final static String          addressExtraKey  = "address";

    /**
     * The transaction is skipped when a fragment with this tag already exists, as when the
     * activity is re-created and the fragment manager restores it. This keeps a second web view
     * from being stacked in the container.
     */
    private void showWebViewFragment(@NonNull FragmentPrefsWebView.Args args) {
        if (getSupportFragmentManager().findFragmentByTag("FragmentPrefsWebView") == null) {
            try {
                FragmentPrefsWebView fragment = args.createFragment();
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, fragment, "FragmentPrefsWebView")
                    .commit();
            } catch (Exception e) {
                // failures of the fragment transaction are ignored
            }
        }
    }

    /**
     * Static entry point so callers need not know the extras keys. Launch failures are only
     * logged, so the caller gets no signal that the activity did not open.
     */
    public static void start(Context context, int type, String address) {
        Intent intent = new Intent(context, PolicyActivity.class);
        Bundle extras = new Bundle();
        extras.putInt(typeExtraKey, type);
        extras.putString(addressExtraKey, address);
        intent.putExtras(extras);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.error("start PolicyActivity error:\n", e);
        } catch (Exception e) {
            logger.error("start PolicyActivity error:\n", e);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);

        Bundle args = getIntent().getExtras();
        // With no extras, the activity shows only its toolbar and an empty fragment container.
        if (args != null) {
            int type = args.getInt(typeExtraKey, 0);
            // Type 0, which is also the default when the key is absent, selects the primary URL
            // and title. Any other value, e.g. 1, selects the alternate pair.
            final String url = getString(type == 0 ? R.string.policyUrl : R.string.alternatePolicyUrl);
            final int title = type == 0 ? R.string.policyTitle : R.string.alternatePolicyTitle;
            final UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            // The UI mode type, such as television versus normal, is what gets passed to the
            // fragment as its font mode.
            final int fontMode = uiModeManager.getCurrentModeType();
            FragmentPrefsWebView.Args sharedArgs = new FragmentPrefsWebView.Args()
                    .setUseSslHandler(false)
                    .setTitleResId(title).setUrl(url)
                    .setUseSystemTrust(false)
                    .setFontMode(fontMode)
                    .setHideActionBar(true);
            showWebViewFragment(sharedArgs);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up button arrives as android.R.id.home and is routed through the back
        // dispatcher, so it behaves like the system back key.
        if (id == android.R.id.home) {
            // navigate back
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
