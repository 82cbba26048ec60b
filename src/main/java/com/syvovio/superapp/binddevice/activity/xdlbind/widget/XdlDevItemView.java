/*
 * A device row view that inflates its own layout, shows a name and a room, and hands the modify
 * listener straight to the modify label. It also turns the power icon into a throttled on/off
 * toggle. The power state lives only in mIsPowerOn and changes only through accepted icon clicks.
 * Each accepted click swaps the icon, flips the flag and reports the new state to the listener.
 */
package com.syvovio.superapp.binddevice.activity.xdlbind.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.utils.ToastUtils;

public class XdlDevItemView extends ConstraintLayout {
    private static final String TAG = "XdlDevItemView";
    private final Context context;
    private Drawable bgDrawable;
    private TextView tvModify;
    private TextView tvName;
    private TextView tvRoom;
    private ImageView ivPower;

    /**
     * Starts false, so the first accepted click shows the power-on image and reports true.
     */
    private boolean mIsPowerOn;

    /**
     * Time of the last accepted power click; rejected clicks leave it unchanged, and its initial 0
     * lets the first click through.
     */
    private long mClickTime;

    public interface OnModifyClickListener {
        void onModifyClick(boolean isPowerOn);
    }

    public XdlDevItemView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context)
                .inflate(R.layout.view_xdl_dev_item, this, true);

        tvName = findViewById(R.id.tv_name);
        tvRoom = findViewById(R.id.tv_room);
        tvModify = findViewById(R.id.tv_modify);
        ivPower = findViewById(R.id.iv_power);

        bgDrawable = getContext().getDrawable(R.drawable.bg_xdl_power_icon);
        setBackground(bgDrawable);
    }

    public void setName(String name) {
        tvName.setText(name);
    }

    public String getName(){
        return tvName.getText().toString();
    }

    public void setRoom(String room) {
        tvRoom.setText(room);
    }

    public String getRoom(){
        return tvRoom.getText().toString();
    }

    public void setOnModifyClickListener(View.OnClickListener listener) {
        tvModify.setOnClickListener(listener);
    }

    public void setOnPowerClickListener(OnModifyClickListener listener) {
        ivPower.setOnClickListener(view -> {
            // Clicks under 1000 ms after the last accepted one are dropped with a toast. If a
            // click was accepted at 5000, one at 5600 is ignored and one at 6000 passes, since
            // 1000 is not under 1000.
            if( (System.currentTimeMillis() - mClickTime) < 1000){
                ToastUtils.show("操作太快，请稍后再试");
                return;
            }
            bgDrawable.setHotspot(view.getX() + view.getLeft(), view.getY() + view.getTop());
            // Pressed is set here and cleared on a later message-loop pass, so the background
            // drawable shows its pressed feedback from the hotspot just set.
            setPressed(true);

            post(() -> setPressed(false));
            mClickTime = System.currentTimeMillis();
            // The icon is set to the image of the state the click flips to.
            ivPower.setImageResource(mIsPowerOn ? R.drawable.ic_xdl_power_off : R.drawable.ic_xdl_power_on);
            mIsPowerOn = !mIsPowerOn;
            if (null != listener) {
                listener.onModifyClick(mIsPowerOn);
            }
        });
    }
}
