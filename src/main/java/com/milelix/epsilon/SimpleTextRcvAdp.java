/*
 * Shows a list of SingleSmplText items as tappable cards, one text per card, and gives the first
 * row extra top and bottom padding. The activity string passed to the constructor picks where a
 * tap goes. With "CLASS_LIST", MasterListActivity opens with the item id as CLASS_ID. With any
 * other value, ClassListActivity opens with the id as GRD_CODE.
 */
package com.milelix.epsilon;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

class SimpleTextRcvAdp extends RecyclerView.Adapter<SimpleTextRcvAdp.ViewHolder> {

    /**
     * The list is held by reference, and getItemCount reads its current size.
     */
    ArrayList<SingleSmplText> singleSmplTexts;
    Context context;
    String activity;

    public SimpleTextRcvAdp(ArrayList<SingleSmplText> singleSmplTexts,Context context,String activity) {
        this.singleSmplTexts = singleSmplTexts;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public SimpleTextRcvAdp.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.simple_text_adp_item, parent, false);

        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {

        holder.textView.setText(singleSmplTexts.get(pos).getText());

        // Row views are recycled, so rows other than the first must reset their padding to zero.
        // Otherwise they could keep the first row's 15 dp top and 12 dp bottom.
        if (pos == 0) {
            holder.relativeLayout.setPadding(0, dpToPx(15), 0, dpToPx(12));
        } else {
            holder.relativeLayout.setPadding(0, 0, 0, 0);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The ClassListActivity intent is built first and replaced only when the activity
                // string is "CLASS_LIST".
                Intent intent = new Intent(context,ClassListActivity.class);
                intent.putExtra("GRD_CODE",singleSmplTexts.get(pos).getId());

                if (activity.equals("CLASS_LIST")) {
                    intent = new Intent(context,MasterListActivity.class);
                    intent.putExtra("CLASS_ID",singleSmplTexts.get(pos).getId());
                }
                context.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return singleSmplTexts.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout relativeLayout;
        TextView textView;
        CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.smpl_txt_item_rl);
            cardView = itemView.findViewById(R.id.smpl_txt_item_cv);
            textView = itemView.findViewById(R.id.smpl_txt_item_tv);

        }

    }

    /**
     * Scales by the logical density, e.g. at density 2.0, 15 dp becomes 30 px.
     */
    public int dpToPx(int dp) {
        float px = dp * context.getResources().getDisplayMetrics().density;
        return Math.round(px);
    }
}
