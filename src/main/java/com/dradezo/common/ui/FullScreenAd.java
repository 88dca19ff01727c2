/*
 * Overlay that shows one ad image stretched to the stage size, with a close button in the top-left
 * corner. Clicking the image reports the event with the given position, opens that ad's app page
 * and closes; clicking close only closes. Closing runs closeCallback, which AdStage sets, and
 * removes the overlay from its parent.
 */
package com.dradezo.common.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.dradezo.common.MarbleGame;
import com.dradezo.common.ads.AdImageLoader;
import com.dradezo.common.ads.AdType;
import com.dradezo.common.callback.Callback;
import com.dradezo.common.listener.ItemSelectListener;

public final class FullScreenAd extends OverlayGroup implements ItemSelectListener {
    private ButtonActor adImage;
    private ButtonActor closeButton;
    Callback closeCallback;
    private TextureRegion adRegion;
    private String position = "";

    public FullScreenAd(Stage stage, String position, String adName) {
        this.position = position;
        this.adRegion = AdImageLoader.loadFullAdTexture(adName);
        // If the ad texture fails to load, only the close button is added, and it still closes the
        // overlay.
        if (this.adRegion != null) {
            this.adImage = new ButtonActor(this.adRegion, adName);
            this.adImage.setPosition(0.0f, 0.0f);
            this.adImage.setListener(this);
            // This setSize overrides the region's size from the ButtonActor constructor, so the
            // image fills the stage whatever its pixel size.
            this.adImage.setSize(stage.getWidth(), stage.getHeight());
            addActor(this.adImage);
        }
        this.closeButton = new ButtonActor(AdImageLoader.loadAssetTexture("images/adclose.png"), "adclose");
        // y is the stage height minus the button's height, which puts the button's top edge on the
        // stage's top.
        this.closeButton.setPosition(0.0f, stage.getHeight() - this.closeButton.getHeight());
        this.closeButton.setListener(this);
        addActor(this.closeButton);
    }

    @Override
    public final void show() {
        super.show();
    }

    @Override
    public final void hide() {
        super.hide();
        // The callback runs before remove, so it still sees the overlay attached.
        if (this.closeCallback != null) {
            this.closeCallback.invoke();
        }
        remove();
    }

    @Override
    protected final void drawContent(Batch batch, float parentAlpha) {
        super.drawContent(batch, parentAlpha);
    }

    @Override
    public final void onSelect(Identifiable item) {
        // Items are compared by reference, not id, so only these two buttons act.
        if (item == this.closeButton) {
            hide();
        }
        if (item == this.adImage) {
            AdImageLoader.reportAdEvent(item.getId() + AdImageLoader.getIosAppId(item.getId()), AdType.fullAd, this.position);
            MarbleGame.instance.openAppPage(item.getId());
            // hide comes after the report and page open, so the close callback fires last.
            hide();
        }
    }
}
