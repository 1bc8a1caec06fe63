package com.syvonex.player.sdk.vr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvonex.player.sdk.Resources2;
import com.syvonex.player.sdk.vr.util.PlayerPreferences;

public class SyvonexVrSettingsActivity extends Activity {
    private PlayerPreferences vrSettings;

    SeekBar sensitivitySeekBar;
    SeekBar timeSeekBar;

    TextView sensitivityLabel;
    TextView timeLabel;

    public static Intent createIntent(Context context) {
        return new Intent(context, SyvonexVrSettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Resources2.ResLayout.activity_settings);

        vrSettings = PlayerPreferences.create(this);

        sensitivitySeekBar = (SeekBar) findViewById(Resources2.ResId.sensitivitySeekBar);
        sensitivityLabel = (TextView) findViewById(Resources2.ResId.sensitivityLabel);

        timeSeekBar = (SeekBar) findViewById(Resources2.ResId.timeSeekBar);
        timeLabel = (TextView) findViewById(Resources2.ResId.timeLabel);


        // 1.2 is used when no sensitivity is stored.
        float sensitivity = vrSettings.getSensitivity(1.2f);
        sensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the raw seek bar position, not the sensitivity.
                sensitivityLabel.setText(String.valueOf(progress));
                // Only user moves are saved, so the setProgress call below does not write the
                // stored value back.
                if (fromUser) {
                    vrSettings.setSensitivity(
                            progressToSensitivity(progress, seekBar.getMax()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        int progress = sensitivityToProgress(sensitivity, sensitivitySeekBar.getMax());
        sensitivitySeekBar.setProgress(progress);

        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar starts at 500 ms: position 1000 shows and saves 1.5 sec, so saved
                // times are never below 500.
                progress += 500;
                String value = String.format("%.1f sec", progress / 1000.0f);
                timeLabel.setText(String.valueOf(value));
                if (fromUser) {
                    vrSettings.setProgressTime(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The stored time goes into the bar less the bar's 500 ms start.
        progress = vrSettings.getProgressTime(SyvonexVrActivity.SHORT_DELAY_MS);
        timeSeekBar.setProgress(progress - 500);
    }

    /**
     * Maps a seek bar position to a sensitivity value.
     */
    private float progressToSensitivity(float progress, float max) {
        // Position 0 maps to 1.0 and max to 2.0; 50 of 100 gives 1.5.
        return progress / max * 1.0f + 1.0f;
    }

    /**
     * Maps a sensitivity value to a seek bar position.
     */
    private int sensitivityToProgress(float sensitivity, int max) {
        // Inverse of progressToSensitivity, rounded to the nearest position; the default 1.2 with a max of
        // 100 gives 20. Values outside 1.0 to 2.0 fall outside the bar's range.
        return Math.round((sensitivity - 1.0f) / 1.0f * max);
    }

}
