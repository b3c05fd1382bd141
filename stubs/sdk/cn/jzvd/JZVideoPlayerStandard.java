// Stand-in for JiaoZiVideoPlayer 6.x (cn.jzvd.JZVideoPlayerStandard): the player with its
// controls built in code: a top bar (back button, title, battery icon), a centre play/pause button
// with a loading spinner, and a bottom bar (current time, seek bar, total time, fullscreen
// button). The back button acts as the activity's back key; this stand-in has no fullscreen mode
// or battery reading, so those two views are bare (the app hides them).
package cn.jzvd;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

public class JZVideoPlayerStandard extends JZVideoPlayer {
    public ImageView backButton;
    public TextView titleTextView;
    public ImageView batteryLevel;
    public ImageView startButton;
    public ProgressBar loadingProgressBar;
    public TextView currentTimeTextView;
    public SeekBar progressBar;
    public TextView totalTimeTextView;
    public ImageView fullscreenButton;
    private boolean seeking;

    public JZVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = dp(40);

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        top.addView(backButton, new LinearLayout.LayoutParams(size, size));
        titleTextView = label(context);
        top.addView(titleTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        batteryLevel = new ImageView(context);
        top.addView(batteryLevel, new LinearLayout.LayoutParams(size / 2, size / 2));
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        startButton = new ImageView(context);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentState == CURRENT_STATE_PLAYING) {
                    pause();
                } else if (currentState == CURRENT_STATE_PAUSE) {
                    resume();
                } else if (currentState != CURRENT_STATE_PREPARING) {
                    startVideo();
                }
            }
        });
        addView(startButton, new LayoutParams(size + size / 2, size + size / 2, Gravity.CENTER));
        loadingProgressBar = new ProgressBar(context);
        addView(loadingProgressBar, new LayoutParams(size, size, Gravity.CENTER));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setBackgroundColor(0x66000000);
        currentTimeTextView = label(context);
        bottom.addView(currentTimeTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        progressBar = new SeekBar(context);
        progressBar.setMax(100);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                seekTo((int) ((long) seekBar.getProgress() * getDuration() / 100));
            }
        });
        bottom.addView(progressBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        totalTimeTextView = label(context);
        bottom.addView(totalTimeTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        fullscreenButton = new ImageView(context);
        bottom.addView(fullscreenButton, new LinearLayout.LayoutParams(size, size));
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        onStateChanged();
        onProgress(0, 0);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private TextView label(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(0xFFFFFFFF);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setSingleLine();
        view.setPadding(dp(8), 0, dp(8), 0);
        return view;
    }

    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        titleTextView.setText(objects != null && objects.length > 0 && objects[0] != null ? objects[0].toString() : "");
        onProgress(0, 0);
    }

    @Override
    protected void onStateChanged() {
        // Called from the base constructor too, before these views exist.
        if (startButton == null) {
            return;
        }
        boolean loading = currentState == CURRENT_STATE_PREPARING;
        loadingProgressBar.setVisibility(loading ? VISIBLE : GONE);
        startButton.setVisibility(loading ? GONE : VISIBLE);
        startButton.setImageResource(currentState == CURRENT_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    protected void onProgress(int positionMs, int durationMs) {
        currentTimeTextView.setText(JZUtils.stringForTime(positionMs));
        totalTimeTextView.setText(JZUtils.stringForTime(durationMs));
        if (!seeking) {
            progressBar.setProgress(durationMs > 0 ? (int) ((long) positionMs * 100 / durationMs) : 0);
        }
    }
}
