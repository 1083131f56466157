/*
 * Wraps the IronSource rewarded-video SDK behind a lazily created singleton. init reads the app
 * key from the manifest meta-data, validates the integration and starts the SDK, and one overload
 * installs a forwarding listener first. Before each show, the showRewardVideo overloads push
 * per-player server parameters and the user id into the SDK, then either show the placement or
 * toast that no ad is loaded. Callbacks reach callers through whichever listener was last passed
 * to IronSource.setLevelPlayRewardedVideoListener: the forwarding wrapper, or the per-call one
 * built by the OnAdRewardListener overload. The class keeps no state of its own beyond the
 * instance, since all listener and parameter state lives in the static IronSource API, and the
 * host activity relays its resume and pause through onResume and onPause.
 */
package com.zalbezo.ironsourcesdk;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no instance fields, so every method works only through the static IronSource API, and the
 * instance from getInstance serves only as a common access point.
 */
public class IronSourceManager {
    /**
     * Stays null until the first getInstance call creates it.
     */
    private static IronSourceManager instance = null;

    /**
     * Used as the tag of every Log.d call in this class, so filtering logcat on it follows the
     * whole ad flow.
     */
    public static final String TAG = "IronSourceLog_8.0.5";

    /**
     * The outer null test skips the lock once the instance exists. The inner test, made under the
     * class lock, stops two threads that both saw null from each creating an instance.
     */
    public static IronSourceManager getInstance() {
        if (instance == null) {
            synchronized (IronSourceManager.class) {
                if (instance == null) {
                    instance = new IronSourceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the SDK without installing a rewarded-video listener. The key stays the empty string
     * only when the package lookup throws. If the meta-data lacks an IRON_APP_KEY entry,
     * Bundle.getString returns null, and null is what gets logged and passed to init.
     */
    public void init(Activity activity) {
        String ironAppKey = "";
        Log.d(TAG, "IronSourceManager init");
        //验证SDK集成
        IntegrationHelper.validateIntegration(activity);
        //从meta-data读取IRON_APP_KEY
        try {
            // GET_META_DATA is what makes appInfo.metaData get filled in. Without the flag the
            // manifest meta-data bundle is not loaded.
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            ironAppKey = appInfo.metaData.getString("IRON_APP_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG,"APP_KEY未配置");
        }
        Log.d(TAG,"广告APP_KEY为"+ironAppKey);
        //SDK初始化
        Log.d(TAG, "initIronSource " + ironAppKey);
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        IronSource.init(activity, ironAppKey);
        IronSource.shouldTrackNetworkState(activity, true);
    }
    /**
     * Same sequence as init(Activity), except that the forwarding wrapper around
     * rewardedVideoListener is installed before IronSource.init, so it is in place from the first
     * SDK callback onward. A null listener is accepted and gives callbacks that only log.
     */
    public void init(Activity activity,LevelPlayRewardedVideoListener rewardedVideoListener) {
        String ironAppKey = "";
        //验证SDK集成
        IntegrationHelper.validateIntegration(activity);
        //从meta-data读取IRON_APP_KEY
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            ironAppKey = appInfo.metaData.getString("IRON_APP_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG,"APP_KEY未配置");
        }
        Log.d(TAG,"广告APP_KEY为"+ironAppKey);
        //SDK初始化
        Log.d(TAG, "initIronSource " + ironAppKey);
        setRewardedVideoListener(rewardedVideoListener);
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

        IronSource.init(activity, ironAppKey);
        IronSource.shouldTrackNetworkState(activity, true);
    }
    //设置广告监听
    public void setRewardedVideoListener(final LevelPlayRewardedVideoListener rewardedVideoListener){
        // Installs an anonymous wrapper rather than the caller's listener itself. Each callback
        // logs first, then forwards its arguments unchanged when rewardedVideoListener is
        // non-null, so passing null still gives logging. A later call here, or the
        // OnAdRewardListener overload of showRewardVideo, sets a different listener through the
        // same SDK setter.
        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            /**
             * The Rewarded Video ad view has opened.
             * Your activity will loose focus.
             */
            @Override
            public void onAdOpened(AdInfo adInfo) {
                Log.d(TAG, "onAdOpened");
                // The same null guard appears in every callback below. The captured parameter is
                // final, so every callback sees the same listener or the same null.
                if(rewardedVideoListener != null){
                    rewardedVideoListener.onAdOpened(adInfo);
                }
            }

            /*
             * The user completed to watch the video, and should be rewarded.
             * The placement parameter will include the reward data.
             */
            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                Log.d(TAG, "onAdRewarded");
                // Logs the placement's reward name, amount, id and name before forwarding, so the
                // reward granted for a given placement can be checked in logcat.
                Log.d(TAG, "placement rewardName:"+placement.getRewardName());
                Log.d(TAG, "placement rewardAmount:"+placement.getRewardAmount());
                Log.d(TAG, "placement placementId:"+placement.getPlacementId());
                Log.d(TAG, "placement placementName:"+placement.getPlacementName());
                if(rewardedVideoListener != null){
                    rewardedVideoListener.onAdRewarded(placement,adInfo);
                }
            }

            /**
             * The Rewarded Video ad view is about to be closed.
             * Your activity will now regain its focus.
             */
            @Override
            public void onAdClosed(AdInfo adInfo) {
                Log.d(TAG, "onAdClosed");
                if(rewardedVideoListener != null){
                    rewardedVideoListener.onAdClosed(adInfo);
                }
            }

            /**
             * A rewarded video ad became available.
             */
            @Override
            public void onAdAvailable(AdInfo adInfo) {
                Log.d(TAG, "onAdAvailable");
                // Logs the details of the newly available ad for debugging. Only the forward below
                // reaches the caller.
                Log.d(TAG, "adInfo ab:"+adInfo.getAb());
                Log.d(TAG, "adInfo network:"+adInfo.getAdNetwork());
                Log.d(TAG, "adInfo adUnit:"+adInfo.getAdUnit());
                Log.d(TAG, "adInfo country:"+adInfo.getCountry());
                Log.d(TAG, "adInfo auctionId:"+adInfo.getAuctionId());
                Log.d(TAG, "adInfo encryptedCPM:"+adInfo.getEncryptedCPM());
                Log.d(TAG, "adInfo instanceId:"+adInfo.getInstanceId());
                Log.d(TAG, "adInfo instanceName:"+adInfo.getInstanceName());
                if(rewardedVideoListener != null){
                    rewardedVideoListener.onAdAvailable(adInfo);
                }
            }

            /**
             * No rewarded video ad is available.
             */
            @Override
            public void onAdUnavailable() {
                Log.d(TAG, "onAdUnavailable");
                if(rewardedVideoListener != null){
                    rewardedVideoListener.onAdUnavailable();
                }
            }
            /**
             * The user clicked the ad view that opened
             */
            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
                Log.d(TAG, "onAdClicked");
                if(rewardedVideoListener != null){
                    rewardedVideoListener.onAdClicked(placement,adInfo);
                }
            }

            /**
             * The rewarded video ad was failed to show.
             */
            @Override
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {

                // Only the error message is logged here, while the caller receives the whole
                // IronSourceError and AdInfo.
                Log.d(TAG, "onAdShowFailed:"+error.getErrorMessage());
                if(rewardedVideoListener != null){
                    rewardedVideoListener.onAdShowFailed(error,adInfo);
                }
            }
        });
    }

    /**
     * Sends the same game_id, server_id and role_id keys as showRewardVideo, but without os_type
     * and place_name, and sets ksj_uid as both the user id and the dynamic user id. Each
     * showRewardVideo overload later sets its own map and ids again before showing.
     */
    public void initServiceInfo(Activity activity, String serverId, String roleId, String ksj_uid) {
        Log.d(TAG,"initServiceInfo");

        // A fresh map is built on each call. HashMap accepts null serverId or roleId values, and
        // nothing here rejects them.
        Map<String, String> serverParams = new HashMap<String, String>();
        // Requires the app to define R.string.zalbezo_id; it is sent as game_id.
        String gameId = activity.getResources().getString(R.string.zalbezo_id); //游戏ID
        serverParams.put("game_id", gameId);
        serverParams.put("server_id", serverId);
        serverParams.put("role_id", roleId);
        Log.d(TAG,"showRewardVideo initServiceInfo");
        Log.d(TAG,"showRewardVideo gameId:"+gameId);
        Log.d(TAG,"showRewardVideo serverId:"+serverId);
        Log.d(TAG,"showRewardVideo roleid:"+roleId);
        IronSource.setRewardedVideoServerParameters(serverParams);
        IronSource.setUserId(ksj_uid);
        IronSource.setDynamicUserId(ksj_uid);

        // HashMap order is unspecified, so the keys in this log line need not appear in insertion
        // order.
        Log.d(TAG,serverParams.toString());
    }
    /**
     * 页面生命周期监听
     * @param activity
     */
    public void onResume(Activity activity){
        // Relays the host activity's resume to the SDK. It pairs with onPause below, and both take
        // the activity whose lifecycle is being reported.
        Log.d(TAG,"onResume");
        IronSource.onResume(activity);
    }

    public void onPause(Activity activity){
        Log.d(TAG,"onPause");
        IronSource.onPause(activity);

    }


    /**
     * Makes two separate SDK queries, so the logged value and the returned value can differ if
     * availability changes between them.
     */
    public boolean isRewardedVideoAvailable() {
        Log.d(TAG,"isRewardedVideoAvailable " + IronSource.isRewardedVideoAvailable());
        return  IronSource.isRewardedVideoAvailable();
    }


    /**
     * 广告播放入口 ：placementName为广告位别名
     * @param activity 当前页面
     * @param serverId 服务器ID
     * @param roleId 角色ID
     * @param ksj_uid 用户ID
     * @param placementName 广告位别名
     * @param onRewardListener 是否开始播放的回调
     */
    public void showRewardVideo(final Activity activity, String serverId, String roleId, String ksj_uid, String placementName, final OnRewardListener onRewardListener) {

        // The map carries game_id from the app's string resource, the caller's server and role,
        // os_type fixed at "1", and place_name equal to the placement being shown.
        Map<String, String> rewardServerParams = new HashMap<String, String>();
        String gameId = activity.getResources().getString(R.string.zalbezo_id); //游戏ID
        rewardServerParams.put("game_id", gameId);
        rewardServerParams.put("server_id", serverId);
        rewardServerParams.put("role_id", roleId);
        rewardServerParams.put("os_type", "1");
        rewardServerParams.put("place_name",placementName);
        Log.d(TAG,"showRewardVideo OnRewardListener");
        Log.d(TAG,"showRewardVideo gameId:"+gameId);
        Log.d(TAG,"showRewardVideo serverId:"+serverId);
        Log.d(TAG,"showRewardVideo roleid:"+roleId);
        Log.d(TAG,"showRewardVideo sdkuid:"+ksj_uid);
        Log.d(TAG,"showRewardVideo placementName:"+placementName);
        IronSource.setRewardedVideoServerParameters(rewardServerParams);
        IronSource.setUserId(ksj_uid);
        IronSource.setDynamicUserId(ksj_uid);

        Log.d(TAG,"showRewardVideo placementName"+placementName);
        // The parameters and user ids are set before this check, so they are updated even when no
        // ad ends up being shown.
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo(placementName);
            // onSuccess fires as soon as showRewardedVideo returns. That means the show was
            // requested, not that a reward was earned. The reward itself arrives only through
            // whatever SDK listener is set.
            onRewardListener.onSuccess();
            Log.d(TAG,"showRewardVideo 播放正常");

        } else {
            // onFaile is called before the toast is attempted, so the caller is told of the
            // failure even if showing the toast fails.
            onRewardListener.onFaile();
            Log.d(TAG,"showRewardVideo 广告未加载 ");
            try {
                Log.d(TAG,"没有广告观看");
                // The message text comes from the ad_not string resource, which the app must
                // define alongside the game id resource.
                Toast.makeText(activity, activity.getResources().getString(R.string.ad_not), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // Toast needs a Looper on the calling thread, and makeText throws on a thread
                // without one. This path shows the toast on the UI thread instead.
                activity.runOnUiThread(() -> Toast.makeText(activity, activity.getResources().getString(R.string.ad_not), Toast.LENGTH_SHORT).show());
            }
        }

    }

    /**
     * 广告播放入口 ：placementName为广告位别名
     * @param activity 当前页面
     * @param serverId 服务器ID
     * @param roleId 角色ID
     * @param ksj_uid 用户ID
     * @param placementName 广告位别名
     */
    public void showRewardVideo(final Activity activity, String serverId, String roleId, String ksj_uid, String placementName) {
        // Uses the same parameter map, user ids and show logic as the OnRewardListener overload.
        // The caller learns the outcome only through an SDK listener already set elsewhere, plus
        // the toast when nothing is available.
        Map<String, String> rewardServerParams = new HashMap<String, String>();
        String gameId = activity.getResources().getString(R.string.zalbezo_id); //游戏ID
        rewardServerParams.put("game_id", gameId);
        rewardServerParams.put("server_id", serverId);
        rewardServerParams.put("role_id", roleId);
        rewardServerParams.put("os_type", "1");
        rewardServerParams.put("place_name",placementName);
        Log.d(TAG,"showRewardVideo noListener");
        Log.d(TAG,"showRewardVideo gameId:"+gameId);
        Log.d(TAG,"showRewardVideo serverId:"+serverId);
        Log.d(TAG,"showRewardVideo roleid:"+roleId);
        Log.d(TAG,"showRewardVideo sdkuid:"+ksj_uid);
        Log.d(TAG,"showRewardVideo placementName:"+placementName);
        IronSource.setRewardedVideoServerParameters(rewardServerParams);
        IronSource.setUserId(ksj_uid);
        IronSource.setDynamicUserId(ksj_uid);

        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo(placementName);
            Log.d(TAG,"showRewardVideo 播放正常");
        } else {
            Log.d(TAG,"showRewardVideo 广告未加载 ");
            try {
                Toast.makeText(activity, activity.getResources().getString(R.string.ad_not), Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                // Falls back to the UI thread in the same way as the OnRewardListener overload.
                activity.runOnUiThread(() -> Toast.makeText(activity, activity.getResources().getString(R.string.ad_not), Toast.LENGTH_SHORT).show());
            }

        }

    }

    /**
     * 广告播放入口 ：placementName为广告位别名
     * @param activity 当前页面
     * @param serverId 服务器ID
     * @param roleId 角色ID
     * @param ksj_uid 用户ID
     * @param placementName 广告位别名
     * @param onRewardVideoListener 激励、关闭与播放失败的回调
     */
    public void showRewardVideo(final Activity activity,String serverId,String roleId, String ksj_uid,String placementName,final OnAdRewardListener onRewardVideoListener) {

        // Builds the same parameter map as the other overloads. The supplied listener must not be
        // null, because the callbacks below call its methods without a check.
        Map<String, String> rewardServerParams = new HashMap<String, String>();
        String gameId = activity.getResources().getString(R.string.zalbezo_id); //游戏ID
        rewardServerParams.put("game_id", gameId);
        rewardServerParams.put("server_id", serverId);
        rewardServerParams.put("role_id", roleId);
        rewardServerParams.put("os_type", "1");
        rewardServerParams.put("place_name",placementName);
        Log.d(TAG,"showRewardVideo OnAdRewardListener");
        Log.d(TAG,"showRewardVideo gameId:"+gameId);
        Log.d(TAG,"showRewardVideo serverId:"+serverId);
        Log.d(TAG,"showRewardVideo roleid:"+roleId);
        Log.d(TAG,"showRewardVideo sdkuid:"+ksj_uid);
        Log.d(TAG,"showRewardVideo placementName:"+placementName);

        IronSource.setRewardedVideoServerParameters(rewardServerParams);
        IronSource.setUserId(ksj_uid);
        IronSource.setDynamicUserId(ksj_uid);

        Log.d(TAG,"showRewardVideo placementName"+placementName);
        // Unlike the OnRewardListener overload, neither branch calls the caller back. Outcomes
        // arrive only through the listener installed below.
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo(placementName);
            Log.d(TAG,"showRewardVideo 播放正常");

        } else {
            Log.d(TAG,"showRewardVideo 广告未加载 ");
            try {
                Log.d(TAG,"没有广告观看1");
                Toast.makeText(activity, activity.getResources().getString(R.string.ad_not), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                activity.runOnUiThread(() -> Toast.makeText(activity, activity.getResources().getString(R.string.ad_not), Toast.LENGTH_SHORT).show());
            }

        }
        // Installed on each call, after the show request and even when no ad was available,
        // through the same setter that setRewardedVideoListener uses. It maps onAdRewarded to
        // onSuccess, onAdClosed to onFinish, and onAdShowFailed to onFaile with the error message.
        // The other events are only logged.
        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            /**
             * The Rewarded Video ad view has opened.
             * Your activity will loose focus.
             */
            @Override
            public void onAdOpened(AdInfo adInfo) {
                Log.d(TAG, "onAdOpened");
            }

            /*
             * The user completed to watch the video, and should be rewarded.
             * The placement parameter will include the reward data.
             */
            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                Log.d(TAG, "onAdRewarded");
                Log.d(TAG, "placement rewardName:"+placement.getRewardName());
                Log.d(TAG, "placement rewardAmount:"+placement.getRewardAmount());
                Log.d(TAG, "placement placementId:"+placement.getPlacementId());
                Log.d(TAG, "placement placementName:"+placement.getPlacementName());
                // Here onSuccess means the reward event arrived. In the OnRewardListener overload,
                // onSuccess fires when the show is requested.
                onRewardVideoListener.onSuccess();
            }

            /**
             * The Rewarded Video ad view is about to be closed.
             * Your activity will now regain its focus.
             */
            @Override
            public void onAdClosed(AdInfo adInfo) {
                Log.d(TAG, "onAdClosed");
                // onFinish fires on close without any check of whether onAdRewarded ran first, so
                // it alone does not indicate a reward.
                onRewardVideoListener.onFinish();
            }

            /**
             * A rewarded video ad became available.
             */
            @Override
            public void onAdAvailable(AdInfo adInfo) {
                // Logged only, so the caller is not told when a new ad becomes available.
                Log.d(TAG, "onAdAvailable");
                Log.d(TAG, "adInfo ab:"+adInfo.getAb());
                Log.d(TAG, "adInfo network:"+adInfo.getAdNetwork());
                Log.d(TAG, "adInfo adUnit:"+adInfo.getAdUnit());
                Log.d(TAG, "adInfo country:"+adInfo.getCountry());
                Log.d(TAG, "adInfo auctionId:"+adInfo.getAuctionId());
                Log.d(TAG, "adInfo encryptedCPM:"+adInfo.getEncryptedCPM());
                Log.d(TAG, "adInfo instanceId:"+adInfo.getInstanceId());
                Log.d(TAG, "adInfo instanceName:"+adInfo.getInstanceName());


            }

            /**
             * No rewarded video ad is available.
             */
            @Override
            public void onAdUnavailable() {
                Log.d(TAG, "onAdUnavailable");
            }
            /**
             * The user clicked the ad view that opened
             */
            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
                Log.d(TAG, "onAdClicked");
            }

            /**
             * The rewarded video ad was failed to show.
             */
            @Override
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {

                Log.d(TAG, "onAdShowFailed:"+error.getErrorMessage());
                // Passes only the message string, so the caller never sees the IronSourceError or
                // AdInfo objects.
                onRewardVideoListener.onFaile(error.getErrorMessage());
            }
        });
    }



}
