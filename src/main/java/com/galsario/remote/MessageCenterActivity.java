/*
 * Hosts the message center. onCreate sets up the toolbar and, on a first creation, shows the
 * message list fragment and then reads the launch intent. That intent, or a later one passed to
 * onNewIntent, can open a detail fragment for a numeric message id carried in the data URI.
 * Details go on the back stack above the list, and the toolbar's up button acts as back.
 */
package com.galsario.remote;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.binding.CoordinatorToolbarBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageCenterActivity extends BaseActivity implements AppMarker {
    /**
     * handleIntent reads these query parameter names and the expected value.
     */
    public static final String PARAM_NOTIFICATION = "notification";
    public static final String VALUE_TRUE = "true";
    public static final String PARAM_MESSAGE = "message";
    private CoordinatorToolbarBinding binding;
    private FragmentManager fragmentManager;
    private final Logger logger = LoggerFactory.getLogger("ST-MC");

    /**
     * Opens a detail only when the data URI has notification=true and an integer message
     * parameter. For example, "?notification=true&message=42" shows message 42, while a missing or
     * non-numeric message fails in parseInt and is only logged.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            logger.trace("uri:{}", data);
            if (data != null) {
                if (VALUE_TRUE.equals(data.getQueryParameter(PARAM_NOTIFICATION))) {
                    String key;
                    try {
                        key = data.getQueryParameter(PARAM_MESSAGE);
                        logger.trace("key{}", key);
                        int id = Integer.parseInt(key);
                        showMessageDetail(id);
                    } catch (Exception e) {
                        logger.error("obtain message key error!", e);
                    }
                }
            }
        }
    }

    /**
     * Reuses a list fragment already attached under its tag, so the list is never added twice.
     */
    private void showMessageList() {
        fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("MessageListFragment");
        if (fragment == null) {
            fragment = new MessageListFragment();
            fragmentManager.beginTransaction().replace(R.id.CONTENT_CONTAINER, fragment,
                    "MessageListFragment").commit();
        }

        // Runs after the list transaction is queued, so a detail opened from the intent replaces
        // the list and back returns to it.
        handleIntent(getIntent());
    }

    /**
     * fragmentManager must already be set by onCreate or showMessageList.
     */
    public void showMessageDetail(final int key) {
        // Uses the fragmentManager field, so it must be set before any call; onCreate sets it on
        // every creation, including a restored one.
        Fragment fragment = fragmentManager.findFragmentByTag("MessageDetailFragment");
        if (fragment != null) {
            // commitNow removes the old detail synchronously, so the new detail added below is not
            // tagged alongside a stale one.
            fragmentManager.beginTransaction().remove(fragment).commitNow();
        }

        fragment = new MessageDetailFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_MESSAGE, key);
        fragment.setArguments(args);

        // addToBackStack lets back, or the toolbar up button, pop the detail and bring back the
        // list.
        fragmentManager.beginTransaction().replace(R.id.CONTENT_CONTAINER, fragment,
                "MessageDetailFragment").addToBackStack("MessageDetailFragment").commit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        logger.trace("");
        super.onCreate(savedInstanceState);

        binding = CoordinatorToolbarBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setTitle(R.string.MESSAGE_CENTER_TITLE);

        }

        fragmentManager = getSupportFragmentManager();
        // After a recreate the fragment manager restores the fragments itself, and the launch
        // intent is not read again.
        if (savedInstanceState == null) {
            showMessageList();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles intents delivered to an already running instance, such as another notification
        // tap.
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the back dispatcher, so it pops a detail from the back stack or
            // otherwise leaves the activity like a back press.
            getOnBackPressedDispatcher().onBackPressed();
            return false;
        }

        return super.onOptionsItemSelected(item);
    }
}
