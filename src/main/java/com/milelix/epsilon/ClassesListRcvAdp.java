/*
 * Binds a list of SingleClass items into rows of classes_adp_item, each showing name, getMstr,
 * date and link in four text views. onBindViewHolder pads only the first row and puts a not-found
 * text in place of a link equal to the string "null". It also makes the link view copy the link to
 * the clipboard when tapped. The context given to the constructor serves dpToPx for the padding as
 * well as the clipboard and the toast.
 */
package com.milelix.epsilon;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

class ClassesListRcvAdp extends RecyclerView.Adapter<ClassesListRcvAdp.ViewHolder> {
    /**
     * Held as passed, not copied; items are read by position both at bind time and at click time.
     */
    private ArrayList<SingleClass> singleClasses;
    private Context context;

    public ClassesListRcvAdp(ArrayList<SingleClass> singleClasses, Context context) {
        this.singleClasses = singleClasses;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.classes_adp_item, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {

        // Holders are recycled, so the else branch resets the padding. Without it, a holder first
        // bound at position 0 would carry its 15 dp top and 12 dp bottom padding into other rows.
        if (pos == 0) {
            holder.relativeLayout.setPadding(0, dpToPx(15), 0, dpToPx(12));
        } else {
            holder.relativeLayout.setPadding(0, 0, 0, 0);
        }
        holder.tv1.setText(singleClasses.get(pos).getName());
        holder.tv2.setText(singleClasses.get(pos).getMstr());
        holder.tv3.setText(singleClasses.get(pos).getDate());
        // The link is compared with the four-letter text "null", not a Java null; getLink must not
        // return a Java null, which would throw here.
        if (!singleClasses.get(pos).getLink().equals("null")) {
            holder.tv4.setText(singleClasses.get(pos).getLink());
        } else {
            holder.tv4.setText("موردی یافت نشد.");
        }

        // The listener captures pos from this bind. For a "null" link a tap does nothing;
        // otherwise the link goes on the clipboard as plain text labelled LINK and a short toast
        // confirms it.
        holder.tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!singleClasses.get(pos).getLink().equals("null")) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("LINK", singleClasses.get(pos).getLink());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "لینک کلاس کپی شد", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    @Override
    public int getItemCount() {
        return singleClasses.size();
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by the logical density. For example, density 2.0 turns 15 dp into 30 px.
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Looks up the five views once per inflated row, so binding avoids repeated findViewById
     * calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayout;
        TextView tv1, tv2, tv3, tv4;

        public ViewHolder(View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.cli_item_rl);
            tv1 = itemView.findViewById(R.id.cli_item_tv1);
            tv2 = itemView.findViewById(R.id.cli_item_tv2);
            tv3 = itemView.findViewById(R.id.cli_item_tv3);
            tv4 = itemView.findViewById(R.id.cli_item_tv4);
        }
    }
}
