/*
 * Exercises VideoPlayerActivity opened with a stream id and autoplay. The play helper opens a
 * stream and waits until the backend holds one more licence check than before. It checks that the
 * player is still hidden, then hands the licence manager's grant listener a response with the
 * token licence-token. The tests cover an on-demand video, a share link carrying that token, a
 * live stream with a viewer count and a chat whose messages and likes persist for the next viewer,
 * a stream not yet started, and an unknown stream that shows an error with retry without any
 * grant.
 */
package com.albelix.videoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albelix.factorgym.R;
import com.albelix.testing.AppRun;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.LicenceCheckManager;
import com.albelix.utils.LicenceResponse;

import backend.Backend;
import backend.SlApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.NoCastDevice;

/** The video player as the video page opens it; the licence server refuses, so the tests begin behind its grant. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
        backend = Backend.get();
        NoCastDevice.install(RuntimeEnvironment.getApplication());
    }

    private VideoPlayerActivity open(String streamId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        intent.putExtra(VideoPlayerActivity.PARCEL_STREAM_ID, streamId);
        intent.putExtra("autoplay", "1");
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    /** Opens the stream, waits for its licence check, and runs what the check's grant runs. */
    private VideoPlayerActivity play(String streamId) {
        // The count is taken before opening because earlier opens in the same test, such as the
        // second play in the live test, already left checks in the list.
        int checks = backend.api(SlApi.class).licenceChecks.length();
        VideoPlayerActivity player = open(streamId);
        AppRun.waitUntil(() -> backend.api(SlApi.class).licenceChecks.length() > checks);
        AppRun.settle(300);
        // Until the grant arrives, the video area and the share button must stay hidden.
        assertEquals(View.GONE, player.videoOuterView.getVisibility());
        assertEquals(View.GONE, player.titleShareBtn.getVisibility());
        LicenceResponse grant = new LicenceResponse();
        grant.token = "licence-token";
        // The backend refuses licences, so the grant is delivered by calling the manager's
        // listener with a response that holds a token.
        LicenceCheckManager.getInstance().grantActionListner.onGrantActionSuccess(grant);
        AppRun.settle(200);
        return player;
    }

    /**
     * Searches depth-first and returns the first TextView whose text equals the string, or null; a
     * view that is not a group ends its branch.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The same depth-first search, returning the first EditText at or below the view.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aVideoPlaysOnceItsLicenceIsGranted() {
        VideoPlayerActivity player = play("v1");
        assertEquals(View.VISIBLE, player.videoOuterView.getVisibility());
        assertEquals("Morning yoga", player.titleTxtView.getText().toString());
        assertEquals("Gentle flow", player.subTitleTxtView.getText().toString());
        // Once playing, the play button and preview image are hidden, and an on-demand video shows
        // no live banner.
        assertEquals(View.GONE, player.playerBtn.getVisibility());
        assertEquals(View.GONE, player.imageView.getVisibility());
        assertEquals(View.VISIBLE, player.titleShareBtn.getVisibility());
        assertEquals(View.GONE, player.liveBannerView.getVisibility());
    }

    @Test
    public void theShareSheetSendsThePlayerLinkWithTheLicenceToken() {
        VideoPlayerActivity player = play("v1");
        player.titleShareBtn.performClick();
        AppRun.settle(300);
        Fragment sheet = null;
        // Keeps the last share-sheet fragment found; if there is none, sheet stays null and the
        // next line fails.
        for (Fragment fragment : player.getSupportFragmentManager().getFragments()) {
            sheet = fragment instanceof VideoShareBottomSheetDialogFragment ? fragment : sheet;
        }
        // Tapping the laptop option must reveal the share_desktop panel, which is checked next.
        find(sheet.getView(), "Watch on a laptop").performClick();
        assertEquals(View.VISIBLE, sheet.getView().findViewById(R.id.share_desktop).getVisibility());
        sheet.getView().findViewById(R.id.shareToDesktop).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        // The started intent is a chooser, so the shared text lies in the intent wrapped under
        // EXTRA_INTENT.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Watch Morning yoga on a bigger screen: ")
                && text.endsWith("/host/athome/player/v1?token=licence-token"));
    }

    @Test
    public void aLiveStreamShowsItsViewersAndItsChat() {
        VideoPlayerActivity player = play("v5");
        assertEquals(View.VISIBLE, player.liveBannerView.getVisibility());
        assertEquals("12", player.liveCountText.getText().toString());
        assertEquals(View.VISIBLE, player.commentView.getVisibility());
        // Gives the chat time to load before a comment is sent.
        AppRun.settle(1500);

        EditText comment = editText(player.commentView);
        comment.setText("Hello from the studio");
        // The comment is sent through the editor's send action, as the keyboard would send it.
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppRun.waitUntil(() -> find(player.commentView, "Hello from the studio") != null);
        // Like labels read like followed by a count, so liking the new comment turns like 0 into
        // like 1.
        find(player.commentView, "like 0").performClick();
        AppRun.waitUntil(() -> find(player.commentView, "like 1") != null);

        // what was written is there for the next viewer
        VideoPlayerActivity next = play("v5");
        // A second player on the same stream must load the chat from the backend and show the
        // earlier message without it being sent again.
        AppRun.waitUntil(() -> find(next.commentView, "Hello from the studio") != null);
    }

    @Test
    public void aStreamThatHasNotStartedSaysWhenItStarts() {
        VideoPlayerActivity player = play("v6");
        AppRun.waitUntil(() -> player.messageView.getVisibility() == View.VISIBLE);
        assertTrue(player.messageTitleText.getText().toString().startsWith("The stream starts "));
        assertEquals(View.GONE, player.liveBannerView.getVisibility());
    }

    @Test
    public void anUnknownStreamShowsTheErrorWithRetry() {
        // The stream is opened without play, so no grant is given; the error for an unknown stream
        // must appear anyway.
        VideoPlayerActivity player = open("gone");
        FlashMessage flash = player.findViewById(R.id.flash_message);
        AppRun.waitUntil(() -> flash.getVisibility() == View.VISIBLE && player.videoOuterView.getVisibility() == View.VISIBLE);
        assertTrue(find(flash, player.getString(R.string.re_try)) != null);
        // With no stream data loaded, the title stays empty.
        assertEquals("", player.titleTxtView.getText().toString());
    }
}
