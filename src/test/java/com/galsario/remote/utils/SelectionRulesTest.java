package com.galsario.remote.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.util.Base64;

import com.galsario.remote.bean.Resolution;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.serverlist.ServerItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import refresh.RefreshGate;
import ringbuffer.RingBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the classes alone, without the app's start
public class SelectionRulesTest {

    private static ServerItem item(String name, int type, boolean online, boolean session, boolean favorite) {
        ServerInfo info = new ServerInfo().setName(name).setServerType(type).setOnline(online);
        if (session) {
            info.setSessionId("s-" + name);
        }
        ServerItem item = new ServerItem(info);
        item.setFavorite(favorite);
        return item;
    }

    private static List<String> names(List<ServerItem> items) {
        List<String> out = new ArrayList<>();
        for (ServerItem i : items) {
            out.add(i.getServerInfo().getName());
        }
        return out;
    }

    @Test
    public void serverListSortsByTheChosenKeyThenName() {
        List<ServerItem> items = new ArrayList<>(Arrays.asList(
                item("beta", 5, false, false, true), item("Alpha", 3, true, false, false),
                item("gamma", 3, true, true, false), item("alpha", 5, true, false, true)));
        ServerListComparator c = new ServerListComparator();

        c.setSort(ServerListComparator.SORT_BY_NAME, "SORT_IN_Ascending_ORDER");
        items.sort(c);
        assertEquals(Arrays.asList("Alpha", "alpha", "beta", "gamma"), names(items));

        c.setSort(ServerListComparator.SORT_BY_STATUS, "SORT_IN_Ascending_ORDER");
        items.sort(c);
        assertEquals(Arrays.asList("gamma", "Alpha", "alpha", "beta"), names(items));

        c.setSort(ServerListComparator.SORT_BY_FAVORITES, ServerListComparator.SORT_DESCENDING);
        items.sort(c);
        assertEquals(Arrays.asList("gamma", "Alpha", "beta", "alpha"), names(items));

        c.setSort(ServerListComparator.SORT_BY_OS, null);
        items.sort(c);
        assertEquals(Arrays.asList("Alpha", "gamma", "alpha", "beta"), names(items));
    }

    @Test
    public void resolutionPresetsParseAndStayOnUnknownNames() {
        assertSame(Resolution.ServerBeanKeyHelper.RESOLUTION_1920_1080, Resolution.ServerBeanKeyHelper.parse("1920x1080"));
        assertSame(Resolution.ServerBeanKeyHelper.RESOLUTION_CLIENT_NATIVE, Resolution.ServerBeanKeyHelper.parse("client"));
        assertNull(Resolution.ServerBeanKeyHelper.parse("1x1"));
        assertSame(Resolution.DEFAULT_ENCRYPTION_TYPE, Resolution.ServerBeanKeyHelper.fromValue(99));

        SessionConfig config = new SessionConfig.Builder().build();
        assertSame(Resolution.DEFAULT_ENCRYPTION_TYPE, config.encryptionType);
        config.setEncryptionTypeByName("resolution_1366_768");
        assertSame(Resolution.ServerBeanKeyHelper.RESOLUTION_1366_768, config.encryptionType);
        config.setEncryptionTypeByName("bogus");
        assertSame(Resolution.ServerBeanKeyHelper.RESOLUTION_1366_768, config.encryptionType);
    }

    @Test
    public void customTokensDecodeOnlyForTheirTeamAndVersionsFormat() {
        String token = Base64.encodeToString("77:tok-1".getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        assertEquals("tok-1", LinkUtils.decodeCustomToken("77", token));
        assertNull(LinkUtils.decodeCustomToken("78", token));
        assertNull(LinkUtils.decodeCustomToken("77", "%%%"));
        assertEquals("3.8.4.6", new VersionFormatter(0x03080406L).toString());
    }

    @Test
    public void ringBufferAndRefreshGate() throws Exception {
        RingBuffer<String> ring = new RingBuffer<>(2);
        assertTrue(ring.put("a", false));
        assertTrue(ring.put("b", false));
        assertFalse(ring.put("c", false));
        assertEquals("a", ring.elementAt(0));
        assertEquals("a", ring.get());
        assertNull(ring.elementAt(1));
        try {
            ring.elementAt(2);
            throw new AssertionError("expected IndexOutOfBoundsException");
        } catch (IndexOutOfBoundsException expected) {
            // past the capacity
        }

        RefreshGate gate = new RefreshGate(1000);
        assertTrue(gate.shouldRefresh());
        gate.markRefreshed();
        assertFalse(gate.shouldRefresh());
        SystemClock.sleep(1000);
        assertTrue(gate.shouldRefresh());
    }
}
