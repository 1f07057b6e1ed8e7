/*
 * Shows the detail screen for one stream, whose id arrives in the launching intent. loadData asks
 * GetStreamInfoApi for the stream, logs success or failure through the event logger, and on the UI
 * thread hands over to updateView. updateView sizes the poster area and fills the title, tag
 * chips, sub text and description. In client preview mode only, it also plays the preview URL
 * inline with extra request headers. Once the preview is prepared, a handler re-posts a log
 * runnable every 10 seconds until onDestroy removes it, and the play button opens the full player
 * activity for the same stream id.
 */
package com.albelix.shopFront;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.chip.ChipGroup;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.shopFront.modal.TagGroupListItem;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.videoPlayer.MFVideoView;
import com.albelix.videoPlayer.Stream;
import com.albelix.videoPlayer.VideoPlayerActivity;
import com.albelix.videoPlayer.VideoStreamType;
import com.albelix.videoPlayer.api.GetStreamInfoApi;

import java.util.HashMap;
import java.util.Map;

import org.parceler.Parcels;

public class PlayListActivityDetail extends BaseActivity {
    /**
     * Last stream received from the API; it stays null until a non-null response arrives, and
     * updateView treats null as not loaded yet.
     */
    public Stream stream;
    /**
     * Becomes true only when the autoplay extra equals 1, ignoring case; a missing or other value
     * keeps it false.
     */
    public boolean autoPlay = false;
    public String streamId;
    public static final String CLIENT_PREVIEW_IDENTIFIER = "client_preview";
    /**
     * True only when the client_preview extra is exactly the string true; it decides whether
     * updateView plays the preview inline.
     */
    private Boolean isPreviewEnabled = false;
    private FlashMessage flashMessage;
    ImageView posterImageView;
    MFVideoView videoView;
    /**
     * Request headers sent with the preview video URI; setVideoURL rebuilds the map from scratch
     * on each call.
     */
    private Map<String, String> mHeaders = new HashMap<>();

    private Handler mfHandler = new Handler();
    /**
     * Sends one playback log and schedules itself again 10000 ms later, so once started it logs
     * every 10 seconds until stopRepeating removes it from mfHandler.
     */
    private Runnable mfLogRunnable = new Runnable() {
        @Override
        public void run() {
            sendVideoLog();
            mfHandler.postDelayed(this, 10000);
        }
    };

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_playlist_activity_detail);

        ActionBarUtils.setActionBar(this,true);
        updateActionBar();
        getActiveActionBar().setTitle("");

        // Stream id the screen shows; loadData returns without a request when it is null or empty.
        this.streamId = getIntent().getStringExtra("detail_view_article_id");


        //check for client preview
        try{
            // A missing extra makes getStringExtra return null and equals throw; the exception is
            // caught so the flag stays false.
            isPreviewEnabled = (getIntent().getStringExtra(CLIENT_PREVIEW_IDENTIFIER)).equals("true");
        }catch(NullPointerException  e){
        }

        String autoPlayIntent = getIntent().getStringExtra("autoplay");
        if (autoPlayIntent != null && autoPlayIntent.equalsIgnoreCase("1")) {
            autoPlay = true;
        }
        loadData();

        RelativeLayout customPlayButton = findViewById(R.id.mf_playbutton);
        customPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands playback to the full player with the same stream id, the module as a
                // parcel and autoplay forced to 1, whatever this screen's own autoplay value is.
                Intent intent = new Intent(PlayListActivityDetail.this, VideoPlayerActivity.class);
                intent.putExtra("MF_VIDEO_STREAM_ID", streamId);
                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class, getModule()));
                intent.putExtra("autoplay", "1");
                startActivity(intent);
            }
        });

    }
    /**
     * Fetches stream details for streamId asynchronously, and every view change from the callbacks
     * is posted with runOnUiThread. The retry button of the error message and updateView both call
     * back into this method.
     */
    public void loadData(){
        if (streamId == null || streamId.length() <=0) return;
        showProgressWheel();
        final GetStreamInfoApi streamInfoApi = new GetStreamInfoApi(streamId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient client, final Object response) {
                try {
                    // A response that is not a Stream throws ClassCastException, which the catch
                    // below swallows, so nothing is logged or shown for it.
                    final Stream streamData = (Stream) response;
                    if (streamData != null) {
                        // Success
                        stream = streamData;
                        KinesisEventLog logger = getEventLogger();
                        logger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_VIDEO_DETAIL_SUCCESS.getValue());
                        logger.addHeaderParam("sourceId", streamId);

                        logger.addBodyParam("videoId", streamId);
                        logger.setSLApiDetails(client,true);
                        logger.save();
                        logger.submit();
                    } else {
                        // Failed. something went wrong
                        KinesisEventLog logger = getEventLogger();
                        logger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_VIDEO_DETAIL_FAILURE.getValue());

                        logger.addBodyParam("videoId", streamId);

                        logger.addHeaderParam("sourceId", streamId);

                        logger.setSLApiDetails(client,false);
                        logger.save();
                        logger.submit();
                    }
                    // Runs for both the null and non-null response; when stream is still null,
                    // updateView hides the content and calls loadData again.
                    PlayListActivityDetail.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // Throws NullPointerException when streamData is null; it is
                                // caught so the progress wheel is still hidden and updateView
                                // still runs.
                                getActiveActionBar().setTitle(streamData.getTitle());
                            } catch (NullPointerException e) {
                            }

                            hideProgressWheel(true);
                            updateView();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(SLApiClient client, final MFResponseError error) {
                // The API error is attached before save and submit so the failure event carries
                // it.
                KinesisEventLog logger = getEventLogger();
                logger.setApiError(error);
                logger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_VIDEO_DETAIL_FAILURE.getValue());
                logger.addHeaderParam("sourceId", streamId);
                logger.addBodyParam("videoId", streamId);
                logger.setSLApiDetails(client,false);
                logger.save();
                logger.submit();
                PlayListActivityDetail.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the error title and description with a retry button that hides the
                        // message and calls loadData again.
                        showErrorMessage(error.getTitle(), error.getDescription());
                        hideProgressWheel(true);
                    }
                });
            }
        });
        
        // Scopes the request to the current account only when one is set.
        String currentAccountId = Config.getCurrentAccountId();
        if (currentAccountId != null) {
            streamInfoApi.addQueryParam("accountId", currentAccountId);
        }
        
        // Every intent extra whose key starts with client_, including client_preview, is forwarded
        // as a query parameter with its value; null values are skipped.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key: extras.keySet())
            {
                if (!key.startsWith("client_")) continue;
                Object val = extras.get(key);
                if (val != null) {
                    streamInfoApi.addQueryParam(key, val);
                }
            }
        }
        
        streamInfoApi.fire();
    }
    /**
     * Looks up the flash message view on each call; the subtitle is only replaced when non-null,
     * so a null keeps whatever text the view already had.
     */
    private void showErrorMessage(String titleText, String subTitleText){
        flashMessage = (FlashMessage)findViewById(R.id.flash_message);
        flashMessage.setTitleText(titleText);
        if (subTitleText != null)
            flashMessage.setSubTitleText(subTitleText);
        flashMessage.setReTryButtonText(getString(R.string.re_try));
        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
            @Override
            public void onClicked(FlashMessage message) {
                flashMessage.hide(true);
                loadData();
            }
        });

        flashMessage.present();
    }
    /**
     * Fills the screen from stream and must run on the UI thread. With no stream loaded it hides
     * the scroll view and, when a stream id is known, requests the data again before returning.
     */
    private void updateView() {
        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.nested_view);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int videoWidth = displayMetrics.widthPixels;
        if (this.stream == null) {
            nestedScrollView.setVisibility(View.INVISIBLE);
            if (this.streamId != null) {
                loadData();
            }
            return;
        } else {
            nestedScrollView.setVisibility(View.VISIBLE);
        }

        posterImageView = (ImageView)findViewById(R.id.mf_palyitem_image);
        FrameLayout frameLayout = findViewById(R.id.mf_video_outer);
        // Height is 0.56 of the screen width, rounded up: a 1080 px wide screen gives ceil(604.8)
        // = 605 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int)Math.ceil(videoWidth * 0.56));
        if (frameLayout != null) {
            frameLayout.setLayoutParams(layoutParams);
        }

        // Only a poster URL longer than five characters is loaded; otherwise the whole video frame
        // is hidden.
        if (this.stream.getPosterImage() != null && this.stream.getPosterImage().length() > 5) {
            frameLayout.setVisibility(View.VISIBLE);
            Uri imageUri = Uri.parse(this.stream.getPosterImage());

            // Glide refuses to start a load for a destroyed activity, so the load is skipped while
            // finishing or destroyed.
            if (!this.isFinishing() && !this.isDestroyed()) {
                Glide.with(this)
                        .asBitmap()
                        .load(imageUri)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if (posterImageView != null) posterImageView.setImageBitmap(resource);
                            }
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
            }
        } else {
            frameLayout.setVisibility(View.GONE);
        }

        // Inline preview playback and its listeners are set up only in client preview mode.
        if (isPreviewEnabled) {

            videoView = (MFVideoView) findViewById(R.id.video_view);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Once the preview is ready, playback logging starts and the poster is hidden
                    // so the video shows through.
                    startRepeating();
                    posterImageView.setVisibility(View.GONE);
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Video on demand restarts when it ends, so the preview loops; other stream
                    // types stay stopped.
                    if (stream.getType() == VideoStreamType.VOD) {
                        videoView.start();
                    }
                }
            });
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {

                    // Returning false leaves info events unhandled.
                    return false;
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer player, int arg1, int arg2) {
                    Log.d("video", "setOnErrorListener ");
                    Log.e(getPackageName(), String.format("Error(%s%s)", arg1, arg2));

                    // The poster is shown again over the paused video, and returning true marks
                    // the error as handled, so the media player does not go on to call the
                    // completion listener.
                    videoView.pause();
                    posterImageView.setVisibility(View.VISIBLE);
                    return true;
                }
            });

            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Consumes every touch, so the video view's own touch handling never runs.
                    return true;
                }
            });

            // The URI and headers must be set before start is called.
            setVideoURL();

            videoView.start();

        }
        TextView titleTV = (TextView)findViewById(R.id.mf_playitem_title);
        titleTV.setText(stream.getTitle());
        ChipGroup chipGroup = (ChipGroup)findViewById(R.id.chipGroup);
        // Old chips are removed first so repeated calls do not duplicate tags.
        chipGroup.removeAllViews();
        for(TagGroupListItem tagGroup : this.stream.items){
            LayoutInflater inflater = LayoutInflater.from(chipGroup.getContext());
            View chipView = inflater.inflate(R.layout.tag_chip, null, false);
            LinearLayout itemBg = chipView.findViewById(R.id.item_container);
            TextView tvTitle = chipView.findViewById(R.id.title);
            // Corner radius is 18 dp converted to pixels: at density 2.0 that is 36 px. The stroke
            // width of 3 is in raw pixels.
            final float scale = getResources().getDisplayMetrics().density;
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(tagGroup.bgColor());
            gd.setCornerRadius(18*scale);
            gd.setStroke(3, tagGroup.borderColor());
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                itemBg.setBackgroundDrawable(gd);
            } else {
                itemBg.setBackground(gd);
            }
            tvTitle.setText(tagGroup.titleText());
            tvTitle.setTextColor(tagGroup.textColor());
            chipGroup.addView(chipView);
        }

        TextView subTextView = ((TextView)findViewById(R.id.sub_view));
        subTextView.setText(stream.getSubTextWithDuration());
        // An empty sub text hides the row; getSubTextWithDuration is called twice here and must
        // return non-null.
        if (stream.getSubTextWithDuration().isEmpty()) {
            subTextView.setVisibility(View.GONE);
        }
        TextView descriptionView =(TextView)findViewById(R.id.description_view);
        // The description row is hidden when the text is missing or empty.
        if (stream != null && stream.getDescription() != null && stream.getDescription().length() >0) {
            descriptionView.setText(stream.getDescription());
        } else {
            descriptionView.setVisibility(View.GONE);
        }


    }
    /**
     * Sends one playback status event, and only for streams whose preview is billable. Event type
     * and playerStatus follow videoView: playing while it plays, paused otherwise, and readyToPlay
     * only when videoView is still null. playTimeSec is whole seconds, so a position of 95400 ms
     * is logged as 95.
     */
    public void sendVideoLog() {
        if (!stream.getPreviewIsBillable()) return;
        int orientationVal = getResources().getConfiguration().orientation;

        KinesisEventLog logger = getEventLogger();

        if (videoView != null && videoView.isPlaying()) {
            logger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.VIDEO_PLAYING_STATUS.getValue());
        } else {
            logger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.VIDEO_STREAM_PLAY_PAUSED.getValue());
        }
        if (stream.getType() == VideoStreamType.VOD) {
            logger.addBodyParam("streamType", "VIDEO");
        } else {
            logger.addBodyParam("streamType", "LIVE");
        }
        logger.addBodyParam("streamId", stream.getId());
        logger.addBodyParam("videoUrl", stream.getVideoUrl());
        logger.addBodyParam("streamStatus", stream.getStatus().name());
        String playerStatus = "readyToPlay";
        logger.addBodyParam("isPreview", true);
        if (videoView != null) {
            logger.addBodyParam("playTimeSec",  videoView.getCurrentPosition() / 1000);
            playerStatus = videoView.isPlaying() ? "playing" : "paused";
        }
        logger.addBodyParam("playerStatus", playerStatus);
        logger.save();
        logger.submit();
    }

    /**
     * Runs the log runnable directly instead of posting it, so the first event goes out at once
     * and later ones every 10 seconds.
     */
    public void startRepeating() {
        mfLogRunnable.run();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to a preview that is not playing shows the poster and calls start again.
        if (isPreviewEnabled && videoView != null && !videoView.isPlaying()) {
            posterImageView.setVisibility(View.VISIBLE);
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes pending log posts so the handler does not keep calling sendVideoLog after the
        // activity is gone.
        stopRepeating();
        super.onDestroy();
    }

    public void stopRepeating() {
        mfHandler.removeCallbacks(mfLogRunnable);
    }

    /**
     * Adds the stream id, app installation id and member id headers, each only when available,
     * then loads the preview URL, not the main video URL, into videoView.
     */
    private void setVideoURL() {
        mHeaders = new HashMap<>();
        if(stream.getId() != null) {
            mHeaders.put("x-stream-id", stream.getId());
        }
        if(Config.getSLAppInstallationId() != null) {
            mHeaders.put("x-mfa-aid", Config.getSLAppInstallationId() );
        }
        AppUser mUser = AppUser.getMFUserForCurrentAccount();
        if(mUser != null) {
            mHeaders.put("x-mfa-id", mUser.getMemberId());
        }
        videoView.setVideoURI(Uri.parse(stream.getPreviewVideoUrl()), mHeaders);
    }

}
