/*
 * Plays one video stream, either on the device through MFVideoView or on a Cast receiver, and
 * keeps the screen in step with the stream's server state. onCreate reads the stream id from the
 * intent, wires buttons and player listeners, and calls loadDataFromServer. A successful fetch
 * leads to callLicenceCheck, and a granted licence leads to didFinishedStreamDetails, which sets
 * the URL and headers, subscribes to AppSync updates and starts the banner loop. Later status
 * pushes go through didChangeStreamStatus, which starts, pauses or shows overlays on the player.
 * The shared state is stream, licenceToken, mHeaders and mLocation, and stream must be loaded
 * before most view-refresh methods run.
 */
package com.albelix.videoPlayer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.mediarouter.media.MediaRouter;

import com.amazonaws.amplify.generated.graphql.OnUpdateStreamSubscription;
import com.amazonaws.mobileconnectors.appsync.AppSyncSubscriptionCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.albelix.IAP.IAPSubscription;
import com.albelix.IAP.IapWebviewController;
import com.albelix.IAP.InAppHelper;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.extend.MFRobotoTextView;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.utils.Utils;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.network.ValidateLogin;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.utils.AppSyncClientFactory;
import com.albelix.utils.AppSyncDataProvider;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.DateUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LicenceCheckManager;
import com.albelix.utils.LicenceResponse;
import com.albelix.videoPlayer.api.GetStreamInfoApi;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Relies on BaseActivity for the progress wheel, the event logger, sourceInfo, getModule,
 * showDialog, openAppLink and showErrorToast, all of which are used below without being defined
 * here.
 */
public class  VideoPlayerActivity extends BaseActivity {

    /**
     * Intent extra key for the stream id that onCreate reads; when it is missing, the
     * "detail_view_article_id" extra is used instead.
     */
    public static final String PARCEL_STREAM_ID = "MF_VIDEO_STREAM_ID";
    public static final String PARCEL_VIDEO_STREAM_URL = "MF_VIDEO_STREAM_URL";
    public static final String PARCEL_IMAGE_URL = "MF_VIDEO_IMAGE_URL";
    /**
     * Licence token from a granted licence check; it is cleared on a failed check, on cancel and
     * on validation error 1007. It is sent as the x-token header, packed into the Cast content id,
     * and while it is null or empty the share and chat buttons stay hidden.
     */
    String licenceToken;
    double licenceTokenUpdatedTime;
    /**
     * Time of the last validateToken reply, whether success or error. The buffering and error
     * handlers compare the seconds since this time with validateTokenTimer, and treat null as
     * stale.
     */
    Date licenceTokenValidatedOn;
    /**
     * Current stream; null until the GetStreamInfoApi call succeeds. showVideoBanner,
     * updateLiveCount, showChatButton with a token, and sendVideoLog all read it without a null
     * check, so they must run only after a load.
     */
    Stream stream;

    String streamId;

    LinearLayout outerView;
    ImageView imageView;
    MediaController mediaController;
    MFVideoView videoView;
    ImageButton closeBtn,playerBtn, titleCloseBtn, shareBtn,  titleShareBtn, chatBtn, chatTitleBtn;
    LinearLayout playerView, videoOuterView, liveBannerView, commentView, messageView;
    ProgressBar bufferProgressBar;
    MFRobotoTextView liveCountText,messageTitleText,messageDescText, titleTxtView, subTitleTxtView;
    LinearLayout titleView;

    /**
     * Active AppSync subscription for this stream; while it is non-null, scribeStream returns at
     * once, so calling it repeatedly never adds a second subscription.
     */
    private AppSyncSubscriptionCall<OnUpdateStreamSubscription.Data> videoStreamWatcher;
    String hlsAccessToken;
    private CastContext mCastContext;
    ImageView castImageView;
    MFRobotoTextView castLabelView;
    FrameLayout castOuterView;
    private CastSession mCastSession;
    private SessionManagerListener<CastSession> mSessionManagerListener; //SessionManagerListener for Video cast session
    public enum PlaybackLocation{       //Enum for player status
        LOCAL,
        REMOTE
    }
    /**
     * Where playback currently happens; it changes only through updatePlaybackLocation, which
     * compares the old and new values to decide whether to reload the local player.
     */
    private PlaybackLocation mLocation = PlaybackLocation.LOCAL;
    /**
     * openPayWall allows updateTransaction while this is at most 2, so counts 0, 1 and 2 pass and
     * the fourth pay-wall call, seeing 3, skips it.
     */
    protected Integer iapTransactionRetryCount = 0; // Counter for transaction retries
    /**
     * True only when the "autoplay" extra equals "1", ignoring case; playback then starts as soon
     * as the stream details are applied after licence grant.
     */
    boolean autoPlay = false;

    /**
     * True in landscape; passed to CommentStream on creation and used for its theme in
     * arangeViews.
     */
    boolean isFullScreen = false;
    /**
     * Seconds allowed between token validations: with validation 400 s ago, 400 > 300 triggers
     * validateToken, while 120 s ago does not.
     */
    int validateTokenTimer = 300;
    /**
     * Set on network loss to whether the player was playing; on reconnect a true value triggers
     * one restart and is reset to false.
     */
    boolean isPlaying = false;
    private CommentStream commentStream;
    private EditText editText;

    /**
     * Becomes true on the first onPrepared; until then onPlay keeps the buffer spinner visible for
     * VOD streams.
     */
    private boolean preparedVideoInitially = false;



    /**
     * HTTP headers passed with every setVideoURI call; setVideoURL replaces the map, so a cleared
     * token drops out of later requests.
     */
    private Map<String, String> mHeaders = new HashMap<>();
    /**
     * Toggled by both chat buttons and set by setupChatView and removeChatView; arangeViews shows
     * the comment panel and showChatButton picks the icon from it.
     */
    private Boolean isChatEnabled = false;

    /**
     * Playback position in milliseconds used to resume VOD; it is saved in onPause and refreshed
     * on every sendVideoLog tick, about every 10 s.
     */
    int prevPostion = 0;
    /**
     * Moves from NONE to REQUESTING in callLicenceCheck, then to GRANTED or FAILED from its
     * listener; loadDataFromServer skips a new licence check only when it is already GRANTED, for
     * example when Retry reloads after a grant.
     */
    LicenceCheckStatus licenceStatus = LicenceCheckStatus.NONE;

    /**
     * Counts the device as online only when an active network exists and reports connected; a null
     * active network means offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Restarts local playback after connectivity returns. On loss it records whether the player
     * was playing, and on regain, if it was, it re-sets the URL with the current headers and
     * starts. DONE and PAUSED streams also seek back to prevPostion; LIVE and other statuses start
     * without a seek.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("app", "Network connectivity change");
            // Broadcasts without extras are ignored, so neither branch runs for them.
            if (intent != null && intent.getExtras() != null) {
                if (!isNetworkAvailable()) {
                    isPlaying = videoView.isPlaying();}
                else {
                    // The flag is cleared before restarting so that further connectivity
                    // broadcasts while online do not restart the player again.
                    if (isPlaying) {
                    isPlaying = false;
                        if (stream.getStatus() == VideoStreamStatus.LIVE) {
                            videoView.setVideoURI(Uri.parse(stream.getVideoUrl()), mHeaders);
                            videoView.start();
                        } else if (stream.getStatus() == VideoStreamStatus.DONE || stream.getStatus() == VideoStreamStatus.PAUSED) {
                            videoView.setVideoURI(Uri.parse(stream.getVideoUrl()), mHeaders);
                            videoView.start();
                            videoView.seekTo(prevPostion);
                        } else {
                            videoView.setVideoURI(Uri.parse(stream.getVideoUrl()), mHeaders);
                            videoView.start();
                        }
                    }
                }
            }
        }
    };
    /**
     * Registers the network receiver and Cast listener that onPause removes, then picks the
     * playback location from the current Cast session. On the first resume mLocation is already
     * LOCAL, so choosing LOCAL changes nothing and does not touch the still-null stream.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, filter);
        // The listener is added here and removed in onPause, so Cast session callbacks reach this
        // screen only while it is in the foreground.
        mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
        if (mCastSession != null && mCastSession.isConnected()) {
            updatePlaybackLocation(PlaybackLocation.REMOTE);
        } else {
            updatePlaybackLocation(PlaybackLocation.LOCAL);
        }

        //if video screen onResume starts playing  after catch cast cancelled
        if (this.stream != null) {
            // Restarts a VOD stream, or a LIVE stream, when the screen returns with local playback
            // stopped; VOD then seeks to the position saved in onPause.
            if ((this.stream.getType() == VideoStreamType.VOD || this.stream.getStatus() == VideoStreamStatus.LIVE) && mLocation == PlaybackLocation.LOCAL && !videoView.isPlaying()) {
                playbuttonClicked();
                if (this.stream.getType() == VideoStreamType.VOD) {
                    this.videoView.seekTo(this.prevPostion);
                }
            }
        }
    }

    /**
     * Pauses local playback before the screen leaves the foreground and, for VOD, stores the
     * position onResume seeks back to; remote playback is left running.
     */
    @Override
    protected void onPause() {

        /*if app call onPause when video screen opens it will pause the video
         * */
        if (stream != null && mLocation == PlaybackLocation.LOCAL) {
            if (videoView.isPlaying()) {
                videoView.pause();
                if (stream.getType() == VideoStreamType.VOD) {
                    prevPostion = videoView.getCurrentPosition();
                }
            }
        }
        super.onPause();
        // Paired with the registration in onResume; an unregister without a prior register throws
        // IllegalArgumentException, so the two must stay balanced.
        unregisterReceiver(networkChangeReceiver);
        mCastContext.getSessionManager().removeSessionManagerListener(
                mSessionManagerListener, CastSession.class);
    }

    /**
     * mfHandler schedules the repeating playback log and bannerHandler the repeating banner
     * refresh; stopRepeating removes the pending posts of both.
     */
    private Handler mfHandler = new Handler();
    private Handler bannerHandler = new Handler();

    /**
     * Each run sends one log and reposts itself after 10000 ms, so one call to run starts a loop
     * that lasts until stopRepeating removes it.
     */
    private Runnable mfLogRunnable = new Runnable() {
        @Override
        public void run() {
            sendVideoLog();
            mfHandler.postDelayed(this, 10000);
        }
    };

    /**
     * Redraws the status banner and reposts itself after 1000 ms, so a WAIT banner's "now" versus
     * planned-time text updates once the planned start passes.
     */
    private Runnable mfVideoRunnable = new Runnable() {
        @Override
        public void run() {
            showVideoBanner();
            bannerHandler.postDelayed(this, 1000);
        }
    };


    /**
     * Binds views, reads the intent, and wires button and player listeners before starting the
     * server load. The Cast context is fetched at the end, before onResume first uses
     * mCastContext.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_video_player_activity);
        imageView = findViewById(R.id.video_img_view);

        closeBtn = findViewById(R.id.video_close_button);
        titleCloseBtn = findViewById(R.id.video_title_close_button);
        shareBtn = findViewById(R.id.video_share_button);
        titleShareBtn = findViewById(R.id.video_title_share_button);
        chatBtn = findViewById(R.id.video_chat_button);
        chatTitleBtn = findViewById(R.id.video_title_chat_button);

        playerBtn = findViewById(R.id.video_player_button);
        videoView = findViewById(R.id.video_view);
        outerView = findViewById(R.id.view_container);
        titleView = findViewById(R.id.view_title);
        playerView = findViewById(R.id.view_player);
        videoOuterView = findViewById(R.id.video_outer_view);
        commentView = findViewById(R.id.view_comment);
        bufferProgressBar = findViewById(R.id.buffer_progressbar);
        liveBannerView = findViewById(R.id.live_banner);
        liveCountText = findViewById(R.id.live_count);
        messageView = findViewById(R.id.player_message_view);
        messageTitleText = findViewById(R.id.player_message_title);
        messageDescText = findViewById(R.id.player_message_desc);
        titleTxtView = findViewById(R.id.video_title);
        subTitleTxtView = findViewById(R.id.video_sub_title);
        castOuterView = findViewById(R.id.cast_wrapper_view);
        castImageView = findViewById(R.id.video_cat_img_view);
        castLabelView = findViewById(R.id.cast_label);
        // The player area stays hidden until a licence grant or a load error makes it visible.
        videoOuterView.setVisibility(View.GONE);

        // The false argument builds the controller without rewind and fast-forward buttons.
        mediaController = new MediaController(this, false);

        // getExtras() is used without a null check, so the intent must carry extras; when the
        // stream id key is absent, the article id extra is tried instead.
        streamId = getIntent().getExtras().getString(PARCEL_STREAM_ID);
        if(streamId==null){
            try {
                streamId = getIntent().getStringExtra("detail_view_article_id");
            }catch (NullPointerException ne){
                //do nothing
            }

        }

        // Only the text "1" enables autoplay; "true" or any other value leaves it off.
        String autoplay = getIntent().getStringExtra("autoplay");
        if(autoplay != null && autoplay.equalsIgnoreCase("1")){
            this.autoPlay = true;
        }


        titleCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        titleShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openShare();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openShare();
            }
        });
        // Hides both share buttons at start, because no licence token exists yet.
        showShareButton();

        playerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            playbuttonClicked();
            }
        });

        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips chat visibility; arangeViews then resizes the panels and, through
                // showChatButton, swaps the icon.
                isChatEnabled = !isChatEnabled;
                arangeViews();
            }
        });

        chatTitleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isChatEnabled = !isChatEnabled;
                arangeViews();
            }
        });


        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // Each prepare starts the 10-second log loop and marks the first prepare, which onPlay
        // then uses to hide the VOD spinner.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                startRepeating();
                preparedVideoInitially = true;
            }
        });

        // At the end of a VOD the poster and play button return so the user can replay; live
        // streams keep their current overlays.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(stream.getType()==VideoStreamType.VOD) {
                    imageView.setVisibility(View.VISIBLE);
                    playerBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        // Hides the banner and spinner on the first rendered frame and shows the spinner while
        // buffering. It returns false so the player keeps its default handling of each info event.
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener(){

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                    ///the video start rendering its first frame
                    messageView.setVisibility(View.GONE);
                    bufferProgressBar.setVisibility(View.GONE);
                }else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    //display a buffer loader
                    bufferProgressBar.setVisibility(View.VISIBLE);

                    // Seconds since the last validation; a null stamp is forced to
                    // validateTokenTimer + 1, which is 301, so the first buffering stall always
                    // validates.
                    long timeStamp = 0;
                    if(licenceTokenValidatedOn != null){
                        Date nowDate = new Date();
                        timeStamp = (nowDate.getTime() - licenceTokenValidatedOn.getTime())/1000;
                    }else{
                        timeStamp = (long) (validateTokenTimer+1);
                    }

                    if(timeStamp > validateTokenTimer) {
                        validateToken();
                    }

                } else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    //hide the buffer loader
                    bufferProgressBar.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // Spinner handling for play and pause; for VOD, play shows the spinner until the first
        // prepare has finished, and live streams are left alone on play.
        videoView.setPlayPauseListener(new MFVideoView.PlayPauseListener() {

            @Override
            public void onPlay() {
                if(stream.getType() == VideoStreamType.VOD){
                    if(preparedVideoInitially) {
                        bufferProgressBar.setVisibility(View.GONE);
                    }else{
                        bufferProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPause() {
                bufferProgressBar.setVisibility(View.GONE);
            }
        });

        // Logs the error, revalidates the token when it is stale using the same 300-second rule as
        // buffering, and pauses. Returning true marks the error as handled, so VideoView shows no
        // error dialog of its own and does not call the completion listener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("video", "setOnErrorListener ");
                Log.e(getPackageName(),
                        String.format("Error(%s%s)",
                                what,
                                extra));

                long timeStamp = 0;
                if(licenceTokenValidatedOn != null){
                    Date nowDate = new Date();
                    timeStamp = (nowDate.getTime() - licenceTokenValidatedOn.getTime())/1000;
                }else{
                    timeStamp = (long) (validateTokenTimer+1);
                }

                if(timeStamp > validateTokenTimer) {
                    validateToken();
                }
                videoView.pause();
                return true;
            }

        });

        // Passes a touch through, returning false, only for a local VOD that is playing or has its
        // play button hidden, so the media controller can react. Touches before the stream loads,
        // on live streams, on remote playback, or on a stopped VOD with its play button shown are
        // consumed.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (stream == null) {
                    return true;
                }else if (videoView.isPlaying() || playerBtn.getVisibility() != View.VISIBLE) {
                    if(stream.getType() == VideoStreamType.VOD && mLocation==PlaybackLocation.LOCAL){
                        return false;
                    }else{
                        return true;
                    }
                }else {
                    return true;
                }
            }
        });

        // Starts the asynchronous stream fetch, then sizes the views for the current orientation
        // before any data arrives.
        loadDataFromServer();
        arangeViews();

        // Cast icon initialization Start
        setupCastListener();
        mCastContext = CastContext.getSharedInstance(this);
        // Picks up a Cast session that is already connected; onResume then switches to REMOTE
        // playback because of it.
        mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
        // Cast icon initialization End


    }

    /**
     * Sends the stream to the Cast receiver, built by buildMediaInfo, with the given autoplay
     * flag; it returns without action when there is no session or remote media client.
     */
    private void loadRemoteMedia(int position, boolean autoPlay) {
        if (mCastSession == null) {
            return;
        }
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        remoteMediaClient.load(new MediaLoadRequestData.Builder()
                .setMediaInfo(buildMediaInfo())
                .setAutoplay(autoPlay)
                .build());
    }


    /**
     * Records the new location. Moving from REMOTE back to LOCAL re-sets the local URL and resumes
     * LIVE or VOD streams; LOCAL to LOCAL does nothing; REMOTE always stops local playback. The
     * REMOTE-to-LOCAL path reads stream, so it needs a loaded stream.
     */
    private void updatePlaybackLocation(PlaybackLocation location) {
        PlaybackLocation oldLocation = mLocation;
        mLocation = location;
        if (location == PlaybackLocation.LOCAL) {
            if (oldLocation != mLocation) {
                videoView.setVideoURI(Uri.parse(stream.getVideoUrl()), mHeaders);
                if((stream.getStatus()==VideoStreamStatus.LIVE || stream.getType()==VideoStreamType.VOD)){
                    playbuttonClicked();
                }
            }
        } else {
            videoView.stopPlayback(); //stop Playback when Cast botton is click while video is playing
        }
    }



    /**
     * Builds the Cast media description; the receiver gets no URL here, only a content id that
     * packs the stream id, token and viewer details, and empty movie metadata.
     */
    private MediaInfo buildMediaInfo() {

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        String contentId = "";
        String contentType ="";
        if (stream != null && stream.getType() == VideoStreamType.VOD) {
            contentType ="VIDEO";
        }else{
            contentType ="LIVE";
        }

        // Each field starts empty, so any value not filled below is sent as an empty segment.
        String memberID = "", sessionGuid="", mobileVersion="", appId="", clientID="", accountID="", userName="", externalUserId="";
        String deviceSource = "", memberRegion = "", clubID = "", androidVersion = "";
        mobileVersion = App.instance().getVersion();
        appId = Config.getAppId();
        // clientID is filled with the app version code, not a client identifier.
        clientID = App.instance().getVersionCode();
        accountID = Config.getCurrentAccountId();

        deviceSource = sourceInfo.getSourceType().toString();
        androidVersion = App.instance().getAndroidVersion();
        // memberRegion stays empty unless a module with a provider id is present.
        if(getModule() != null  && getModule().getProviderIdAsString() != null) {
            memberRegion = getModule().getProviderIdAsString();
        }

        clubID = String.valueOf(Config.getInstance().getDefaultClubId());
        AppUser defUser = Config.getInstance().getCurrentUser();

        // With no current user, memberID and userName stay empty; a user with a null name sends an
        // empty name.
        if(defUser != null){
            userName = defUser.getUserName() == null ? "" : defUser.getUserName();
            memberID = defUser.getMemberId();
        }
        AppUser externalUser = AppUser.getFirstExternalUserForCurrentAccount();
        externalUserId = externalUser != null ? externalUser.getMemberId() : "";
        sessionGuid = Config.getInstance().getSessionGUID() != null ? Config.getInstance().getSessionGUID() : "";

        // Joins 16 fields with "&&" in a fixed order, for example "s1&&tok&&VIDEO&&..." for a VOD;
        // a null licenceToken or memberID appears as the text "null", because string concatenation
        // writes null that way.
        contentId = streamId + "&&"+ licenceToken 
                    +"&&"+ contentType 
                    +"&&"+ memberID 
                    +"&&"+ sessionGuid
                    +"&&"+ "ANDROID"
                    +"&&"+ mobileVersion
                    +"&&"+ appId
                    +"&&"+ clientID
                    +"&&"+ accountID
                    +"&&"+ userName
                    +"&&"+ externalUserId
                    +"&&"+ memberRegion
                    +"&&"+ deviceSource
                    +"&&"+ clubID
                    +"&&"+ androidVersion;

        // VOD streams are sent as buffered media and every other type as live.
        MediaInfo build = new MediaInfo.Builder(contentId)
                .setStreamType((stream != null && stream.getType() != VideoStreamType.VOD)
                        ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(movieMetadata)
                .build();
        return build;
    }


    /**
     * Does nothing for a null or empty id. Otherwise it shows the progress wheel and fetches the
     * stream; a success stores it, logs an event, and then either applies it at once or starts the
     * licence check, while an error shows a flash message with Retry.
     */
    private void loadDataFromServer() {
        if (streamId != null && streamId.length() > 0) {
            videoOuterView.setVisibility(View.GONE);
            showProgressWheel();
            new GetStreamInfoApi(this.streamId, new SLApiClient.ResultListener() {
                @Override
                public void onSuccessResponse(SLApiClient apiClient, Object response) {
                    try {
                        // Any exception in the success path, including a failed cast, is printed
                        // and swallowed, leaving the progress wheel visible.
                        final Stream streamDetails = (Stream) response;
                        // Both branches log the same event type and differ only in the success
                        // flag passed to setSLApiDetails.
                        if (streamDetails != null) {
                            stream = streamDetails;
                            KinesisEventLog event = getEventLogger();
                            event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GET_STREAM_SUCCESS.getValue());
                            event.setSLApiDetails(apiClient, true);
                            event.save();
                            event.submit();
                        } else {
                            KinesisEventLog event = getEventLogger();
                            event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GET_STREAM_SUCCESS.getValue());
                            event.setSLApiDetails(apiClient, false);
                            event.save();
                            event.submit();
                        }
                        // View changes are posted with runOnUiThread so they run on the main
                        // thread, whichever thread delivers the response.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressWheel(true);
                                // Already GRANTED only when an earlier check in this activity
                                // succeeded, such as after Retry; otherwise the licence check
                                // decides whether the details are shown.
                                if(licenceStatus == LicenceCheckStatus.GRANTED) {
                                    didFinishedStreamDetails(streamDetails);
                                    didChangeStreamStatus(streamDetails.getStatus());
                                    if(autoPlay){
                                        playbuttonClicked();
                                    }
                                }else{
                                    callLicenceCheck();
                                }
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(SLApiClient apiClient, MFResponseError error) {
                    // Logs the failed fetch with its duration and request path before showing the
                    // error.
                    KinesisEventLog event = getEventLogger();
                    event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GET_STREAM_SUCCESS.getValue());
                    event.addApiParam("duration", apiClient.executionTime);
                    event.addApiParam("url", apiClient.getPath());
                    event.addApiParam("success", false);
                    event.addApiParam("httpStatus", 200);
                    event.save();
                    event.submit();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoOuterView.setVisibility(View.VISIBLE);
                            // The flash message's Retry button hides it and calls
                            // loadDataFromServer again.
                            showErrorMessage(error.getTitle(),error.getDescription());
                            hideProgressWheel(true);
                        }
                    });

                }
            }).fire();

        }
    }

    /**
     * Runs the licence check for the stream.
     *  On success the stream details and status are applied
     *  and playback starts when autoplay is set.
     */
    private void callLicenceCheck(){
        // Marks the check as in flight before the asynchronous call; the listener callbacks then
        // set GRANTED or FAILED.
        licenceStatus = LicenceCheckStatus.REQUESTING;
        // Passes the stream's licence and id, so stream must already be loaded when this runs.
        LicenceCheckManager.getInstance().licenceCheck(this, stream.getLicence(), this.streamId, null, new LicenceCheckManager.LicenceListener() {
            @Override
            public void onGrantActionSuccess(LicenceResponse licenceResponse) {
                Utils.log("Exception","LicenceResponse");
                licenceStatus = LicenceCheckStatus.GRANTED;
                try {
                    if (licenceResponse.token != null) {
                        licenceToken = licenceResponse.token;
                    }
                }catch(Exception ex){
                }
                videoOuterView.setVisibility(View.VISIBLE);
                didFinishedStreamDetails(stream);
                didChangeStreamStatus(stream.getStatus());
                if(autoPlay){
                    playbuttonClicked();
                }
            }

            @Override
            public void showUserMessage(String title, String message) {
                // A refusal clears the token, so share and chat buttons hide on their next
                // refresh, and shows the server's title and message.
                licenceStatus = LicenceCheckStatus.FAILED;
                licenceToken = null;
                showDialog(title, message);
            }

            @Override
            public void openPayWall(final String url) {

                showProgressWheel();
                final IAPSubscription iapSubscription = new IAPSubscription().getPendingSubscription();
                if(iapSubscription != null) {

                    int executionCount = 2;

                    if (iapTransactionRetryCount <= executionCount) {
                        iapTransactionRetryCount++;
                        InAppHelper helper = new InAppHelper();

                        helper.updateTransaction(iapSubscription, new InAppHelper.TransactionCallback() {
                            @Override
                            public void didSuccessTransaction(Boolean needToHideLoader) {
                                hideProgressWheel(false);
                                callLicenceCheck();
                            }
                            @Override
                            public void didFailed(InAppHelper.IAPError error, Boolean showMessage) {
                                hideProgressWheel(false);
                                Intent legacyPayWall = new Intent(VideoPlayerActivity.this, IapWebviewController.class);
                                legacyPayWall.putExtra("url", url);
                                startActivityForResult(legacyPayWall, 23);
                            }
                        });
                    }

                } else {
                    hideProgressWheel(false);

                    Intent legacyPayWall = new Intent(VideoPlayerActivity.this, IapWebviewController.class);
                    legacyPayWall.putExtra("url", url);
                    startActivityForResult(legacyPayWall, 23);
                }

            }

            @Override
            public void onLicenceCancel() {
                licenceToken = null;
                finish();
            }

            @Override
            public void onGrantAction(String link) {
                DeepLinkInfo deepLinkInfo = new DeepLinkInfo(link);
                deepLinkInfo.isLicenceCheck = true;
                openAppLink(deepLinkInfo, sourceInfo);
            }

            @Override
            public void showLoader(boolean shouw) {
                // Maps the listener's loader requests onto the activity's progress wheel.
                if(shouw){
                    showProgressWheel();
                }else{
                    hideProgressWheel(true);
                }
            }
        });
    }

    /**
     * Handles the result of the pay wall or a grant action page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 23 with result 44 closes the player. Result 46, from any request, forwards
        // the returned "link" extra to LicenceCheckManager as a native grant action, so data must
        // be non-null then. Every other result reruns the licence check.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 23 && resultCode == 44) {
            Log.d("test","test req");
            // Pay wall Back button click.
            finish();
        } else
        {
            if (resultCode == 46) {
                LicenceResponse res = new LicenceResponse();
                res.grantActionUrl = data.getStringExtra("link");
                res.setGrantType(LicenceResponse.GrantActionType.NATIVE);
                LicenceCheckManager.getInstance().proccessGrantAction(res, true);
            }else {
                callLicenceCheck();
            }
        }
    }

    /**
     * Method to display error message on screen in flash message view
     * @param title
     * @param description
     */
    private FlashMessage flashMessage;
    /**
     * Looks up the flash view on each call, sets its texts and Retry action, and presents it; a
     * null description leaves the subtitle as it was.
     */
    private void showErrorMessage(String title, String description){
        flashMessage = findViewById(R.id.flash_message);
        flashMessage.setTitleText(title);
        if(description!=null) {
            flashMessage.setSubTitleText(description);
        }
        flashMessage.setReTryButtonText(getString(R.string.re_try));
        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
            @Override
            public void onClicked(final FlashMessage flashMessage) {
                VideoPlayerActivity.this.flashMessage.hide(true);
                loadDataFromServer();
            }
        });
        flashMessage.present();
    }

    /**
     * Applies loaded or updated details: titles, poster and blurred Cast background, headers and
     * URL, live count, status subscription and banner. VOD gets a play button, and LIVE or PAUSED
     * streams with comments open chat. It runs again whenever the subscription delivers a new HLS
     * URL, which rebuilds headers and reloads the URI.
     */
    private void didFinishedStreamDetails(Stream streamDetails) {
        stream = streamDetails;

        String visibleTitle = stream.getTitle(), visibleSubTitle = stream.getSubTitle();
        // Null titles become empty strings so setText never receives null.
        visibleTitle = visibleTitle !=null ?visibleTitle:"";
        visibleSubTitle = visibleSubTitle !=null ?visibleSubTitle:"";

        titleTxtView.setText(visibleTitle);
        subTitleTxtView.setText(visibleSubTitle);

        // Glide refuses to start a load for a destroyed activity, so the poster loads are skipped
        // once the screen is finishing or destroyed.
        if (!isFinishing() && !isDestroyed()) {
            //Glide Class
            Glide.with(this).load(stream.getPosterImage()).into(imageView);
            // The same poster, blurred with radius 50, fills the background shown while casting.
            Glide.with(this).load(stream.getPosterImage()).apply(RequestOptions.bitmapTransform(new BlurTransformation(50))).into(castImageView);
        }
        setVideoURL();
        updateLiveCount();
        scribeStream();
        showVideoBanner();

        if(stream.getType()==VideoStreamType.VOD){
            playerBtn.setVisibility(View.VISIBLE);
        }

        if(stream.getCommentsEnabled() && (stream.getStatus() == VideoStreamStatus.LIVE || stream.getStatus() == VideoStreamStatus.PAUSED)){
            setupChatView();
        }

        showShareButton();
        showChatButton();

        // Draws the banner now and schedules a redraw every 1000 ms until stopRepeating.
        mfVideoRunnable.run();
    }

    /**
     * Hides both share buttons without a token. Otherwise landscape uses the overlay button and
     * portrait uses the title-bar button, and any other orientation value leaves both as they
     * were.
     */
    public void showShareButton() {
        if (licenceToken == null || licenceToken.length()==0) {
            titleShareBtn.setVisibility(View.GONE);
            shareBtn.setVisibility(View.GONE);
            return;
        }
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            titleShareBtn.setVisibility(View.GONE);
            shareBtn.setVisibility(View.VISIBLE);
        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            titleShareBtn.setVisibility(View.VISIBLE);
            shareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Hides both chat buttons without a token, or unless comments are enabled on a LIVE or PAUSED
     * stream. Otherwise it shows the one that fits the orientation and sets the on or off icon
     * from isChatEnabled; it reads stream, so it needs a loaded stream once a token exists.
     */
    public void showChatButton() {
        if (licenceToken == null || licenceToken.length()==0) {
            chatBtn.setVisibility(View.GONE);
            chatTitleBtn.setVisibility(View.GONE);
            return;
        }

        if (!stream.getCommentsEnabled() || !(stream.getStatus() == VideoStreamStatus.LIVE || stream.getStatus() == VideoStreamStatus.PAUSED)){
            chatBtn.setVisibility(View.GONE);
            chatTitleBtn.setVisibility(View.GONE);
            return;
        }


        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            chatTitleBtn.setVisibility(View.GONE);
            chatBtn.setVisibility(View.VISIBLE);
        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            chatTitleBtn.setVisibility(View.VISIBLE);
            chatBtn.setVisibility(View.GONE);
        }

        if(isChatEnabled){
            chatBtn.setImageResource(R.drawable.outline_speaker_notes_white_24);
            chatTitleBtn.setImageResource(R.drawable.outline_speaker_notes_white_24);
        }else{
            chatBtn.setImageResource(R.drawable.outline_speaker_notes_off_white_24);
            chatTitleBtn.setImageResource(R.drawable.outline_speaker_notes_off_white_24);
        }
    }

    /**
     * Builds a fresh header map and adds x-token, x-stream-id, x-mfa-aid and x-mfa-id only when
     * each value is available, then loads the URI with those headers. With no token, for example,
     * requests carry no x-token.
     */
    private void setVideoURL(){
        mHeaders = new HashMap<String, String>();
        if(licenceToken != null) {
            mHeaders.put("x-token", licenceToken);
        }

        if(stream.getId() != null){
            mHeaders.put("x-stream-id", stream.getId());
        }

        if(Config.getSLAppInstallationId() != null){
            mHeaders.put("x-mfa-aid",Config.getSLAppInstallationId());
        }

        AppUser defUser = AppUser.getMFUserForCurrentAccount();
        if(defUser != null){
            mHeaders.put("x-mfa-id", defUser.getMemberId());
        }
        videoView.setVideoURI(Uri.parse(stream.getVideoUrl()), mHeaders);
    }
    /**
     * On a real status change it opens chat for LIVE or PAUSED, or schedules chat removal for
     * DONE. It then always stores the status and drives the player: LIVE plays, WAIT, DONE and
     * PAUSED pause behind the poster, PAUSED also reloads the URL, and NONE only pauses. Callers
     * passing the current status skip the chat step but still run the switch.
     */
    private void didChangeStreamStatus(VideoStreamStatus currentStatus) {
        if (stream.getStatus()!=currentStatus) {
            stream.setStatus(currentStatus);

            if(stream.getCommentsEnabled() && (currentStatus == VideoStreamStatus.LIVE || currentStatus == VideoStreamStatus.PAUSED)) {
                setupChatView();
            }else if(stream.getCommentsEnabled() && currentStatus == VideoStreamStatus.DONE){
                // Removal waits getCommentsEndTimeExtension seconds, for example 30 becomes 30000
                // ms, so viewers can keep chatting briefly after a live stream ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeChatView();
                    }
                }, stream.getCommentsEndTimeExtension() * 1000);
            }
        }

        stream.setStatus(currentStatus);
        switch (currentStatus) {
            case LIVE:
                playbuttonClicked();
                break;
            case WAIT:
                videoWait();
                break;
            case DONE:
                videoDone();
                break;
            case PAUSED:
                videoPaused();
                // After pausing, the headers are rebuilt and the URI set again, so a later resume
                // loads the URL with current headers.
                setVideoURL();
                break;
            case NONE:
                videoStopClicked();
                break;

            default: break;
        }
        // Redraws the banner at once instead of waiting for the next one-second tick.
        showVideoBanner();
    }

    /**
     * Ends both comment subscriptions and drops the stream so a later setupChatView builds a new
     * one; arangeViews then hides the panel.
     */
    public void removeChatView(){
        isChatEnabled = false;
        if (commentStream != null) {
            commentStream.unSubscribeComment();
            commentStream.unSubscribeReaction();
            commentStream = null;
        }
        arangeViews();
    }

    /**
     * Always turns chat on. An existing CommentStream only gets its full-screen flag refreshed;
     * otherwise one is created with the stream's reactions and the layout is redone.
     */
    public void setupChatView() {
        isChatEnabled = true;
        if (commentStream != null) {
            commentStream.isFullScreen = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            return;
        }

        isFullScreen = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        commentStream = new CommentStream(commentView, streamId, this, stream.reactions, isFullScreen);
        arangeViews();
    }

    /**
     * Drops comment subscriptions when the screen stops; the chat panel gets a new CommentStream
     * only when setupChatView runs again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (commentStream != null) {
            commentStream.unSubscribeComment();
            commentStream.unSubscribeReaction();
            commentStream = null;
        }
    }

    /**
     * Checks the token and stream id with the server, showing the wheel only when the buffer
     * spinner is not already visible. Both success and error stamp licenceTokenValidatedOn, so the
     * next check waits another 300 s even after a failure. Error 1007 clears the token and reruns
     * the licence check, 1002 shows a network toast, and other codes are ignored.
     */
    private void validateToken() {
        if(bufferProgressBar.getVisibility() ==  View.GONE) {
            showProgressWheel();
        }

        ValidateLogin validateLogin = new ValidateLogin(new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient apiClient, Object response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        licenceTokenValidatedOn = new Date();
                        hideProgressWheel(true);

                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient apiClient, MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        licenceTokenValidatedOn = new Date();
                        hideProgressWheel(true);
                        if(error.getCode() == 1007) {
                            licenceToken = null;
                            callLicenceCheck();
                        } else if(error.getCode() == 1002) {
                            showErrorToast(R.string.mf_list_network_error_title,Gravity.BOTTOM);
                        }

                    }
                });
            }
        });
        validateLogin.addHeader("x-token", licenceToken);
        validateLogin.addHeader("x-stream-id", streamId);
        validateLogin.fire();
    }

    /**
     * Starts local playback: in REMOTE mode it first stops the local view, then hides the poster,
     * play button and banner, starts, and subscribes, which does nothing when a subscription is
     * active.
     */
    private void playbuttonClicked(){
        if (mLocation == PlaybackLocation.REMOTE){
            videoView.stopPlayback();
        }
        imageView.setVisibility(View.GONE);
        playerBtn.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        videoView.start();
        scribeStream();
    }
    /**
     * videoDone, videoWait and videoPaused behave the same: show the poster, hide the play button
     * and banner, pause, and ensure the subscription. didChangeStreamStatus then redraws the
     * banner with the status text.
     */
    private void videoDone() {
        imageView.setVisibility(View.VISIBLE);
        playerBtn.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        videoView.pause();
        scribeStream();
    }
    private void videoWait() {
        imageView.setVisibility(View.VISIBLE);
        playerBtn.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        videoView.pause();
        scribeStream();
    }
    private void videoPaused() {
        imageView.setVisibility(View.VISIBLE);
        playerBtn.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        videoView.pause();
        scribeStream();
    }

    /**
     * A NONE status only pauses and leaves the poster, button and banner untouched.
     */
    private void videoStopClicked(){
        videoView.pause();
    }

    /**
     * Hides the banner, then shows it again only for non-VOD streams in WAIT, PAUSED or DONE, with
     * a title for that status. A WAIT stream without a planned start gets an empty title, and the
     * description row appears only when a subtitle exists.
     */
    private void showVideoBanner(){
        messageView.setVisibility(View.GONE);
        if(stream.getType()==VideoStreamType.VOD){
            return;
        }

        boolean shouldShow = false;
        if (stream.getStatus() == VideoStreamStatus.WAIT || stream.getStatus() == VideoStreamStatus.PAUSED || stream.getStatus() == VideoStreamStatus.DONE) {
            shouldShow = true;
        }

        if (!shouldShow){
            return;
        }

        String bannerTitle = "", bannerSubTitle = "";
        if (stream.getStatus() == VideoStreamStatus.WAIT){
            Date plannedDate = stream.getPlannedStart();
            if (plannedDate != null){
                Date now = new Date();
                String timeStr;
                // Once the planned start has passed but the stream still waits, the "not started
                // now" text replaces the date.
                if (now.after(plannedDate)){
                    timeStr = App.instance().getString(R.string.stream_not_started_now);
                } else {
                    timeStr =  DateUtils.getLocalDateString(plannedDate, true);
                }

                bannerTitle = String.format(App.instance().getString(R.string.stream_not_started_title), timeStr);
                bannerSubTitle = stream.getPlannedTimeToDisplay();
            }

        }

        if (stream.getStatus() == VideoStreamStatus.PAUSED){
            bannerTitle = App.instance().getString(R.string.live_stream_has_been_paused);
        }

        if (stream.getStatus() == VideoStreamStatus.DONE){
            bannerTitle = App.instance().getString(R.string.live_stream_has_been_completed);
        }

        if (shouldShow == true){
            messageTitleText.setText(bannerTitle);
            messageDescText.setText(bannerSubTitle);
            messageDescText.setVisibility(bannerSubTitle.length() > 0 ? View.VISIBLE : View.GONE);
            messageView.setVisibility(View.VISIBLE);
        }

    }

    private void shareImage(Uri imageUri){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    /**
     * Logs an image-share event with a null shared channel.
     */
    public void sendShareImageEvent(){
        KinesisEventLog event = getEventLogger();
        event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.PC_MESSAGE_IMAGE_SHARE.getValue() );
        event.addHeaderParam("sharedChannel", null);
        event.save();
        event.submit();
    }
    /**
     * Logs a Cast failure with the error code, stream id, URL and device name; a zero code, or no
     * loaded stream, logs nothing.
     */
    public void sendCastFailureEvent(int errorCode){
        if(errorCode!=0 && stream != null) {
            KinesisEventLog event = getEventLogger();
            event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_VIDEO_CAST_FAILURE_EVENT.getValue());
            event.addBodyParam("castType", "chromecast");
            event.addBodyParam("errorDetails", String.valueOf(errorCode));
            event.addBodyParam("streamId",stream.getId());
            event.addBodyParam("videoUrl", stream.getVideoUrl());
            event.addBodyParam("deviceName", deviceName());
            event.save();
            event.submit();
        }
    }

    @Override
    public KinesisEventLog getEventLogger() {
        return super.getEventLogger();
    }

    /**
     * Subscribes to server updates for streamId, once per watcher and only when an AppSync client
     * exists. Each update runs on the UI thread: a new HLS URL reapplies the details, the viewer
     * count is stored, a missing count forces NONE, a move to LIVE rebuilds headers first, the new
     * status is applied, and the live count is redrawn.
     */
    public void scribeStream(){
        if (videoStreamWatcher != null){
            return; // already active
        }
        if(AppSyncDataProvider.getInstance().getAWSAppSyncClient() !=null) {
            OnUpdateStreamSubscription subscription = OnUpdateStreamSubscription.builder().id(streamId).build();
            videoStreamWatcher = AppSyncClientFactory.getInstance(App.instance()).subscribe(subscription);
            videoStreamWatcher.execute(new AppSyncSubscriptionCall.Callback<OnUpdateStreamSubscription.Data>() {
                @Override
                public void onResponse(@Nonnull Response<OnUpdateStreamSubscription.Data> response) {
                    if (response == null) {
                        return;
                    }
                    final OnUpdateStreamSubscription.OnUpdateStream updateResponse  = response.data().onUpdateStream();
                    if(updateResponse  == null){
                        return;
                    }
                    VideoPlayerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Compares with the current URL so only a changed HLS address triggers
                            // the full details refresh.
                            if(updateResponse.hlsUrl() !=null && !updateResponse.hlsUrl().equals(VideoPlayerActivity.this.stream.getVideoUrl())){
                                VideoPlayerActivity.this.stream.setVideoUrl(updateResponse.hlsUrl());
                                VideoPlayerActivity.this.didFinishedStreamDetails(VideoPlayerActivity.this.stream);
                            }
                            if(updateResponse.viewersCount() != null) {
                                VideoPlayerActivity.this.stream.setViewersCount(updateResponse.viewersCount());
                            }else{
                                //if streamId not exist then viewerCount null
                                VideoPlayerActivity.this.didChangeStreamStatus(VideoStreamStatus.NONE);
                            }
                            VideoStreamStatus newStatus = VideoStreamStatus.from(updateResponse.status());
                            if (newStatus != null && newStatus != VideoPlayerActivity.this.stream.getStatus()){
                                if (newStatus == VideoStreamStatus.LIVE){
                                    // Rebuilds headers and the URI before didChangeStreamStatus
                                    // runs LIVE, so playbuttonClicked starts the current URL.
                                    VideoPlayerActivity.this.setVideoURL();
                                }
                            }
                            if(newStatus != null) {
                                VideoPlayerActivity.this.didChangeStreamStatus(newStatus);
                            }
                            VideoPlayerActivity.this.updateLiveCount();
                        }
                    });
                }

                // A failure is only logged; the watcher field stays set, so later scribeStream
                // calls still return early.
                @Override
                public void onFailure(@Nonnull ApolloException e) {
                    Log.e("ReceivedMutation", "Error response for update" + e);

                }

                @Override
                public void onCompleted() {
                    Log.e("onCompleted", "onCompleted ---> Stream");
                }
            });

        }

    }
    /**
     * Cancels the subscription and clears the field so the next scribeStream subscribes again.
     */
    public void unScribeStream(){
        if (this.videoStreamWatcher != null){
            this.videoStreamWatcher.cancel();
            this.videoStreamWatcher = null;
        }
    }

    /**
     * Shows the live badge only for a LIVE stream with a viewer count of at least 0; the count
     * text is set even while the badge is hidden.
     */
    public void updateLiveCount(){
        boolean shouldShow = true;
        if (stream.getViewersCount() < 0 || stream.getStatus() != VideoStreamStatus.LIVE){
            shouldShow = false;
        }

        liveBannerView.setVisibility(shouldShow == true ? View.VISIBLE : View.GONE);
        liveCountText.setText(stream.getFormattedViewersCount());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Sets full-screen from the new orientation. When chat exists it clears the input focus,
        // hides the keyboard and resets the comment list, then redoes the layout.
        super.onConfigurationChanged(newConfig);

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isFullScreen = true;
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                isFullScreen = false;
            }
            if (commentStream != null) {
                commentStream.editText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentStream.editText.getWindowToken(), 0);
                commentStream.resetTable();
            }
        arangeViews();
    }

    /**
     * Lays out the player and chat for the current orientation. The player height is a 16:9 share
     * of the width, for example 1080 px wide gives (int) 607.5 = 607.
     */
    public void arangeViews() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        int imageHeight = (int)(width * 0.5625);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, imageHeight);


        // Landscape hides the title bar, shows the overlay close button, lets the player fill its
        // parent, and requests a full-screen window.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            titleView.setVisibility(View.GONE);
            closeBtn.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams rlPlayer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.playerView.setLayoutParams(rlPlayer);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


            // The comment panel takes two thirds of the screen height at the bottom, for example
            // 1080 px tall gives 720.
            int commentHeight = (int)(height * 0.6666666666666666);
            if(isChatEnabled){
                RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, commentHeight);

                viewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Padding is in raw pixels, not dp, and the negative top value lifts the comments
                // toward the video.
                commentView.setPadding(100, -100, 150, 50);
                commentView.setLayoutParams(viewParams);
                commentView.setVisibility(View.VISIBLE);
            }else{
                commentView.setVisibility(View.GONE);
            }

        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)  {
            titleView.setVisibility(View.VISIBLE);
            closeBtn.setVisibility(View.GONE);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if(isChatEnabled){
                commentView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                viewParams.addRule(RelativeLayout.BELOW, playerView.getId());
                // A 40 dp margin at density 2.75 becomes 110 px, and it is negated so the panel
                // overlaps the player's bottom edge.
                int pxOut = dpToPx(40); //40 dp negative top margin
                viewParams.setMargins(0,-pxOut,0,0);
                commentView.setLayoutParams(viewParams);
                commentView.setPadding(0, 0, 0, 0);

                RelativeLayout.LayoutParams pvParams = new RelativeLayout.LayoutParams(width, imageHeight);
                pvParams.addRule(RelativeLayout.BELOW, titleView.getId());
                playerView.setLayoutParams(pvParams);
            }else{
                commentView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams pvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                pvParams.addRule(RelativeLayout.BELOW, titleView.getId());
                playerView.setLayoutParams(pvParams);
            }
        }

        if(isChatEnabled && commentStream!= null){
            commentStream.setTheme(isFullScreen);
        }


        // The inner video container always gets the 16:9 size, whatever the orientation.
        videoOuterView.setLayoutParams(params);
        showChatButton();
        showShareButton();
    }

    /**
     * While casting, it asks before leaving; the dialog cannot be dismissed with back, confirming
     * stops the receiver and ends the session before finishing, and cancelling keeps everything.
     * Without a Cast connection it finishes directly.
     */
    public void close() {
        if (mCastSession !=null && mCastSession.isConnected()){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        String msg = String.format(getString(R.string.mf_confirmation_chrome_cast_disconnect_message), deviceName());
        builder.setTitle(R.string.mf_confirmation_chrome_cast_disconnect_title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.mf_confirmation_chrome_cast_disconnect_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Session to be end
                        endcastSession();
                        finish();
                    }
                })
                .setNegativeButton(R.string.mf_confirmation_chrome_cast_disconnect_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        }else {
            this.finish();
        }
    }

    /**
     * While casting, the same dialog appears, but confirming only ends the session and the share
     * sheet does not open. Otherwise a share bottom sheet is shown with the stream and token, and
     * any exception while showing it is swallowed.
     */
    public void openShare() {
        if (mCastSession !=null && mCastSession.isConnected()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String msg = String.format(getString(R.string.mf_confirmation_chrome_cast_disconnect_message), deviceName());
            builder.setTitle(R.string.mf_confirmation_chrome_cast_disconnect_title)

            .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.mf_confirmation_chrome_cast_disconnect_button_text, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //Session to be end
                            endcastSession();
                        }
                    })
                    .setNegativeButton(R.string.mf_confirmation_chrome_cast_disconnect_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            try {
                VideoShareBottomSheetDialogFragment bottomSheetFragment = new VideoShareBottomSheetDialogFragment();
                bottomSheetFragment.stream = this.stream;
                bottomSheetFragment.token = this.licenceToken;
                bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());

            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops media on the receiver, then ends the session with casting stopped; it expects a
     * connected session with a remote media client.
     */
    public void endcastSession(){
        mCastSession.getRemoteMediaClient().stop();
        mCastContext.getSessionManager().endCurrentSession(true);
    }

    /**
     * Sends one playback log unless casting. The event type is playing or paused, and the body
     * carries stream type, id, URL, status, whole seconds played (65432 ms gives 65) and player
     * status. Player status is readyToPlay when paused with the spinner visible. Each call also
     * updates prevPostion, so reconnect and resume use the latest sample.
     */
    public void sendVideoLog(){
        if(mLocation == PlaybackLocation.REMOTE){
            return;
        }


        int orientation = getResources().getConfiguration().orientation;
        KinesisEventLog event = getEventLogger();
        if (this.videoView != null && this.videoView.isPlaying()){
            event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.VIDEO_PLAYING_STATUS.getValue());
        } else {
            event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.VIDEO_STREAM_PLAY_PAUSED.getValue());
        }

        if (stream.getType() == VideoStreamType.VOD) {
            event.addBodyParam("streamType", "VIDEO");
        } else {
            event.addBodyParam("streamType", "LIVE");
        }

        event.addBodyParam("streamId", stream.getId());
        event.addBodyParam("videoUrl", stream.getVideoUrl());
        event.addBodyParam("streamStatus", stream.getStatus().name());

        String playerStatus = "readyToPlay";

        if (this.videoView != null){
            event.addBodyParam("playTimeSec", this.videoView.getCurrentPosition()/ 1000);
            prevPostion =videoView.getCurrentPosition();
            if(this.videoView.isPlaying()){
                playerStatus = "playing";
            }else{
                playerStatus = "paused";
                if(this.bufferProgressBar.getVisibility() == View.VISIBLE){
                    playerStatus = "readyToPlay";
                }

            }
        }
        event.addBodyParam("playerStatus", playerStatus );
        event.save();
        event.submit();
    }


    /**
     * Sends a log at once and then every 10 s through mfLogRunnable.
     */
    public void startRepeating() {
        mfLogRunnable.run();
    }

    @Override
    protected void onDestroy() {
        // The repeating posts are removed before destruction so no log or banner runnable runs on
        // a destroyed screen.
        stopRepeating();
        super.onDestroy();
    }

    public void stopRepeating() {
        // Removes only pending posts; a loop starts again if its runnable is run afresh.
        mfHandler.removeCallbacks(mfLogRunnable);
        bannerHandler.removeCallbacks(mfVideoRunnable);

    }

    private void updatestausLabel(String string){
        // The Cast label reads as the status text followed by the selected route's name.
        castLabelView.setText(string + " " + deviceName());
    }

    private String deviceName()  {
        // Returns the display name of the MediaRouter route currently selected, which is the Cast
        // device during a session.
        String unknownCast = getString(R.string.cast_unknown_cast_device);
        MediaRouter mediaRouter = MediaRouter.getInstance(this);
        MediaRouter.RouteInfo info = mediaRouter.getSelectedRoute();
        return  info.getName();

    }

//    Start code for Cast icon
    private void setupCastListener() {
        // Maps Cast session events onto the screen. Start and resume connect, while end and either
        // failure disconnect and log the error code. Starting and resuming show the "connecting"
        // overlay and pause local playback; ending and suspension are only logged.
        mSessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                onApplicationDisconnected();
                sendCastFailureEvent(error);
                Log.d("CastSession","onSessionEnded ");
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);
                Log.d("CastSession","onSessionResumed ");
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                onApplicationDisconnected();
                sendCastFailureEvent(error);
                Log.d("CastSession","onSessionResumeFailed ");
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                onApplicationConnected(session);
                Log.d("CastSession","onSessionStarted ");
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                onApplicationDisconnected();
                sendCastFailureEvent(error);
                Log.d("CastSession","onSessionStartFailed ");
            }

            @Override
            public void onSessionStarting(CastSession session) {
                updatestausLabel(getString(R.string.cast_connecting_to));
                castOuterView.setVisibility(View.VISIBLE);
                videoView.pause(); // pause when starting Cast
                Log.d("CastSession","onSessionStarting ");
            }

            @Override
            public void onSessionEnding(CastSession session) {
                Log.d("CastSession","onSessionEnding ");
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
                updatestausLabel(getString(R.string.cast_connecting_to));
                castOuterView.setVisibility(View.VISIBLE);
                videoView.pause(); // pause while resuming
                Log.d("CastSession","onSessionResuming ");
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
                Log.d("CastSession","onSessionSuspended ");
            }

            // Shows "now playing on" with the device name, stores the session, tints both share
            // buttons, sends the stream to the receiver with autoplay, and only then switches to
            // REMOTE, which stops the local view.
            private void onApplicationConnected(CastSession castSession) {
                updatestausLabel(getString(R.string.cast_now_playing_on));
                castOuterView.setVisibility(View.VISIBLE);
                mCastSession = castSession;
                Log.d("CastSession","onApplicationConnected ");
                shareBtn.setColorFilter(getResources().getColor(R.color.ios_tint));
                titleShareBtn.setColorFilter(getResources().getColor(R.color.ios_tint));
                loadRemoteMedia(playerView.getVerticalScrollbarPosition(), true);
                updatePlaybackLocation(PlaybackLocation.REMOTE);
            }

            // Hides the Cast overlay, restores white share buttons and returns to LOCAL; when the
            // previous location was REMOTE, that reloads the local URL and resumes LIVE or VOD.
            private void onApplicationDisconnected() {
                castOuterView.setVisibility(View.GONE);
                Log.d("CastSession","onApplicationDisconnected ");
                shareBtn.setColorFilter(getResources().getColor(R.color.white));
                titleShareBtn.setColorFilter(getResources().getColor(R.color.white));
                updatePlaybackLocation(PlaybackLocation.LOCAL);
            }
        };
    }

    /**
     * Back while casting asks before leaving; confirming stops the receiver, ends the session and
     * then runs the default back action, while cancelling stays.
     */
    @Override
    public void onBackPressed() {
        if (mCastSession !=null && mCastSession.isConnected()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String msg = String.format(getString(R.string.mf_confirmation_chrome_cast_disconnect_message), deviceName());
            builder.setTitle(R.string.mf_confirmation_chrome_cast_disconnect_title)

            .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.mf_confirmation_chrome_cast_disconnect_button_text, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //Session to be end
                            endcastSession();
                            VideoPlayerActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton(R.string.mf_confirmation_chrome_cast_disconnect_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            super.onBackPressed();
        }

    }
//   End code for Cast icon


    public  int dpToPx(int dp) {
        // Converts dp to pixels with the display density and rounds, for example 40 dp at density
        // 2.625 gives 105 px.
        float denisty = getResources().getDisplayMetrics().density;
        float densityPx = dp * denisty;
        return Math.round(densityPx);
    }
}
