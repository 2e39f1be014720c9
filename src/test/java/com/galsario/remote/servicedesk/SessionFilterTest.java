/*
 * Builds four support sessions from backend JSON and runs them through one SessionFilter as its
 * status, platform and keyword settings change. The ids helper keeps the input order, so each
 * assertion lists exactly which sessions pass, in order.
 */
package com.galsario.remote.servicedesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galsario.fulong.json.FulongSupportSessionJson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The support-session list filter over sessions built from backend answers. */
public class SessionFilterTest {

    /**
     * Goes through SupportSession.fromJson so the filter sees sessions converted the same way as
     * backend answers.
     */
    private static SupportSession session(int id, String name, String status, int serverId, int assigneeId, String os) {
        FulongSupportSessionJson json = new FulongSupportSessionJson();
        json.id = id;
        json.name = name;
        json.status = status;
        json.serverId = serverId;
        json.assigneeId = assigneeId;
        json.serverOs = os;
        return SupportSession.fromJson(json);
    }

    private static List<Integer> ids(List<SupportSession> all, SessionFilter filter) {
        List<Integer> out = new ArrayList<>();
        for (SupportSession s : all) {
            if (filter.matches(s)) {
                out.add(s.getId());
            }
        }
        return out;
    }

    @Test
    public void statusPlatformAndKeywordRestrict() {
        List<SupportSession> all = List.of(
                session(1, "Alpha laptop", "Open", 7, 3, "Windows 11"),
                session(2, "Beta phone", "open", 0, 0, null),
                session(3, "Gamma mac", "Closed", 9, 3, "macOS 14"),
                session(4, "Delta tablet", "Open", 8, 0, "Android 14"));
        SessionFilter filter = new SessionFilter();
        assertEquals(List.of(1, 2, 3, 4), ids(all, filter));

        filter.setStatus(0, true);
        filter.setStatus(1, true);
        // Statuses 0 and 1 keep sessions 1 and 4; session 2 (lowercase open, no computer) and
        // session 3 (Closed) drop out.
        assertEquals(List.of(1, 4), ids(all, filter));

        filter.setPlatform(3, true);
        assertEquals(List.of(1), ids(all, filter));
        // Status and platform choices make the filter active; a keyword alone does not, as the
        // last assertion shows.
        assertTrue(filter.isActive());

        SessionFilter copy = new SessionFilter();
        copy.copyFrom(filter);
        assertTrue(SessionFilter.isSame(filter, copy));
        copy.setStatus(1, false);
        assertFalse(SessionFilter.isSame(filter, copy));

        filter.reset();
        filter.setPlatform(0, true);
        // reset clears the earlier status and platform choices, otherwise the Closed session 3
        // could not pass here.
        assertEquals("no device: closed sessions and sessions without a computer", List.of(2, 3), ids(all, filter));

        filter.reset();
        filter.setKeyword("ALPHA");
        // Keyword matching ignores case: ALPHA finds Alpha laptop.
        assertEquals(List.of(1), ids(all, filter));
        assertFalse(filter.isActive());
    }
}
