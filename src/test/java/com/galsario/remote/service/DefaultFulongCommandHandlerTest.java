/*
 * Drives the cloud-command handler through an anonymous subclass that overrides three hooks. Each
 * override logs its call into a shared list and returns true, so the list shows which hooks a
 * command reached and in what order. One test sends several commands through handleCommand and
 * checks both the recorded calls and each return value, including hooks left at their defaults.
 */
package com.galsario.remote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galsario.fulong.json.FulongCommandJson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Cloud commands reach the client service's handler one per command, in a fixed order. */
public class DefaultFulongCommandHandlerTest {

    /**
     * Filled by the overridden hooks in call order, and compared as a whole after the first two
     * commands.
     */
    private final List<String> calls = new ArrayList<>();
    private final DefaultFulongCommandHandler handler = new DefaultFulongCommandHandler() {
        @Override
        public boolean forceLogOff(String deviceId, boolean afterExit) {
            calls.add("logoff:" + deviceId + ":" + afterExit);
            return true;
        }

        @Override
        public boolean uploadLog() {
            calls.add("log");
            return true;
        }

        @Override
        public boolean updateInfraGen(int gen) {
            calls.add("infra:" + gen);
            return true;
        }
    };

    @Test
    public void firstMatchingCommandWinsAndUnhandledHooksReportFalse() {
        FulongCommandJson both = new FulongCommandJson();
        both.forceLogOff = true;
        both.uploadLog = true;
        // Both flags are set, yet only the log-off is recorded, with true as afterExit:
        // handleCommand stops at the first command it handles.
        assertTrue(handler.handleCommand(both, "dev-1"));

        FulongCommandJson infra = new FulongCommandJson();
        infra.updateInfraGen = 3;
        infra.updateNotification = 60;
        assertTrue(handler.handleCommand(infra, "dev-1"));
        assertEquals(List.of("logoff:dev-1:true", "infra:3"), calls);

        FulongCommandJson policy = new FulongCommandJson();
        policy.updatePolicy = true;
        // updatePolicy reaches a hook this subclass does not override, and handleCommand passes
        // its false back.
        assertFalse(handler.handleCommand(policy, "dev-1"));
        assertFalse(handler.handlePopUp(new FulongCommandJson.FulongCommandPopUp()));
        // A null command is answered with true.
        assertTrue(handler.handleCommand(null, "dev-1"));
    }
}
