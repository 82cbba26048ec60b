/*
 * Shows the app's start-up overlay, which has three layers in one layout: a first-run guide pager,
 * a timed ad image and a plain splash. Callers pick a path with showGuide or showAdImgOrSplash.
 * The ad path shows an ad cached by an earlier launch and fetches a fresh one into shared
 * preferences for the next launch. It falls back to the splash when nothing usable is cached or
 * the request fails. The flags mIsShowGuide and isShowAd are read by the network callbacks, timers
 * and dismiss calls to decide which layer may close and when. Every close path ends in dismiss,
 * which hides the view and notifies the end listener; checkPrivacy runs the policy dialog
 * separately.
 */
package com.syvovio.superapp.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.entry.PolicyDialog;
import com.syvovio.superapp.main.MainActivity;
import com.syvovio.superapp.main.WebViewActivity;
import com.syvovio.superapp.utility.AppInfo;
import com.syvovio.superapp.utility.SpUtil;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * @description: 启动页和启动广告图
 */
public class SplashAndAdImgView extends ConstraintLayout {

    private static final String TAG = "SplashAndAdImgView";

    /**
     * The constructor casts the context to this type, so the view can only be created inside
     * MainActivity; any other context throws ClassCastException.
     */
    private final MainActivity mActivity;
    private FrameLayout mSplashContainer;
    private RelativeLayout mAdContainer;
    private ImageView mAdImgView;
    private LinearLayout mGotoDetailView;
    private TextView mSkipView;
    /**
     * Holds the 10-second splash timeout; disposing it stops the pending dismiss.
     */
    private Disposable mSplashDisposable;
    /**
     * Holds the per-second ad countdown; it is disposed and nulled when the ad closes or the view
     * detaches.
     */
    private Disposable mSkipDisposable;
    private String mAdLink;
    /**
     * True from the moment the ad countdown starts until showSplash resets it; while true,
     * dismissAdImgOrSplash and failed fetches leave the ad on screen so its countdown decides when
     * to close.
     */
    private boolean isShowAd;
    /**
     * Seconds the ad stays up, read from "displaytime"; zero sends showAdImg to the splash
     * instead.
     */
    private int mCountDown = 0; //倒计时
    private boolean mCanSkip; //是否能跳过
    private OnSplashAndAdEndListener mOnSplashAndAdEndListener;
    private RelativeLayout mGuideView;
    private ViewPager mGuideViewPager;
    /**
     * Set by showGuide and cleared by showAdImgOrSplash; while set, fetch results never bring up
     * the splash and dismissAdImgOrSplash does nothing.
     */
    private boolean mIsShowGuide;
    private ArrayList<ImageView> mNetImgList;
    private ImageView mNextBtn;
    private TextView mCloseBtn;
    private LinearLayout mPointContainerView;
    private ImageView mCurrentPointView;
    private PolicyDialog mPolicyDialog;
    /**
     * Pixel distance between the left edges of the first two indicator dots, measured after
     * layout; until that measurement runs it is 0 and the highlighted dot does not move.
     */
    private int mPaintDis;

    public SplashAndAdImgView(Context context) {
        this(context, null);
    }

    public SplashAndAdImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (MainActivity) context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // Inflating with attachToRoot true makes the layout's children children of this view,
        // which is what lets the findViewById calls below find them.
        inflater.inflate(R.layout.view_splash_and_ad_img, this, true);
        mSplashContainer = findViewById(R.id.fl_splash);
        mAdContainer = findViewById(R.id.rl_ad_img);
        mAdImgView = findViewById(R.id.iv_ad);
        mSkipView = findViewById(R.id.tv_skip);
        // 点击跳过
        mSkipView.setOnClickListener((v) -> {
            // When the ad data set "skip" to 0 the label still counts down but taps are ignored,
            // so the ad closes only when the countdown reaches zero.
            if (mCanSkip) {
                HmLogUtil.d(TAG, "点击跳过按钮");
                dismissAdImg();
            }
        });
        mGotoDetailView = findViewById(R.id.ll_goto_detail);
        mGotoDetailView.setOnClickListener((v) -> {
            if (!TextUtils.isEmpty(mAdLink)) {
                WebViewActivity.openUrl(mActivity, "", mAdLink, true);
            }
        });

        mGuideView = findViewById(R.id.rl_guide);
        mGuideViewPager = findViewById(R.id.vp_guide);
        mNextBtn = findViewById(R.id.iv_next);
        mCloseBtn = findViewById(R.id.tv_close);
        mPointContainerView = findViewById(R.id.ll_point_container);
        mCurrentPointView = findViewById(R.id.iv_point);
        // Advances one page; on the last page onPageSelected hides this button, so the index is
        // not pushed past the end.
        mNextBtn.setOnClickListener((v) -> {
            int currentItem = mGuideViewPager.getCurrentItem();
            mGuideViewPager.setCurrentItem(currentItem + 1);
        });
        mCloseBtn.setOnClickListener((v) -> {
            // Storing the current version code records that the guide was seen for this version;
            // the close button only appears on the last guide page.
            SharedPref.getInstance().putInt("VERSION_CODE", AppInfo.getVersionCode());
            dismissGuide();
        });
    }

    public void showGuide() {
        HmLogUtil.d(TAG, "showGuide");
        // Set before fetchAdData so its callbacks only update the cache and never show the splash
        // over the guide.
        mIsShowGuide = true;
        mGuideView.setVisibility(View.VISIBLE);
        mSplashContainer.setVisibility(View.GONE);
        getPointMeasureWidth();
        initPagerData();
        fetchAdData();
    }

    /**
     * Shows the policy dialog unless one is already showing, so repeated calls do not stack
     * dialogs. Agreeing calls the given listener first and then reads the clipboard; disagreeing
     * finishes the activity. The guide pages are rebuilt each time the dialog is shown.
     */
    public void checkPrivacy(OnSplashAndAdEndListener listener) {
        if (mPolicyDialog == null || !mPolicyDialog.isShowing()) {
            HmLogUtil.d(TAG, "显示隐私弹框");
            mPolicyDialog = new PolicyDialog(mActivity, new PolicyDialog.OnPolicyAgreeListener() {
                @Override
                public void onPolicyAgree() {
                    listener.onEnd();
                    readClipboardData();
                }

                @Override
                public void onPolicyDisagree() {
                    mActivity.finish();
                }
            });
            mPolicyDialog.show();
            initPagerData();
        }
    }

    /**
     * Only the first clip item is checked; text containing "app_download" is stored as the
     * application's channel link, while any other text, a non-text item or an empty clipboard
     * leaves it unchanged.
     */
    private void readClipboardData() {
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                ClipData.Item itemAt = clip.getItemAt(0);
                CharSequence text = itemAt.getText();

                if (text != null && text.toString().contains("app_download")) {
                    SuperApplictacion.mChannelLink = text.toString();
                    HmLogUtil.d(TAG, "获得从渠道二维码或分享二维码下载的链接：", text.toString());
                }
            }
        }
    }

    /**
     * Dot positions exist only after layout, so the listener waits for the next global layout pass
     * and removes itself on its first call. With fewer than two dots the previous distance is
     * kept.
     */
    private void getPointMeasureWidth() {
        mCurrentPointView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mCurrentPointView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (mPointContainerView.getChildCount() > 1) {
                    mPaintDis =
                            mPointContainerView.getChildAt(1).getLeft() - mPointContainerView.getChildAt(0).getLeft();
                }
            }
        });
    }

    /**
     * Rebuilds the four guide pages and their indicator dots from scratch; old dots are removed
     * first so the calls from both checkPrivacy and showGuide do not duplicate them.
     */
    private void initPagerData() {

        mNetImgList = new ArrayList<>();
        mPointContainerView.removeAllViews();
        for (int i = 0; i < 4; i++) {
            ImageView imageView = new ImageView(mActivity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Pages load the drawables bg_guide_0 to bg_guide_3 by name; getIdentifier returns 0
            // when a name has no drawable, and the error drawable default_bg covers a failed load.
            int id = getResources().getIdentifier("bg_guide_" + i, "drawable", mActivity.getPackageName());
            Glide.with(this).load(id).error(R.drawable.default_bg).into(imageView);
            mNetImgList.add(imageView);

            ImageView pointView = new ImageView(mActivity);
            pointView.setImageResource(R.drawable.shape_point1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only dots after the first get the 8 dp left margin, so mPaintDis ends up as one dot
            // width plus 8 dp.
            if (i > 0) {
                layoutParams.leftMargin = Kits.Dimens.dpToPxInt(mActivity, 8);
            }
            pointView.setLayoutParams(layoutParams);
            mPointContainerView.addView(pointView);
        }
        GuideAdapter adapter = new GuideAdapter();
        mGuideViewPager.setAdapter(adapter);
        getPointMeasureWidth();
        // With four pages, a limit of 4 keeps every page attached once it has been created.
        mGuideViewPager.setOffscreenPageLimit(4);
        mGuideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Example: with mPaintDis 40 px, position 1 and offset 0.5, the highlight margin
                // is 20 + 40 = 60 px, halfway between the second and third dots.
                int currentSetLeftDis = (int) (mPaintDis * positionOffset) + position * mPaintDis;
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) mCurrentPointView.getLayoutParams();
                layoutParams.leftMargin = currentSetLeftDis;
                mCurrentPointView.setLayoutParams(layoutParams);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The last page swaps the next arrow for the close button; scrolling back to an
                // earlier page swaps them back.
                if (position == mNetImgList.size() - 1) {
                    mCloseBtn.setVisibility(View.VISIBLE);
                    mNextBtn.setVisibility(View.GONE);
                } else {
                    mCloseBtn.setVisibility(View.GONE);
                    mNextBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * When the skip flag is set, only the splash shows and no fetch is made. Otherwise any ad
     * cached by an earlier fetch is shown at once, and a new fetch always runs; a successful
     * result is only stored for later.
     */
    public void showAdImgOrSplash() {
        HmLogUtil.d(TAG, "showAdImgOrSplash");
        mIsShowGuide = false;
        if (SpUtil.getInstance(mActivity).getBoolean("sp_key_splash_ad_skip_flag", false)) {
            showSplash();
            return;
        }

        String adImgJson = SharedPref.getInstance().getString("SP_KEY_APP_START_AD_DATA", null);
        if (adImgJson != null) {
            showAdImg(JsonUtil.getJsonObject(adImgJson));
        }

        fetchAdData();
    }

    public void fetchAdData() {
        JSONObject jsonObject = JsonUtil.getJsonObject();
        JsonUtil.put(jsonObject, "appType", "20");
        HttpNetWork.getInstance().requestData(
                "https://api.example/security/saserver/ewc2getpage/getNormalStartpage/v1", jsonObject,
                (response) -> {
                    String code = JsonUtil.getString(response, "code");
                    // A "1000" code stores the "data" object as the cached ad; any other code,
                    // outside the guide, shows the splash if no ad countdown is running and clears
                    // the cache.
                    if ("1000".equals(code)) {
                        JSONObject data = JsonUtil.getJsonObjFromJsonObj(response, "data");
                        SharedPref.getInstance().putString("SP_KEY_APP_START_AD_DATA", data.toString());
                    } else {
                        if (!mIsShowGuide) {
                            if (!isShowAd) {
                                showSplash();
                            }
                            SharedPref.getInstance().putString("SP_KEY_APP_START_AD_DATA", null);
                        }
                    }

                }, (error) -> {
                    // A network error clears the cached ad as well, and outside the guide shows
                    // the splash when no ad is running.
                    HmLogUtil.d(TAG, "get ad img error:" + error);
                    SharedPref.getInstance().putString("SP_KEY_APP_START_AD_DATA", null);
                    if (!mIsShowGuide && !isShowAd) {
                        showSplash();
                    }
                });
    }

    private void showAdImg(final JSONObject data) {
        // A visible ad container means an ad is already running; returning here keeps a second
        // call from restarting the countdown.
        if (mAdContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        HmLogUtil.d(TAG, "showAdImg 显示广告页", data.toString());

        ContentValues values = new ContentValues();
        // Records the time an ad was last shown under sp_key_splash_ad_last_time.
        values.put("sp_key_splash_ad_last_time", System.currentTimeMillis());
        SpUtil.getInstance(mActivity).putValues(values);

        mCountDown = JsonUtil.getInt(data, "displaytime");
        String picAddr = JsonUtil.getString(data, "picAddr");
        mAdLink = JsonUtil.getString(data, "picLink");
        // Any nonzero "skip" value enables skipping.
        mCanSkip = JsonUtil.getInt(data, "skip") != 0;
        // The link to the detail page is hidden when there is no link or no display time.
        mGotoDetailView.setVisibility(TextUtils.isEmpty(mAdLink) || mCountDown == 0 ? GONE : VISIBLE);
        // Example: a displaytime of 0 or an empty picAddr shows the splash and starts no
        // countdown.
        if (mCountDown == 0 || TextUtils.isEmpty(picAddr)) {
            showSplash();
        } else {
            Glide.with(this).load(picAddr).error(R.drawable.app_start_bg).listener(new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                            boolean isFirstResource) {
                    // A failed image load closes the whole view at once instead of waiting for the
                    // countdown; returning false still lets Glide apply the error drawable.
                    dismissAdImg();
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(mAdImgView);
            // The countdown starts immediately, without waiting for the image to finish loading.
            startCountDownForAdImg();
        }
    }

    /**
     * Clears isShowAd and starts a 10-second timer that dismisses the view if nothing closes it
     * first; dismissAdImgOrSplash disposes this timer when it closes the splash early.
     */
    private void showSplash() {
        isShowAd = false;
        HmLogUtil.d(TAG, "showSplash");
        mSplashContainer.setVisibility(View.VISIBLE);
        // 最长10s后关闭
        mSplashDisposable = Observable.timer(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    HmLogUtil.d(TAG, "showSplash 10s timeout");
                    dismissSplash();

                }).subscribe();
    }

    private void startCountDownForAdImg() {
        HmLogUtil.d(TAG, "show adImg");
        isShowAd = true;
        mAdContainer.setVisibility(View.VISIBLE);
        mSplashContainer.setVisibility(View.GONE);
        mSkipView.setVisibility(VISIBLE);
        // Trace with mCountDown 3: interval emits 0, 1, 2, 3 starting at once and then every
        // second, take(4) stops after four values, and map turns them into 3, 2, 1, 0. The label
        // therefore shows 3S, 2S and 1S, with the skip prefix only when skipping is allowed, and
        // the final 0 calls dismissAdImg.
        mSkipDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .take(mCountDown + 1)
                .map(aLong -> mCountDown - aLong)
                .subscribe(aLong -> {
                    HmLogUtil.d(TAG, "startCountDownForAdImg " + String.valueOf(aLong));
                    if (aLong == 0) {
                        dismissAdImg();
                    } else {
                        String skip = mCanSkip ? "跳过" : "";
                        String countDownLabel = skip + aLong + "S";
                        mSkipView.setText(countDownLabel);
                    }
                });
    }


    /**
     * Lets a ready caller close the splash early. It does nothing while the guide is shown, and a
     * running ad is left to end by its countdown, a skip or a load failure.
     */
    public void dismissAdImgOrSplash() {
        if (mIsShowGuide) {
            HmLogUtil.d(TAG, "显示了引导图，不关闭adImg or splash");
            return;
        }
        HmLogUtil.d(TAG, "mounted dismissAdImgOrSplash");
        if (!isShowAd) {
            if (mSplashDisposable != null) {
                mSplashDisposable.dispose();
            }
            dismissSplash();
        }
    }

    private void dismissSplash() {

        HmLogUtil.d(TAG, "dismissSplash");
        dismiss();
    }

    private void dismissAdImg() {
        HmLogUtil.d(TAG, "dismissAdImg");
        // Nulling the field means a later dismissAdImg or onDetachedFromWindow finds nothing left
        // to dispose.
        if (mSkipDisposable != null) {
            mSkipDisposable.dispose();
            mSkipDisposable = null;
        }
        dismiss();
    }

    private void dismissGuide() {

        HmLogUtil.d(TAG, "dismissGuide");
        dismiss();
    }

    /**
     * Close paths end here. The view is only set to GONE, not removed from its parent, and the end
     * listener, when one is set, is called.
     */
    public void dismiss() {

        HmLogUtil.d(TAG, "dismiss");
        setVisibility(GONE);
        if (mOnSplashAndAdEndListener != null) {
            mOnSplashAndAdEndListener.onEnd();
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    private long mExitTime = 0;

    /**
     * Back presses are handled here only while the guide is shown and no policy dialog is up.
     * Example: presses at 0 s and 1.5 s finish the activity, while presses 3 s apart only show the
     * toast each time.
     */
    public void onBackPressed() {
        if (mIsShowGuide) {
            if (mPolicyDialog == null || !mPolicyDialog.isShowing()) {
                // 两次返回间隔超过2s时提示，否则退出
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    ToastUtils.show(R.string.clicke_quit);
                    mExitTime = System.currentTimeMillis();
                } else {
                    mActivity.finish();
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mSkipDisposable != null) {
            mSkipDisposable.dispose();
            mSkipDisposable = null;
        }
        mOnSplashAndAdEndListener = null;
    }

    public void setOnSplashAndAdEndListener(OnSplashAndAdEndListener onSplashAndAdEndListener) {
        mOnSplashAndAdEndListener = onSplashAndAdEndListener;
    }

    /**
     * Called from dismiss after the overlay has been hidden.
     */
    public interface OnSplashAndAdEndListener {
        void onEnd();
    }

    /**
     * Serves the prebuilt ImageViews from mNetImgList, so the page count follows that list and
     * each page's view doubles as its key object.
     */
    private class GuideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mNetImgList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = mNetImgList.get(position);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
