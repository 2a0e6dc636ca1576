package com.belroto.videoplayerforandroid;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.util.Util;
import com.belroto.videoplayerforandroid.player.DashRendererBuilder;
import com.belroto.videoplayerforandroid.player.ExoPlayer;
import com.belroto.videoplayerforandroid.player.ExtractorRendererBuilder;
import com.belroto.videoplayerforandroid.player.HlsRendererBuilder;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Map;

import static com.google.android.exoplayer.ExoPlayer.STATE_BUFFERING;
import static com.google.android.exoplayer.ExoPlayer.STATE_ENDED;
import static com.google.android.exoplayer.ExoPlayer.STATE_IDLE;
import static com.google.android.exoplayer.ExoPlayer.STATE_PREPARING;
import static com.google.android.exoplayer.ExoPlayer.STATE_READY;

/**
 * Belroto Custom Video Player Class
 * Plays DASH, HLS and other streams through ExoPlayer
 */
public class BelrotoVideoPlayer extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback, ExoPlayer.Listener, ExoPlayer.Id3MetadataListener,
        AudioCapabilitiesReceiver.Listener, EventLogger.Listener {

    DashRendererBuilder DASHR;
    HlsRendererBuilder HLSR;
    ExtractorRendererBuilder ERB;
    int changed = 0;
    String contentId = "BelrotoAndroidPlayer";
    boolean hdcase = false;
    ExoPlayer videoPlayer;
    EventLogger eventLogger;
    SurfaceView SF;

    // Skip to next video
    ImageView imgNext;
    // Current playback time text for video view
    TextView txtCurrentTime;
    // Video length text for video view
    TextView txtVideoLength;
    // Handler class
    Handler handler;
    // Seekbar for playback
    SeekBar seekBar;

    // Play button
    ImageView imgPlay;
    ImageButton imgPlayerHD;
    // Pause button
    ImageView imgPause;

    ImageView imgPlayerMMS;
    ImageView imgPlayerFB;
    ImageView imgPlayerTwitter;
    ImageView imgPlayerWhatsApp;
    // Surface area which toggles the controls on tap
    FrameLayout smartPLayout;
    FrameLayout layoutLoading;
    // Right buttons of the player
    RelativeLayout playerButtonsRel;
    // A layout which is used to enclose any other views
    RelativeLayout bottomControls;
    RelativeLayout.LayoutParams relativeParams;
    // Thumbnail shown while the video is loading
    ImageView imgVideoThumbnail;
    // A progressbar used as a "loading playback indicator"
    ProgressBar progressBar;
    ImageView imgBelroto;
    // A boolean to watch the controls state
    public boolean controlsVisible;
    // Used in video statistics ( State info of player )
    int currentState;
    int playerstate = 0;
    // Start and end times for video statistics
    long start, end, total; // Milliseconds

    // Optional VideoView, paused together with the player
    VideoView videoView;

    // True while the player is shown in fullscreen mode
    private boolean screenStatus = false;
    private int contentType = -1;

    // This boolean is used to tell whether user changed the seek bar by himself or not
    boolean seekbarTouched = false;
    String currentSessionTime;
    String currentSessionTimeBuffer;
    private AudioCapabilities audioCapabilities;
    String userAgent;
    private Uri contentUri = Uri.parse("");
    // Video playback full screen button
    ImageButton imgbtnExitFullscreen;
    // Minimize button
    ImageView imgbtnMinimize;
    // Check seekBar movement by the user
    boolean isDragging = false;

    /**
     * Listener interface which is used register buttons actions from another class
     */
    public interface Listener {
        void onMinimizeClicked();

        void onExitEnterFullscreen();

        void onPlayClicked();

        void onPauseClicked();

        void onNextVideoPressed();

        void onVideoError();

        void onVideoCompleted();

        void onVideoStarted(long total, int changed);

        void onTwitterClicked();

        void onFBClicked();

        void onWhatsAppClicked();

        void onMMSClicked();

        void onClickHD();

        void onPlayerFailed();
    }

    Listener listener;
    Context context;

    public BelrotoVideoPlayer(Context context) {
        super(context);
        this.context = context;
    }

    public BelrotoVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BelrotoVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public boolean isPlaying() {
        if (null != videoPlayer) {
            return videoPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Use this method to set a generic url on surface view
     * The url is played as an HLS stream
     *
     * @param url any http url which is acceptable by exoplayer
     */
    public void setLiveVideo(String url) {
        layoutLoading.setVisibility(View.VISIBLE);
        // This URL is played through the HLS renderer builder.
        contentType = TYPE_HLS;
        contentUri = Uri.parse(url);
        preparePlayer();
    }

    public Uri getContentUri() {
        return contentUri;
    }

    /**
     * Method for showing controls
     */
    public void showControls() {

        try {
            // handler stays null until initializeCustomPlayer runs, and the exception thrown
            // before that is caught here.
            handler.post(currentTimeUpdater);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (seekBar != null) {
            // The HD button is shown only for a video (a live stream has none) with an HD url
            // that is not DASH
            if (currentVideo != null && !(currentVideo.videoObjectsString.get("urlHD") == null) && !(currentVideo.videoObjectsString.get("method").equals("dash"))) {
                if (!currentVideo.videoObjectsString.get("urlHD").equals("null")) {
                    // The low, medium and high densities get a smaller right margin in pixels
                    // for the button row.
                    if (context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW || context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM || context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH) {
                        relativeParams.setMargins(0, 0, 60, 0);
                    } else {
                        relativeParams.setMargins(0, 0, 110, 0);
                    }
                    // relativeParams is the same object as the row's own layout params, so setting
                    // it again applies the new margin.
                    playerButtonsRel.setLayoutParams(relativeParams);
                    imgPlayerHD.setVisibility(View.VISIBLE);
                    if (hdcase) {
                        imgPlayerHD.setImageResource(R.drawable.ic_hd_active);
                    } else {
                        imgPlayerHD.setImageResource(R.drawable.ic_hd_passive);
                    }
                } else {
                    if (null != currentVideo.videoObjectsString.get("urlHD")) {
                        if (currentVideo.videoObjectsString.get("urlHD").equals("null")) {
                            imgPlayerHD.setVisibility(View.GONE);
                            relativeParams.setMargins(0, 0, 0, 0);
                            playerButtonsRel.setLayoutParams(relativeParams);
                        }
                    }
                }
            } else {
                imgPlayerHD.setVisibility(View.GONE);
                relativeParams.setMargins(0, 0, 0, 0);
                playerButtonsRel.setLayoutParams(relativeParams);
            }

            bottomControls.setVisibility(View.VISIBLE);
            if (screenStatus) {
                imgbtnExitFullscreen.setImageResource(R.drawable.ic_newsmallsc);
                imgPlayerMMS.setVisibility(View.VISIBLE);
                imgPlayerFB.setVisibility(View.VISIBLE);
                imgPlayerTwitter.setVisibility(View.VISIBLE);
                imgPlayerWhatsApp.setVisibility(View.VISIBLE);
                imgbtnMinimize.setVisibility(View.INVISIBLE);
                if (hdcase) {
                    imgPlayerHD.setImageResource(R.drawable.ic_hd_active);
                } else {
                    imgPlayerHD.setImageResource(R.drawable.ic_hd_passive);
                }
            } else {
                imgbtnExitFullscreen.setImageResource(R.drawable.ic_newfullsc);
                imgbtnMinimize.setVisibility(View.VISIBLE);
            }

            // Requires videoPlayer to be non-null whenever the controls have been initialized.
            if (videoPlayer.getPlayWhenReady()) {
                imgPause.setVisibility(View.VISIBLE);
                imgPlay.setVisibility(View.GONE);
            } else {
                imgPlay.setVisibility(View.VISIBLE);
                imgPause.setVisibility(View.GONE);
            }
            imgBelroto.setVisibility(View.INVISIBLE);
            imgNext.setVisibility(View.VISIBLE);
            controlsVisible = true;
        }
    }

    /**
     * Requires preparePlayer to have run once so that eventLogger exists.
     */
    public void endEventLoggerSession() {
        eventLogger.endSession();
    }

    /**
     * Method for hiding controls
     */
    public void hideControls() {
        try {
            // handler may still be null here, and the exception is swallowed.
            handler.removeCallbacks(currentTimeUpdater);
        } catch (Exception e) {

        }
        // Unless the layout is created, don't pretend to call until layout is inflated
        if (bottomControls != null) {
            imgPause.setVisibility(View.INVISIBLE);
            imgPlay.setVisibility(View.INVISIBLE);
            imgNext.setVisibility(View.INVISIBLE);
            bottomControls.setVisibility(View.INVISIBLE);
            if (screenStatus) {
                // The branding logo appears in place of the hidden controls only in fullscreen.
                imgBelroto.setVisibility(View.VISIBLE);
            }
            imgbtnMinimize.setVisibility(View.INVISIBLE);
            imgPlayerMMS.setVisibility(View.INVISIBLE);
            imgPlayerFB.setVisibility(View.INVISIBLE);
            imgPlayerTwitter.setVisibility(View.INVISIBLE);
            imgPlayerWhatsApp.setVisibility(View.INVISIBLE);
            controlsVisible = false;
        }
    }

    /**
     * Must run after initializePlayer has inflated the layout, since every lookup below relies on
     * it. It ends with the controls hidden.
     */
    public void initializeCustomPlayer() {
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        txtCurrentTime = (TextView) findViewById(R.id.txtCurrentTime);
        txtVideoLength = (TextView) findViewById(R.id.txtVideoLength);
        imgPlay = (ImageView) findViewById(R.id.imgPlay);
        imgPlayerHD = (ImageButton) findViewById(R.id.imgPlayerHD);
        imgPause = (ImageView) findViewById(R.id.imgPause);
        imgNext = (ImageView) findViewById(R.id.imgNext);
        smartPLayout = (FrameLayout) findViewById(R.id.smartPLayout);
        imgPlayerMMS = (ImageView) findViewById(R.id.imgPlayerMMS);
        imgPlayerTwitter = (ImageView) findViewById(R.id.imgPlayerTwitter);
        imgPlayerFB = (ImageView) findViewById(R.id.imgPlayerFB);
        imgPlayerWhatsApp = (ImageView) findViewById(R.id.imgPlayerWhatsApp);
        playerButtonsRel = (RelativeLayout) findViewById(R.id.seekBarRel);
        imgbtnMinimize = (ImageView) findViewById(R.id.imgbtnMinimize);
        bottomControls = (RelativeLayout) findViewById(R.id.bottomControls);
        // Kept so showControls can change the right margin of the button row in place.
        relativeParams = (RelativeLayout.LayoutParams) playerButtonsRel.getLayoutParams();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        imgbtnExitFullscreen = (ImageButton) findViewById(R.id.imgbtnExitFullscreen);
        imgVideoThumbnail = (ImageView) findViewById(R.id.imgVideoThumbnail);
        layoutLoading = (FrameLayout) findViewById(R.id.layoutLoading);

        handler = new Handler();

        imgPlay.setOnClickListener(this);
        imgPause.setOnClickListener(this);
        imgNext.setOnClickListener(this);
        imgbtnMinimize.setOnClickListener(this);
        imgbtnExitFullscreen.setOnClickListener(this);

        imgPlayerHD.setOnClickListener(this);
        imgPlayerWhatsApp.setOnClickListener(this);
        imgPlayerTwitter.setOnClickListener(this);
        imgPlayerMMS.setOnClickListener(this);
        imgPlayerFB.setOnClickListener(this);
        imgBelroto = (ImageView) findViewById(R.id.imgBelroto);
        seekBar.setOnSeekBarChangeListener(this);
        imgBelroto.setVisibility(View.GONE);

        hideControls();

    }

    public void initializePlayer() {
        // Inflates the player layout into this view. It must run before initializeCustomPlayer and
        // before any playback call.
        LayoutInflater.from(context).inflate(R.layout.video_on_smartphone, this);
        SF = (SurfaceView) findViewById(R.id.videoView);
        SF.getHolder().addCallback(this);

    }

    /**
     * Simply plays the released video stream.
     */
    public void play() {
        // The views exist only after initializeCustomPlayer. Once they do, videoPlayer must
        // already be non-null.
        if (null != imgPause && null != imgPlay) {
            imgPause.setVisibility(View.VISIBLE);
            imgPlay.setVisibility(View.GONE);
            videoPlayer.play();
        }
    }

    /**
     * Simply pauses the potentially playing video stream.
     */
    public void pause() {
        if (null != imgPause && null != imgPlay) {
            imgPlay.setVisibility(View.VISIBLE);
            imgPause.setVisibility(View.GONE);
            if (null != videoPlayer) {
                videoPlayer.pause();
            }
        }
        if (videoView != null) {
            videoView.pause();
        }
    }

    Video currentVideo;

    /**
     * Loads the given video into the player.
     *
     * @param video   video to play
     * @param hdornot whether the HD url may be used
     */
    public void setVideo(final Video video, boolean hdornot) {
        currentVideo = video;
        if (!(null == video)) {
            if (video.videoObjectsString.get("method").equals("dash")) {
                Log.i("VideoURL:", video.videoObjectsString.get("url"));
                contentType = TYPE_DASH;
                contentUri = Uri.parse(video.videoObjectsString.get("url"));
            } else {
                //1. Check if the user preferred HD or not.
                if (hdornot) {
                    if (hdcase) {
                        contentUri = Uri.parse(video.videoObjectsString.get("urlHD"));
                        contentType = TYPE_OTHER;
                        hdcase = true;
                        Log.i("VideoURL:", video.videoObjectsString.get("urlHD"));
                    } else {
                        contentUri = Uri.parse(video.videoObjectsString.get("url"));
                        Log.i("VideoURL:", video.videoObjectsString.get("url"));
                        contentType = TYPE_OTHER;
                        hdcase = false;
                    }
                } else {
                    // Otherwise play the default url
                    contentUri = Uri.parse(video.videoObjectsString.get("url"));
                    contentType = TYPE_OTHER;
                    Log.i("VideoURL:", video.videoObjectsString.get("url"));
                    hdcase = false;
                }
                // Only the non-DASH branch pauses here. preparePlayer pauses an existing player in
                // either case.
                if (videoPlayer != null && isPlaying()) {
                    videoPlayer.pause();
                }
            }
            // Picasso loads the thumbnail asynchronously, and it stays visible until the ready
            // state hides it.
            Picasso.with(getContext()).load(video.videoObjectsString.get("thumbnailS")).into(imgVideoThumbnail);
            layoutLoading.setVisibility(View.VISIBLE);
            imgVideoThumbnail.setVisibility(View.VISIBLE);
            txtCurrentTime.setText("00:00");
            // The length text comes from the video's "duration" entry and is not updated from the
            // player.
            txtVideoLength.setText(video.videoObjectsString.get("duration"));

            preparePlayer();

        }
    }

    /**
     * Sets the video controller to the playback surfaceview
     */
    public void setVideoControls() {
        smartPLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlsVisible) {
                    hideControls();
                } else {
                    showControls();
                }
            }
        });
    }

    /**
     * Empties smartPlayer
     * In order to disable the hiding/showing of controls
     */
    public void setVideoControlsEmpty() {
        smartPLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Returns the status of controls view
     *
     * @return true if the controls are visible
     */
    public boolean areContolsVisible() {
        return controlsVisible;
    }

    /**
     * Switches playback between the HD and the default url of the current video
     * and seeks back to the position that was playing.
     *
     * @param should true for HD, false for the default url
     */
    public void setHighDefinitionPlayback(boolean should) {
        hdcase = should;
        imgVideoThumbnail.setVisibility(View.INVISIBLE);
        layoutLoading.setVisibility(View.VISIBLE);
        videoPlayer.pause();

        // Until the ready state installs the toggle again, a tap only hides the controls.
        smartPLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideControls();
            }
        });
        if (should) {
            // Positions past Integer.MAX_VALUE ms (about 24.8 days) do not survive the int cast.
            int currentTime = (int) videoPlayer.getCurrentPosition();
            contentUri = Uri.parse(currentVideo.videoObjectsString.get("urlHD"));
            contentType = TYPE_OTHER;
            // setVideo recomputes contentUri from hdcase, which was set above, so it picks urlHD
            // here. It also prepares the player again, which is why the position is read before
            // this call.
            setVideo(currentVideo, true);
            imgPlayerHD.setImageResource(R.drawable.ic_hd_active);
            // Restores the position captured before re-preparing, so the switch continues from the
            // same time.
            videoPlayer.seekTo(currentTime);
        } else {
            int currentTime = (int) videoPlayer.getCurrentPosition();
            contentUri = Uri.parse(currentVideo.videoObjectsString.get("url"));
            contentType = TYPE_OTHER;
            preparePlayer();
            setVideo(currentVideo, true);
            imgPlayerHD.setImageResource(R.drawable.ic_hd_passive);
            videoPlayer.seekTo(currentTime);
        }
    }

    /**
     * Decides which button is pressed and delievers the call to the user with listener.
     *
     * @param view Current view
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgPlay) {
            play();
            listener.onPlayClicked();
        } else if (view.getId() == R.id.imgbtnMinimize) {
            listener.onMinimizeClicked();
        } else if (view.getId() == R.id.imgPause) {
            pause();
            listener.onPauseClicked();
        } else if (view.getId() == R.id.imgNext) {
            listener.onNextVideoPressed();
        } else if (view.getId() == R.id.imgbtnExitFullscreen) {
            listener.onExitEnterFullscreen();
        } else if (view.getId() == R.id.imgPlayerHD) {
            listener.onClickHD();
        } else if (view.getId() == R.id.imgPlayerMMS) {
            listener.onMMSClicked();
        } else if (view.getId() == R.id.imgPlayerFB) {
            listener.onFBClicked();
        } else if (view.getId() == R.id.imgPlayerWhatsApp) {
            listener.onWhatsAppClicked();
        } else if (view.getId() == R.id.imgPlayerTwitter) {
            listener.onTwitterClicked();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Simple time format
        if (videoPlayer != null) {
            long duration = videoPlayer.getDuration();
            // Progress is read as a percentage, which assumes the SeekBar max is 100. For example,
            // a duration of 200000 ms at progress 25 gives 50000 ms, shown as "00:50".
            long current = ((duration * seekBar.getProgress()) / 100L);
            int second = (int) (current / 1000) % 60;
            int min = (int) ((current / (60000)) % 60);
            // Hours wrap at 24, so 3725000 ms shows as "01:02:05" and 25 hours shows as 01 again.
            int h = (int) ((current / (3600000) % 24));
            if (h > 0) {
                txtCurrentTime.setText(String.format("%02d:%02d:%02d", h, min, second));
            } else {
                txtCurrentTime.setText(String.format("%02d:%02d", min, second));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The focused thumb drawable marks the drag, and onStopTrackingTouch restores the normal
        // one.
        seekBar.setThumb(getResources().getDrawable(R.drawable.ic_seekbar_thumb_focused));
        isDragging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekBar.setThumb(getResources().getDrawable(R.drawable.ic_seekbar_thumb));
        long duration = videoPlayer.getDuration();
        long current = (duration * seekBar.getProgress()) / 100L;
        int second = (int) (current / 1000) % 60;
        int min = (int) ((current / (60000)) % 60);
        int h = (int) ((current / (3600000) % 24));
        if (h > 0) {
            txtCurrentTime.setText(String.format("%02d:%02d:%02d", h, min, second));
        } else {
            txtCurrentTime.setText(String.format("%02d:%02d", min, second));
        }
        // Seeks to the same percentage of the duration that the text above shows.
        videoPlayer.seekTo((videoPlayer.getDuration() * seekBar.getProgress() / 100L));
        if (isDragging) {
            // Restarts the updater, which stopped rescheduling itself while the thumb was being
            // dragged.
            handler.post(currentTimeUpdater);
        }
        isDragging = false;
        // Records that the position was last set by the user through the seek bar.
        seekbarTouched = true;
    }


    /**
     * getRendererBuilder reads contentType and contentUri, so callers must set both before calling
     * this. SF must already exist, so initializePlayer has to run first.
     */
    public void preparePlayer() {
        if (null != videoPlayer) {
            videoPlayer.pause();
        }
        // The first call creates the player and one EventLogger session. Later calls keep the
        // player, start a new logger session and swap in a new renderer builder.
        if (videoPlayer == null) {
            videoPlayer = new ExoPlayer(getRendererBuilder());
            videoPlayer.addListener(this);
            videoPlayer.setMetadataListener(this);
            eventLogger = new EventLogger();
            eventLogger.setListener(this);
            eventLogger.startSession();
            videoPlayer.addListener(eventLogger);
            videoPlayer.setInfoListener(eventLogger);
            videoPlayer.setInternalErrorListener(eventLogger);
            videoPlayer.prepare();
            videoPlayer.setSurface(SF.getHolder().getSurface());
            videoPlayer.setPlayWhenReady(true);
        } else {
            // The old logger is detached so its state callbacks stop alongside the new session.
            videoPlayer.removeListener(eventLogger);
            eventLogger = new EventLogger();
            eventLogger.setListener(this);
            eventLogger.startSession();
            videoPlayer.addListener(eventLogger);
            videoPlayer.setRendererBuilder(getRendererBuilder());
            videoPlayer.prepare();
            videoPlayer.setSurface(SF.getHolder().getSurface());
            videoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (null != videoPlayer) {
            // A recreated surface is handed back to an existing player. Without a player this does
            // nothing, and preparePlayer attaches the surface itself.
            videoPlayer.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (null != videoPlayer) {
            // Blocks until the player no longer holds the surface, so it never renders into one
            // that is being destroyed.
            videoPlayer.blockingClearSurface();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /*
    * Returns true when the event logger reports the current player state as "R" (ready).
    * */
    public boolean getPlayerState() {
        if (eventLogger != null) {
            // Returns false until the first preparePlayer call creates the logger.
            return eventLogger.getStateString(currentState).equals("R");
        }
        return false;
    }

    int state = 0;

    // do all the things related to state changed of the player
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        currentState = playbackState;
        currentSessionTime = eventLogger.getSessionTimeString();
        if (playbackState == STATE_ENDED) {
            showControls();
        }
        switch (playbackState) {
            // The time from the first preparing state to ready is reported as the load time.
            // Resetting playerstate lets the next preparing state start a new measurement, and
            // resetting state makes a later idle state count as an error.
            case STATE_READY:
                // Live content set through setLiveVideo is started explicitly once ready.
                if (contentType == TYPE_HLS) {
                    videoPlayer.play();
                }
                end = Calendar.getInstance().getTimeInMillis();
                total = end - start;
                state = 0;
                playerstate = 0;
                // listener must be set through setListener before playback starts, since every
                // state callback calls it without a null check.
                listener.onVideoStarted(total, changed);
                imgVideoThumbnail.setVisibility(View.INVISIBLE);
                layoutLoading.setVisibility(View.INVISIBLE);
                // Tap-to-toggle is enabled only once playback is ready. The other states install a
                // no-op listener so taps do nothing while loading.
                setVideoControls();
                break;
            case STATE_BUFFERING:
                currentSessionTimeBuffer = eventLogger.getSessionTimeString();
                layoutLoading.setVisibility(View.VISIBLE);
                hideControls();
                setVideoControlsEmpty();

                // A live stream whose session time hasn't moved after 20 seconds counts as failed
                if (getTypeOfContentType()) {
                    // This check fires 20 seconds after each entry into buffering and runs only
                    // for HLS content. It reports a failure if no state change has updated
                    // currentSessionTime since the snapshot taken on entering buffering. Pending
                    // checks are never cancelled, so each buffering entry leaves one of its own,
                    // holding its own snapshot.
                    final String snapshot = currentSessionTimeBuffer;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (currentSessionTime.equals(snapshot)) {
                                listener.onPlayerFailed();
                            }
                        }
                    }, 20000);
                }

                break;
            case STATE_ENDED:
                layoutLoading.setVisibility(View.VISIBLE);
                hideControls();
                setVideoControlsEmpty();
                listener.onVideoCompleted();
                break;
            case STATE_IDLE:
                layoutLoading.setVisibility(View.VISIBLE);
                hideControls();
                setVideoControlsEmpty();
                // state is 1 from the first preparing state until ready, so an idle state in that
                // window does not report an error. An idle state after ready, or before any
                // preparing state, does.
                if (state == 0) {
                    listener.onVideoError();
                }
                break;
            case STATE_PREPARING:
                layoutLoading.setVisibility(View.VISIBLE);
                hideControls();
                setVideoControlsEmpty();
                if (playerstate == 0) {
                    state = 1;
                    start = Calendar.getInstance().getTimeInMillis();
                    playerstate++;
                }
                break;
            default:

                break;
        }
    }

    /**
     * This method provides the current operating state of the player
     *
     * @return I for idle other cases is available to check by editing the API too.
     */
    public String getState() {
        if (eventLogger != null) {
            return eventLogger.getStateString(currentState);
        } else {
            // Reports idle until the first preparePlayer call creates the logger.
            return "I";
        }
    }

    @Override
    public void onError(Exception e) {

    }

    // Not used
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    // Metadata is not used
    @Override
    public void onId3Metadata(Map<String, Object> metadata) {

    }

    /**
     * Shows/Hide logo of belroto and stores the status used when showing the controls.
     *
     * @param status Toggle pictures visibility according to the status
     */
    public void showBelrotoBranding(boolean status) {
        if (null != imgBelroto) {
            if (status) {
                imgBelroto.setVisibility(View.VISIBLE);
            } else {
                imgBelroto.setVisibility(View.GONE);
            }
        }
        // The status is stored even before the views exist. showControls reads it to choose the
        // fullscreen layout and icons.
        screenStatus = status;
    }


    private ExoPlayer.RendererBuilder getRendererBuilder() {
        // The user agent is rebuilt on every renderer build.
        userAgent = Util.getUserAgent(context, "BelrotoPartnerApps");
        // contentType -1, when nothing has been set yet, falls through to the extractor builder.
        switch (contentType) {

            case TYPE_DASH:
                // contentId is passed to the DRM callback only for DASH content.
                DASHR = new DashRendererBuilder(context, userAgent, contentUri.toString(),
                        new WidevineTestMediaDrmCallback(contentId));
                return DASHR;
            case TYPE_HLS:
                HLSR = new HlsRendererBuilder(context, userAgent, contentUri.toString());
                return HLSR;
            case TYPE_OTHER:
            default:
                ERB = new ExtractorRendererBuilder(context, userAgent, contentUri);
                return ERB;

        }
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // The first call finds this.audioCapabilities null, so equals returns false and the player
        // is prepared.
        boolean audioCapabilitiesChanged = !audioCapabilities.equals(this.audioCapabilities);
        if (videoPlayer == null || audioCapabilitiesChanged) {
            this.audioCapabilities = audioCapabilities;
            preparePlayer();
        } else {
            videoPlayer.setBackgrounded(false);
        }
    }

    // Returns true when the current content is an HLS stream
    public boolean getTypeOfContentType() {
        // The result is true only when contentType is TYPE_HLS, which only setLiveVideo
        // assigns here. The -1 and TYPE_DASH cases are already false by the final comparison.
        return (contentType == -1 || contentType == TYPE_DASH) ? false : contentType == TYPE_HLS;
    }

    @Override
    public void onInternalError() {
        listener.onPlayerFailed();
    }

    public static final int TYPE_DASH = 0;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    /**
     * Return the current playback position of player
     *
     * @return Integer which has the data such as 32455
     * which means 32.455 second
     */
    public int getCurrentPosition() {
        if (videoPlayer != null) {
            // The position is kept only if its decimal text parses as an int. Anything beyond
            // Integer.MAX_VALUE ms returns 0, while 32455 returns 32455 (32.455 s).
            if (isNumeric(videoPlayer.getCurrentPosition() + "")) {
                return (int) videoPlayer.getCurrentPosition();
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Requires a prepared player, since videoPlayer is not null-checked.
     */
    public void seekTo(int value) {
        videoPlayer.seekTo(value);
    }

    /**
     * Returns true only for text that Integer.parseInt accepts: an optional sign and decimal
     * digits within int range.
     */
    public static boolean isNumeric(String s) {
        boolean isValid = false;
        try {
            int x = Integer.parseInt(s);
            Log.i("isNumeric Func", "" + x);
            isValid = true;
        } catch (NumberFormatException e) {

        }
        return isValid;
    }

    private Runnable currentTimeUpdater = new Runnable() {
        public void run() {
            if (!isDragging && videoPlayer != null) {
                long current = videoPlayer.getCurrentPosition();
                int second = (int) (current / 1000) % 60;
                int min = (int) ((current / (60000)) % 60);
                int h = (int) ((current / (3600000) % 24));
                try {
                    if (h > 0) {
                        txtCurrentTime.setText(String.format("%02d:%02d:%02d", h, min, second));
                    } else {
                        txtCurrentTime.setText(String.format("%02d:%02d", min, second));
                    }
                } catch (Exception e) {

                }
                try {
                    // This is the inverse of the progress mapping: position 45000 of 180000 ms
                    // gives 25. A zero duration throws ArithmeticException, which is caught here
                    // so the loop still reschedules.
                    seekBar.setProgress((int) (100L * videoPlayer.getCurrentPosition() / videoPlayer.getDuration()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The updater reschedules itself every 300 ms. The loop stops once isDragging is
                // true or videoPlayer is null, and only showControls or onStopTrackingTouch start
                // it again.
                handler.postDelayed(this, 300);
            }
        }
    };

    public void removeLoggerListener() {
        videoPlayer.removeListener(eventLogger);
    }
}
