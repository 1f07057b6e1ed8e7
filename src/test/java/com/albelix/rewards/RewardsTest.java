/*
 * Tests the rewards wallet. The wallet is opened from the rewards module in the seeded places
 * data. The tests read the balance, the reward rows and the history tab. They open a reward's
 * detail, redeem it through the slide confirmation, and pass the detail's result back to the
 * wallet by hand. Each helper waits for the asynchronous load its action starts, so the next step
 * sees loaded views. The seed gives a balance of 120 points, a 50-point reward in row 0, a
 * 200-point reward in row 1 and two history entries.
 */
package com.albelix.rewards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.module.Module;
import com.albelix.testing.AppRun;
import com.albelix.utils.MFRouter;

import backend.Backend;
import backend.SlApi;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    @Before
    public void setUp() {
        AppRun.startApp();
    }

    /**
     * The wallet is returned only once the list has at least one item, so callers may read rows
     * straight away.
     */
    private static RewardsActivity openWallet() throws Exception {
        Module module = Module.getModule(Backend.get().seed("places").getJSONObject("modules").getJSONObject("rewards"));
        Intent intent = MFRouter.getActivities(RuntimeEnvironment.getApplication(), module, null, null, false).get(0);
        RewardsActivity wallet = Robolectric.buildActivity(RewardsActivity.class, intent).setup().get();
        AppRun.waitUntil(() -> list(wallet).getAdapter().getItemCount() > 0);
        return wallet;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    /**
     * Both overloads read a TextView's text by id; one searches the whole activity, the other a
     * single list row, where ids repeat across rows.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(Activity activity, int position) {
        // Settling first lets the RecyclerView lay out its holders, since
        // findViewHolderForAdapterPosition returns null for a position that has no bound holder.
        AppRun.settle(100);
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Tab index 1 is the history; the wait ends when the adapter has a first history item, so the
     * list is showing history rather than rewards.
     */
    private static void showHistory(RewardsActivity wallet) {
        ((TabLayout) wallet.findViewById(R.id.tabs)).getTabAt(1).select();
        AppRun.waitUntil(() -> ((RewardsListAdapter) list(wallet).getAdapter()).getHistoryItem(0) != null);
    }

    /** Opens the detail of the reward at the given row of the wallet, as a tap does. */
    private static RewardDetailActivity openReward(RewardsActivity wallet, int position) {
        row(wallet, position).performClick();
        // The tap starts the detail activity; follow builds it, and the wait below treats a
        // visible submit button as the sign that the detail has loaded.
        RewardDetailActivity detail = AppRun.follow(wallet, RewardDetailActivity.class);
        AppRun.waitUntil(() -> detail.findViewById(R.id.submit_button).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Taps redeem and slides the confirmation to its end; the dialog then shows the outcome. */
    private static RedeemDialogClass redeem(RewardDetailActivity detail) {
        detail.findViewById(R.id.submit_button).performClick();
        RedeemDialogClass dialog = (RedeemDialogClass) ShadowDialog.getLatestDialog();
        View slider = dialog.findViewById(R.id.unlockButton);
        long now = SystemClock.uptimeMillis();
        // X of 10000 lies past any on-screen width, so both the down event and the up event 100 ms
        // later land at the slider's far end.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10000, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10000, 10, 0));
        // Loading is the only mode waited out, so the returned dialog is in whatever mode the
        // redeem ended in, Success or Fail in these tests.
        AppRun.waitUntil(() -> dialog.viewMode != RedeemDialogViewMode.Loading);
        return dialog;
    }

    @Test
    public void walletShowsTheBalanceAndTheRewardsAndTheLastYearsHistory() throws Exception {
        RewardsActivity wallet = openWallet();
        assertEquals("120", text(wallet, R.id.point_text_view));
        assertEquals("Fit points", text(wallet, R.id.point_label_text_view));
        assertEquals("Protein shake", text(row(wallet, 0), R.id.title));
        // Row 0 reads 50/50 for the 50-point reward; row 1 reads 120/200, the whole 120 balance
        // against a 200-point reward it does not reach.
        assertEquals("50/50", text(row(wallet, 0), R.id.elgibilty));
        assertEquals("120/200", text(row(wallet, 1), R.id.elgibilty));

        showHistory(wallet);
        assertEquals(2, list(wallet).getAdapter().getItemCount());
        assertEquals("+10", text(row(wallet, 0), R.id.elgibilty));
    }

    @Test
    public void redeemingTakesTheRewardsPointsAndBooksThem() throws Exception {
        RewardsActivity wallet = openWallet();
        RewardDetailActivity detail = openReward(wallet, 0);
        assertEquals(detail.getString(R.string.mf_redeem_button_text), text(detail, R.id.submit_button));

        RedeemDialogClass dialog = redeem(detail);
        assertEquals(RedeemDialogViewMode.Success, dialog.viewMode);
        dialog.findViewById(R.id.btn_ok).performClick();
        // Closing the success dialog finishes the detail with result code 151.
        assertEquals(151, shadowOf(detail).getResultCode());
        // Robolectric does not pass results back by itself, so the wallet's own started request,
        // result code 151 and the detail's result intent are handed to it here, which makes it
        // reload.
        shadowOf(wallet).receiveResult(shadowOf(wallet).getNextStartedActivityForResult().intent, 151, shadowOf(detail).getResultIntent());

        showHistory(wallet);
        // 120 points less the 50 redeemed leaves 70, and the history grows from 2 to 3 entries
        // with the -50 booking at position 2.
        assertEquals("70", text(wallet, R.id.point_text_view));
        assertEquals(3, list(wallet).getAdapter().getItemCount());
        assertEquals("-50", text(row(wallet, 2), R.id.elgibilty));
    }

    @Test
    public void aRedeemTheServerRefusesFailsWithItsTitleAndMessage() throws Exception {
        RewardsActivity wallet = openWallet();
        RewardDetailActivity first = openReward(wallet, 0);
        // Both detail screens of the same reward are opened while the balance is still 120. If the
        // two redeems on the first screen succeed, they leave 120 - 50 - 50 = 20 points, so the
        // third one, made from the second screen, is refused.
        RewardDetailActivity second = openReward(wallet, 0);
        redeem(first);
        redeem(first);
        RedeemDialogClass refused = redeem(second);

        assertEquals(RedeemDialogViewMode.Fail, refused.viewMode);
        assertEquals(second.getString(R.string.mf_redeem_transaction_error_title), refused.titleTxtView.getText().toString());
        assertEquals(second.getString(R.string.mf_redeem_transaction_error_message), refused.noteTxtView.getText().toString());
    }

    @Test
    public void aRewardOutOfReachLeadsToTheWaysToEarnPoints() throws Exception {
        RewardsActivity wallet = openWallet();
        RewardDetailActivity towel = openReward(wallet, 1);
        // With 120 of 200 points the button offers the ways to earn more instead of redeeming.
        assertEquals(towel.getString(R.string.mf_getmore_button_text), text(towel, R.id.submit_button));
        towel.findViewById(R.id.submit_button).performClick();
        // The detail's result is handed back with code 151 as in a redeem; the wallet then starts
        // the incentives screen.
        shadowOf(wallet).receiveResult(shadowOf(wallet).getNextStartedActivityForResult().intent, 151, shadowOf(towel).getResultIntent());

        IncentivesActivity incentives = AppRun.follow(wallet, IncentivesActivity.class);
        AppRun.waitUntil(() -> list(incentives).getAdapter().getItemCount() == 2);
        assertEquals("Check in", text(row(incentives, 0), R.id.title));
        assertEquals(incentives.getString(R.string.mf_incentive_frequency_daily), text(row(incentives, 0), R.id.desc));
        assertEquals("+10", text(row(incentives, 0), R.id.elgibilty));
    }

    @Test
    public void anExpiredLoginShowsTheWalletErrorWithItsTitleAndMessage() throws Exception {
        // The members map of SlApi is emptied so the member lookup fails. The wallet is built here
        // rather than through openWallet, which would wait for rows that never load.
        Backend.get().api(SlApi.class).members.clear();
        Module module = Module.getModule(Backend.get().seed("places").getJSONObject("modules").getJSONObject("rewards"));
        Intent intent = MFRouter.getActivities(RuntimeEnvironment.getApplication(), module, null, null, false).get(0);
        RewardsActivity wallet = Robolectric.buildActivity(RewardsActivity.class, intent).setup().get();
        View message = wallet.findViewById(R.id.flash_message);
        AppRun.waitUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(wallet.getString(R.string.mf_wallet_unknown_error_title), text(message, R.id.title));
        assertEquals(wallet.getString(R.string.mf_wallet_unknown_error_description), text(message, R.id.sub_title));
    }
}
