/*
 * First step of a two-step time picker, listing one row per day. A tap records the choice in
 * ReserveActivity's static fields, then replaces this adapter on the same RecyclerView with a
 * TimesRcvAdp for that day's slots. The swap happens from inside the row click, so the second step
 * appears in place without the activity setting a new adapter.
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

class TimesDayRcvAdp extends RecyclerView.Adapter<TimesDayRcvAdp.ViewHolder> {

    private ArrayList<SingleTimesDay> singleTimesDays;
    /**
     * Captured in onAttachedToRecyclerView so a tap can swap the adapter. The view attaches before
     * any row is bound or clicked.
     */
    private RecyclerView recyclerView;
    private Context context;

    public TimesDayRcvAdp(ArrayList<SingleTimesDay> singleTimesDays,Context context) {
        this.singleTimesDays = singleTimesDays;
        this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        recyclerView = rv;
    }

    @Override
    public TimesDayRcvAdp.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.times_day_adp_item, parent, false);

        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {

        holder.textView.setText(singleTimesDays.get(pos).getFa_day()+" "+ singleTimesDays.get(pos).getDate());

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Level 1 marks that a day is chosen but no time yet. The stored label is built
                // the same way as the row text.
                ReserveActivity.time_select_lvl = 1;
                ReserveActivity.select_day_str = singleTimesDays.get(pos).getFa_day()+" "+ singleTimesDays.get(pos).getDate();
                recyclerView.setAdapter(new TimesRcvAdp(singleTimesDays.get(pos).getTimes(),context));
            }
        });
    }

    @Override
    public int getItemCount() {
        return singleTimesDays.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.times_day_item_tv);

        }

    }

    public int dpToPx(int dp) {
        // Uses the horizontal physical dpi over the 160 baseline, not the logical density. For
        // example, an xdpi of 320 turns 10 dp into 20 px.
        float px = dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }
}
