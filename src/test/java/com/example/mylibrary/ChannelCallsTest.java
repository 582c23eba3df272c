/*
 * Drives the sub-account dialog, the role and channel-order API calls and the tracking events
 * against the test server. Each test checks what the server stored as well as what the SDK
 * reported back. Replies arrive asynchronously, so each step polls with waitFor before asserting.
 * listener stores each reply in an AtomicReference and turns any onError into a test failure.
 */
package com.example.mylibrary;

import com.example.mylibrary.api.HttpApi;
import com.example.mylibrary.api.HttpResultListener;
import com.example.mylibrary.bean.PayStatus;
import com.example.mylibrary.bean.ResponseDataBean;
import com.example.mylibrary.bean.Xiaohao;
import com.example.mylibrary.dialog.ModifySubsidiaryDialog;
import com.example.mylibrary.interfaces.AccountMgr;
import com.example.mylibrary.utils.JsonUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChannelCallsTest extends SdkTestBase {
    /**
     * Each createAccount call from a dialog adds the list it received, so the size of this list
     * counts completed dialog submissions.
     */
    private final List<List<Xiaohao>> created = new ArrayList<>();

    /**
     * Shared by the rename and add dialogs. closeDialog does nothing here, so the later dialog()
     * checks show that the dialog closes without help from this manager.
     */
    private final AccountMgr accountMgr = new AccountMgr() {
        public void closeDialog() { }
        public void createAccount(List<Xiaohao> list) { created.add(list); }
    };

    @Test
    public void subAccountDialogRenamesAddsAndCancels() {
        initSdk();
        int uid = login("xiao0001", "secret1");
        // The first sub-account the server lists for this user; the rename dialog gets its id as a
        // string.
        Object xiaoId = server.xiaohao(uid).get(0).get("id");
        // Given a name and an id, the dialog renames that sub-account; the no-argument form below
        // creates a new one.
        ModifySubsidiaryDialog rename = new ModifySubsidiaryDialog("小号1", String.valueOf(xiaoId));
        rename.setAccountMgr(accountMgr);
        rename.showDialog(activity);
        idle();
        text("et_nickname").setText("主力");
        click("btn_ok");
        // After a rename, the manager gets the refreshed list, whose first entry keeps the same
        // id, and the server holds the new nickname.
        waitFor(() -> created.size() == 1);
        assertNull(dialog());
        assertEquals("主力", server.xiaohao(uid).get(0).get("nickname"));
        assertEquals(String.valueOf(xiaoId), String.valueOf(created.get(0).get(0).id));

        ModifySubsidiaryDialog add = new ModifySubsidiaryDialog();
        add.setAccountMgr(accountMgr);
        add.showDialog(activity);
        idle();
        text("et_nickname").setText("副号");
        click("btn_ok");
        waitFor(() -> created.size() == 2);
        // Adding creates a second sub-account, so the refreshed list handed on has two entries.
        assertEquals(2, created.get(1).size());
        assertEquals("副号", server.xiaohao(uid).get(1).get("nickname"));

        ModifySubsidiaryDialog cancel = new ModifySubsidiaryDialog();
        cancel.showDialog(activity);
        idle();
        // No waitFor is needed because cancel closes the dialog at once, with no reply to wait
        // for.
        click("btn_cancel");
        assertNull(dialog());
    }

    @Test
    public void channelRoleAndChannelOrderReachTheServer() {
        initSdk();
        AtomicReference<ResponseDataBean> reply = new AtomicReference<>();
        // The arguments map in order to server_code, role_code, grade, name, combat and other on
        // the server.
        HttpApi.setGameRole("s9", "r9", "30", "骑士", "9000", "vip", listener(reply));
        waitFor(() -> reply.get() != null);
        // A code of 1 is the server's success reply; a fresh ResponseDataBean still holding 0
        // would fail this check.
        assertEquals(1, reply.get().getCode());
        Map<String, String> role = server.gameRoles().get(server.gameRoles().size() - 1);
        assertEquals(Arrays.asList("s9", "r9", "30", "骑士", "9000", "vip"), Arrays.asList(role.get("server_code"),
                role.get("role_code"), role.get("grade"), role.get("name"), role.get("combat"), role.get("other")));

        // Cleared so that the next waitFor waits for the new reply instead of passing at once on
        // the old one.
        reply.set(null);
        HttpApi.createGameChannelOrder(activity, "acc1", "6", "r9", "s9", "c1", "n1", "o1", listener(reply));
        waitFor(() -> reply.get() != null);
        // The order id comes back inside data as JSON, and GsonToMaps keeps it a String.
        String orderId = (String) JsonUtils.GsonToMaps(reply.get().getData()).get("order_id");
        assertEquals("acc1", server.channelOrders().get(server.channelOrders().size() - 1).get("passport"));
        // The same order reads unpaid before markPaid and paid after it, so the status call
        // reflects the server's current state.
        assertFalse(status(orderId));
        server.markPaid(orderId);
        assertTrue(status(orderId));
    }

    private static boolean status(String orderId) {
        AtomicReference<ResponseDataBean> reply = new AtomicReference<>();
        HttpApi.getgameOrderStatus(orderId, listener(reply));
        waitFor(() -> reply.get() != null);
        // Paid requires both a code-1 reply and a true status in its data; any other code reads as
        // unpaid.
        return reply.get().getCode() == 1 && JsonUtils.GsonToBean(reply.get().getData(), PayStatus.class).getStatus();
    }

    @Test
    public void trackingEventsArePostedInOrder() {
        initSdk();
        // Counted first because initSdk itself posts an event, so only the events added after it
        // are compared.
        int before = server.events().size();
        HttpApi.reg("track01");
        // Waiting after each call fixes the order in which the server receives them, so the paths
        // can be compared as a list.
        waitFor(() -> server.events().size() == before + 1);
        HttpApi.login("track01");
        waitFor(() -> server.events().size() == before + 2);
        HttpApi.pay("track01", "P1", "6");
        waitFor(() -> server.events().size() == before + 3);
        HttpApi.regvalid("track01");
        waitFor(() -> server.events().size() == before + 4);
        List<Map<String, String>> events = server.events().subList(before, before + 4);
        assertEquals(Arrays.asList("rg", "lg", "ao", "regvalid"), events.stream().map(e -> e.get("path")).collect(Collectors.toList()));
        // Every event carries this user's onlyId and the same projectId; only the pay event also
        // carries the order number.
        assertTrue(events.stream().allMatch(e -> "track01".equals(e.get("onlyId")) && "100".equals(e.get("projectId"))));
        assertEquals("P1", events.get(2).get("orderNo"));
    }

    private static HttpResultListener listener(AtomicReference<ResponseDataBean> reply) {
        return new HttpResultListener() {
            public void onSuccess(ResponseDataBean bean) { reply.set(bean); }
            public void onError(int code, String msg) { throw new AssertionError(code + " " + msg); }
        };
    }
}
