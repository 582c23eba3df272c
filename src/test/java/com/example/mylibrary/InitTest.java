/*
 * Checks what initialisation fetches and starts. Before init, the SDK getters give empty values.
 * Afterwards they match the server's config, IniSuccess is the only callback, and one install
 * record and one event reach the server. A second test shows that a newer server version puts up
 * the update dialog and keeps it in front even when login is requested.
 */
package com.example.mylibrary;

import com.example.mylibrary.center.SdkMethod;
import com.example.mylibrary.dialog.UpdateDialog;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class InitTest extends SdkTestBase {

    @Test
    public void initFetchesTheSystemConfig() {
        assertEquals(Arrays.asList("", "", 0, 0, 0, "", null), config());
        // The counts are read first, so only what this init adds is checked.
        int installs = server.installs().size(), events = server.events().size();

        initSdk();
        assertEquals(Collections.singletonList("IniSuccess"), calls);
        assertEquals(Arrays.asList(server.url() + "/cdn/", server.noticeContent, 1, 1, 0,
                server.url() + "/turntable?id={userID}&name={userName}", server.url() + "/img/turntable.png"), config());
        // The install record and the in event arrive asynchronously, so both counts are polled
        // together.
        waitFor(() -> server.installs().size() == installs + 1 && server.events().size() == events + 1);
        assertEquals("in", server.events().get(events).get("path"));
        // The install record carries os as the string 1.
        assertEquals("1", server.installs().get(installs).get("os"));
    }

    @Test
    public void aNewerVersionOpensTheUpdateDialogAndNoOther() {
        // 2.0 is newer than 1.1.7 although it has fewer digits.
        server.version = "2.0";
        server.update = true;
        try {
            initSdk();
            assertTrue(dialog() instanceof UpdateDialog);
            // login is asked for while the update dialog is up; the dialog shown afterwards is
            // still the update one, so no login dialog replaced it.
            SdkMethod.login();
            idle();
            assertTrue(dialog() instanceof UpdateDialog);
        } finally {
            server.version = com.example.mylibrary.api.Config.Version;
            server.update = false;
        }
    }

    private static java.util.List<Object> config() {
        return Arrays.<Object>asList(SdkMethod.getCdnUrl(), SdkMethod.getNoticeContent(), SdkMethod.getNoticeStatus(),
                SdkMethod.getTurntableStatus(), SdkMethod.getTurntableClose(), SdkMethod.getTurntableUrl(), SdkMethod.getTurntableImg());
    }
}
