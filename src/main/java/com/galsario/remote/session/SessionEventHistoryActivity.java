/*
 * Lists the event history of one session, chosen by the "uuid" and "type" intent extras, in a
 * RecyclerView filled by EventHistoryAdapter. The clear menu item deletes that history through
 * EventHistoryManager and then refreshes the adapter, and the toolbar's up arrow acts like back.
 */
package com.galsario.remote.session;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.galsario.remote.R;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.history.EventHistoryManager;

public class SessionEventHistoryActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private EventHistoryAdapter adapter;
    private String sessionUuid;
    private Session.SESSION_TYPE sessionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.session_event_history_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setTitle(R.string.event_history);
        }

        Intent i = getIntent();
        if (i != null) {
            sessionUuid = i.getStringExtra("uuid");
            // A missing "type" extra falls back to 3 for the lookup.
            sessionType = Session.SESSION_TYPE.get(i.getIntExtra("type", 3));
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Without an intent, sessionUuid and sessionType stay null and the adapter and clear call
        // get nulls.
        adapter = new EventHistoryAdapter(this, sessionUuid, sessionType);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.history_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // The up arrow behaves like back.
            onBackPressed();
            return true;
        case R.id.menu_clear:
            // After clearing, no value is returned in this case, so control falls through to
            // super.onOptionsItemSelected and its result is returned.
            EventHistoryManager.getInstance().clear(sessionUuid, sessionType);
            adapter.refresh();
        }
        return super.onOptionsItemSelected(item);
    }
}
