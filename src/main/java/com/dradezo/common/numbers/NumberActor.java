/*
 * Draws the magnitude of an int as a row of digit images, plus an optional extra image placed
 * before the digits. Digit regions are looked up by a name prefix plus the digit. setValue sizes
 * the actor to the total scaled width and to the height of the last digit. draw recomputes that
 * width the same way and can center the row on the actor's x.
 */
package com.dradezo.common.numbers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dradezo.common.manager.TextureManager;

public final class NumberActor extends Actor {
	private int value = 0;
	private boolean centered = false;
	private TextureRegion suffixRegion = null;
	/**
	 * Index i holds the region named prefix + i; for example, prefix "num" gives "num0" through
	 * "num9".
	 */
	private TextureRegion[] digitRegions = new TextureRegion[10];

	private NumberActor(String prefix, TextureRegion suffixRegion) {
		for (int i = 0; i < 10; i++)
			digitRegions[i] = TextureManager.getInstance().findRegion(prefix + i);

	}

	public NumberActor(String prefix) {
		this(prefix, null);
	}

	public final void setValue(int value) {
		this.value = value;

		// Only the magnitude is shown, so -42 and 42 both render as "42".
		String valueStr = Math.abs(this.value) + "";
		float w = 0.0f;
		float h = 0.0f;

		for (int i = 0; i < valueStr.length(); i++) {
			// Each character selects its digit's region; for example, "42" picks index 4 and then
			// index 2.
			TextureRegion texture = digitRegions[Integer.parseInt(valueStr.charAt(i) + "")];

			w += texture.getRegionWidth() * this.getScaleX();
			// The height is overwritten on every pass, so it ends up as the last digit's scaled
			// height.
			h = texture.getRegionHeight() * this.getScaleY();
		}

		if (suffixRegion != null) {
			w += suffixRegion.getRegionWidth() * this.getScaleX();
		}

		// The current scale is baked into this size, so setValue has to run again after a scale
		// change.
		this.setSize(w, h);
	}

	public final void setCentered(boolean centered) {
		this.centered = centered;
	}

	@Override
	public final void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		Color col = this.getColor();
		// The actor tint and parent alpha are multiplied into the batch color used for every
		// region drawn below.
		batch.setColor(col.r, col.g, col.b, col.a * parentAlpha);

		String valueStr = Math.abs(this.value) + "";
		float w = 0.0f;

		for (int i = 0; i < valueStr.length(); i++) {
			TextureRegion texture = digitRegions[Integer.parseInt(valueStr.charAt(i) + "")];
			w += texture.getRegionWidth() * this.getScaleX();
		}

		float x = this.getX();
		if (suffixRegion != null) {
			w += suffixRegion.getRegionWidth() * this.getScaleX();

			if (centered) {
				// The shift is half the full width including the extra image; for example, width
				// 60 at x 100 starts drawing at 70.
				x -= w / 2.0f;
			}

			batch.draw(suffixRegion, x, this.getY(), suffixRegion.getRegionWidth() * this.getScaleX(), suffixRegion.getRegionHeight() * this.getScaleY());
			// The extra image is drawn at the left, and the digits begin immediately after it.
			x += suffixRegion.getRegionWidth() * this.getScaleX();
		} else {
			if (centered) {
				x -= w / 2.0f;
			}
		}

		for (int i = 0; i < valueStr.length(); i++) {
			TextureRegion texture = digitRegions[Integer.parseInt(valueStr.charAt(i) + "")];

			batch.draw(texture, x, this.getY(), texture.getRegionWidth() * this.getScaleX(), texture.getRegionHeight() * this.getScaleY());

			x += texture.getRegionWidth() * this.getScaleX();
		}
	}
}
