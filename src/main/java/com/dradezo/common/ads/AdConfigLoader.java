/*
 * Runs on its own thread to fetch the ad configuration in one HTTP request and split the reply on
 * "****" into sections. Section 4 holds key:value lines copied into the game settings, and
 * sections 0 to 3 go to the AdImageLoader list loaders for icon, full, banner and native ads.
 */
package com.dradezo.common.ads;

import com.badlogic.gdx.Preferences;
import com.dradezo.common.AppConfig;
import com.dradezo.common.MarbleGame;
import com.dradezo.common.Utils;

final class AdConfigLoader extends Thread
{
  @Override
  public final void run()
  {
    // The downloads started here write the same settings from their own threads.
    synchronized (MarbleGame.instance.getSettings())
    {
      // The lock is held for the whole load. Image downloads started by the list loaders take the
      // same lock for their version writes, so those writes wait until this method returns.
      load();
    }
  }

  private void load()
  {
    Preferences pref;
    String[] sections;
    try
    {
      pref = MarbleGame.instance.getSettings();
      final String str = Utils.httpGet("https://api.adhost.example/api/cps?plat=" + AppConfig.platform + "&imei=" + AppConfig.imei + "&fx=" + AppConfig.fx + "&is_buy=false", "UTF-8");
      sections = Utils.split(str, "****");
    }
    catch (Exception ex)
    {
      AdImageLoader.logError("AdLoader-loadConifg", "", ex);
      // A failed request returns here, so every list and setting stays as it was.
      return;
    }

    // each section is handled on its own, a broken one does not stop the others
    try
    {
      // A reply with fewer than five sections throws here, which skips only the settings step. A
      // line that throws drops the lines after it and the flush.
      final String[] settingLines = Utils.split(sections[4].replace("\r", ""), "\n");

      for (int c = 0; c < settingLines.length; c++)
      {
        final String[] row = Utils.split(settingLines[c], ":");

        pref.putString(row[0], row[1]);

        AdImageLoader.logInfo("AdLoader - loadConifg - ", row[0] + " " + row[1]);
      }
      pref.flush();
    }
    catch (Exception ex)
    {
    }

    try
    {
      final String[] list = AdImageLoader.loadIconAdList(sections[0].replace("\r", ""), true);
      // The loaders return null on failure, so the previous list is kept.
      if (list != null) AdImageLoader.iconAdList = list;
    }
    catch (Exception ex)
    {
    }

    try
    {
      final String[] fulllist = AdImageLoader.loadFullAdList(sections[1].replace("\r", ""), true);
      if (fulllist != null) AdImageLoader.fullAdList = fulllist;
    }
    catch (Exception ex)
    {
    }

    try
    {
      final String[] bannerlist = AdImageLoader.loadBannerAdList(sections[2].replace("\r", ""), true);
      if (bannerlist != null) AdImageLoader.bannerAdList = bannerlist;
    }
    catch (Exception ex)
    {
    }

    try
    {
      final String[] nativelist = AdImageLoader.loadNativeAdList(sections[3].replace("\r", ""), true);
      if (nativelist != null) AdImageLoader.nativeAdList = nativelist;
    }
    catch (Exception ex)
    {
    }
  }
}
