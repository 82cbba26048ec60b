/*
 * Shows a remote screen's video on the phone in landscape and sends touch and key input back. Once
 * the surface exists, a decoder is bound to it and a background thread opens a socket to the
 * mirror address. A second thread then reads frames, each a 16-byte header followed by a payload,
 * into a shared buffer and hands each one to the decoder, which renders straight onto the surface.
 * Touches on the video become packed touch packets and control-panel presses become key codes,
 * both written through TvCommUtil. Losing the surface, a read error or destruction closes the
 * socket, and mIsConnected tells the reader whether that failure was expected.
 */
package com.syvovio.superapp.binddevice.activity.tvbind;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.ByteUtils;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCommUtil;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvP2pUtil;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.utility.AppUtil;
import com.hm.logutil.HmLogUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 手机同屏
 */
public class TvSameScreenActivity extends BaseActivity implements View.OnTouchListener {

  // MediaCodec 相关
  private MediaCodec mMediaCodec;
  private SurfaceView surfaceView;
  private ConstraintLayout clControl;
  private ImageView ivCtrl;
  private ImageView ivExit;

  //网络相关
  private Socket mSocket;
  private OutputStream mOutStream;
  private InputStream mInputStream;
  /**
   * Cleared first by disconnect, so the reader thread can tell an intentional close from a dropped
   * connection.
   */
  private boolean mIsConnected;
  /**
   * These three fields together throttle key presses; sendKeyCode reads and updates them.
   */
  private int mLastKeyCode;
  private boolean mIsLastActionDown;
  private long mLastTouchTime;
  /**
   * Frame payload buffer that starts at 1 MiB. readFrame grows it for larger frames and nothing
   * shrinks it again. processVideoFrame reads it right afterwards on the same thread.
   */
  private byte[] mBuffer = new byte[1024 * 1024];

  /**
   * Start point of the current touch on the surface. A value of -1 means the gesture began while
   * the control panel was open, and its remaining events are ignored.
   */
  private int mTouchStartX;
  private int mTouchStartY;
  /**
   * True when the screen is narrower than 16:9, so the video fills the width and the controls sit
   * below it.
   */
  private boolean mIsWideScreen;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    setContentView(R.layout.activity_tv_same_screen);
    initView();
    setSurfaceViewLayout();
    // The decoder needs the surface, so both the decoder and the network connection wait for
    // surfaceCreated; no frame can be read before the codec has been set up.
    surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
      @Override
      public void surfaceCreated(@NonNull SurfaceHolder holder) {
        initMediaCodec(holder.getSurface());
        connectToServer();
      }

      @Override
      public void surfaceChanged(@NonNull SurfaceHolder holder, int i, int i1, int i2) {

      }

      @Override
      public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Closing the socket makes the reader's blocking read fail, which ends that thread.
        disconnect();
      }
    });
  }

  private DisplayMetrics getDisplayMetrics() {
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
    return metrics;
  }

  private void setSurfaceViewLayout() {
    int realWidth = getDisplayMetrics().widthPixels;
    int realHeight = getDisplayMetrics().heightPixels;
    ConstraintLayout.LayoutParams svLp = (ConstraintLayout.LayoutParams) surfaceView.getLayoutParams();
    ConstraintLayout.LayoutParams ivCtrlLp = (ConstraintLayout.LayoutParams) ivCtrl.getLayoutParams();
    ConstraintLayout.LayoutParams ivExitLp = (ConstraintLayout.LayoutParams) ivExit.getLayoutParams();
    int statusBarHeight = AppUtil.getStatusBarHeight(this);
    // Screens at least 16:9 wide keep the full height instead. For example, a 1080 px tall screen
    // with an 80 px status bar gives a 1000 px tall, 1777 px wide video, with the controls moved
    // to its right.
    if (realWidth * 1.0f / realHeight >= 16 / 9f) {
      mIsWideScreen = false;
      svLp.height = realHeight - statusBarHeight;
      svLp.width = (int) (svLp.height * 16f / 9f);
      svLp.topToTop = ConstraintSet.UNSET;

      ivCtrlLp.topToBottom = ConstraintSet.UNSET;
      ivCtrlLp.topToTop = ConstraintSet.PARENT_ID;
      ivCtrlLp.startToEnd = R.id.surface_view;
      ivCtrlLp.startToStart = ConstraintSet.UNSET;
      ivCtrlLp.horizontalBias = 0.5f;

      ivExitLp.startToStart = R.id.iv_ctrl;
      ivExitLp.startToEnd = ConstraintSet.UNSET;
      ivExitLp.endToEnd = ConstraintSet.UNSET;
      ivExitLp.topToBottom = R.id.iv_ctrl;
      ivExitLp.topToTop = ConstraintSet.UNSET;
      ivExitLp.bottomToBottom = ConstraintSet.PARENT_ID;
    } else {
      mIsWideScreen = true;
      svLp.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
      // For a 1920×1200 screen (1.6 < 1.78), the video is 1920 px wide and 1080 px tall; ivCtrl
      // sits below it at 75% across, with ivExit to its right.
      svLp.height = (int) (realWidth * 9f / 16f);

      ivCtrlLp.topToBottom = R.id.surface_view;
      ivCtrlLp.topToTop = ConstraintSet.UNSET;
      ivCtrlLp.startToEnd = ConstraintSet.UNSET;
      ivCtrlLp.startToStart = ConstraintSet.PARENT_ID;
      ivCtrlLp.horizontalBias = 0.75f;

      ivExitLp.startToStart = ConstraintSet.UNSET;
      ivExitLp.startToEnd = R.id.iv_ctrl;
      ivExitLp.endToEnd = ConstraintSet.PARENT_ID;
      ivExitLp.topToBottom = ConstraintSet.UNSET;
      ivExitLp.topToTop = R.id.iv_ctrl;
      ivExitLp.bottomToBottom = ConstraintSet.UNSET;
    }
    // The params were changed in place, but setting them back makes the views request a new
    // layout.
    surfaceView.setLayoutParams(svLp);
    ivCtrl.setLayoutParams(ivCtrlLp);
    ivExit.setLayoutParams(ivExitLp);

  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Recomputes the layout from the new real screen size.
    setSurfaceViewLayout();
  }

  private void initView() {
    // Tapping outside the panel closes it and brings back the two buttons.
    findViewById(R.id.root_container).setOnClickListener(v -> {
      if (clControl.getVisibility() == View.VISIBLE) {
        ivCtrl.setVisibility(View.VISIBLE);
        ivExit.setVisibility(View.VISIBLE);
        clControl.setVisibility(View.GONE);
      }
    });

    surfaceView = findViewById(R.id.surface_view);
    clControl = findViewById(R.id.cl_control);
    // A null listener still makes v_mask clickable, so taps on it are consumed instead of reaching
    // the container behind it.
    findViewById(R.id.v_mask).setOnClickListener(null);
    ivCtrl = findViewById(R.id.iv_ctrl);
    ivExit = findViewById(R.id.iv_exit);
    surfaceView.setOnClickListener(v -> {
      if (clControl.getVisibility() == View.VISIBLE) {
        ivCtrl.setVisibility(View.VISIBLE);
        ivExit.setVisibility(View.VISIBLE);
        clControl.setVisibility(View.GONE);
      }
    });
    ivCtrl.setOnClickListener(v -> {
      clControl.setVisibility(clControl.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
      // In the wide layout the panel does not cover the buttons, so they stay visible.
      if (mIsWideScreen) {
        return;
      }
      ivCtrl.setVisibility(View.GONE);
      ivExit.setVisibility(View.GONE);
    });
    // The surface and every remote-control button share onTouch, which tells them apart by view
    // id.
    surfaceView.setOnTouchListener(this);
    findViewById(R.id.v_top).setOnTouchListener(this);
    findViewById(R.id.v_right).setOnTouchListener(this);
    findViewById(R.id.v_bottom).setOnTouchListener(this);
    findViewById(R.id.v_left).setOnTouchListener(this);
    findViewById(R.id.v_ok).setOnTouchListener(this);
    findViewById(R.id.iv_back).setOnTouchListener(this);
    findViewById(R.id.tv_menu).setOnTouchListener(this);
    findViewById(R.id.iv_home).setOnTouchListener(this);
    findViewById(R.id.iv_minus).setOnTouchListener(this);
    findViewById(R.id.tv_setting).setOnTouchListener(this);
    findViewById(R.id.iv_add).setOnTouchListener(this);
    findViewById(R.id.ll_exit_same).setOnClickListener(v -> {
      onBackPressed();
    });
    ivExit.setOnClickListener(v -> {
      onBackPressed();
    });

  }

  @Override
  protected void onStop() {
    super.onStop();
    // Leaving the foreground runs the same path as the exit buttons.
    onBackPressed();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // onTouch returns false, so each view's own touch handling still runs. Being clickable lets
    // that handling produce clicks, such as the surface click that closes the panel.
    v.setClickable(true);
    switch (v.getId()) {
      case R.id.surface_view:
        if (clControl.getVisibility() == View.VISIBLE) {
          // Marks this gesture as ignored, so its later move and up events are not sent.
          mTouchStartX = -1;
          mTouchStartY = -1;
          v.performClick();
          break;
        }
        // Coordinates are relative to the surface and are sent together with the surface's current
        // size.
        sendTouchCmd((byte) event.getAction(), (int) event.getX(), (int) event.getY(),
            (short) surfaceView.getWidth(), (short) surfaceView.getHeight());
        break;
      case R.id.iv_back:
        sendKeyCode(199, event.getAction());
        break;
      //上
      case R.id.v_top:
        sendKeyCode(188, event.getAction());
        break;
      //右
      case R.id.v_right:
        sendKeyCode(191, event.getAction());
        break;
      //下
      case R.id.v_bottom:
        sendKeyCode(189, event.getAction());
        break;
      //左
      case R.id.v_left:
        sendKeyCode(190, event.getAction());
        break;
      //OK
      case R.id.v_ok:
        sendKeyCode(198, event.getAction());
        break;
      //菜单
      case R.id.tv_menu:
        sendKeyCode(187, event.getAction());
        break;
      //设置
      case R.id.tv_setting:
        sendKeyCode(178, event.getAction());
        break;
      //home
      case R.id.iv_home:
        sendKeyCode(186, event.getAction());
        break;
      //音量+
      case R.id.iv_add:
        sendKeyCode(220, event.getAction());
        break;
      //音量-
      case R.id.iv_minus:
        sendKeyCode(221, event.getAction());
        break;
    }
    return false;
  }

  private void sendKeyCode(int keyCode, int action) {
    // Only presses and releases are sent; the stream of move events during a hold is dropped.
    if (action == MotionEvent.ACTION_MOVE) {
      return;
    }
    // && binds tighter than ||, so an event is dropped if it is a press of the last key within 100
    // ms, or if the previous event was a dropped press. Trace: a press of 188 at t=0 is sent, then
    // its release. A second press at t=50 is dropped and sets mIsLastActionDown. Its release then
    // meets the flag, is dropped as well and clears the flag, so no unmatched release is sent.
    if (action == MotionEvent.ACTION_DOWN && keyCode == mLastKeyCode && System.currentTimeMillis()
        - mLastTouchTime < 100 || mIsLastActionDown) {
      HmLogUtil.d(TAG, "sendKeyCode", keyCode + " touchDown is too fast, wait a moment!");
      mIsLastActionDown = action == MotionEvent.ACTION_DOWN;
      return;
    }
    if (action == MotionEvent.ACTION_DOWN) {
      mLastTouchTime = System.currentTimeMillis();
      mLastKeyCode = keyCode;
    }
    // The last argument tells a press from a release.
    TvCommUtil.getInstance().sendKeyCodeData(keyCode, false, action == MotionEvent.ACTION_DOWN);
  }

  private void sendTouchCmd(byte event, int x, int y, short width, short height) {
    // Only a press can start a gesture; without a recorded start point the rest of the touch is
    // skipped.
    if (event != MotionEvent.ACTION_DOWN && (mTouchStartX == -1 || mTouchStartY == -1)) {
      return;
    }
    if (event == MotionEvent.ACTION_DOWN) {
      mTouchStartX = x;
      mTouchStartY = y;
    } else if (event == MotionEvent.ACTION_MOVE) {
      // A move that lands exactly on the press point is not sent.
      if (x == mTouchStartX && y == mTouchStartY) {
        return;
      }
    }
    HmLogUtil.d(TAG, "sendTouchCmd", "event:" + event + ",x:" + x + ",y:" + y + ",width:" + width + ",height:" + height);
    // Buttons and timestamp are always 0 and pressure is always 1.
    byte[] bytes = buildData(event, 0, x, y, width, height, (short) 1, 0);
    TvCommUtil.getInstance().writeData(278, bytes);
  }

  public byte[] buildData(byte event, int buttons, int x, int y,
                          short width, short height, short pressure, int timestamp) {
    // Field order is event (1 byte); buttons, x and y; width, height and pressure; then timestamp.
    // With 4-byte ints and 2-byte shorts the offsets are 0, 1, 5, 9, 13, 15, 17 and 19, which
    // fills exactly 23 bytes.
    byte[] data = new byte[23];
    int offset = 0;

    byte[] bytes = new byte[]{0x00};
    bytes[0] = event;
    System.arraycopy(bytes, 0, data, offset, bytes.length);
    offset += bytes.length;

    byte[] bytesInt = ByteUtils.int2ByteArray(buttons, false);
    System.arraycopy(bytesInt, 0, data, offset, bytesInt.length);
    offset += bytesInt.length;

    bytesInt = ByteUtils.int2ByteArray(x, false);
    System.arraycopy(bytesInt, 0, data, offset, bytesInt.length);
    offset += bytesInt.length;

    bytesInt = ByteUtils.int2ByteArray(y, false);
    System.arraycopy(bytesInt, 0, data, offset, bytesInt.length);
    offset += bytesInt.length;

    byte[] bytesShort = ByteUtils.short2ByteArray(width, false);
    System.arraycopy(bytesShort, 0, data, offset, bytesShort.length);
    offset += bytesShort.length;

    bytesShort = ByteUtils.short2ByteArray(height, false);
    System.arraycopy(bytesShort, 0, data, offset, bytesShort.length);
    offset += bytesShort.length;

    bytesShort = ByteUtils.short2ByteArray(pressure, false);
    System.arraycopy(bytesShort, 0, data, offset, bytesShort.length);
    offset += bytesShort.length;

    bytesInt = ByteUtils.int2ByteArray(timestamp, false);
    System.arraycopy(bytesInt, 0, data, offset, bytesInt.length);

    return data;
  }

  private void connectToServer() {
    new Thread(() -> {
      try {
        // Runs on a worker thread because Android does not allow network connects on the main
        // thread.
        mSocket = new Socket(TvP2pUtil.getInstance().getMirrorScreenIp(), 33735);
        mOutStream = mSocket.getOutputStream();
        mInputStream = mSocket.getInputStream();
        // Set only after both streams are open, because the reader loop depends on it.
        mIsConnected = true;
        startReceiving();
      } catch (IOException e) {
        // The failure toast and finish must run on the UI thread.
        runOnUiThread(() -> {
          showToast("连接失败, 请检查网络重试");
          finish();
        });
        HmLogUtil.e(TAG, "连接失败: " + e);
      }
    }).start();
  }

  private void startReceiving() {
    new Thread(() -> {
      DataInputStream dis = new DataInputStream(mInputStream);
      while (mIsConnected && !mSocket.isClosed()) {
        try {
          byte[] infoBuffer = new byte[16];
          // readFully blocks until all 16 header bytes arrive. If the stream ends first it throws
          // EOFException, which the catch below handles.
          dis.readFully(infoBuffer); //读取16个字节
          ByteUtils.bytes2Int(infoBuffer, 0, false);
          // The pts comes from header bytes 4–11 and the payload length from bytes 12–15.
          long pts = ByteUtils.bytes2Long(infoBuffer, 4, false);//偏移4个字节，读取8个字节
          int frameLength = ByteUtils.bytes2Int(infoBuffer, 12, false);//偏移12个字节，读取4个字节

          // A negative length is treated the same way as a broken connection.
          if (frameLength < 0) {
            throw new IOException("Invalid frame length: " + frameLength);
          }
          readFrame(dis, frameLength);//读取指定长度视频数据
          processVideoFrame(pts, frameLength);
        } catch (IOException e) {
          HmLogUtil.e(TAG, "连接断开: " + e);
          // After an intentional disconnect the flag is already false, so no toast or finish
          // follows.
          if (mIsConnected) {
            disconnect();
            if (!isFinishing() && !isDestroyed()) {
              runOnUiThread(() -> {
                surfaceView.postDelayed(() -> ToastUtils.show("同屏已结束，可能因电视退出或连接异常"), 100);
                finish();
              });
            }
          }
        }

      }
      // Reached when the flag clears or the socket closes; closing an already closed socket again
      // has no effect.
      disconnect();
    }).start();
  }

  private void readFrame(DataInputStream dis, int frameLength) throws IOException {
    int read = 0;
    // For a 3 MiB frame with a 1 MiB buffer: read 1 MiB, grow to 2 MiB and read 1 MiB more, then
    // grow to 3 MiB and read the last 1 MiB. A frame no larger than the buffer takes a single
    // read.
    while (read < frameLength) {
      if (read == mBuffer.length) {
        mBuffer = Arrays.copyOf(mBuffer, (int) Math.min(frameLength, mBuffer.length * 2L));
      }
      // Reads up to the end of the frame or the end of the current buffer, whichever comes first.
      int n = Math.min(frameLength, mBuffer.length) - read;
      dis.readFully(mBuffer, read, n);
      read += n;
    }
  }

  private void processVideoFrame(long pts, int bufferLength) {
    try {
      if (mMediaCodec != null) {
        // 获取输入缓冲区
        int inputIndex = mMediaCodec.dequeueInputBuffer(-1);
        if (inputIndex >= 0) {
          ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inputIndex);
          if (inputBuffer != null) {
            inputBuffer.put(mBuffer, 0x00, bufferLength);
            // 提交到解码器
            mMediaCodec.queueInputBuffer(inputIndex, 0, bufferLength, pts, 0);
          }
        }
        // 获取输出并渲染到 Surface
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int bufferIndex;
        do {
          // Drains every ready output buffer, waiting at most 100 µs each time; releasing with
          // true renders the buffer to the surface. Any negative result, such as no buffer being
          // ready or a format change, ends the loop.
          bufferIndex = mMediaCodec.dequeueOutputBuffer(info, 100);
          if (bufferIndex >= 0) {
            mMediaCodec.releaseOutputBuffer(bufferIndex, true);
          }
        } while (bufferIndex >= 0);
      }
    } catch (Exception e) {
      HmLogUtil.e(TAG, "解码失败: " + e);
      // Any decoder error tears the decoder down and builds a new one on the same surface if the
      // session is still live; the failing frame is lost.
      resetDecoder();
      Surface surface = surfaceView.getHolder().getSurface();
      if (mIsConnected && surface.isValid()) {
        initMediaCodec(surface);
      }
    }
  }

  private void initMediaCodec(Surface surface) {
    try {
      // 这里假设是H.264编码
      MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
      mMediaCodec = MediaCodec.createDecoderByType("video/avc");
      mMediaCodec.configure(format, surface, null, 0x00);
      mMediaCodec.start();
    } catch (IOException | RuntimeException e) {
      HmLogUtil.e(TAG, "解码器初始化失败: " + e);
      // With no decoder, processVideoFrame skips frames while the socket keeps being read.
      mMediaCodec = null;
    }
  }

  /**
   * Synchronized so that teardown on the UI thread and error recovery on the reader thread cannot
   * both release the same codec.
   */
  private synchronized void resetDecoder() {
    if (mMediaCodec != null) {
      try {
        mMediaCodec.stop();
      } catch (IllegalStateException e) {
        HmLogUtil.e(TAG, "解码器停止失败: " + e);
      }
      // release runs even if stop failed.
      mMediaCodec.release();
      mMediaCodec = null;
    }
  }

  public void disconnect() {
    // Cleared before closing, so the reader thread treats the resulting read error as expected.
    mIsConnected = false;
    try {
      if (mSocket != null) {
        mSocket.close();
      }

      if (mOutStream != null) {
        mOutStream.close();
      }
      if (mInputStream != null) {
        mInputStream.close();
      }
    } catch (IOException e) {
      HmLogUtil.e(TAG, "Disconnect error: " + e.getMessage());
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The socket is closed before the decoder is released.
    disconnect();
    resetDecoder();
  }
}
