/*
 * A popup for renaming a device and choosing its room within the current family. Building it wires
 * the views and loads the room list into myRooms. Entry 0 is always a "+" add item (type 0),
 * followed by the family's rooms (type 1), then recommended rooms (type 2) until the list holds 12
 * entries. Confirming validates the name and the chosen room, and renames the device only if the
 * name differs from the one given to setDevName. setRoom then resolves the room, and moveDevToRoom
 * moves the device, notifies the dismiss listener and closes. Any failed request hides loading and
 * shows the retry view, whose button reloads the list.
 */
package com.syvovio.superapp.binddevice.activity.xdlbind.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.binddevice.bean.Room;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.binddevice.view.InputDialog;
import com.syvovio.superapp.binddevice.view.InputPopup;
import com.syvovio.superapp.binddevice.view.MultiLineRadioGroup;
import com.syvovio.superapp.popup.BasePopup;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.CommDataUtil;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.bean.ResponseBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.R;
import org.json.JSONArray;
import org.json.JSONObject;

public class XdlModifyNamePopupWindow extends BasePopup implements InputDialog.ConfirmDialogListener {
    private static final String TAG = "XdlModifyNamePopupWindow";
    LinearLayout loadingView;
    LinearLayout netErrorView;
    MultiLineRadioGroup roomsLayout;
    EditText mEtDeviceName;
    TextView tv_name_hint;
    /**
     * Name last given by setDevName; gotoNext skips the rename request when the typed name equals
     * it.
     */
    String cloudName = "";
    ImageView clearButton;
    /**
     * The same list is handed to roomsLayout, so chooser positions index into it directly.
     */
    private final List<Room> myRooms = new ArrayList<>();
    int familyId;
    /**
     * Must be set through setDevId before confirming, since the rename, move and recommended add
     * requests all send it.
     */
    private int mDevId;
    private Room selectedRoom = null;
    private InputPopup inputPopup;
    /**
     * Index to select after a load; 1 is the first entry after the "+" item.
     */
    int checkPosition = 1;
    public XdlModifyNamePopupWindow(Context context) {
        super(context);
        initView(getContentView());
    }

    public void initView(View root) {
        // Setting even a null click listener makes the container clickable, so taps on it are
        // consumed there.
        root.findViewById(R.id.ll_container).setOnClickListener(null);
        root.findViewById(com.syvovio.smarthome.R.id.iv_close).setOnClickListener(view -> dismiss());
        root.findViewById(com.syvovio.smarthome.R.id.bt_retry).setOnClickListener(view -> getData());

        loadingView = root.findViewById(com.syvovio.smarthome.R.id.ll_loading);
        netErrorView = root.findViewById(com.syvovio.smarthome.R.id.cl_net_work_error);
        roomsLayout = root.findViewById(com.syvovio.smarthome.R.id.rooms);
        mEtDeviceName = root.findViewById(com.syvovio.smarthome.R.id.device_name);
        tv_name_hint = root.findViewById(com.syvovio.smarthome.R.id.tv_name_hint);
        clearButton = root.findViewById(com.syvovio.smarthome.R.id.clear_input);
        clearButton.setOnClickListener(view -> mEtDeviceName.setText(""));
        root.findViewById(com.syvovio.smarthome.R.id.bt_next).setOnClickListener(view -> gotoNext());

        roomsLayout.setChooseListener(new MultiLineRadioGroup.ChooseListener() {
            @Override
            public void onChoose(int position) {
                // -1 means nothing is chosen, and the previous selectedRoom is kept.
                if (position == -1) {
                    return;
                }
                selectedRoom = myRooms.get(position);
            }

            @Override
            public void onClickAddBtn() {
                // The cap counts every list entry, including the "+" item and recommended rooms,
                // so 19 real rooms already reach 20.
                if (myRooms.size() >= 20) {
                    ToastUtils.show("此家庭下的房间数量已超上限");
                    return;
                }
                inputPopup = new InputPopup.Builder(getContext())
                        .setConfirmColor(Color.parseColor("#4285F4"))
                        .setTitle("新建房间")
                        .setOnConfirmListener(name -> {
                            // Rejects names over 12 chars; the pattern then allows only Latin
                            // letters, digits and CJK ideographs in the trimmed name.
                            if (name.length() > 12) {
                                ToastUtils.show("请输入12个字以内的字符");
                                return;
                            }
                            if (!name.trim().matches("^([A-Za-z]|[0-9]|[\u4e00-\u9fa5]){0,}$")) {
                                ToastUtils.show("名称只支持中英文及数字");
                                return;
                            }
                            inputPopup.dismiss();
                            // Creates an ordinary room; on success the list reloads and selects it
                            // by name.
                            addRoom(name, false);
                        })
                        .build();
                inputPopup.show();
            }
        });

        mEtDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Read before getData, because the room-list URL and every request body use it.
        familyId = CommDataUtil.getIns().getFamilyId();

        getData();
    }

    private void gotoNext() {
        String deviceName = mEtDeviceName.getText().toString();
        if (TextUtils.isEmpty(deviceName)) {
            ToastUtils.show("请输入设备名称");
            return;
        }

        if (deviceName.length() > 12) {
            ToastUtils.show("请输入12个字以内的字符");
            return;
        }

        if (Kits.StringUtil.containSpecialCharacters(mEtDeviceName.getText().toString())){
            ToastUtils.show("名称只支持中英文及数字");
            return;
        }
        // Checks run in order and stop at the first failure: empty name, over 12 chars, special
        // characters, then no room chosen.
        if (selectedRoom == null) {
            ToastUtils.show("请选择房间");
            return;
        }
        // cloudName starts empty, but an empty name was already rejected, so the rename is skipped
        // only when the name matches what setDevName set.
        if (cloudName.equals(deviceName)) {
            setRoom();
        } else {
            modifyNickname();
        }
    }

    private void modifyNickname() {
        String url = "https://api.example/security/saserver/dev/rename";
        JSONObject param = JsonUtil.getJsonObject();
        JsonUtil.put(param, "cid", UserCenter.getInstance().getUserInfo().getCid());
        JsonUtil.put(param, "familyId", familyId);
        JsonUtil.put(param, "devId", mDevId);
        // devType is fixed at 3 here and in the move request.
        JsonUtil.put(param, "devType", 3);
        JsonUtil.put(param, "devName", mEtDeviceName.getText().toString());
        HmLogUtil.d(TAG, "modifyNickname param=", param.toString());
        HttpNetWork.getInstance().requestDataWithToken(url, param, new HttpNetWork.Lisenter() {
            @Override
            public void success(ResponseBean bean, JSONObject response) {
                HmLogUtil.d(TAG, "modifyNickname response: " + response.toString());
                // Only code 1000 moves on to the room step. Code 3001 shows a fixed hint, any
                // other code shows the response's msg, and in both cases the popup stays open.
                if (bean.getCode().equals("1000")) {
                    setRoom();
                } else if (bean.getCode().equals("3001")) {
                    tv_name_hint.setText("设备昵称已存在，请重新输入");
                    tv_name_hint.setVisibility(View.VISIBLE);
                } else {
                    tv_name_hint.setText(response.optString("msg"));
                    tv_name_hint.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void error(VolleyError volleyError) {
                HmLogUtil.d(TAG, "modifyNickname error: " + volleyError.getMessage());
                showNetError();
            }
        });
    }

    private void setRoom() {
        // A recommended room (type 2) may not have been created in the family yet
        if (selectedRoom.type == 2) {
            boolean isExit = false;
            // Matched by name among the family's rooms, since a recommended room has no id of the family's own.
            for (Room room : myRooms) {
                // Only family rooms (type 1) count; on a match the selected entry takes that
                // room's id for the move request.
                if (room.type == 1 && room.getRoomName().equals(selectedRoom.getRoomName())) {
                    selectedRoom.setRoomId(room.getRoomId());
                    isExit = true;
                    break;
                }
            }

            if (isExit) {
                moveDevToRoom();
            } else {
                // With isRecommend true, addRoom puts this device in the add request itself and
                // finishes the flow there, so no move request follows.
                addRoom(selectedRoom.getRoomName(), true);
            }
        } else {
            moveDevToRoom();
        }
    }

    private void moveDevToRoom() {
        // A room whose roomType is -1 skips the move request: the listener is told and the popup
        // closes, just as after a successful move.
        if (selectedRoom.getRoomType() == -1) {
            if (null != mOnPopDismissListener) {
                mOnPopDismissListener.onDismiss(mEtDeviceName.getText().toString(), selectedRoom.getRoomName());
            }
            closePop();
            return;
        }
        String url = "https://api.example/security/saserver/dev/move";
        JSONObject param = JsonUtil.getJsonObject();
        JsonUtil.put(param, "cid", UserCenter.getInstance().getUserInfo().getCid());
        JsonUtil.put(param, "familyId", familyId);

        JSONObject dev = new JSONObject();
        JsonUtil.put(dev, "devId", mDevId);
        JsonUtil.put(dev, "code", "");
        JsonUtil.put(dev, "devType", 3);
        // The device is sent as a one-element devIds array.
        JsonUtil.put(param, "devIds", new JSONArray().put(dev));

        JsonUtil.put(param, "roomId", selectedRoom.getRoomId());
        JsonUtil.put(param, "targetFamilyId", "");

        HmLogUtil.d(TAG, "moveDevToRoom param=", param.toString());
        HttpNetWork.getInstance().post(url, param,
                (bean, response) -> {
                    if (null != mOnPopDismissListener) {
                        mOnPopDismissListener.onDismiss(mEtDeviceName.getText().toString(), selectedRoom.getRoomName());
                    }
                    closePop();
                    HmLogUtil.d(TAG, "moveDevToRoom response: " + response.toString());
                }, new HttpNetWork.ErrorLisenter() {
                    @Override
                    public void error(int code, String errorMessage) {
                        HmLogUtil.d(TAG, "moveDevToRoom error code: " + code + ", errorMessage: " + errorMessage);
                        showNetError();
                    }
                });
    }

    private void closePop() {
        // Responses can arrive after the user has closed the popup, so dismiss runs only while it
        // is showing.
        if (isShowing()) {
            dismiss();
        }
    }

    private void getData() {
        loadingView.setVisibility(View.VISIBLE);
        netErrorView.setVisibility(View.GONE);
        // Reset so every reload, including one from the retry button, selects index 1 again.
        checkPosition = 1;
        // An empty name means no room matches by name, so checkPosition stays at 1 unless a room's
        // name is empty.
        getRoomList("");

    }

    private void getRoomList(String roomName) {
        // The list is rebuilt on each load, and the "+" item is re-added first so it stays at
        // index 0.
        myRooms.clear();
        Room addRoom = new Room();
        addRoom.setRoomName("+");
        addRoom.type = 0;
        myRooms.add(addRoom);
        JSONObject param = JsonUtil.getJsonObject();
        String url = "https://api.example/security/saserver/family/room/getroomlist?familyId="
                + familyId;
        HttpNetWork.getInstance().post(url, param,
                (bean, response) -> {
                    HmLogUtil.d(TAG, "getRoomList response: " + response.toString());
                    JSONArray jsonArray = JsonUtil.getJsonArrayFromJsonObject(response, "data");
                    List<Room> roomList = JsonUtil.fromJsonArray(jsonArray, Room.class);
                    for (int i = 0; i < roomList.size(); i++) {
                        Room room = roomList.get(i);
                        // Rooms with roomType -1 never enter the list.
                        if (room.getRoomType() == -1) {
                            continue;
                        }
                        room.type = 1;
                        myRooms.add(room);
                        if (room.getRoomName().equals(roomName)) {
                            // Records the index of the room named roomName, as after adding a
                            // room. With "+" and A already present, a new room B gives
                            // checkPosition 2. If two rooms share the name, the later one wins.
                            checkPosition = myRooms.size() - 1;
                        }
                    }

                    // Fewer than 12 entries, "+" included, triggers a fetch of recommendations to
                    // fill the gap. For example, "+" plus 8 rooms makes 9, so up to 3 are added.
                    if (myRooms.size() < 12) {
                        getRecommendRoomList();
                    } else {
                        // With 12 or more entries the list is shown as is, without
                        // recommendations.
                        loadingComplete();
                        roomsLayout.setData(myRooms, false);
                        roomsLayout.setChoosePosition(checkPosition);
                    }
                }, new HttpNetWork.ErrorLisenter() {
                    @Override
                    public void error(int code, String errorMessage) {
                        HmLogUtil.d(TAG, "getRoomList error code: " + code + ", errorMessage: " + errorMessage);
                        showNetError();
                    }
                });
    }

    private void getRecommendRoomList() {
        String url = "https://api.example/security/saserver/family/queryDevRecoRoom";
        JSONObject param = JsonUtil.getJsonObject();
        JsonUtil.put(param, "devType", "1");
        JsonUtil.put(param, "categoryCode", "ZKXDL");
        HttpNetWork.getInstance().post(url, param,
                (bean, response) -> {
                    HmLogUtil.d(TAG, "getRecommendRoomList response: " + response.toString());
                    JSONArray data = response.optJSONArray("data");
                    List<Room> recommendRoomList = JsonUtil.fromJsonArray(data, Room.class);
                    for (Room recommendRoom : recommendRoomList) {
                        if (myRooms.size() >= 12) {
                            break;
                        }

                        // Skipped when any entry already has the same name, so a recommendation
                        // never duplicates a family room.
                        if (isRoomExist(recommendRoom.getRoomName())) {
                            continue;
                        }
                        recommendRoom.type = 2;
                        myRooms.add(recommendRoom);
                    }
                    roomsLayout.setData(myRooms, false);
                    roomsLayout.setChoosePosition(checkPosition);
                    loadingComplete();
                }, new HttpNetWork.ErrorLisenter() {
                    @Override
                    public void error(int code, String errorMessage) {
                        HmLogUtil.d(TAG, "getRecommendRoomList error code: " + code + ", errorMessage: " + errorMessage);
                        showNetError();
                    }
                });
    }

    /**
     * Exact, case-sensitive name match against every entry, the "+" item included.
     */
    private boolean isRoomExist(String roomName) {
        for (Room room : myRooms) {
            if (room.getRoomName().equals(roomName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void confirm(String name) {
        addRoom(name, false);
    }

    private void addRoom(String roomName, boolean isRecommend) {
        String url = "https://api.example/security/saserver/family/room/addroom";
        JSONObject param = JsonUtil.getJsonObject();
        JsonUtil.put(param, "cId", UserCenter.getInstance().getUserInfo().getCid());
        JsonUtil.put(param, "familyId", familyId);
        JsonUtil.put(param, "roomType", "0");
        JsonUtil.put(param, "roomName", roomName);
        // Only for a recommended selection does the request also carry this device in a devs entry
        // of type "3", with devId as a string.
        if (isRecommend && selectedRoom.type == 2) {
            JSONArray recommendRooms = JsonUtil.getJsonArray();
            JSONObject recommendRoom = JsonUtil.getJsonObject();
            JsonUtil.put(recommendRoom, "type", "3");
            JsonUtil.put(recommendRoom, "devId", mDevId + "");
            recommendRooms.put(recommendRoom);
            JsonUtil.put(param, "devs", recommendRooms);
        }
        HmLogUtil.d(TAG, "addRoom param=", param.toString());
        HttpNetWork.getInstance().post(url, param,
                (bean, response) -> {
                    HmLogUtil.d(TAG, "addRoom response: " + response.toString());
                    // A recommended-room add ends the flow: notify, reload with no name, then
                    // close. An ordinary add reloads, selects the new room by name and keeps the
                    // popup open.
                    if (isRecommend&& selectedRoom.type == 2) {
                        if (null != mOnPopDismissListener) {
                            mOnPopDismissListener.onDismiss(mEtDeviceName.getText().toString(), selectedRoom.getRoomName());
                        }
                        getRoomList("");
                        closePop();
                    } else {
                        getRoomList(roomName);
                        ToastUtils.show("添加新房间成功");
                    }
                }, new HttpNetWork.ErrorLisenter() {
                    @Override
                    public void error(int code, String errorMessage) {
                        HmLogUtil.d(TAG, "addRoom error code: " + code + ", errorMessage: " + errorMessage);
                        showNetError();
                    }
                });
    }

    private void loadingComplete() {
        loadingView.setVisibility(View.GONE);
    }

    private void showNetError() {
        loadingView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.VISIBLE);
    }



    private OnPopDismissListener mOnPopDismissListener;

    public void setDevId(int devId) {
        this.mDevId = devId;
    }


    /**
     * Sets the rename baseline and fills the field, which also shows the clear button through the
     * text watcher.
     */
    public void setDevName(String name) {
        cloudName = name;
        mEtDeviceName.setText(name);
    }

    /**
     * Selects the last entry named nameArea. Before rooms load, only the "+" item is present, and
     * an empty name selects nothing. A later list load resets the selection to checkPosition.
     */
    public void setRoom(String nameArea) {
        for (int i = 0; i < myRooms.size(); i++) {
            Room room = myRooms.get(i);
            if (!TextUtils.isEmpty(nameArea) && room.getRoomName().equals(nameArea)) {
                roomsLayout.setChoosePosition(i);
            }
        }
    }

    /**
     * Receives the typed device name and the chosen room's name when the flow ends.
     */
    public interface OnPopDismissListener {
        void onDismiss(String devName, String areaName);
    }

    public void setOnPopDismissListener(OnPopDismissListener listener){
        this.mOnPopDismissListener =  listener;
    }

    @Override
    public int getLayoutViewId() {
        return com.syvovio.smarthome.R.layout.pop_xdl_modify_name;
    }
}
