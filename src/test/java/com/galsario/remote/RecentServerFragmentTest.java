package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.database.RecentRecord;
import com.galsario.remote.database.viewmodel.MacViewModel;
import com.galsario.remote.database.viewmodel.MacViewModelFactory;
import com.galsario.remote.session.SessionSingleActivity;
import com.galsario.remote.session.TokenUuidHelper;
import com.galsario.remote.utils.AccountUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Recent and SOS tabs of signed-in alice. */
@RunWith(RobolectricTestRunner.class)
public class RecentServerFragmentTest {

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void recentRecordReconnects() throws Exception {
        MainActivity a = SignedInMain.open().get();
        AccountItem me = ((RemoteApp) a.getApplication()).getLoginInfo().getLoginOption();
        RecentRecord r = new RecentRecord(AccountUtils.buildKey(me.isSpecialAccount, me.accountId, me.normalizedEmail), "a1-0000-office", 0);
        r.name = "Office-PC";
        r.lastConnectTime = System.currentTimeMillis();
        new ViewModelProvider(a, new MacViewModelFactory(a)).get(MacViewModel.class).write(r);

        ((BottomNavigationView) a.findViewById(R.id.nav_view)).setSelectedItemId(R.id.tab_recent);
        SignedInMain.idle(() -> false);
        RecyclerView list = a.findViewById(R.id.live_recycler_view);

        View row = ServerListFragmentTest.row(a, "MAIN_FRAGMENT_RECENT", "Office-PC");
        assertNotNull(row);
        row.performClick();
        Intent next = started();
        assertEquals(SessionSingleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a1-0000-office", ((ServerBean) next.getSerializableExtra("KEY_8")).getMacUid());
    }

    @Test
    public void sosCodeConnects() throws Exception {
        MainActivity a = SignedInMain.open().get();
        ((BottomNavigationView) a.findViewById(R.id.nav_view)).setSelectedItemId(R.id.tab_stb);
        SignedInMain.idle(() -> false);
        ((TextView) a.findViewById(R.id.meeting_code_input)).setText("123-456-789");
        a.findViewById(R.id.connect_button).performClick();
        Intent next = started();
        assertEquals(SessionSingleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TokenUuidHelper.INSTANCE.toUuid("123456789"), ((ServerBean) next.getSerializableExtra("KEY_8")).getMacUid());
    }
}
