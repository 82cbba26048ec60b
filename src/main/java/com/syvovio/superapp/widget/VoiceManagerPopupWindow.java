/*
 * A full-width popup, 800 pixels tall, that shows a speech view and a hint text while the shared
 * AIUIUtil instance records voice. The layout is inflated and the views are bound once, in the
 * constructor. startVoice resets the speech view, starts recording and shows the hint. When the
 * recognizer reports its final result, the text goes to the listener. finishVoice stops the speech
 * view and the recording.
 */
package com.syvovio.superapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.utility.aiui.AIUIUtil;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class VoiceManagerPopupWindow extends PopupWindow {

	View rootLayout;
	private final Context mContext;
	private Speech speechView;
	private TextView tipsText;
	/**
	 * Public and nullable; onResult checks for null before calling it, so a popup built with a
	 * null listener still records without failing.
	 */
	public OnVoiceResultListener listener;
	private final AIUIUtil mAIUIUtil = AIUIUtil.getInstance();
	private final CallbackContext callbackContext = new CallbackContext(null, null) {
		@Override
		public void success(String message) {
			super.success(message);
		}
		@Override
		public void error(String message) {
			super.error(message);
			finishVoice();
		}
	};

	public VoiceManagerPopupWindow(Context context, OnVoiceResultListener listener) {
		this(context, null, listener);
	}
	public VoiceManagerPopupWindow(Context context, AttributeSet attrs, OnVoiceResultListener listener) {
		this(context, attrs, listener, 0);
	}
	public VoiceManagerPopupWindow(Context context, AttributeSet attrs, OnVoiceResultListener listener, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
		this.listener = listener;
		initUi();
	}

	private void initUi() {

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(800);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.popuAinm);

		// Inflated with a null parent, so layout parameters on the root of pop_voice_view are not
		// applied; the popup's own width and height set above decide its size.
		rootLayout = inflater.inflate(R.layout.pop_voice_view, null);

		// The private findViewById searches rootLayout, so these lookups only work after the
		// inflate above has assigned it.
		speechView = (Speech) findViewById(R.id.speechview);
		speechView.setRoundRec(R.drawable.mike_nor_bg);
		speechView.setSpeech(R.drawable.speech);
		tipsText = (TextView) findViewById(R.id.tips_text);

		setContentView(rootLayout);
	}

	private View findViewById(int id) {
		return rootLayout.findViewById(id);
	}

	/**
	 * hintId is a string resource id, passed to TextView.setText(int).
	 */
	public void startVoice(int hintId) {
		speechView.stopRoto();
		speechView.show();
		mAIUIUtil.startRecord("", new AIUIUtil.OnVoiceRecognizeListener() {
			@Override
			public void onResult(boolean last, String text, JSONObject semantic, boolean isLoading) {
				// Partial results with last false are ignored, so the listener receives exactly
				// one text for each recognition that ends normally.
				if (last) {
					speechView.stopRoto();
					if (listener != null) {
						listener.onVoiceResult(text);
					}
					speechView.destroyDrawingCache();
				}
			}

			@Override
			public void onVolume(int volume) {

			}
		});
		tipsText.setText(hintId);
	}

	public void finishVoice () {
		speechView.stopRoto();
		// Stops recording without passing a completion listener.
		mAIUIUtil.stopRecord(null);
	}

	public interface OnVoiceResultListener {
		void onVoiceResult (String text);
	}
}
