package com.jalvovio.findmyscout.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.data_models.ScoutHistory;
import com.jalvovio.findmyscout.shared.GeneralHelper;

import java.text.DecimalFormat;

/**
 * Shows one list row with a time and a speed plus heading. The constructor binds both text views
 * from the row view through ButterKnife, and configure then fills them from a ScoutHistory entry.
 */
public class LiveTrackingViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.live_tracking_cell_time)
    TextView mTime;
    @BindView(R.id.live_tracking_cell_value)
    TextView mValue;

    private DecimalFormat decimalFormatter = new DecimalFormat("0.0");

    public LiveTrackingViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void configure(ScoutHistory history) {

        //Convert m/s to mph
        double conversionMultiplier = 2.23694;
        // For example, a speed of 10 gives 22.3694, which the one-decimal formatter shows as 22.4.
        double speedMph = history.getSpeed() * conversionMultiplier;

        mTime.setText(GeneralHelper.utcToLocalDate(history.getFix_time(), "h:mm aa"));

        // The result is the formatted speed, a space, then the abbreviated heading text.
        String displayText = decimalFormatter.format(speedMph) + " " + GeneralHelper.convertHeadingToAbbreviatedString(history.getHeading());
        mValue.setText(displayText);
    }
}
