/*
 * Turns a touch on a native ad view into a click. It records the touch and view geometry in a
 * ClickInfo, uses the ad's click-mode settings to decide whether the touched view may open the ad,
 * opens it through ClickDispatcher (with a landing-page fallback), and tracks a click event with
 * the outcome. Callers set state through the setters before a click; handleClick then reads that
 * state in a fixed order. When a TouchInterceptor is set, the touch goes there instead and
 * handling stops, unless skipClickCheck was given.
 */
package com.bytedance.sdk.openadsdk.core.click;

import timing.DurationTracker;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;

import com.bytedance.sdk.component.adexpress.dynamic.DynamicViewTags;
import com.bytedance.sdk.component.utils.ActivityResolver;
import com.bytedance.sdk.component.utils.ResourceUtils;
import com.bytedance.sdk.openadsdk.report.AdEventTracker;
import com.bytedance.sdk.openadsdk.report.SlotTypeUtils;
import com.bytedance.sdk.openadsdk.api.PangleAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.landing.page.handler.AdInteractionListener;
import com.bytedance.sdk.openadsdk.landing.page.handler.AdLandingHandler;
import com.bytedance.sdk.openadsdk.core.touch.TouchInterceptor;
import com.bytedance.sdk.openadsdk.core.SdkConfigHolder;
import com.bytedance.sdk.openadsdk.core.AppContextProvider;
import com.bytedance.sdk.openadsdk.core.model.ClickExtra;
import com.bytedance.sdk.openadsdk.core.model.AdMaterialUtils;
import com.bytedance.sdk.openadsdk.core.model.ClickInfo;
import com.bytedance.sdk.openadsdk.core.model.AdMaterial;
import com.bytedance.sdk.openadsdk.core.ClickDispatcher;
import com.bytedance.sdk.openadsdk.utils.ViewIdConstants;
import com.bytedance.sdk.openadsdk.utils.ViewPositionUtils;
import com.bytedance.sdk.openadsdk.utils.AdTypeUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NativeAdClickHandler extends BaseClickView {

    protected PAGNativeAd nativeAd;
    protected PangleAd pangleAd;
    protected ClickListener clickListener;
    protected boolean interactive = false;
    protected AdInteractionListener interactionListener;
    /**
     * Held weakly; a cleared reference passes a null view into the click geometry.
     */
    protected WeakReference<View> clickView;
    private WeakReference<Activity> activityRef;
    protected int clickMode = 0;
    /**
     * handleClick copies screenX, materialMeta, extra and ignorePresetClick from here, using -1,
     * null, null and false when this is null.
     */
    public ClickExtra clickExtra;
    protected ClickInfo clickInfo;
    private String sourceTag;
    protected DurationTracker durationTracker;
    protected Map<String, Object> extraParams;
    protected WeakReference<View> secondaryClickView;
    /**
     * Shared by all instances; Integer.MIN_VALUE means the lookup by name has not run yet.
     */
    private static int creativeButtonId = Integer.MIN_VALUE;
    /**
     * When true, the interceptor is skipped and the click is only tracked as successful, without
     * opening the ad.
     */
    private boolean skipClickCheck = false;
    protected final AdMaterial adInfo;

    protected final String slotKey;

    protected final int adType;

    protected Context appContext;

    protected TouchInterceptor touchInterceptor;

    public NativeAdClickHandler(@NonNull Context context,
                                          @NonNull AdMaterial adInfo,
                                          @NonNull String slotKey,
                                          int adType) {
        this.appContext = context;
        this.adInfo = adInfo;
        this.slotKey = slotKey;
        this.adType = adType;
    }

    public NativeAdClickHandler(@NonNull Context context,
                                @NonNull AdMaterial adInfo,
                                @NonNull String slotKey,
                                int adType,
                                boolean skipClickCheck) {
        this(context, adInfo, slotKey, adType);
        this.skipClickCheck = skipClickCheck;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setInteractionType(int interactionType) {
        this.interactionType = interactionType;
    }

    public void setNativeAd(PAGNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setClickView(View clickView) {
        // A null argument is ignored, so any earlier view stays in use.
        if (clickView == null) return;
        this.clickView = new WeakReference<>(clickView);
    }

    public void setSecondaryClickView(View secondaryClickView) {
        if (secondaryClickView == null) return;
        this.secondaryClickView = new WeakReference<>(secondaryClickView);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setClickMode(int clickMode) {
        this.clickMode = clickMode;
    }

    public void setActivity(Activity activity) {
        if (activity == null) return;
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Hook run after the ClickInfo is built and before tracking or opening; returning true ends
     * handleClick. The default lets every click through.
     */
    public boolean interceptClick(ClickInfo clickInfo, Map<String, Object> extraParams) {
        return false;
    }

    public void setExtraParams(Map<String, Object> extraParams) {
        // The old map first takes all new entries, then the new map takes all entries back. It
        // ends with the union, where new values win. Example: old {a=1, b=2} and new {b=3} both
        // become {a=1, b=3}, and the new map is kept.
        if (this.extraParams != null) {
            Map<String, Object> existingParams = this.extraParams;
            existingParams.putAll(extraParams);
            extraParams.putAll(existingParams);
        }
        this.extraParams = extraParams;
    }

    public void setInteractionListener(AdInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public void setTouchInterceptor(TouchInterceptor touchInterceptor) {
        this.touchInterceptor = touchInterceptor;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setClickSource(int source) {
        this.clickSource = source;
    }

    public void setClickPosition(int position) {
        this.clickPosition = position;
    }

    public void setDurationTracker(DurationTracker durationTracker) {
        this.durationTracker = durationTracker;
    }

    public void setPangleAd(PangleAd pangleAd) {
        this.pangleAd = pangleAd;
    }

    /**
     * Both lookups query the same id, so the result is that view. It is null when no live activity
     * is set or the id is absent.
     */
    public View findCreativeView() {
        if (activityRef == null || activityRef.get() == null) {
            return null;
        }
        View v = activityRef.get().findViewById(520093713);
        View view2 = activityRef.get().findViewById(520093713);
        if (v == null) {
            return view2;
        }
        return v;
    }

    public View getContentView() {
        if (activityRef == null || activityRef.get() == null) {
            return null;
        }
        return activityRef.get().findViewById(android.R.id.content);
    }

    public String getSourceTag() {
        return sourceTag;
    }

    @Override
    public void handleClick(View view, float downX, float downY, float upX, float upY,
                    SparseArray<TouchPointInfo> extraClick, boolean canIntercept) {
        // Falls back to the application context; if both are null, the click is dropped after the
        // interceptor step.
        if (appContext == null) {
            appContext = AppContextProvider.getContext();
        }
                // With a TouchInterceptor set, the touch is handed over with click type 1 and
                // handling stops before any ClickInfo or event exists.
                if (!skipClickCheck && sendClickToInterceptor(view, 1, downX, downY, upX, upY, extraClick, canIntercept)) {
                    return;
                }

                if (appContext == null) return;

                int screenX = -1;
                JSONObject materialMeta = null;
                JSONObject extra = null;
                boolean ignorePresetClick = false;

                if (clickExtra != null) {
                    screenX = clickExtra.screenX;
                    materialMeta = clickExtra.materialMeta;
                    extra = clickExtra.extra;
                    ignorePresetClick = clickExtra.ignorePresetClick;
                }

                // id from the base class fills the current-time slot, and getSourceTag() fills the
                // parameter named creativeId, which is stored as the source tag.
                clickInfo = buildClickInfo(downX, downY, upX, upY, extraClick, downTime, id,
                        clickView == null ? null : clickView.get(),
                        secondaryClickView == null ? null : secondaryClickView.get(),
                        getSourceTag(),
                        ViewPositionUtils.getRenderWidth(appContext),
                        ViewPositionUtils.getRenderHeight(appContext),
                        ViewPositionUtils.getRenderScale(appContext),
                        screenX, materialMeta, extra);

                if (interceptClick(clickInfo, extraParams)) return;

                // Creates the map on demand so "duration" is sent with the click event even when
                // no extra params were set.
                if (durationTracker != null) {
                    if (extraParams == null) {
                        extraParams = new HashMap<>();
                    }
                    extraParams.put("duration", durationTracker.getDuration());
                }

                // 跳过默认点击处理
                if (skipClickCheck || ignorePresetClick) {
                    // Recorded with success true although nothing was opened; the last argument is
                    // 1 when the click may be intercepted, else 2.
                    AdEventTracker.trackEvent("click", adInfo, clickInfo, slotKey, true, extraParams,
                            canIntercept ? 1 : 2);
                    return;
                }

                // The listener hears the click with button type -1 before the permission check, so
                // it fires even for clicks that are then refused without tracking.
                if (clickListener != null) {
                    clickListener.onClick(view, -1);
                }

                if (!canHandleClick(view, canIntercept)) return;

                boolean isDeeplinkOptOp = AdMaterialUtils.isDeeplinkOpt(adInfo);
                String adLabelTag = isDeeplinkOptOp ? slotKey : AdTypeUtils.getAdTypeTag(adType);

                try {
                    // The tag is unboxed as Boolean. A missing or non-Boolean tag throws, and the
                    // catch treats that as no deep-link check.
                    if (view != null && (boolean) view.getTag(520093762)) {
                        ClickDispatcher.setDeepLinkCheck(true);
                    }
                } catch (Exception e) {
                    // NO_OP
                }

                Activity activity = view == null ? null : ActivityResolver.getActivity(view);

                boolean adOpenOk = ClickDispatcher.openAd(activity == null ? appContext : activity, adInfo,
                        adType, nativeAd, pangleAd, adLabelTag, interactionListener, isDeeplinkOptOp,
                        0);

                // Reset right after the open attempt so the flag only affects this one call.
                ClickDispatcher.setDeepLinkCheck(false);

                // Opening failed under link mode 2: the click ends with no fallback page and no
                // click event.
                if (!adOpenOk && adInfo != null && adInfo.getLinkConfig() != null
                        && adInfo.getLinkConfig().getMode() == 2) {
                    return;
                }

                // Fallback only when opening failed, the ad has no landing URL and the slot type
                // is supported; the click is still tracked with adOpenOk false.
                if (adInfo != null && !adOpenOk && TextUtils.isEmpty(adInfo.getLandingUrl())
                        && SlotTypeUtils.isSupportedSlot(slotKey)) {
                    AdLandingHandler.create(appContext, adInfo, slotKey).open();
                }

                AdEventTracker.trackEvent("click", adInfo, clickInfo, slotKey, adOpenOk, extraParams,
                        canIntercept ? 1 : 2);
    }


    public boolean canHandleClick(View view, boolean picCanClick) {
        return checkClickAllowed(view, adInfo, picCanClick);
    }

    /**
     * A null view or ad allows the click. A non-empty click-type tag decides first: "click" defers
     * to picCanClick, and any other value allows. Otherwise, click-area views follow
     * buttonClickMode (1 defers to picCanClick). Other views are refused only when areaClickMode
     * is 1 and picCanClick is false. Example: an untagged view outside the area, areaClickMode 1,
     * picCanClick false gives false.
     */
    public static boolean checkClickAllowed(View view, AdMaterial adInfo, boolean picCanClick) {
        if (view == null || adInfo == null) return true;
        try {
            int tagKey = DynamicViewTags.TAG_CLICK_TYPE;
            String tag = String.valueOf(view.getTag(tagKey));
            if (view.getTag(tagKey) != null
                    && !TextUtils.isEmpty(tag)) {
                if ("click".equals(tag)) {
                    return picCanClick;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {

        }

        if (isAdClickArea(view)) {
            if (adInfo.getButtonClickMode() == 1) {
                return picCanClick;
            } else {
                return true;
            }
        }
        if (adInfo.getAreaClickMode() == 1 && !picCanClick) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否是广告点击了区域
     */
    public static boolean isAdClickArea(View view) {
        // Matches against three fixed ids, the id resolved by name and the two ViewIdConstants
        // ids; view must be non-null.
        return 520093705 == view.getId()
                || 520093707 == view.getId()
                || 520093703 == view.getId()
                || getCreativeButtonId(view.getContext()) == view.getId()
                || ViewIdConstants.CLICK_AREA_ID == view.getId() || ViewIdConstants.CLICK_AREA_SECONDARY_ID == view.getId();
    }

    /**
     * Resolved with the first caller's context and reused afterwards, whatever context is passed.
     */
    private static int getCreativeButtonId(Context context) {
        if (creativeButtonId == Integer.MIN_VALUE) {
            creativeButtonId = ResourceUtils.getId(context, "btn_native_creative");
        }
        return creativeButtonId;
    }

    protected ClickInfo buildClickInfo(
            float x, float y, float x_up, float y_up,
            SparseArray<TouchPointInfo> extraClick,
            long downTime, long currTime, View clickView,
            View secondaryClickView, String creativeId, float renderWidth,
            int renderHeight, float renderScaleRate, int screenX,
            JSONObject dspMeta, JSONObject dspAdInfo
    ) {
        // configState is 1 when the config holder reports enabled, else 2; clickSource,
        // clickPosition and interactionType come from fields.
        return new ClickInfo.Builder()
                .downX(x)
                .downY(y)
                .upX(x_up)
                .upY(y_up)
                .downTime(downTime)
                .currentTime(currTime)
                .clickViewLocation(ViewPositionUtils.getLocation(clickView))
                .secondaryViewLocation(ViewPositionUtils.getLocation(secondaryClickView))
                .clickViewSize(ViewPositionUtils.getSize(clickView))
                .secondaryViewSize(ViewPositionUtils.getSize(secondaryClickView))
                .clickSource(clickSource)
                .clickPosition(clickPosition)
                .interactionType(interactionType)
                .touchPoints(extraClick)
                .configState(SdkConfigHolder.getInstance().isEnabled() ? 1 : 2)
                .sourceTag(creativeId)
                .renderWidth(renderWidth)
                .renderHeight(renderHeight)
                .renderScaleRate(renderScaleRate)
                .screenX(screenX)
                .materialMeta(dspMeta)
                .extra(dspAdInfo)
                .build();
    }

    /**
     * Returns true only after handing the touch to the interceptor. The secondary view's location
     * and size are sent as zeros when none was set.
     */
    protected boolean sendClickToInterceptor(View view, int clickTypeShake, float downX, float downY,
                                             float upX, float upY, SparseArray<TouchPointInfo> extraClick, boolean shouldIntercept) {
        if (touchInterceptor != null) {

            int[] dp = new int[]{0, 0};
            int[] cp = new int[]{0, 0};

            if (secondaryClickView != null) {
                dp = ViewPositionUtils.getLocation(secondaryClickView.get());
                cp = ViewPositionUtils.getSize(secondaryClickView.get());
            }
            ClickExtra clickExtra = new ClickExtra.Builder()
                    .downX(downX)
                    .downY(downY)
                    .upX(upX)
                    .upY(upY)
                    .downTime(downTime)
                    .currentTime(id)
                    .viewX(dp[0])
                    .viewY(dp[1])
                    .viewWidth(cp[0])
                    .viewHeight(cp[1])
                    .touchPoints(extraClick)
                    .canIntercept(shouldIntercept)
                    .build();
            touchInterceptor.intercept(view, clickTypeShake, clickExtra);
            return true;
        }
        return false;
    }

    public interface ClickListener {
        void onClick(View view, int btnType);
    }
}
