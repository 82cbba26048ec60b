/*
 * Lists rooms as selectable items in a RecyclerView and reports taps to a listener by position.
 * The last position is treated as a separate action item: tapping it only reports its position,
 * and it is drawn in the highlight text color without becoming the selection. Any other tap moves
 * the selection. It clears the checked flag on the room at checkPos, sets it on the tapped room,
 * repaints both rows and reports the new position. The constructor reports position 0 to the
 * listener at once, and checkPos starts at 0.
 */
package com.syvovio.superapp.binddevice.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.bean.Room;

import java.util.List;

public class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.ViewHolder> {

    /**
     * Held by reference. Each room's checked flag is changed in place when a room is tapped.
     */
    private final List<Room> rooms;
    private final OnItemClickListener itemClickListener;
    /**
     * Position of the current selection, starting at 0.
     */
    private int checkPos;


    public RoomAdapter(List<Room> rooms, OnItemClickListener itemClickListener) {
        this.rooms = rooms;
        this.itemClickListener = itemClickListener;
        if (this.itemClickListener != null) {
            // Fires during construction, before any row is bound, so the listener must already be
            // able to handle position 0.
            this.itemClickListener.onItemClick(0);
        }
    }

    /**
     * Repaints the rows at the old and new positions, then records pos as the selection.
     */
    public void setCheckPos(int pos) {
        notifyItemChanged(checkPos);
        notifyItemChanged(pos);
        checkPos = pos;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Room item = getItem(position);
        // position is captured at bind time. Every notifyItemChanged rebinds the row, which
        // refreshes this listener.
        holder.tvRoom.setOnClickListener(v -> {
            if (position == getItemCount() - 1) {
                if (this.itemClickListener != null) {
                    this.itemClickListener.onItemClick(position);
                }
            } else {
                // The old room is cleared before the tapped one is set, so tapping the room that
                // is already selected leaves it checked.
                getItem(checkPos).setChecked(false);
                item.setChecked(true);
                // Both rows are repainted before checkPos moves, because the first call needs the
                // old position.
                notifyItemChanged(checkPos);
                notifyItemChanged(position);
                checkPos = position;
                if (this.itemClickListener != null) {
                    this.itemClickListener.onItemClick(checkPos);
                }
            }
        });

        // The action item and the checked room both get highlight text. Only the checked room also
        // gets the selected background.
        if (position == getItemCount() - 1 || item.isChecked()) {
            holder.tvRoom.setTextColor(Color.parseColor("#FF4444"));

            if (position != getItemCount() - 1) {
                holder.tvRoom.setBackgroundResource(R.drawable.selector_common_btn);
                holder.tvRoom.setTextColor(Color.parseColor("#FF4444"));
            }


        } else {
            // Background and text color are both set explicitly because a recycled holder may come
            // from a highlighted row.
            holder.tvRoom.setBackgroundResource(R.drawable.bg_room_un_selected);
            holder.tvRoom.setTextColor(Color.parseColor("#0F0F22"));
        }
        holder.tvRoom.setText(item.getRoomName());
    }

    public Room getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvRoom;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvRoom = itemView.findViewById(R.id.tv_room);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
