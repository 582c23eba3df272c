/*
 * Drives the SDK's pay screen end to end on Robolectric against the shared PlatformServer. Each
 * test initialises the SDK, logs in a new account, sets that account's balances on the server,
 * then starts a game payment. openPay turns the started Intent into a live SdkPayActivity. The
 * tests check the game order the server recorded, the amounts and channels shown, balance
 * payments, URL channels that poll POLL until the order is marked paid, the top-up dialog and the
 * customer-service page. Tests that change server fields restore them in finally blocks, because
 * one server serves every test in the JVM.
 */
package com.example.mylibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.mylibrary.activity.SdkPayActivity;
import com.example.mylibrary.activity.WebViewKefuActivity;
import com.example.mylibrary.center.SdkMethod;
import com.example.mylibrary.dialog.PayOkDialog;
import com.example.mylibrary.dialog.PayPinTaiDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends SdkTestBase {
    /**
     * Tests count this path's hits at the server to know that polling has started and keeps going.
     */
    private static final String POLL = "/api/pay/getorderStatus";
    /**
     * Set by openPay. screen, screenText and the assertions all read this activity.
     */
    private SdkPayActivity pay;

    @Test
    public void gamePayCreatesTheOrderAndListsTheChannels() {
        initSdk();
        int uid = login("payer01", "secret1");
        server.setBalances(uid, "0", "6");
        // Game orders recorded so far, so the order this call creates sits at this index whatever
        // earlier tests left on the server.
        int orders = server.gameOrders().size();
        openPay(() -> SdkMethod.gamePay("6", "role1", "s1", "code1", "name1", "other1"));
        // gamePay takes no order id, so steal_order_id is recorded empty. The six arguments map in
        // order to money, role_code, server_code, steal_code, steal_name and steal_other.
        assertEquals(Arrays.asList(uid + "", "6", "role1", "s1", "code1", "name1", "", "other1"), values(server.gameOrders().get(orders),
                "uid", "money", "role_code", "server_code", "steal_code", "steal_name", "steal_order_id", "steal_other"));
        assertEquals("¥6.00", screenText(R.id.game_pay_money));
        // With the default money type the converted RMB line stays hidden.
        assertEquals(View.GONE, pay.findViewById(R.id.game_pay_money_rmb).getVisibility());
        // A voucher balance equal to the price is offered.
        assertEquals(Arrays.asList("*支付宝", "微信支付", "代金劵", "平台幣"), entries(screen(), R.id.paytype_scroll_view, R.id.pay_name));
    }

    @Test
    public void gamePayOrderInDollarsShowsTheRmbLineAndNoVoucherBelowThePrice() {
        // Money type 1 with the conversion shown makes the screen price the order in dollars and
        // add an RMB estimate at rate 7.1.
        server.moneytype = 1;
        server.conversionShow = true;
        server.conversion = "7.1";
        try {
            initSdk();
            int uid = login("payer02", "secret2");
            server.setBalances(uid, "0", "12.49");
            int orders = server.gameOrders().size();
            openPay(() -> SdkMethod.gamePayOrder("12.5", "role2", "s2", "code2", "name2", "steal-77", "other2"));
            assertEquals(Arrays.asList("12.5", "role2", "s2", "steal-77"),
                    values(server.gameOrders().get(orders), "money", "role_code", "server_code", "steal_order_id"));
            // 12.5 is shown as $12.50, and 12.5 × 7.1 = 88.75 gives the estimate line. The rate
            // line repeats the conversion string as given.
            assertEquals(Arrays.asList("$12.50", " ≈ ¥88.75", "$1 = ¥7.1"), Arrays.asList(screenText(R.id.game_pay_money),
                    screenText(R.id.game_pay_money_rmb), screenText(R.id.money_tuihuantishi)));
            assertEquals(View.VISIBLE, pay.findViewById(R.id.game_pay_money_rmb).getVisibility());
            assertEquals(View.VISIBLE, pay.findViewById(R.id.zhuyishixiang).getVisibility());
            // The voucher balance 12.49 is below the 12.5 price, so no voucher entry is listed. In
            // the first test a balance of 6 against a price of 6 was listed.
            assertEquals(Arrays.asList("*支付宝", "微信支付", "平台幣"), entries(screen(), R.id.paytype_scroll_view, R.id.pay_name));
        } finally {
            // Puts the shared server back to RMB pricing for the tests that follow.
            server.moneytype = 0;
            server.conversionShow = false;
            server.conversion = "1";
        }
    }

    @Test
    public void balancesSettleAtTheServerOrShowItsMessage() {
        initSdk();
        int uid = login("payer03", "secret3");
        server.setBalances(uid, "5", "6");
        int orders = server.gameOrders().size();
        openPay(() -> SdkMethod.gamePay("6", "role3", "s3", "code3", "name3", "other3"));

        // Entry 3 is the coin balance. Its 5 is below the price of 6, so paying with it must be
        // refused.
        tap(screen(), R.id.paytype_scroll_view, 3);
        assertEquals(Arrays.asList("平台幣", "5"), Arrays.asList(screenText(R.id.pingtaibi_name), screenText(R.id.djpn_money)));
        // Toast count before the click, so waitFor can spot the new toast.
        int toasts = ShadowToast.shownToastCount();
        pay.findViewById(R.id.to_pay).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("平台币余额不足", animToastText());
        // The refused payment leaves the game order at status 0.
        assertEquals("0", server.gameOrders().get(orders).get("status"));

        // Entry 2 is the voucher, whose 6 covers the price. The top-up button is hidden for the
        // voucher entry.
        tap(screen(), R.id.paytype_scroll_view, 2);
        assertEquals(Arrays.asList("代金劵", "6"), Arrays.asList(screenText(R.id.pingtaibi_name), screenText(R.id.djpn_money)));
        assertEquals(View.GONE, pay.findViewById(R.id.add_pingtai_bi).getVisibility());
        pay.findViewById(R.id.to_pay).performClick();
        waitFor(() -> dialog() instanceof PayOkDialog);
        // A covered balance payment moves the order to status 1 and reports PaySuccess with its
        // game order id.
        assertEquals("1", server.gameOrders().get(orders).get("status"));
        assertTrue(calls.contains("PaySuccess " + server.gameOrders().get(orders).get("game_order_id")));
        // The pay screen stays open until the success dialog's button is pressed.
        assertFalse(pay.isFinishing());
        click("pay_ok_qr");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void aServerChannelOpensThePayUrlAndPollsUntilPaid() {
        initSdk();
        login("payer04", "secret4");
        // Baselines, so the new pay order and new polls can be told apart from those of earlier
        // tests.
        int games = server.gameOrders().size(), pays = server.payOrders().size(), polls = server.requests(POLL);
        openPay(() -> SdkMethod.gamePay("30", "role4", "s4", "code4", "name4", "other4"));
        // Hidden while the first channel, which pays through a URL, is selected by default.
        assertEquals(View.GONE, pay.findViewById(R.id.pay_pt_dj_sm).getVisibility());
        pay.findViewById(R.id.to_pay).performClick();
        waitFor(() -> server.requests(POLL) > polls);
        Map<String, String> order = server.payOrders().get(pays);
        String oid = order.get("order_id");
        // type_id 1 is the first channel. purchase_type is 0 for a game purchase and 1 for the
        // top-up below. The pay order carries the game order's id.
        assertEquals(Arrays.asList("1", "0", "30", server.gameOrders().get(games).get("game_order_id")),
                values(order, "type_id", "purchase_type", "money", "game_order_id"));
        // The channel opens the server's /pay/<order id> page through an ACTION_VIEW intent.
        assertEquals(server.url() + "/pay/" + oid, viewed(pay));

        // Each loop moves the looper clock one second on. At least three more polls while the
        // order is unpaid show that polling repeats without reporting success.
        waitFor(() -> { tick(1000); return server.requests(POLL) >= polls + 3; });
        assertFalse(calls.contains("PaySuccess " + oid));
        server.markPaid(oid);
        // Once the server marks the order paid, the next poll shows the success dialog and fires
        // PaySuccess.
        waitFor(() -> { tick(1000); return dialog() instanceof PayOkDialog; });
        assertTrue(calls.contains("PaySuccess " + oid));
    }

    @Test
    public void topUpListsAmountsPaysAndRefreshesTheCoinBalance() {
        // The top-up amounts are divided by this conversion before they are shown.
        server.conversion = "3";
        try {
            initSdk();
            int uid = login("payer05", "secret5");
            // Coin 2 and voucher 0 leave no voucher entry, so entry 2 is the coin balance, whose
            // top-up button is visible.
            server.setBalances(uid, "2", "0");
            openPay(() -> SdkMethod.gamePay("6", "role5", "s5", "code5", "name5", "other5"));
            tap(screen(), R.id.paytype_scroll_view, 2);
            assertEquals("2", screenText(R.id.djpn_money));
            pay.findViewById(R.id.add_pingtai_bi).performClick();
            idle();
            PayPinTaiDialog topUp = (PayPinTaiDialog) dialog();
            click("to_pay_btb_bottom"); // before the channels load: no channel, nothing is sent
            // Moves the paused looper's clock half a second on before waiting for the dialog's
            // channel list.
            tick(500);
            waitFor(() -> ((ViewGroup) find("paytype_scroll_view")).getChildCount() > 0);
            // The dialog's own view, because the pay screen underneath has lists with the same
            // ids.
            View view = topUp.getView();
            assertEquals(Arrays.asList("*支付宝", "微信支付"), entries(view, R.id.paytype_scroll_view, R.id.pay_name));
            // Range 10-500: the presets inside it, divided by the conversion 3.
            assertEquals(Arrays.asList("*¥3.33", "¥10.0", "¥16.67", "¥33.33", "¥66.67", "¥100.0", "¥166.67"),
                    entries(view, R.id.paymoney_scroll_view, R.id.pay_money));
            // Choosing the second channel swaps in that channel's amount list, with its first
            // amount selected again.
            tap(view, R.id.paytype_scroll_view, 1);
            assertEquals(Arrays.asList("*¥2.0", "¥10.0", "¥22.67"), entries(view, R.id.paymoney_scroll_view, R.id.pay_money));
            tap(view, R.id.paymoney_scroll_view, 2);

            int pays = server.payOrders().size(), polls = server.requests(POLL);
            click("to_pay_btb_bottom");
            waitFor(() -> server.requests(POLL) > polls);
            Map<String, String> order = server.payOrders().get(pays);
            // type_id 2 for the second channel, purchase_type 1 for a top-up, and the chosen
            // amount 22.67.
            assertEquals(Arrays.asList("2", "1", "22.67"), values(order, "type_id", "purchase_type", "money"));
            assertEquals(server.url() + "/pay/" + order.get("order_id"), viewed(pay));
            server.markPaid(order.get("order_id"));
            // After payment the shown coin balance refreshes to 2 + 22.67 = 24.67, and the top-up
            // dialog is removed.
            waitFor(() -> { tick(1000); return "24.67".equals(screenText(R.id.djpn_money)); });
            assertFalse(topUp.isAdded());
        } finally {
            server.conversion = "1";
        }
    }

    @Test
    public void customerServiceLoadsTheKfUrlOnlyAfterInit() {
        // Before init, customer starts no activity.
        SdkMethod.customer();
        assertNull(shadowOf(activity).getNextStartedActivity());
        initSdk();
        SdkMethod.customer();
        // After init it opens WebViewKefuActivity on the server's /kf page.
        assertEquals(server.url() + "/kf", kefuUrl(shadowOf(activity).getNextStartedActivity()));
        login("payer06", "secret6");
        openPay(() -> SdkMethod.gamePay("6", "role6", "s6", "code6", "name6", "other6"));
        // The pay screen's service link leads to the same page.
        pay.findViewById(R.id.tv_kefu).performClick();
        assertEquals(server.url() + "/kf", kefuUrl(shadowOf(activity).getNextStartedActivity()));
    }

    /** Builds the pay screen the game's call starts, once the game order is in. */
    private void openPay(Runnable gameCall) {
        // The call only records the Intent for SdkPayActivity on the game activity, so the
        // activity is then built from that Intent.
        gameCall.run();
        pay = Robolectric.buildActivity(SdkPayActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Channels arrive from the server, so the screen is used only once its channel list has
        // entries.
        waitFor(() -> ((ViewGroup) pay.findViewById(R.id.paytype_scroll_view)).getChildCount() > 0);
    }

    private View screen() {
        return pay.getWindow().getDecorView();
    }

    private String screenText(int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    /** The texts of a list's entries; "*" marks the selected one. */
    private static List<String> entries(View root, int listId, int textId) {
        ViewGroup list = root.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View entry = list.getChildAt(i);
            // View.isSelected decides the "*" mark.
            texts.add((entry.isSelected() ? "*" : "") + ((TextView) entry.findViewById(textId)).getText());
        }
        return texts;
    }

    /**
     * Idles afterwards so that work the click posts to the main looper runs before the test checks
     * the result.
     */
    private static void tap(View root, int listId, int index) {
        ((ViewGroup) root.findViewById(listId)).getChildAt(index).performClick();
        idle();
    }

    private static List<String> values(Map<String, String> map, String... keys) {
        List<String> values = new ArrayList<>();
        // Keys missing from the map give null entries.
        for (String key : keys) values.add(map.get(key));
        return values;
    }

    /**
     * idleFor advances the paused looper's clock and runs tasks that fall due within that time.
     * idle runs only the tasks already due.
     */
    private static void tick(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String viewed(Activity from) {
        // Takes the next recorded Intent off the queue, so each one can be checked only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static String kefuUrl(Intent intent) {
        assertEquals(WebViewKefuActivity.class.getName(), intent.getComponent().getClassName());
        Activity kefu = Robolectric.buildActivity(WebViewKefuActivity.class, intent).setup().get();
        // The WebView is expected as the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) kefu.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }
}
