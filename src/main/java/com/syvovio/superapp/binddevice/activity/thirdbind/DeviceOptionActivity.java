/*
 * Lets the user name a newly network-configured device and choose a room for it, then opens the
 * device's control page. initData takes either a Zigbee item passed as JSON in the intent or a
 * DeviceInfo from SharedPref, and derives the serial, model and category from whichever is
 * present. It then posts a network-config record and loads the cloud nickname and the family's
 * room list. The room list may be extended with recommended rooms and is shown with a trailing "+"
 * entry for creating a room. On Next, a Zigbee device is renamed and moved in one request;
 * otherwise the nickname is changed only if edited, and the device is then placed in the chosen
 * room. The final placement request calls goHome whether it succeeds or fails.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.base.util.Service;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.adapter.RoomAdapter;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.bean.Room;
import com.syvovio.superapp.binddevice.bean.ZbItemInfo;
import com.syvovio.superapp.binddevice.utils.ActivityUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.binddevice.view.InputPopup;
import com.syvovio.superapp.devcontrol.BleControlActivity;
import com.syvovio.superapp.devcontrol.ControlDeviceActivity;
import com.syvovio.superapp.login.view.ErrorTipView;
import com.syvovio.superapp.usercenter.UserCenter;
import com.syvovio.superapp.utility.AppCacheUtils;
import com.syvovio.superapp.utility.CommDataUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.elvalio.net.bean.ResponseBean;
import com.pelmevia.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceOptionActivity extends BaseActivity {
    /**
     * Intent extra key; a non-empty value switches the screen into Zigbee mode and supplies the
     * initial name.
     */
    public static String ZIGBEE_DEV_INFO = "ZIGBEE_DEV_INFO";
    @BindView(R.id.device_name)
    EditText mEtDeviceName;
    @BindView(R.id.clear_input)
    ImageView clearButton;
    @BindView(R.id.rv_rooms)
    RecyclerView rv_rooms;
    /**
     * Time of the last accepted Next tap, used for the 1500 ms debounce in onViewClicked.
     */
    private long clickTime;
    @BindView(R.id.tv_name_error_tips)
    ErrorTipView tv_name_error_tips;


    /**
     * initData sets mZbItemInfo when the intent carries Zigbee JSON and mDeviceInfo otherwise;
     * most methods branch on which one is non-null.
     */
    private DeviceInfo mDeviceInfo;
    private ZbItemInfo mZbItemInfo;
    private String devSn;
    private String devModel;
    private String categoryId;
    private String nickName;

    private RoomAdapter mRoomAdapter;
    /**
     * Rebuilt by getRoomList and handed to RoomAdapter. Entries are the family's rooms (type 1),
     * then recommended rooms (type 2), then a "+" placeholder as the last entry.
     */
    private final List<Room> myRooms = new ArrayList<>();
    private Room selectedRoom;
    private InputPopup inputPopup;
    /**
     * Id of the room whose roomType is -1; that room is hidden from the list and serves as
     * oldRoomId in deviceRemoveRoom.
     */
    int defaultRoomId;

    @Override
    public void initData(Bundle savedInstanceState) {
        String zbInfoJson = getIntent().getStringExtra(ZIGBEE_DEV_INFO);
        if (!TextUtils.isEmpty(zbInfoJson)) {
            mZbItemInfo = JsonUtil.fromJson(zbInfoJson, ZbItemInfo.class);
            mEtDeviceName.setText(mZbItemInfo.getName());
            // Puts the caret after the prefilled Zigbee name.
            mEtDeviceName.setSelection(mZbItemInfo.getName().length());
        } else {
            mDeviceInfo = SharedPref.getInstance().getDeviceInfo();
        }
        HmLogUtil.d(TAG, "initData " + mDeviceInfo);
        // Zigbee items use typeId for both the model and the category.
        devSn = mDeviceInfo == null ? mZbItemInfo.getSn() : mDeviceInfo.getSn();
        devModel = mDeviceInfo == null ? mZbItemInfo.getTypeId() : mDeviceInfo.getDevModelCode();
        categoryId = mDeviceInfo == null ? mZbItemInfo.getTypeId() : mDeviceInfo.getDy_big_code();

        // familyId must be read before saveKydData and reTry, because both send it.
        familyId = CommDataUtil.getIns().getFamilyId();

        mEtDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the field has text.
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

        // Fire-and-forget: the outcome is only logged and nothing else waits on it.
        saveKydData();

        reTry();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_option;
    }

// region 保存快一点配网接口

    private void saveKydData() {
        // Sends one record wrapped in a JSON array, holding the user cid, family, serial, model,
        // category and the current time formatted by Kits.Date.
        JSONObject jo = JsonUtil.getJsonObject();
        JsonUtil.put(jo, "cid", UserCenter.getInstance().getUserInfo().getCid());
        JsonUtil.put(jo, "familyId", familyId);
        JsonUtil.put(jo, "productSn", devSn);
        JsonUtil.put(jo,"setNetTime", Kits.Date.getYmdhms(System.currentTimeMillis()));
        JsonUtil.put(jo, "channelCode", "1");
        JsonUtil.put(jo, "channelName", "智慧家居");
        JsonUtil.put(jo, "productModel", devModel);
        JsonUtil.put(jo, "appOs", 1);
        JsonUtil.put(jo, "category", categoryId);

        JSONArray jsonArray = new JSONArray();
        JsonUtil.put(jsonArray, 0, jo);

        HttpNetWork.getInstance().postStr(Service.SAVE_KYD_NET, jsonArray.toString(), (response, object) -> {
            HmLogUtil.d(TAG, "保存快一点配网信息结果： " + object);
        }, new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int code, String desc, JSONObject json) {
                super.error(code, desc, json);
                HmLogUtil.d(TAG, "保存快一点配网信息失败： " + json);
            }
        });
    }
// endregion

    @Override
    public void reTry() {
        // TYPE_ALL starts the nickname and room loads immediately, without counting or delaying.
        super.reTry();
        getCloudData(TYPE_ALL);
    }

    @OnClick({R.id.bt_next, R.id.clear_input})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.clear_input:
                mEtDeviceName.setText("");
                break;
            case R.id.bt_next:
                long l = System.currentTimeMillis();
                // Taps within 1500 ms of the last accepted tap are dropped without updating
                // clickTime. With clickTime 1000, a tap at 2000 is ignored and a tap at 2600 goes
                // through.
                if (l - clickTime < 1500) {
                    return;
                }
                clickTime = l;
                String s = mEtDeviceName.getText().toString();
                if (TextUtils.isEmpty(s)) {
                    ToastUtils.show("请输入设备名称");
                    return;
                }
                // Length counts UTF-16 chars, so a name of 13 characters is rejected.
                if (s.length() > 12) {
                    ToastUtils.show("请输入12个字以内的字符");
                    return;
                }
                // Accepts only ASCII letters, digits and the CJK range 4E00–9FA5. The test runs on
                // the trimmed text, while s itself is what gets sent.
                if (!mEtDeviceName.getText().toString().trim().matches("^([A-Za-z]|[0-9]|[\u4E00-\u9FA5]){0,}$")) {
                    ToastUtils.show("名称只支持中英文及数字");
                    return;
                }
                // Zigbee devices skip the nickname service and go straight to rename-and-move.
                if (mZbItemInfo != null) {
                    zbRenameAndMove(s);
                    return;
                }

                // cloudName is the raw server nickname; when unchanged no rename is sent. It stays
                // "" if the fetch failed, so any non-empty name then triggers modifyNickname.
                if (cloudName.equals(s)) {
                    bindFamily();
                } else {
                    modifyNickname(s);
                }
                break;
        }
    }

//region 雲端数据相关 region //////////////////////////////////////////// 云端数据相关 region

    private static final String TYPE_ALL = "typeAll";
    private static final String TYPE_NICKNAME = "typeNickName";
    private static final String TYPE_ROOM_LIST = "typeRoomList";
    private static final String TYPE_RECOMMEND = "typeRecommend";
    int reTryNum;

    /**
     * Central retry scheduler. Every non-ALL type re-runs its request after 500 ms, posted on the
     * error-tips view. A single reTryNum is shared across all types.
     */
    private void getCloudData(String type) {
        if (TYPE_ALL.equals(type)) {
            getDeviceNickName();
            getRoomList(null);
            return;
        }
        // A null bound view means the views are gone, so no retry is scheduled.
        if (tv_name_error_tips == null) {
            return;
        }
        reTryNum++;
        // After twelve scheduled retries in total, the thirteenth failure shows the network error
        // instead of retrying.
        if (reTryNum > 12) {
            showNetError();
            return;
        }
        switch (type) {
            case TYPE_NICKNAME:
                tv_name_error_tips.postDelayed(this::getDeviceNickName, 500);
                break;
            case TYPE_ROOM_LIST:
                tv_name_error_tips.postDelayed(() -> getRoomList(null), 500);
                break;
            case TYPE_RECOMMEND:
                tv_name_error_tips.postDelayed(() -> getRecommendRoomList(null), 500);
                break;
            default:
                break;
        }
    }

    int familyId;

    /**
     * roomName is the room to preselect after loading, for example a room the user just created;
     * null keeps the default first selection.
     */
    private void getRoomList(String roomName) {
        String url = "https://app-api.example/security/saserver/family/room/getroomlist?familyId="
                + familyId;
        JSONObject json = JsonUtil.getJsonObject();
        HttpNetWork.getInstance().post(url, json, (response, object) -> {
            //房间列表数据

            myRooms.clear();
            JSONArray jsonArray = JsonUtil.getJsonArrayFromJsonObject(object, "data");
            List<Room> rooms = JsonUtil.fromJsonArray(jsonArray, Room.class);
            for (int i = 0; i < rooms.size(); i++) {
                Room room = rooms.get(i);
                if (room.getRoomType() != -1) {
                    room.type = 1;
                    myRooms.add(room);
                } else {
                    defaultRoomId = room.getRoomId();
                }
            }
            // Recommendations are fetched only for non-Zigbee devices with fewer than 12 own
            // rooms. For example, 5 rooms leads to a merge with the recommended rooms, while 12
            // rooms displays the list as it is.
            if (myRooms.size() < 12 && mDeviceInfo != null) {
                getRecommendRoomList(roomName);
            } else {
                loadingComplete();
                setRoomAdapter(roomName);
            }
        }, new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int code, String desc) {
                // Any failure re-enters the shared retry counter.
                getCloudData(TYPE_ROOM_LIST);
            }
        });
    }

    private void getRecommendRoomList(String roomName) {
        // In Zigbee mode there is no category to query, so a scheduled TYPE_RECOMMEND retry does
        // nothing here.
        if (mDeviceInfo == null) {
            return;
        }
        String url = "https://app-api.example/security/saserver/family/queryDevRecoRoom";
        JSONObject json = JsonUtil.getJsonObject();
        JsonUtil.put(json, "devType", "1");
        JsonUtil.put(json, "categoryCode", mDeviceInfo.getDy_big_code());
        HttpNetWork.getInstance().post(url, json, (response, object) -> {
            //房间列表数据
            List<Room> rooms = JsonUtil.fromJsonArray(object.optJSONArray("data"), Room.class);
            // A recommended room is added only if no existing room has the same name, and it is
            // marked type 2 so bindFamily creates it before moving the device.
            for (Room room : rooms) {
                boolean isExist = false;
                for (Room myRoom : myRooms) {
                    if (room.getRoomName().equals(myRoom.getRoomName())) {
                        isExist = true;
                        break;
                    }
                }

                if (!isExist) {
                    room.type = 2;
                    myRooms.add(room);
                }
            }
            // Both load paths end here or in getRoomList's else branch, which hide loading and
            // build the adapter.
            loadingComplete();
            setRoomAdapter(roomName);
        }, new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int code, String desc) {
                getCloudData(TYPE_RECOMMEND);
            }
        });
    }

    private void setRoomAdapter(String roomName) {
        // The "+" entry is always appended last; the click handler detects it by index, not by
        // name.
        Room addRoom = new Room();
        addRoom.setRoomName("+");
        myRooms.add(addRoom);

        int checked = 0;//默认选中第一个房间

        // The requested room is matched by name. If several match, the last match wins, and each
        // matching room gets its checked flag set.
        if (!TextUtils.isEmpty(roomName)) {
            for (int i = 0; i < myRooms.size(); i++) {
                Room room = myRooms.get(i);
                if (Objects.equals(room.getRoomName(), roomName)) {
                    room.setChecked(true);
                    checked = i;
                }
            }
        }

        // Index 0 is checked when nothing matched or the match was the first room. With no rooms
        // at all, index 0 is the "+" entry itself.
        if (checked == 0) {
            myRooms.get(0).setChecked(true);
        }

        mRoomAdapter = new RoomAdapter(myRooms, index -> {
            // The last index is the "+" entry and opens the create-room popup.
            if (index == myRooms.size() - 1) {
                // 新增房间
				if (myRooms.size() >= 20) {
					ToastUtils.show("此家庭下的房间数量已超上限");
				} else {
					inputPopup = new InputPopup.Builder(this)
                        .setTitle("新建房间")
                        .setOnConfirmListener(text -> {
                            // Same length and character rules as the device name, but an empty
                            // text is not rejected here.
                            if (text.length() > 12) {
                                ToastUtils.show("请输入12个字以内的字符");
                                return;
                            }
                            if (!text.trim().matches("^([A-Za-z]|[0-9]|[\u4E00-\u9FA5]){0,}$")) {
                                ToastUtils.show("名称只支持中英文及数字");
                                return;
                            }
                            inputPopup.dismiss();
                            // Creates the room without the device; on success getRoomList reloads
                            // the list with the new room preselected.
                            addRoom(text, false);
                        }).build();
                    inputPopup.show();
				}
            } else {
                // Any other tap only changes selectedRoom; placement happens on Next.
                selectedRoom = myRooms.get(index);
            }
        });
        selectedRoom = myRooms.get(checked);
        mRoomAdapter.setCheckPos(checked);

        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        rv_rooms.setLayoutManager(flexboxLayoutManager);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rv_rooms.getLayoutParams();
        // Limits the flex list to 350 dp so the layout below it stays visible.
        params.matchConstraintMaxHeight = Kits.Dimens.dpToPxInt(this, 350);
        rv_rooms.setLayoutParams(params);
        rv_rooms.setAdapter(mRoomAdapter);
    }

    /**
     * Has two modes: with isAddDevToRoom the new room is created with this device inside it and
     * the flow finishes; without it, only the room is created and the list reloads.
     */
    private void addRoom(String roomName, boolean isAddDevToRoom) {
        showLoadingDialog("添加房间中");
        String url = "https://app-api.example/security/saserver/family/room/addroom";
        JSONObject json = JsonUtil.getJsonObject();
        JsonUtil.put(json, "cId", UserCenter.getInstance().getUserInfo().getCid());
        JsonUtil.put(json, "familyId", familyId);
        JsonUtil.put(json, "roomType", "0");
        JsonUtil.put(json, "roomName", roomName);
        // The device is sent as type "1" with its serial as devId.
        if (isAddDevToRoom) {
            JSONArray jsonArray = JsonUtil.getJsonArray();
            JSONObject devJson = JsonUtil.getJsonObject();
            JsonUtil.put(devJson, "type", "1");
            JsonUtil.put(devJson, "devId", devSn);
            jsonArray.put(devJson);
            JsonUtil.put(json, "devs", jsonArray);
        }
        HttpNetWork.getInstance().post(url, json, (response, object) -> {
            dissmissLoadingDialog();
            // In device mode success and failure both go home, because the room creation is the
            // final placement step.
            if (isAddDevToRoom) {
                goHome();
            } else {
                getRoomList(roomName);
                ToastUtils.show("添加新房间成功");
            }
        }, new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int code, String desc) {
                dissmissLoadingDialog();
                if (isAddDevToRoom) {
                    goHome();
                } else {
                    showToast(desc);
                }
            }
        });
    }
// endregion

//region 设备昵称相关 region ////////////////////////////////////// 设备昵称相关 region

    String cloudName = "";

    /**
     * Zigbee mode already has its name from the intent, so there is nothing to fetch.
     */
    private void getDeviceNickName() {
        if (mDeviceInfo == null) {
            return;
        }

        String url = "https://device-center.example/security/cdc-whitegoods/user/getnickname";
        JSONObject info = JsonUtil.getJsonObject();
        JsonUtil.put(info, "sn", devSn);
        JsonUtil.put(info, "familyId", familyId);
        JSONObject requestData = JsonUtil.getJsonObject();
        // The service expects the sn and familyId nested under a "phone" key.
        JsonUtil.put(requestData, "phone", info);

        HttpNetWork.getInstance().requestDataWithToken(url, requestData, new HttpNetWork.Lisenter() {
            @Override
            public void success(ResponseBean response, JSONObject object) {
                // "1000" is the success code. nickName falls back to a default label when empty,
                // while cloudName keeps the raw value for the change check in onViewClicked.
                if (response.getCode().equals("1000")) {
                    nickName = JsonUtil.getString(object, "nickname");
                    cloudName = object.optString("nickname");
                    if (TextUtils.isEmpty(nickName)) {
                        nickName = "我的设备";
                    }
                } else {
                    // On a non-success code no retry is made; the default label is shown instead.
                    showNetError("获取昵称失败");
                    nickName = "我的设备";
                }
                mEtDeviceName.setText(nickName);
                mEtDeviceName.setSelection(nickName.length());
            }

            @Override
            public void error(VolleyError error) {
                // Only transport errors retry through getCloudData.
                getCloudData(TYPE_NICKNAME);
            }
        });
    }

    private void modifyNickname(String nickname) {
        showLoadingDialog("设置昵称中...");
        String url = "https://device-center.example/security/cdc-whitegoods/user/modifydevicenickname";
        JSONObject json = JsonUtil.getJsonObject();
        JSONObject request = new JSONObject();
        JsonUtil.put(request, "sn", devSn);
        JsonUtil.put(request, "familyId", familyId);
        JsonUtil.put(request, "nickname", nickname);
        JsonUtil.put(json, "phone", request);
        HttpNetWork.getInstance().requestDataWithToken(url, json, new HttpNetWork.Lisenter() {
            @Override
            public void success(ResponseBean response, JSONObject jsonObject) {
                dissmissLoadingDialog();
                // After a successful rename the device is placed in the room. Code "3001" means
                // the name duplicates another device and is shown inline; other codes show the
                // server msg. None of these failures leave the screen.
                if (response.getCode().equals("1000")) {
                    bindFamily();
                } else if (response.getCode().equals("3001")) {//重名
                    tv_name_error_tips.setText("该名称与已有设备重复，请修改");
                    tv_name_error_tips.setVisibility(View.VISIBLE);
                } else {
                    tv_name_error_tips.setText(jsonObject.optString("msg"));
                    tv_name_error_tips.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void error(VolleyError error) {
                dissmissLoadingDialog();
                // A transport error skips room placement entirely and leaves the screen.
                goHome();
            }
        });
    }

    /**
     * A recommended room (type 2) does not exist in the family yet, so it is created with the
     * device inside. Other rooms use changeroom. With no room selected, nothing happens.
     */
    private void bindFamily() {
        if (selectedRoom == null) {
            return;
        }
        if (selectedRoom.type == 2) {
            addRoom(selectedRoom.getRoomName(), true);
        } else {
            deviceRemoveRoom();
        }
    }

    /**
     * Moves the device from the hidden default room to the selected one, with all parameters in
     * the query string. defaultRoomId stays 0 if no roomType -1 room was returned.
     */
    private void deviceRemoveRoom() {

        JSONObject json = JsonUtil.getJsonObject();
        String url = "https://app-api.example/security/saserver/family/device/changeroom?oldRoomId="
                + defaultRoomId;
        url += "&newRoomId=" + selectedRoom.getRoomId();
        url += "&devId=" + devSn;
        url += "&cId=" + UserCenter.getInstance().getUserInfo().getCid();

        HttpNetWork.getInstance().post(url, json, (response, object) -> {
            dissmissLoadingDialog();
            goHome();
        }, new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int code, String desc) {
                goHome();
            }
        });
    }

    /**
     * Renames the Zigbee device and sets its room in one batch request with devType 3; success and
     * failure both go home.
     */
    private void zbRenameAndMove(String devName) {

        JSONObject json = JsonUtil.getJsonObject();

        JsonUtil.put(json, "devId", mZbItemInfo.getId());
        JsonUtil.put(json, "devType", 3);
        JsonUtil.put(json, "devName", devName);
        // selectedRoom is set only after the room list loads, so tapping Next before that returns
        // here without sending a request.
        if (selectedRoom == null) {
            return;
        }
        JsonUtil.put(json, "roomId", selectedRoom.getRoomId());

        JSONArray jsonArray = JsonUtil.getJsonArray();
        jsonArray.put(json);

        JSONObject requestJson = JsonUtil.getJsonObject();
        JsonUtil.put(requestJson, "cid", UserCenter.getInstance().getUserInfo().getCid());
        JsonUtil.put(requestJson, "familyId", familyId);
        JsonUtil.put(requestJson, "devIds", jsonArray);

        String url = "https://app-api.example/security/saserver/dev/renameAndmove";

        HttpNetWork.getInstance().post(url, requestJson, (response, object) -> {
            goHome();
        }, new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int code, String desc) {
                goHome();
            }
        });
    }

// endregion

    private void goHome() {
        // When this flag is set, the flow returns to the existing ControlDeviceActivity instead of
        // opening a new control page.
        if (AppCacheUtils.getIns().getBoolean("CONTROL_DEV_CONFIG_NETWORK")) {
            ActivityUtils.backTargetActivity(ControlDeviceActivity.class);
            return;
        }
        if (rv_rooms != null) {
            // The loading dialog appears only if this screen is still on top and alive 600 ms
            // later, which keeps it from showing over the next page.
            rv_rooms.postDelayed(() -> {
                if (!isFinishing() && !isDestroyed() && ActivityUtils.isTopActivity(DeviceOptionActivity.class, this)) {
                    showLoadingDialog();
                }
            }, 600);
        }

        // Zigbee devices are identified by uuidValue and others by serial. The entered name and,
        // when one is selected, the room are added to the same payload.
        JSONObject oldBundle = JsonUtil.getJsonObject();
        if (mZbItemInfo != null) {
            JsonUtil.put(oldBundle, "uuidValue", mZbItemInfo.getUuidValue());
        } else {
            JsonUtil.put(oldBundle, "sn", devSn);
        }
        JsonUtil.put(oldBundle, "name", mEtDeviceName != null ? mEtDeviceName.getText().toString() : "");
        if (selectedRoom != null) {
            JsonUtil.put(oldBundle, "roomId", selectedRoom.getRoomId());
            JsonUtil.put(oldBundle, "roomName", selectedRoom.getRoomName());
        }

        // Single-BLE devices open the BLE control page; all others, Zigbee included, open
        // ControlDeviceActivity.
        Class<?> targetClazz = mDeviceInfo != null && mDeviceInfo.isSingleBle() ? BleControlActivity.class : ControlDeviceActivity.class;

        ActivityUtils.setIntoControlPageEvent(oldBundle, targetClazz);
    }

}
