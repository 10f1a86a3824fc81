/*
 * Shows each FeedbackReason in the list as a checkbox row and writes every tick back into that
 * reason object. The adapter keeps the caller's list object rather than a copy, so the flags the
 * form reads are the ones set here.
 */
package app.lockapp.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsafen.lockerforsnapappchat.R;

import model.FeedbackReason;

import java.util.ArrayList;

/**
 * One checkbox row per feedback reason. Ticking a row sets the reason's selected flag, which the
 * feedback form reads on submit.
 */
public class ReasonListAdapter extends RecyclerView.Adapter<ReasonListAdapter.ReasonViewHolder> {
    /**
     * Same list object the caller passed in; getItemCount and every bind read it directly.
     */
    public ArrayList<FeedbackReason> reasons;

    public ReasonListAdapter(ArrayList<FeedbackReason> reasons) {
        this.reasons = reasons;
    }

    @Override
    public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReasonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reason, parent, false));
    }

    @Override
    public void onBindViewHolder(final ReasonViewHolder holder, int position) {
        // Row positions map one to one onto list indices.
        final FeedbackReason reason = reasons.get(position);
        holder.checkBox.setText(reason.getReason());
        holder.checkBox.setChecked(reason.isSelected());
        // A click listener rather than a checked-change listener, so the setChecked call above,
        // made while a recycled row is rebound, never writes into the model. Each bind replaces
        // the previous listener, so a recycled row updates only the reason it now shows.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when onClick runs, so isChecked gives the new
                // state.
                reason.setSelected(holder.checkBox.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }

    public static class ReasonViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;

        public ReasonViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.reason_check);
        }
    }
}
