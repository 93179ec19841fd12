/*
 * Keeps the banner list as one Gson JSON string in a private SharedPreferences file and reads it
 * back. setBanners writes or blanks that string, records the sync time, then sends a local
 * broadcast so listeners can reload. getBanners parses the string and returns an empty list when
 * nothing is stored. Both methods need Common's Gson to be set first.
 */
package ai.welraro.android.sdk.banner;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.data.api.model.banner.BannerItem;
import ai.welraro.android.sdk.internal.PrefUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Helps to synchronize banner data
 */

public class BannerPrefsStorage implements BannerStore
{
    private SharedPreferences prefs;

    public BannerPrefsStorage(Context context)
    {
        prefs = context.getApplicationContext().getSharedPreferences("BANNERS_STORAGE", Context.MODE_PRIVATE);
    }

    @Override
    public void setBanners(List<BannerItem> bannerItems)
    {
        SharedPreferences.Editor editor = prefs.edit();
        // A null or empty list is stored as an empty string rather than "[]", so getBanners takes
        // its empty-list branch.
        if (bannerItems != null && bannerItems.size() > 0)
        {
            Type t = new TypeToken<List<BannerItem>>() {}.getType();
            editor.putString("prefs_key_banners", Common.getInstance().getGson().toJson(bannerItems, t)).apply();
        }
        else
        {
            //Clear all the banners data if no banner is there
            editor.putString("prefs_key_banners", "").apply();
        }
        // The sync time is recorded on every call, including when the banners were just cleared.
        PrefUtils.setLastBannersDataSyncTime(WelraroLib.getAppContext(), System.currentTimeMillis());
        // Notify banners data change has been requested
        Intent intent = new Intent("co.welraro.banners.available");
        // The broadcast goes out after the write, so a receiver that calls getBanners sees the new
        // data.
        LocalBroadcastManager.getInstance(WelraroLib.getAppContext()).sendBroadcast(intent);
    }

    @Override
    public List<BannerItem> getBanners()
    {
        final String inputAsString = prefs.getString("prefs_key_banners", "");
        List<BannerItem> banners;
        if (!TextUtils.isEmpty(inputAsString))
        {
            Type t = new TypeToken<List<BannerItem>>() {}.getType();
            banners = Common.getInstance().getGson().fromJson(inputAsString, t);
        }
        else
        {
            banners = new ArrayList<>();
        }
        return banners;
    }
}
