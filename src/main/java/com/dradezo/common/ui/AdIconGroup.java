/*
 * Builds a row or a column of up to three icon ads in the order from AdImageLoader.getIconAdOrder,
 * and counts each icon shown in the game settings. layoutIcons places each icon whose texture
 * loads, moving running x and y offsets, and then sizes the group to the space used. refresh
 * removes the three icons and runs layoutIcons again. Each icon reports a press back to onSelect,
 * which logs the click under position and opens the app page for the icon's id.
 */
package com.dradezo.common.ui;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.dradezo.common.MarbleGame;
import com.dradezo.common.Point;
import com.dradezo.common.ads.AdImageLoader;
import com.dradezo.common.ads.AdType;
import com.dradezo.common.listener.ItemSelectListener;

/**
 * Shows up to three icon ads in a row or a column. Selecting one reports the click under position and
 * passes the icon's id to openAppPage.
 */
public final class AdIconGroup extends Group implements ItemSelectListener {
    /**
     * Each is set only when that slot's texture loads; onSelect compares against these by
     * reference.
     */
    private ButtonActor firstIcon;
    private ButtonActor secondIcon;
    private ButtonActor thirdIcon;
    private String position = "";
    private int spacing = 30;
    // 2 lays the icons out in a row, any other value in a column
    private int layout = 2;
    private Preferences prefs;

    public AdIconGroup(int layout, String position, int spacing) {
        prefs = MarbleGame.instance.getSettings();
        this.layout = layout;
        this.position = position;
        this.spacing = spacing;
        layoutIcons();
    }

    /**
     * Maps a 1-based slot to a name: entry index - 1 in list gives an x that indexes iconAdList. A
     * null or short list, or any exception from the lookup, gives the empty string. For example,
     * with two entries, index 3 meets list.size < index (2 < 3) and returns empty.
     */
    private static String iconNameAt(int index, Array<Point> list) {
        String name = "";
        try {
            if (list == null || list.size < index) {
                return name;
            }
            name = AdImageLoader.iconAdList[list.get(index - 1).x];
        } catch (Exception e) { }

        return name;
    }

    private void layoutIcons() {

        // x and y are running offsets and end up as the group's size. In a row, icons 100 wide
        // with spacing 50 sit at x 0, 150 and 300, and the size is 400 by the last icon's height.
        // In a column, icons 100 tall with spacing 30 sit at y 0, 130 and 260, and the size is the
        // last icon's width by 360.
        float x = 0, y = 0;

        Array<Point> list = AdImageLoader.getIconAdOrder();

        String firstIconName = iconNameAt(1, list);
        TextureRegion region = AdImageLoader.loadIconAdTexture(firstIconName);
        if (region != null) {
            firstIcon = new ButtonActor(region, firstIconName);
            firstIcon.setListener(this);
            addActor(firstIcon);

            if (layout == 2) {
                firstIcon.setPosition(x, 0f);
                x += firstIcon.getWidth() + spacing;
                y = firstIcon.getHeight();
            }
            else {
                firstIcon.setPosition(x, y);
                x += firstIcon.getWidth();
                y += firstIcon.getHeight() + spacing;
            }
            // Stores the entry's y plus one under the key for the icon name's show count. It reads
            // list directly, so it relies on the same entry that iconNameAt resolved for this
            // slot.
            prefs.putInteger(AdImageLoader.iconAdList[list.get(0).x] + "_showTimes_iconad",
                    (list.get(0).y + 1));
        }

        String secondIconName = iconNameAt(2, list);
        region = AdImageLoader.loadIconAdTexture(secondIconName);

        if (region != null) {
            secondIcon = new ButtonActor(region, secondIconName);
            secondIcon.setListener(this);
            addActor(secondIcon);

            if (layout == 2) {
                secondIcon.setPosition(x, 0f);
                x += secondIcon.getWidth() + spacing;
                y = secondIcon.getHeight();
            }
            else {
                secondIcon.setPosition(0, y);
                x = secondIcon.getWidth();
                y += secondIcon.getHeight() + spacing;
            }
            prefs.putInteger(AdImageLoader.iconAdList[list.get(1).x] + "_showTimes_iconad",
                    (list.get(1).y + 1));

        }

        String thirdIconName = iconNameAt(3, list);
        region = AdImageLoader.loadIconAdTexture(thirdIconName);
        if (region != null) {
            thirdIcon = new ButtonActor(region, thirdIconName);
            thirdIcon.setListener(this);
            addActor(thirdIcon);

            if (layout == 2) {
                thirdIcon.setPosition(x, 0f);
                x += thirdIcon.getWidth();
                y = thirdIcon.getHeight();
            }
            else {
                thirdIcon.setPosition(0, y);
                x = thirdIcon.getWidth();
                y += thirdIcon.getHeight();
            }
            prefs.putInteger(AdImageLoader.iconAdList[list.get(2).x] + "_showTimes_iconad",
                    (list.get(2).y + 1));
        }
        // One flush writes all the counts put above.
        prefs.flush();
        setSize(x, y);
    }

    public final void refresh() {
        removeActor(firstIcon);
        removeActor(secondIcon);
        removeActor(thirdIcon);
        layoutIcons();
    }


    @Override
    public final void onSelect(Identifiable item) {
        if (item == firstIcon || item == secondIcon || item == thirdIcon) {
            // The id joined with its iOS app id is logged as the ad name, and then the store page
            // opens for the bare id.
            AdImageLoader.reportAdEvent(item.getId() + AdImageLoader.getIosAppId(item.getId()), AdType.iconAd, position);

            MarbleGame.instance.openAppPage(item.getId());
        }
    }
}
