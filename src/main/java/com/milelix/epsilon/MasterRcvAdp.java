/*
 * Binds each SingleMaster to a card that shows a titled full name, the short info text and a
 * profile image loaded with Glide. Tapping a card starts ReserveActivity with that teacher's id
 * and the class id the adapter was built with, the two extras ReserveActivity reads at start-up.
 * The list is held by reference, not copied.
 */
package com.milelix.epsilon;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

class MasterRcvAdp extends  RecyclerView.Adapter<MasterRcvAdp.ViewHolder>{

    Context context;
    ArrayList<SingleMaster> singleMasters;
    /**
     * Passed through unchanged to every ReserveActivity this adapter starts.
     */
    int class_id;

    public MasterRcvAdp(Context c, ArrayList<SingleMaster> list, int class_id) {
        context = c;
        singleMasters = list;
        this.class_id = class_id;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.master_adp_item, parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Only the first row gets top and bottom padding. Other rows are set back to zero
        // explicitly, because a recycled holder that last showed row 0 would otherwise keep its
        // padding.
        if(position == 0){
            holder.relativeLayout.setPadding(0, dpToPx(15), 0, dpToPx(12));
        } else {
            holder.relativeLayout.setPadding(0, 0, 0, 0);
        }

        // A sex value of 2 selects the second title string. Any other value, including unexpected
        // ones, gets the first.
        String sex_title = "آقای";
        if(singleMasters.get(position).getSex() == 2){
            sex_title = "خانم";
        }

        holder.name_tv.setText(
                sex_title + " " + singleMasters.get(position).getFname() + " " + singleMasters.get(position).getLname()
        );
        holder.info_tv.setText(
                singleMasters.get(position).getS_info()
        );
        // The image path from the server is relative and is appended to site_url after a slash.
        Glide.with(context)
                .load(context.getResources().getString(R.string.site_url) + "/"
                        + singleMasters.get(position).getImg_link()).into(holder.pf_imgv);
        // The listener captures this position. ReserveActivity reads MSTR_ID and CLASS_ID in
        // onCreate, with a default of 0 for both.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent r_intent = new Intent(context, ReserveActivity.class);
                r_intent.putExtra("MSTR_ID", singleMasters.get(position).getId());
                r_intent.putExtra("CLASS_ID", class_id);
                context.startActivity(r_intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return singleMasters.size();
    }

    /**
     * Scales by the logical density. At density 2.0, 15 dp gives round(15 * 2.0) = 30 px and 12 dp
     * gives 24 px.
     */
    public int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView info_imgv, pf_imgv;
        TextView name_tv, info_tv;
        CardView cardView;
        RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            info_imgv = itemView.findViewById(R.id.master_item_info_imgv);
            pf_imgv = itemView.findViewById(R.id.master_item_pf_imgv);
            name_tv = itemView.findViewById(R.id.master_item_name_tv);
            info_tv = itemView.findViewById(R.id.master_item_info_tv);
            cardView = itemView.findViewById(R.id.master_item_cv);
            relativeLayout = itemView.findViewById(R.id.master_item_rl);
        }
    }
}
