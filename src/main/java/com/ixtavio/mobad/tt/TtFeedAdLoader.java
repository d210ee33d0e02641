/*
 * Requests feed ads through a TTAdNative and passes them to the StateNativeAd base as a list of
 * TtNativeAdData. The constructor fixes the slot's code id, the accepted image size and one logo
 * material that every wrapped ad shares. loadAd builds a slot and records a start time. The SDK
 * callback then reports the outcome with its latency and either fails with a mapped error code or
 * hands the wrapped ads to onFeedLoaded. destroy drops the TTAdNative reference after the base
 * cleanup.
 */
package com.ixtavio.mobad.tt;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.ad.nativead.AdMaterial;
import com.ixtavio.mobad.ad.nativead.ImageMaterial;
import com.ixtavio.mobad.ad.nativead.NativeAdListener;
import com.ixtavio.mobad.service.report.AdReportManager;
import com.ixtavio.mobad.statead.StateNativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 穿山甲信息流物料加载器
 */
public class TtFeedAdLoader extends StateNativeAd {
    private static final String TAG = "h";
    private Context context;
    private AdMaterial logoMaterial;
    private TTAdNative adNative;
    private String posId;
    private String codeId;
    private int imageHeight, imageWidth;


    public TtFeedAdLoader(Context context, String posId, String codeId, TTAdNative adNative, int imageHeight, int imageWidth, final String logoUrl, NativeAdListener callback) {
        super(callback);
        this.context = context;
        this.posId = posId;
        this.codeId = codeId;
        this.adNative = adNative;
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
        // When logoUrl is null or empty, a built-in default logo address is used instead, and this
        // single material is reused for every ad the loader wraps.
        this.logoMaterial = new ImageMaterial(TextUtils.isEmpty(logoUrl) ? "https://ads.example/union/adlogo/tt.png" : logoUrl, "");
    }

    @Override
    public final boolean loadAd(final String requestId) {
        // The image size goes to the slot as width then height, the reverse of the constructor's
        // parameter order, and the slot asks for three ads.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(imageWidth, imageHeight)
                .setAdCount(3) //请求广告数量为3条
                .build();

        // Elapsed realtime keeps the reported latency independent of wall-clock changes; a start
        // of 5000 ms and a callback at 5320 ms reports 320.
        final long requestTime = SystemClock.elapsedRealtime();
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogTool.debug(TAG, "TTNativeAd onError msg=" + msg);
                //上报
                AdReportManager.getInstance().reportLoadFail(posId,"pangolin",requestId,code,SystemClock.elapsedRealtime()-requestTime);
                // The base class receives the code translated by ErrorCodeMapper, while the report
                // above keeps the raw SDK code.
                TtFeedAdLoader.this.failWithCode(ErrorCodeMapper.mapErrorCode(code), msg);
            }

            @Override
            public void onFeedAdLoad(final List<TTFeedAd> ads) {
                LogTool.debug(TAG, "TTNativeAd onFeedAdLoad");
                //上报
                AdReportManager.getInstance().reportLoadSuccess(posId,"pangolin",requestId,SystemClock.elapsedRealtime()-requestTime);
                // Success is reported before the list is checked, so even a null list counts as a
                // load success in the report.
                final ArrayList<TtNativeAdData> dataList;
                // A null list is passed on as null, not as an empty list, and null entries inside
                // a list are skipped; three ads with one null yield two items.
                if(ads!=null){
                    dataList = new ArrayList<>();
                    for(TTFeedAd ad:ads){
                        if(ad!=null){
                            dataList.add(new TtNativeAdData(ad, posId, logoMaterial));
                        }
                    }
                }else{
                    dataList = null;
                }
                TtFeedAdLoader.this.onFeedLoaded(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        return true;
                    }
                },dataList);
            }
        });
        // Returns true as soon as the request is handed to the SDK; the real outcome arrives later
        // through the listener.
        return true;
    }

    @Override
    public final int getAdType() {
        return 0;
    }

    @Override
    public final void destroy() {
        super.destroy();
        adNative = null;
    }
}
