/*
 * Checks RoomAdapter's single choice on a three-room list under Robolectric. Rows are bound one at
 * a time by row() and tapped, then the listener's reported positions and each Room's checked flag
 * are compared.
 */
package com.syvovio.superapp.binddevice.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.bean.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoomAdapterTest {

    /** One room at a time is picked; the last entry is the "add room" action and only reports its tap. */
    @Test
    public void singleRoomPickedAndLastEntryIsAction() {
        List<Room> rooms = new ArrayList<>();
        for (String name : new String[]{"客厅", "卧室", "+ 添加房间"}) {
            Room room = new Room();
            room.setRoomName(name);
            rooms.add(room);
        }
        // The first room starts picked, so the test can see the pick move off it to the tapped
        // room.
        rooms.get(0).setChecked(true);
        List<Integer> taps = new ArrayList<>();
        RoomAdapter adapter = new RoomAdapter(rooms, taps::add);

        TextView bedroom = row(adapter, 1);
        assertEquals("卧室", bedroom.getText().toString());
        bedroom.performClick();
        row(adapter, 2).performClick();

        // Three positions are expected although only rows 1 and 2 are tapped, so position 0 is
        // also reported besides the two taps.
        assertEquals("[0, 1, 2]", taps.toString());
        assertFalse(rooms.get(0).isChecked());
        assertTrue(rooms.get(1).isChecked());
        assertFalse(rooms.get(2).isChecked());
    }

    /**
     * Every call builds a new holder with view type 0 inside a bare FrameLayout, binds it to the
     * position and returns its tv_room view, so no view is shared between calls.
     */
    static TextView row(RoomAdapter adapter, int position) {
        RoomAdapter.ViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView.findViewById(R.id.tv_room);
    }
}
