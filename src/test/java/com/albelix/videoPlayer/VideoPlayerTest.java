package com.albelix.videoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.albelix.testing.AppRun;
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

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private Backend backend;

    @Before
    public void setUp() {
        AppRun.startApp();
        backend = Backend.get();
    }

    private VideoPlayerActivity play(String streamId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        intent.putExtra(VideoPlayerActivity.PARCEL_STREAM_ID, streamId);
        intent.putExtra("autoplay", "1");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        int checks = backend.api(SlApi.class).licenceChecks.length();
        AppRun.waitUntil(() -> backend.api(SlApi.class).licenceChecks.length() > checks);
        AppRun.settle(300);
        return player;
    }

    @Test
    public void playerPlaysOnceTheLicenceIsGranted() {
        VideoPlayerActivity player = play("v1");
        assertEquals(View.GONE, player.videoOuterView.getVisibility());
        LicenceResponse grant = new LicenceResponse();
        grant.token = "licence-token";
        LicenceCheckManager.getInstance().grantActionListner.onGrantActionSuccess(grant);
        assertEquals(View.VISIBLE, player.videoOuterView.getVisibility());
        assertEquals("Morning yoga", player.titleTxtView.getText().toString());
    }
}
