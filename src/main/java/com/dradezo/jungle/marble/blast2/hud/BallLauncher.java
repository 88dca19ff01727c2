/*
 * Runs the shooter: a Group holding a base, a current ball and a queued next ball, turned toward a
 * touch by aimAt. Six flags track which ball colors may be dealt; createBall draws colors from
 * board until it hits an enabled one, and enableColor, disableColor and resetColors change that
 * pool. activate must run before swapBalls, takeCurrent or disableColor, since those read
 * currentBall and nextBall, and setBounds must run before aimAt so the pivot is set. takeCurrent
 * hands out the current ball, promotes the next one to current and deals a new next.
 */
package com.dradezo.jungle.marble.blast2.hud;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.dradezo.jungle.marble.blast2.gameplay.Gameplay;
import com.dradezo.jungle.marble.blast2.sound.SoundManager;

public final class BallLauncher extends Group {
  
  private Gameplay board;
  
  /**
   * Pivot used by aimAt, recomputed by setBounds from the position and size it receives.
   */
  private float centerX = 0f;
  
  private float centerY = 0f;
  
  /**
   * Set true by activate and false by disableColor once no color remains enabled.
   */
  private boolean active = false;
  
  private boolean colorAvailable0 = false;
  private boolean colorAvailable1 = false;
  private boolean colorAvailable2 = false;
  private boolean colorAvailable3 = false;
  private boolean colorAvailable4 = false;
  private boolean colorAvailable5 = false;
  
  private Vector2 touchPoint = new Vector2();
  
  private LauncherBase base;
  
  private BallSprite currentBall;
  private BallSprite nextBall;
  
  public BallLauncher (Gameplay board) {
    this.board = board;
    base = new LauncherBase();
    addActor(base);
    setSize(158, 150);
    setOrigin(Align.center);
  }
  
  public final void activate () {
    // The next ball is inserted before the base so the base draws over it, while the current ball
    // is added last and draws on top.
    nextBall = createBall();
    nextBall.setPosition(93, (getHeight() - 44) / 2f);
    this.addActorBefore(base, nextBall);
    setupCurrent(true);
    active = true;
  }
  
  public final void clearBalls () {
    this.removeActor(currentBall);
    this.removeActor(nextBall);
  }
  
  private void setupCurrent (boolean newball) {
    if (newball) {
      currentBall = createBall();
    } else {
      currentBall = nextBall;
    }
    // With the default height of 150, y = (150 - 44) / 2 = 53; the current ball sits at x 40 and
    // the next ball at x 93.
    currentBall.setPosition(40, (getHeight() - 44) / 2f);
    // The ball starts at zero scale and grows to full size over 0.3 seconds.
    currentBall.setScale(0f);
    currentBall.addAction(
        Actions.sequence(
            Actions.scaleTo(1f, 1f, .3f)
            )
        );
    // A promoted next ball is already a child, so it is only brought to the front instead of being
    // added twice.
    if (newball) {
      this.addActor(currentBall);
    } else {
      currentBall.toFront();
    }
  }
  
  public final void swapBalls () {
    // Only the color types are exchanged; both actors keep their places and draw order, and only
    // the current ball replays the grow-in.
    int tmpType = nextBall.getBallType();
    nextBall.setBallType(currentBall.getBallType());
    SoundManager.getInstance().playSound(6);
    currentBall.setBallType(tmpType);
    currentBall.setScale(0f);
    currentBall.addAction(
        Actions.sequence(
            Actions.scaleTo(1f, 1f, .3f)
            )
        );
  }
  
  public final void resetColors () {
    colorAvailable0 = false;
    colorAvailable1 = false;
    colorAvailable2 = false;
    colorAvailable3 = false;
    colorAvailable4 = false;
    colorAvailable5 = false;
  }
  
  public final void enableColor (int color) {
    if (color == 0) colorAvailable0 = true;
    if (color == 1) colorAvailable1 = true;
    if (color == 2) colorAvailable2 = true;
    if (color == 3) colorAvailable3 = true;
    if (color == 4) colorAvailable4 = true;
    if (color == 5) colorAvailable5 = true;
  }
  
  @Override
  public final void setBounds (float x, float y, float width, float height) {
    this.setX(x);
    this.setY(y);
    this.setWidth(width);
    this.setHeight(height);
    // Example: setBounds(100, 20, 158, 150) gives a pivot of (179, 95), in the same coordinates as
    // x and y.
    centerX = x + (width / 2f);
    centerY = y + (height / 2f);
  }

  public final BallSprite takeCurrent () {
    BallSprite current = currentBall;
    // The returned ball is detached from this group, so the caller owns and places it.
    removeActor(currentBall);
    setupCurrent(false);
    nextBall = createBall();
    nextBall.setPosition(93, (getHeight() - 44) / 2f);
    nextBall.toFront();
    this.addActorBefore(base, nextBall);
    return current;
  }
  
  public final boolean isActive () {
    return active;
  }
  
  public final void aimAt (int screenX, int screenY) {
    
    touchPoint.set(screenX, screenY);
    touchPoint.set(board.screenToStageCoordinates(touchPoint));
    float deltaX = touchPoint.x - centerX;
    float deltaY = touchPoint.y - centerY;
    // Example: a touch straight along +x from the pivot gives atan2 of 0 and a rotation of 180;
    // one straight along +y gives 90 + 180 = 270.
    float angle = 180f + (MathUtils.atan2(deltaY, deltaX) * MathUtils.radiansToDegrees);
    this.setRotation(angle);
  }
  
  // Picks a random enabled color; falls back to color 0 when none is enabled.
  private BallSprite createBall () {
    int resultColor;
    BallSprite result = null;
    
    if (!(colorAvailable0 | colorAvailable1 | colorAvailable2 | colorAvailable3 | colorAvailable4 | colorAvailable5)) {
      result = new BallSprite(0);
    } else {
      // The loop ends only once board.randomColor returns an index whose flag is set; any other
      // value, including one outside 0 to 5, is drawn again.
      while (result == null) {
        resultColor = board.randomColor();
        switch (resultColor) {
        case 0:
          if (colorAvailable0) {
            result = new BallSprite(resultColor);
          }
          break;
        case 1:
          if (colorAvailable1) {
            result = new BallSprite(resultColor);
          }
          break;
        case 2:
          if (colorAvailable2) {
            result = new BallSprite(resultColor);
          }
          break;
        case 3:
          if (colorAvailable3) {
            result = new BallSprite(resultColor);
          }
          break;
        case 4:
          if (colorAvailable4) {
            result = new BallSprite(resultColor);
          }
          break;
        case 5:
          if (colorAvailable5) {
            result = new BallSprite(resultColor);
          }
          break;
        }
      }
    }
    
    return result;
  }
  
  public final void disableColor (int color) {
    switch (color) {
    case 0:
      colorAvailable0 = false;
      break;
    case 1:
      colorAvailable1 = false;
      break;
    case 2:
      colorAvailable2 = false;
      break;
    case 3:
      colorAvailable3 = false;
      break;
    case 4:
      colorAvailable4 = false;
      break;
    case 5:
      colorAvailable5 = false;
      break;
    }
    
    // The flag is cleared before any replacement, so the createBall calls below can no longer deal
    // the disabled color. When the last color goes, the launcher only turns inactive and leaves
    // both balls in place.
    if (!colorAvailable0 && !colorAvailable1 && !colorAvailable2 
        && !colorAvailable3 && !colorAvailable4 && !colorAvailable5) {
      active = false;
    } else {
      if (currentBall.getBallType() == color) {
        this.removeActor(currentBall);
        setupCurrent(true);
      }
      if (nextBall.getBallType() == color) {
        this.removeActor(nextBall);
        nextBall = createBall();
        nextBall.setPosition(93, (getHeight() - 44) / 2f);
        this.addActorBefore(base, nextBall);
      }
    }
  }
}
