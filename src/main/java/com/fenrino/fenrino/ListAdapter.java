/*
 * RecyclerView adapter that shows each Fortunes entry as a row with its order id, creation date, a
 * status dot and a star for question entries. The status comes from replied and isRead. Only
 * replied rows become clickable, and they open MessageDetailsPage with the ORDERID and isQuestion
 * extras. Because getItemViewType returns the position, a holder is only ever rebound to its own
 * position.
 */
package com.fenrino.fenrino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder> implements View.OnClickListener {

    /**
     * The list passed in is stored as is, not copied; a null list shows zero rows.
     */
    private List<Fortunes> fortunes;

    public ListAdapter(List<Fortunes> fortunes) {
        this.fortunes = fortunes;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent
                .getContext()).inflate(R.layout.listview_layout, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int i) {

        viewHolder.orderId.setText(fortunes.get(i).getOrderid());
        viewHolder.createDate.setText(fortunes.get(i).getCreateDate());

        int replied = fortunes.get(i).getReplied();
        int isRead = fortunes.get(i).getIsRead();
        int isSoru = fortunes.get(i).getIsQuestion();

        // The star is only made visible, never hidden again. This holds because each holder stays
        // with one position.
        if(isSoru == 1) {
            viewHolder.isQuestion.setVisibility(View.VISIBLE);
        }

        // Unanswered entries are dimmed, show the waiting dot and get a suffix after the date. No
        // click listeners are attached, so they can't be opened.
        if(replied == 0) {
            viewHolder.itemView.setAlpha(0.5f);
            viewHolder.replyStatus.setBackgroundResource(R.drawable.oval_waiting);
            viewHolder.createDate.setText(fortunes.get(i).getCreateDate() + " - Cevaplanıy...");
        }else {
            // isRead 0 selects oval_readed; any other value selects oval_read.
            if(isRead == 0) {
                viewHolder.replyStatus.setBackgroundResource(R.drawable.oval_readed);
            }else {
                viewHolder.replyStatus.setBackgroundResource(R.drawable.oval_read);
            }

            // Both branches open the same page with the same extras. Below Lollipop the intent
            // starts from the root view's context cast to an Activity; otherwise it starts from
            // the row's own context. The lambda keeps the bind position i.
            viewHolder.itemView.setOnClickListener(view -> {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // Below Lollipop code here
                    Activity activity = (Activity) view.getRootView().getContext();
                    Intent intent = new Intent(activity, MessageDetailsPage.class);

                    intent.putExtra("ORDERID", fortunes.get(i).getOrderid());
                    intent.putExtra("isQuestion", isSoru);
                    activity.startActivity(intent);
                }else {
                    Context context = view.getContext();
                    Intent intent = new Intent(context, MessageDetailsPage.class);

                    intent.putExtra("ORDERID", fortunes.get(i).getOrderid());
                    intent.putExtra("isQuestion", isSoru);
                    context.startActivity(intent);
                }
            });

            // The see button opens the same details page as a tap on the row.
            viewHolder.see_button.setOnClickListener(view -> {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // Below Lollipop code here
                    Activity activity = (Activity) view.getRootView().getContext();
                    Intent intent = new Intent(activity, MessageDetailsPage.class);

                    intent.putExtra("ORDERID", fortunes.get(i).getOrderid());
                    intent.putExtra("isQuestion", isSoru);
                    activity.startActivity(intent);
                }else {
                    Context context = view.getContext();
                    Intent intent = new Intent(context, MessageDetailsPage.class);

                    intent.putExtra("ORDERID", fortunes.get(i).getOrderid());
                    intent.putExtra("isQuestion", isSoru);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        if(fortunes == null) {
            return 0;
        }
        return fortunes.size();
    }

    /**
     * Holds the row views found once per inflated layout; its onClick does nothing.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView orderId, createDate;
        ImageView replyStatus;
        ImageView isQuestion;
        Button see_button;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            orderId = itemView.findViewById(R.id.order_id);
            createDate = itemView.findViewById(R.id.create_date);
            replyStatus = itemView.findViewById(R.id.imageView2);
            see_button = itemView.findViewById(R.id.see_button);
            isQuestion = itemView.findViewById(R.id.fortune_star);
        }

        @Override
        public void onClick(View v) {}
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The position itself serves as the item id.
     */
    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView creates a separate
     * holder per position instead of reusing one from another row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
