/*
 * Hosts the detail screen: it sets the layout's toolbar as the action bar, titles the collapsing
 * toolbar when the layout contains one, and fills the detail container with a new
 * MainDetailFragment. Lifecycle events are traced, and a user-leave hint is passed on to the
 * application's handler.
 */
package com.galsario.remote;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainDetailActivity extends AppCompatActivity {
	private final Logger	logger  = LoggerFactory.getLogger("ST-Remote");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.trace("");
		
		setContentView(R.layout.activity_main_detail);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		f();
		
		CollapsingToolbarLayout collapseToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);
		if(collapseToolbarLayout != null) {
			collapseToolbarLayout.setTitle(getString(R.string.app_title));
		}
		
		getSupportFragmentManager().beginTransaction().replace(R.id.detail_content, new MainDetailFragment()).commit();	
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		logger.trace("");
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		logger.trace("");
		
		// Assumes the Application is a RemoteApp; when no handler is registered the hint is
		// ignored.
		UserLeaveHintHandler handler = ((RemoteApp)getApplication()).getUserLeaveHintHandler();
		if(handler != null) {
			handler.onUserLeaveHint(this);
		}
	}
	
}
