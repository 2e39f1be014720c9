/*
 * Inflates the generated bindings of the start screens inside a Robolectric activity and checks
 * that each binding's fields point at real views. It also checks that binding an empty container
 * fails with an error naming the missing id. Running under a bare Application keeps the app's own
 * startup code out of these checks.
 */
package app.ui.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;

import com.galsario.remote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Bindings on the start path inflate their layouts under the app theme and find every view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the classes alone, without the app's start
public class StartBindingsTest {
    // a FragmentActivity under the manifest's AppTheme: nav hosts in layouts need one
    private final AppCompatActivity context = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void startScreensInflate() {
        // The inflater comes from the activity, not the application, so every layout below is
        // inflated with the activity's theme.
        LayoutInflater inflater = LayoutInflater.from(context);

        NavDrawerBinding drawer = NavDrawerBinding.inflate(inflater);
        assertNotNull(drawer.navView.getMenu());
        assertNotNull(drawer.bannerContainer.pager);
        assertEquals(R.id.main_activity_drawer_report, drawer.navReport.getId());
        // Passing false opens the drawer without animation, so isDrawerOpen can report true at
        // once, with no frames to run.
        drawer.drawerLayout.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.drawerLayout.isDrawerOpen(drawer.drawerContent));

        PortalBinding portal = PortalBinding.inflate(inflater);
        assertNotNull(portal.toolbar);
        assertNotNull(portal.getRoot().findViewById(R.id.navHostFragment));

        ServersBinding servers = ServersBinding.inflate(inflater);
        assertNotNull(servers.guideMaskView);

        // This is the three-argument form with attachToParent true, which adds the inflated root
        // to the given FrameLayout.
        LiveListBinding live = LiveListBinding.inflate(inflater, new FrameLayout(context), true);
        assertNotNull(live.liveRecyclerView);
    }

    @Test
    public void missingViewNamesItsId() {
        // An empty FrameLayout holds none of the portal's views, so bind fails on the first
        // required id it looks up.
        NullPointerException e = assertThrows(NullPointerException.class,
                () -> PortalBinding.bind(new FrameLayout(context)));
        assertTrue(e.getMessage(), e.getMessage().startsWith("Missing required view with ID: "));
    }
}
