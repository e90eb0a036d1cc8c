/*
 * Second step of the picker, listing one day's SingleTime slots with the same row layout as the
 * day list. Each label is a fixed prefix followed by the display time. A tap stores level 2, the
 * display time and the Unix time in ReserveActivity's static fields, then calls clickOnTimeSelect
 * on the context.
 */
package com.milelix.epsilon;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

class TimesRcvAdp extends RecyclerView.Adapter<TimesRcvAdp.ViewHolder> {

    private ArrayList<SingleTime> singleTimes;
    private Context context;

    interface onTimeSelectListener{

    }

    public TimesRcvAdp(ArrayList<SingleTime> singleTimes, Context context) {
        this.singleTimes = singleTimes;
        this.context = context;
    }


    @Override
    public TimesRcvAdp.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.times_day_adp_item, parent, false);

        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {

        holder.textView.setText("ساعت: "+ singleTimes.get(pos).getFa_time());

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three fields are set before clickOnTimeSelect runs. Because of the cast, the
                // context given to the constructor must be a ReserveActivity, or the tap throws
                // ClassCastException.
                ReserveActivity.time_select_lvl = 2;
                ReserveActivity.select_time_str = singleTimes.get(pos).getFa_time();
                ReserveActivity.select_time_unix = singleTimes.get(pos).getUnix_time();
                ((ReserveActivity)context).clickOnTimeSelect();

            }
        });
    }

    @Override
    public int getItemCount() {
        return singleTimes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.times_day_item_tv);

        }

    }

    public int dpToPx(int dp) {
        // Same xdpi-based conversion as in TimesDayRcvAdp. For example, an xdpi of 240 turns 20 dp
        // into 30 px.
        float px = dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }
}
