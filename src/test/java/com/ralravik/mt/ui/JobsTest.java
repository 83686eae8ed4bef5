/*
 * Robolectric end-to-end tests that run the real screens against an in-process MerchantServer.
 * Each test starts a fresh server and points the app at it through the mt.server property. The
 * tests drive views by setting text and performing clicks, and they wait for network replies by
 * repeatedly idling the main looper. Screen changes are checked by taking the next started Intent
 * from the application shadow and building that activity, so each test follows the path a user
 * would. Payments are injected with server.pay, and announcements are found in the
 * SpeechSynthesizer log.
 */
package com.ralravik.mt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.ralravik.mt.R;
import com.ralravik.mt.application.MyApplication;
import com.ralravik.mt.tts.TtsUtils;
import com.ralravik.mt.utils.SharedPreferencesUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import merchant.MerchantServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    private MerchantServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        // The server is built with 0, and its actual port comes back from getPort for the
        // property.
        server = new MerchantServer(0);
        // MyVolleyRequest reads this property on every call, so each URL that starts with SERVER
        // goes to this test's server.
        System.setProperty("mt.server", "http://127.0.0.1:" + server.getPort());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls condition for up to ten seconds. Each round runs pending main-looper tasks so that
     * Volley can deliver its callbacks, then sleeps 20 ms so the network thread can progress.
     * Missing the deadline fails the test with "timed out".
     */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the screen that the app started last, which must be of the given type. */
    <T extends Activity> T follow(Class<T> type) {
        // A one-element array lets the lambda store the intent it found, because a lambda cannot
        // assign to a local variable.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The component's class name is compared, so an unexpected next screen fails at once
        // instead of being skipped.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // setup takes the new activity through create, start and resume.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startGoesToLoginWithoutServerAndToMainWithGoodToken() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Port 1 makes the welcome screen's request fail, which must produce the
        // connection-failure toast.
        System.setProperty("mt.server", "http://127.0.0.1:1");
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        waitForToast("服务器连接失败");
        // No screen has started right after the failure; idleFor then advances the looper clock
        // three seconds without real waiting, and only after that does login open.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        follow(LoginActivity.class);

        // With the real server restored, a login stores a valid token, and a second welcome start
        // then goes straight to MainActivity.
        System.setProperty("mt.server", "http://127.0.0.1:" + server.getPort());
        login(MerchantServer.PASSWORD);
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        follow(MainActivity.class);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void typeLogin(String password) {
        // A fresh login screen is built on every call.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.account_edit, MerchantServer.ACCOUNT);
        type(login, R.id.password_edit, password);
        login.findViewById(R.id.login_btn).performClick();
    }

    MainActivity login(String password) {
        typeLogin(password);
        return follow(MainActivity.class);
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordThenStoresTokenAndAccount() {
        // With both fields empty the account toast comes first; with only the account filled, the
        // password toast follows.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.account_edit, MerchantServer.ACCOUNT);
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        typeLogin("wrong");
        waitForToast("账号或密码错误");
        // A wrong password shows the server's message and starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        login(MerchantServer.PASSWORD);
        assertEquals(MerchantServer.ACCOUNT, SharedPreferencesUtils.getUserName());
        // Success stores the typed account and a 36-character token.
        assertEquals(36, MyApplication.getToken().length());
    }

    @Test
    public void personalCentreShowsAccountAndOpensEachPart() {
        login(MerchantServer.PASSWORD).findViewById(R.id.personal_btn).performClick();
        PersonalActivity personal = follow(PersonalActivity.class);
        // The test waits on the balance because it arrives over the network; the name and the bill
        // count are then checked without waiting.
        waitFor(() -> text(personal, R.id.balance_value_text).equals("536.36元"));
        assertEquals("示例商户", text(personal, R.id.user_name_text));
        assertEquals("23个", text(personal, R.id.history_bill_value_text));

        // A 1000-cent payment adds 10.00, so calling the screen's refresh listener moves the
        // balance from 536.36 to 546.36 and the count from 23 to 24.
        server.pay(MerchantServer.ACCOUNT, "张三", 1000, "1");
        personal.onRefreshListener.onRefresh();
        waitFor(() -> text(personal, R.id.balance_value_text).equals("546.36元"));
        assertEquals("24个", text(personal, R.id.history_bill_value_text));

        personal.findViewById(R.id.history_bill_rel).performClick();
        follow(BillActivity.class);
        personal.findViewById(R.id.edit_information_rel).performClick();
        assertEquals(View.VISIBLE, follow(RetrievePasswordActivity.class).findViewById(R.id.old_password_edit).getVisibility());
        personal.findViewById(R.id.setting_rel).performClick();
        follow(SettingActivity.class);
        personal.findViewById(R.id.contact_service_rel).performClick();
        // Contact service dials instead of opening an app screen, so only the intent's action is
        // checked.
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
        personal.findViewById(R.id.back_btn).performClick();
        assertTrue(personal.isFinishing());
    }

    @Test
    public void billHistoryPagesFiltersAndShowsDetails() {
        login(MerchantServer.PASSWORD);
        BillActivity bills = Robolectric.buildActivity(BillActivity.class).setup().get();
        ListView list = bills.findViewById(R.id.bill_list_view);
        waitFor(() -> text(bills, R.id.total_amount_text).equals("536.36元"));
        // getCount includes the load-more footer, so minus one gives the bill rows: 10, then 20,
        // then all 23 with the no-more toast.
        assertEquals(10, list.getAdapter().getCount() - 1);
        // Reaching the bottom makes the footer visible, which makes SwipeRefreshView call onLoad.
        scrollToBottom(list);
        waitFor(() -> list.getAdapter().getCount() - 1 == 20);
        scrollToBottom(list);
        waitForToast("没有更多数据");
        assertEquals(23, list.getAdapter().getCount() - 1);
        // Refresh starts again from the first page of ten.
        bills.onRefreshListener.onRefresh();
        waitFor(() -> list.getAdapter().getCount() - 1 == 10);

        filter(bills, 5, 6);
        // Filtering days 5 to 6 leaves two bills totalling 32.21; the details of the second bill
        // show +15.55 and its formatted pay time.
        waitFor(() -> text(bills, R.id.total_amount_text).equals("32.21元"));
        assertEquals(2, list.getAdapter().getCount() - 1);
        list.performItemClick(list.getChildAt(1), 1, 1);
        BillInformationActivity details = follow(BillInformationActivity.class);
        assertEquals("顾客5", text(details, R.id.bill_user_name_text));
        assertEquals("+ 15.55", text(details, R.id.money_text));
        assertEquals("支付宝", text(details, R.id.pay_way_text));
        assertEquals("2026-11-05 09:05:00", text(details, R.id.pay_time_text));
        details.findViewById(R.id.question_text).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
        details.findViewById(R.id.personal_btn).performClick();
        assertTrue(details.isFinishing());

        // A range with no bills gives 0.00 and makes the empty view visible.
        filter(bills, 24, 30);
        waitFor(() -> text(bills, R.id.total_amount_text).equals("0.00元"));
        assertEquals(View.VISIBLE, bills.findViewById(R.id.empty_view).getVisibility());
    }

    static void scrollToBottom(ListView list) {
        // One list height is scrolled per item, which is enough scrolls to reach the bottom
        // however tall the rows are.
        for (int i = 0; i < list.getCount(); i++) {
            list.scrollListBy(list.getHeight());
        }
    }

    static void filter(BillActivity bills, int startDay, int endDay) {
        bills.findViewById(R.id.filter_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.start_date_picker)).updateDate(2026, 10, startDay);
        ((DatePicker) dialog.findViewById(R.id.end_date_picker)).updateDate(2026, 10, endDay);
        dialog.findViewById(R.id.ok_btn).performClick();
    }

    static void submit(RetrievePasswordActivity screen, String old, String password, String again) {
        type(screen, R.id.old_password_edit, old);
        type(screen, R.id.password_edit, password);
        type(screen, R.id.again_password_edit, again);
        screen.findViewById(R.id.submit_btn).performClick();
    }

    @Test
    public void changePasswordChecksFieldsAndOldPassword() {
        login(MerchantServer.PASSWORD);
        Intent intent = new Intent(app, RetrievePasswordActivity.class).putExtra(
                RetrievePasswordActivity.PAGER_TYPE_KEY, RetrievePasswordActivity.PagerType.MODIFY_PASSWORD);
        RetrievePasswordActivity modify = Robolectric.buildActivity(RetrievePasswordActivity.class, intent).setup().get();
        // Client checks run in order (new password, confirmation, match), and only after them does
        // the server's old-password check apply.
        submit(modify, MerchantServer.PASSWORD, "", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        submit(modify, MerchantServer.PASSWORD, "654321", "");
        assertEquals("确认密码不能为空", ShadowToast.getTextOfLatestToast());
        submit(modify, MerchantServer.PASSWORD, "654321", "654320");
        assertEquals("两次输入密码不相同", ShadowToast.getTextOfLatestToast());
        submit(modify, "bad", "654321", "654321");
        waitForToast("旧密码错误");
        submit(modify, MerchantServer.PASSWORD, "654321", "654321");
        waitForToast("修改成功");
        assertTrue(modify.isFinishing());

        // After the change the old password is refused and the new one logs in.
        typeLogin(MerchantServer.PASSWORD);
        waitForToast("账号或密码错误");
        login("654321");
    }

    @Test
    public void resetPasswordByTokenOpensLogin() {
        login(MerchantServer.PASSWORD);
        Intent intent = new Intent(app, RetrievePasswordActivity.class)
                .putExtra(RetrievePasswordActivity.PAGER_TYPE_KEY, RetrievePasswordActivity.PagerType.RESET_PASSWORD)
                .putExtra(RetrievePasswordActivity.TOKEN_KEY, MyApplication.getToken());
        // The stored token is cleared, so the reset must work with only the token passed in the
        // intent.
        MyApplication.setToken("");
        RetrievePasswordActivity reset = Robolectric.buildActivity(RetrievePasswordActivity.class, intent).setup().get();
        assertEquals(View.GONE, reset.findViewById(R.id.old_password_edit).getVisibility());
        // A password containing & is sent in the reset and accepted at the next login.
        submit(reset, "", "abc&def", "abc&def");
        waitForToast("修改成功");
        assertTrue(reset.isFinishing());
        follow(LoginActivity.class);
        login("abc&def");
    }

    @Test
    public void settingsKeepVoiceSwitchAndLogOut() {
        login(MerchantServer.PASSWORD);
        String token = MyApplication.getToken();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((CheckBox) setting.findViewById(R.id.start_voice_check)).isChecked());
        // The click turns voice off, and a newly built screen reads it back unchecked, so the
        // value was persisted.
        setting.findViewById(R.id.start_voice_rel).performClick();
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((CheckBox) setting.findViewById(R.id.start_voice_check)).isChecked());

        setting.findViewById(R.id.exit_login_btn).performClick();
        follow(LoginActivity.class);
        assertEquals("", MyApplication.getToken());
        // The logged-out token is put back: after the welcome screen's dialog closes no screen has
        // started, and three seconds later login opens, so that token no longer gets past the
        // welcome screen.
        MyApplication.setToken(token);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        follow(LoginActivity.class);
    }

    @Test
    public void invalidTokenSendsToLogin() {
        // With a token the server does not accept, the personal screen ends on login with the
        // expired-login toast.
        MyApplication.setToken("expired");
        Robolectric.buildActivity(PersonalActivity.class).setup();
        follow(LoginActivity.class);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    static boolean spoken(String text) {
        // Matches SpeechSynthesizer log lines that end with ": " plus the text; the ": " stops
        // 收款3.00元 from matching a line such as 收款13.00元.
        return ShadowLog.getLogsForTag("SpeechSynthesizer").stream().anyMatch(log -> log.msg.endsWith(": " + text));
    }

    @Test
    public void paymentsAreSpokenOnlyWithVoiceOn() {
        TtsUtils.paly("");
        TtsUtils.relase();
        login(MerchantServer.PASSWORD);
        server.pay(MerchantServer.ACCOUNT, "张三", 1250, "1");
        // Five seconds of looper time covers one heartbeat interval, so a heartbeat is posted;
        // waitFor then lets its reply be delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> spoken("收款12.50元"));

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.start_voice_rel).performClick();
        server.pay(MerchantServer.ACCOUNT, "李四", 300, "2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // With voice off, one real second passes so that the heartbeat reply carrying the 300-cent
        // payment is handled and not announced.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);

        setting.findViewById(R.id.start_voice_rel).performClick();
        server.pay(MerchantServer.ACCOUNT, "王五", 700, "1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Once voice is back on, only the 700-cent payment is announced, and the 300-cent one is
        // never spoken afterwards.
        waitFor(() -> spoken("收款7.00元"));
        assertFalse(spoken("收款3.00元"));
    }
}
