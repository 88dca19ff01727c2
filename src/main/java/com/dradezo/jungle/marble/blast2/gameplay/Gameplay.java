/*
 * Runs one level of a marble-shooting game on a scene2d stage. It builds the HUD and shooter,
 * creates one or two MarbleChain objects from the level's rails, and drives them through timed
 * phases. setupLevel starts the advance task, and onLaunchComplete swaps it for the slide task.
 * startRotation and onRotationDone run the rotate phase, which ends in a revive offer or game
 * over, while onFallStep and finishLevel run the drop phase, which ends in the win dialog. Touch
 * input aims and fires marbles, and act() moves them in 16-unit steps until a chain snaps them in
 * or they leave the stage. The Timer tasks read the paused flag, chains and input flag straight
 * from this stage through a captured reference.
 */
package com.dradezo.jungle.marble.blast2.gameplay;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Timer;
import com.dradezo.common.MarbleGame;
import com.dradezo.common.Point;
import com.dradezo.common.Utils;
import com.dradezo.common.ads.AdImageLoader;
import com.dradezo.common.manager.TextureManager;
import com.dradezo.common.ui.AdStage;
import com.dradezo.jungle.marble.blast2.chain.MarbleChain;
import com.dradezo.jungle.marble.blast2.hud.AimIndicator;
import com.dradezo.jungle.marble.blast2.hud.BallLauncher;
import com.dradezo.jungle.marble.blast2.hud.BallSprite;
import com.dradezo.jungle.marble.blast2.hud.FailScreen;
import com.dradezo.jungle.marble.blast2.hud.NumberDisplay;
import com.dradezo.jungle.marble.blast2.hud.PauseDialog;
import com.dradezo.jungle.marble.blast2.hud.ProgressSprite;
import com.dradezo.jungle.marble.blast2.hud.ReviveDialog;
import com.dradezo.jungle.marble.blast2.hud.ScoreActor;
import com.dradezo.jungle.marble.blast2.hud.SignedNumberActor;
import com.dradezo.jungle.marble.blast2.hud.WinDialog;
import com.dradezo.jungle.marble.blast2.hud.WorldHole;
import com.dradezo.jungle.marble.blast2.level.Level;
import com.dradezo.jungle.marble.blast2.level.LevelManager;
import com.dradezo.jungle.marble.blast2.sound.SoundManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One level's stage. Each phase (advance, slide, rotate, drop) runs as a Timer task that, on
 * finding the game paused, cancels itself and sets its pending flag so resume() can reschedule it.
 * The loaded/stopped/cleared/drained counters collect one callback per chain, and a phase ends
 * when its counter equals chains.length.
 */
public class Gameplay extends AdStage {
   /**
    * Current level data; nextLevel replaces it, and draw reads it every frame to refresh the HUD.
    */
   public Level level;
   /**
    * Shooter spots taken from the level. Index 0 is where the shooter starts, and index 1, when
    * present, is the alternate spot the player can tap to move to.
    */
   private Point[] shooterPositions;
   private Timer.Task advanceTask;
   private Timer.Task slideTask;
   private Timer.Task rotateTask;
   private Timer.Task dropTask;
   private MarbleChain[] chains;
   private Image startMarkerA;
   private Image startMarkerB;
   private WorldHole worldHole;
   private AimIndicator aimPanel;
   private ProgressSprite progressBar;
   private ScoreActor levelLabel;
   private NumberDisplay scoreLabel;
   public BallLauncher shooter;
   private int maxCombo = 0;
   private int comboTimes = 0;
   public boolean inputEnabled = true;
   /**
    * Marbles in flight, each mapped to the shooter rotation in degrees at the moment it was fired.
    * act() moves them and removes an entry once it snaps to a chain or leaves the stage.
    */
   private HashMap<BallSprite, Float> flyingMarbles = new HashMap<>();
   private TextureManager textures = TextureManager.getInstance();
   public int score = 0;
   private boolean paused = false;
   private boolean pendingAdvance = false;
   private boolean pendingSlide = false;
   private boolean pendingRotate = false;
   private boolean pendingDrop = false;
   /**
    * Makes repeated startRotation calls share one running rotate task; onRotationDone clears it.
    */
   private boolean rotateStarted = false;
   private int loadedCount = 0;
   private int stoppedCount = 0;
   private int clearedCount = 0;
   private int drainedCount = 0;
   /**
    * Marbles left to spawn this level. setupLevel sets it to level.getNum(), and spawnMarble
    * decrements it, so draw can show the fraction used.
    */
   private int moves = 0;

   /**
    * Actors are added in stacking order: markers, hole and aim panel first, then the HUD
    * backgrounds and labels, and the shooter last so it draws on top. setupLevel runs only after
    * the shooter exists because it positions and resets it.
    */
   public Gameplay(Level levelData) {
      this.level = levelData;
      this.startMarkerA = new Image(this.textures.findRegion("shooterbg"));
      this.startMarkerB = new Image(this.textures.findRegion("shooterbg"));
      this.startMarkerA.setVisible(false);
      this.startMarkerB.setVisible(false);
      this.addActor(this.startMarkerA);
      this.addActor(this.startMarkerB);
      this.worldHole = new WorldHole(this.level.getWorld());
      this.addActor(this.worldHole);
      this.aimPanel = new AimIndicator();
      this.addActor(this.aimPanel);
      this.addBackground("lvbg", 30.0F, 647.0F);
      this.addBackground("probg", 220.0F, 647.0F);
      this.addBackground("scorebg", 530.0F, 647.0F);
      this.addBackground("score", 580.0F, 668.0F);
      this.progressBar = new ProgressSprite(this.textures.findRegion("pro1"));
      this.progressBar.setPosition(254.0F, 678.0F);
      this.addActor(this.progressBar);
      this.levelLabel = new ScoreActor();
      this.addActor(this.levelLabel);
      this.scoreLabel = new NumberDisplay("scorenum");
      this.scoreLabel.setPosition(720.0F, 672.0F);
      this.addActor(this.scoreLabel);
      this.shooter = new BallLauncher(this);
      this.addActor(this.shooter);
      this.setupLevel();
   }

   /**
    * Adds a static HUD image from the named atlas region at a fixed stage position and returns it.
    */
   private Image addBackground(String region, float x, float y) {
      Image bg = new Image(this.textures.findRegion(region));
      bg.setPosition(x, y);
      this.addActor(bg);
      return bg;
   }

   @Override
   public void draw() {
      this.levelLabel.setScore(this.level.getLevelNum());
      this.scoreLabel.setValue(this.score);
      // Percentage of moves used, by integer division: with 40 moves in the level and 10 left, (40
      // - 10) * 100 / 40 = 75.
      this.progressBar.setTarget(0, (this.level.getNum() - this.moves) * 100 / this.level.getNum());
      super.draw();
   }

   public final boolean isPaused() {
      return this.paused;
   }

   /**
    * Package-private access for ReadyWaitAction, which polls the chains.
    */
   final MarbleChain[] getChains() {
      return this.chains;
   }

   /**
    * Exposed so ReadyWaitAction can reschedule the current slide task.
    */
   final Timer.Task getSlideTask() {
      return this.slideTask;
   }

   /**
    * Only sets flags; each running task sees paused on its next tick, cancels itself and sets its
    * pending flag.
    */
   public final void pause() {
      MarbleGame.instance.trackEvent("pauseGame");
      this.paused = true;
      this.inputEnabled = false;
   }

   /**
    * Reschedules only the tasks that actually saw the pause. Each is cancelled first if still
    * scheduled, since libGDX Timer refuses a task that is already scheduled. Intervals match the
    * first schedule: 0.01 s for advance, the level speed for slide, 0.015 s for rotate and 0.06 s
    * for drop.
    */
   public final void resume() {
      this.paused = false;
      PauseDialog.instance.hide();
      if(this.pendingAdvance) {
         if(this.advanceTask.isScheduled()) {
            this.advanceTask.cancel();
         }

         Timer.schedule(this.advanceTask, 0.0F, 0.01F);
         this.pendingAdvance = false;
      }

      if(this.pendingSlide) {
         if(this.slideTask.isScheduled()) {
            this.slideTask.cancel();
         }

         Timer.schedule(this.slideTask, 0.0F, this.level.getSpeedSeconds());
         this.pendingSlide = false;
      }

      if(this.pendingRotate) {
         if(this.rotateTask.isScheduled()) {
            this.rotateTask.cancel();
         }

         Timer.schedule(this.rotateTask, 0.0F, 0.015F);
         this.pendingRotate = false;
      }

      if(this.pendingDrop) {
         if(this.dropTask.isScheduled()) {
            this.dropTask.cancel();
         }

         Timer.schedule(this.dropTask, 0.0F, 0.06F);
         this.pendingDrop = false;
      }

   }

   public final void nextLevel() {
      // The fail and pause dialogs get the new level before setupLevel rebuilds the chains for it.
      this.level = LevelManager.getInstance().getLevelByIndex(this.level.getWorld(), this.level.getLevelNum());
      FailScreen.instance.setLevel(this.level);
      PauseDialog.instance.setLevel(this.level);
      this.setupLevel();
   }

   /**
    * Replays the same level object from scratch through setupLevel.
    */
   public final void retry() {
      MarbleGame.instance.trackEvent("retry" + this.level.getLevelNum());
      this.setupLevel();
   }

   /**
    * Resets per-level state and places the shooter on its first position. shooterPositions must hold
    * at least one point, and the second marker is shown only when there are exactly two.
    */
   private void setupLevel() {
      // Phase counters are zeroed so each phase counts only the per-chain callbacks of this
      // attempt.
      this.score = 0;
      this.drainedCount = 0;
      this.clearedCount = 0;
      this.loadedCount = 0;
      this.stoppedCount = 0;
      this.comboTimes = 0;
      this.shooterPositions = this.level.getPos();
      this.shooter.clearBalls();
      // Snaps the shooter to the first spot, keeping its current size.
      this.shooter.setBounds(this.shooterPositions[0].x, this.shooterPositions[0].y, this.shooter.getWidth(), this.shooter.getHeight());
      this.startMarkerA.setVisible(true);
      // Centres the marker on the shooter's pivot: spot position plus shooter origin, minus half
      // the marker size.
      this.startMarkerA.setPosition(this.shooterPositions[0].x + this.shooter.getOriginX() - this.startMarkerA.getWidth()/2.0F, this.shooterPositions[0].y + this.shooter.getOriginY() - this.startMarkerA.getHeight()/2.0F);
      this.startMarkerB.setVisible(false);
      if(this.shooterPositions.length == 2) {
         this.startMarkerB.setVisible(true);
         this.startMarkerB.setPosition(this.shooterPositions[1].x + this.shooter.getOriginX() - this.startMarkerB.getWidth()/2.0F, this.shooterPositions[1].y + this.shooter.getOriginY() - this.startMarkerB.getHeight()/2.0F);
      }

      // Shoot type 1 points the shooter at 90 degrees and hides both markers; touchUp then slides
      // it horizontally to the touch instead of aiming.
      if(this.level.getShootType() == 1) {
         this.shooter.setRotation(90.0F);
         this.startMarkerA.setVisible(false);
         this.startMarkerB.setVisible(false);
      }

      this.paused = false;
      // Makes sure the global Timer runs before any phase task is scheduled, since stopGame clears
      // it.
      Timer.instance().start();
      this.moves = this.level.getNum();
      // A second rail gives a second chain. Its start and end points go to the aim panel's
      // alternate point and the hole's second slot, using the first three entries of each chain's
      // start and end lists.
      if(this.level.getRail2() != null) {
         this.chains = new MarbleChain[2];
         this.chains[0] = new MarbleChain(this, this.level.getPopNum(), this.level.getRail1());
         this.chains[1] = new MarbleChain(this, this.level.getPopNum(), this.level.getRail2());
         this.aimPanel.setPoint(this.chains[0].getStartPoint().get(0), this.chains[0].getStartPoint().get(1), this.chains[0].getStartPoint().get(2));
         this.worldHole.setFirstHole(this.chains[0].getEndPoint().get(0), this.chains[0].getEndPoint().get(1), this.chains[0].getEndPoint().get(2));
         this.aimPanel.setAltPoint(this.chains[1].getStartPoint().get(0), this.chains[1].getStartPoint().get(1), this.chains[1].getStartPoint().get(2));
         this.worldHole.setSecondHole(this.chains[1].getEndPoint().get(0), this.chains[1].getEndPoint().get(1), this.chains[1].getEndPoint().get(2));
      } else {
         this.chains = new MarbleChain[1];
         this.chains[0] = new MarbleChain(this, this.level.getPopNum(), this.level.getRail1());
         this.aimPanel.setPoint(this.chains[0].getStartPoint().get(0), this.chains[0].getStartPoint().get(1), this.chains[0].getStartPoint().get(2));
         this.worldHole.setFirstHole(this.chains[0].getEndPoint().get(0), this.chains[0].getEndPoint().get(1), this.chains[0].getEndPoint().get(2));
      }

      // With two spots, the shooter flickers between them three times, then the final custom
      // action calls startAdvancing. Returning true marks that action done, so it runs once.
      if(this.shooterPositions.length > 1) {
         final Gameplay self = this;
         // Show both shooter positions a few times before the chains start rolling
         this.shooter.addAction(Actions.sequence(Actions.repeat(3, Actions.sequence(Actions.delay(0.3F), Actions.moveTo(this.shooterPositions[1].x, this.shooterPositions[1].y), Actions.delay(0.3F), Actions.moveTo(this.shooterPositions[0].x, this.shooterPositions[0].y))), new Action() {
            @Override
            public final boolean act(float dt) {
               self.startAdvancing();
               return true;
            }
         }));
      } else {
         this.startAdvancing();
      }

   }

   /**
    * Resets every chain, then ticks fillQueue on each every 0.01 s with the rolling sound on,
    * until onLaunchComplete cancels the task.
    */
   private void startAdvancing() {
      for(int i = 0; i < this.chains.length; ++i) {
         this.chains[i].reset();
      }

      final Gameplay self = this;
      // A new task object for each level start; resume and onLaunchComplete act on whichever task
      // this field holds at the time.
      this.advanceTask = new Timer.Task() {
         @Override
         public final void run() {
            if(self.paused) {
               this.cancel();
               self.pendingAdvance = true;
            } else {
               for(int i = 0; i < self.chains.length; ++i) {
                  self.chains[i].fillQueue();
               }
            }

         }
      };
      SoundManager.getInstance().playRolling();
      Timer.schedule(this.advanceTask, 0.0F, 0.01F);
   }

   /**
    * Counts one call per chain, so with two chains the first call only increments. Once all chains
    * report, the advance task stops, the shooter activates, and the slide task ticks advanceQueue
    * at the level's speed interval.
    */
   public final void onLaunchComplete() {
      ++this.loadedCount;
      if(this.loadedCount == this.chains.length) {
         this.advanceTask.cancel();
         this.shooter.activate();
         final Gameplay self = this;
         this.slideTask = new Timer.Task() {
            @Override
            public final void run() {
               if(self.paused) {
                  this.cancel();
                  self.pendingSlide = true;
               } else {
                  for(int i = 0; i < self.chains.length; ++i) {
                     self.chains[i].advanceQueue();
                  }

                  // Input turns back on at every slide tick, so an earlier disable lasts at most
                  // one tick while sliding.
                  self.inputEnabled = true;
               }

            }
         };
         SoundManager.getInstance().stopRolling();
         Timer.schedule(this.slideTask, 0.0F, this.level.getSpeedSeconds());
      }

   }

   @Override
   public void act() {
      super.act();
      if(!this.flyingMarbles.isEmpty()) {
         // Move each flying marble until it joins a chain or leaves the stage
         Iterator<Map.Entry<BallSprite, Float>> iterator = this.flyingMarbles.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry<BallSprite, Float> entry = iterator.next();
            BallSprite m = entry.getKey();
            // Flight direction is the fired rotation minus 180 degrees: a rotation of 90 gives
            // -90, so the marble moves 16 units toward negative y each frame.
            float angle = entry.getValue() - 180.0F;
            // Bounds are strict, so a marble exactly on a stage edge counts as outside.
            if(m.getX() > 0.0F && m.getX() < this.getWidth() && m.getY() > 0.0F && m.getY() < this.getHeight()) {
               boolean snapped = false;
               // The second chain is tried first, so where both paths could take the marble, the
               // second chain gets it.
               if(this.chains.length >= 2) {
                  snapped = this.chains[1].snapToPath(m, angle);
               }

               if(!snapped) {
                  snapped = this.chains[0].snapToPath(m, angle);
               }

               if(!snapped) {
                  m.setX(m.getX() + MathUtils.cosDeg(angle) * 16.0F);
                  m.setY(m.getY() + MathUtils.sinDeg(angle) * 16.0F);
               } else {
                  iterator.remove();
               }
            } else {
               // Here only a -100 effect is shown at the shooter's pivot; the score field is not
               // changed.
               this.showEffect(-100, this.shooter.getX() + this.shooter.getOriginX(), this.shooter.getY() + this.shooter.getOriginY());
               this.getRoot().removeActor(m);
               // Removing through the iterator keeps the iteration over flyingMarbles valid.
               iterator.remove();
            }
         }
      }

      for(int i = 0; i < this.chains.length; ++i) {
         this.chains[i].pullAttached();
         this.chains[i].resolvePending();
         this.chains[i].applyShifts();
      }
   }

   /**
    * Input stays off during the 0.4 s glide. The closing action re-enables it and sets the bounds
    * exactly on the target spot.
    */
   private void moveShooterTo(final int index) {
      this.inputEnabled = false;
      final Gameplay self = this;
      this.shooter.addAction(Actions.sequence(Actions.moveTo(this.shooterPositions[index].x, this.shooterPositions[index].y, 0.4F), new Action() {
         @Override
         public final boolean act(float dt) {
            self.inputEnabled = true;
            self.shooter.setBounds(self.shooterPositions[index].x, self.shooterPositions[index].y, self.shooter.getWidth(), self.shooter.getHeight());
            return true;
         }
      }));
   }

   /**
    * Converts the screen point to stage coordinates and tests a 120-by-120 box centred on the
    * shooter pivot, and only while the shooter is active. With swap true, a hit also swaps the
    * shooter's balls. For a pivot at (400, 100), a touch at (450, 140) is near and one at (470,
    * 100) is not.
    */
   private boolean isNearShooter(float screenX, float screenY, boolean swap) {
      Vector2 v = new Vector2();
      v.set(screenX, screenY);
      v.set(this.screenToStageCoordinates(v));
      float px = this.shooter.getX() + this.shooter.getOriginX();
      float py = this.shooter.getY() + this.shooter.getOriginY();
      boolean near = false;
      if(v.x > px - 60.0F && v.x < px + 60.0F && v.y > py - 60.0F && v.y < py + 60.0F && this.shooter.isActive()) {
         near = true;
         if(swap) {
            this.shooter.swapBalls();
         }
      }

      return near;
   }

   @Override
   public boolean touchDown(int screenX, int screenY, int pointer, int button) {
      boolean handled = true;
      if(this.inputEnabled && !WinDialog.instance.isVisible() && !FailScreen.instance.isVisible() && !PauseDialog.instance.isVisible() && !ReviveDialog.instance.isVisible()) {
         if(!super.touchDown(screenX, screenY, pointer, button) && !this.isNearShooter(screenX, screenY, false) && this.level.getShootType() != 1) {
            this.shooter.aimAt(screenX, screenY);
         }
      } else {
         handled = super.touchDown(screenX, screenY, pointer, button);
      }

      return handled;
   }

   @Override
   public boolean touchDragged(int screenX, int screenY, int pointer) {
      boolean handled = true;
      if(this.inputEnabled && !WinDialog.instance.isVisible() && !FailScreen.instance.isVisible() && !PauseDialog.instance.isVisible() && !ReviveDialog.instance.isVisible()) {
         if(!super.touchDragged(screenX, screenY, pointer) && !this.isNearShooter(screenX, screenY, false) && this.level.getShootType() != 1) {
            this.shooter.aimAt(screenX, screenY);
         }
      } else {
         handled = super.touchDragged(screenX, screenY, pointer);
      }

      return handled;
   }

   @Override
   public boolean touchUp(int screenX, int screenY, int pointer, int button) {
      boolean handled = true;
      if(this.inputEnabled && !WinDialog.instance.isVisible() && !FailScreen.instance.isVisible() && !PauseDialog.instance.isVisible() && !ReviveDialog.instance.isVisible()) {
         if(!super.touchUp(screenX, screenY, pointer, button)) {
            Vector2 v = new Vector2();
            v.set(screenX, screenY);
            v.set(this.screenToStageCoordinates(v));
            if(!this.isNearShooter(screenX, screenY, true)) {
               if(this.level.getShootType() == 1) {
                  // Keeps the shooter's y and puts its pivot under the touch x, then fires at the
                  // fixed 90-degree rotation.
                  this.shooter.setPosition(v.x - this.shooter.getOriginX(), this.shooter.getY());
                  this.fireShooter();
               } else {
                  boolean swapHandled = false;
                  // Tapping the other shooter position moves the shooter there instead of firing
                  if(this.shooterPositions.length > 1) {
                     float tpx = v.x;
                     float tpy = v.y;
                     float p0x = this.shooterPositions[0].x + this.shooter.getOriginX();
                     float p0y = this.shooterPositions[0].y + this.shooter.getOriginY();
                     float p1x = this.shooterPositions[1].x + this.shooter.getOriginX();
                     float p1y = this.shooterPositions[1].y + this.shooter.getOriginY();
                     // Moving to spot 0 needs a tap within 70 units of spot 0's pivot and the
                     // shooter within 21 units of spot 1 on both axes; the next branch is the
                     // mirror case. Any other tap aims and fires.
                     if(tpx > p0x - 70.0F && tpx < p0x + 70.0F && tpy > p0y - 70.0F && tpy < p0y + 70.0F && Math.abs(this.shooter.getX() - this.shooterPositions[1].x) < 21.0F && Math.abs(this.shooter.getY() - this.shooterPositions[1].y) < 21.0F) {
                        this.moveShooterTo(0);
                        swapHandled = true;
                     } else if(tpx > p1x - 70.0F && tpx < p1x + 70.0F && tpy > p1y - 70.0F && tpy < p1y + 70.0F && Math.abs(this.shooter.getX() - this.shooterPositions[0].x) < 21.0F && Math.abs(this.shooter.getY() - this.shooterPositions[0].y) < 21.0F) {
                        this.moveShooterTo(1);
                        swapHandled = true;
                     }
                  }

                  if(!swapHandled) {
                     this.shooter.aimAt(screenX, screenY);
                     this.fireShooter();
                  }
               }
            }
         }
      } else {
         handled = super.touchUp(screenX, screenY, pointer, button);
      }

      return handled;
   }

   /**
    * Does nothing unless input is on and the shooter is active. The ball's centre offset from the
    * shooter origin is rotated by the shooter angle, added to its unrotated centre and to the
    * shooter position, then shifted by half the ball size to give its corner.
    */
   private void fireShooter() {
      if(this.inputEnabled && this.shooter.isActive()) {
         float rot = this.shooter.getRotation();
         BallSprite ball = this.shooter.takeCurrent();
         float cx = MathUtils.cosDeg(rot);
         float sx = MathUtils.sinDeg(rot);
         float bx = ball.getX() + ball.getWidth()/2.0F;
         float by = ball.getY() + ball.getHeight()/2.0F;
         float sox = this.shooter.getOriginX();
         float soy = this.shooter.getOriginY();
         ball.setX(this.shooter.getX() + ((bx - sox) * cx - (by - soy) * sx + bx) - ball.getWidth()/2.0F);
         ball.setY((by - soy) * cx + (bx - sox) * sx + by + this.shooter.getY() - ball.getHeight()/2.0F);
         this.addActor(ball);
         // Storing the rotation fixes the flight direction, so later aiming does not turn marbles
         // already flying.
         this.flyingMarbles.put(ball, rot);
         // Recoil of the shooter
         float vx = MathUtils.cosDeg(rot) * 20.0F;
         float vy = MathUtils.sinDeg(rot) * 20.0F;
         // Moves 20 units along the shooter rotation, the opposite of the marble's travel
         // direction, and back, over 0.2 s in total.
         this.shooter.addAction(Actions.sequence(Actions.moveBy(vx, vy, 0.1F), Actions.moveBy(-vx, -vy, 0.1F)));
         SoundManager.getInstance().playSound(10);
      }

   }

   public final boolean hasMoves() {
      return this.moves > 0;
   }

   /**
    * MathUtils.random(int, int) includes both ends, so with 4 ball types it returns 0 to 3.
    */
   public final int randomColor() {
      return MathUtils.random(0, this.level.getBallNum() - 1);
   }

   /**
    * Each spawned marble uses one move, and the shooter is told through enableColor that its
    * colour is in play.
    */
   public final BallSprite spawnMarble() {
      --this.moves;
      int type = this.randomColor();
      BallSprite m = new BallSprite(type);
      this.shooter.enableColor(type);
      return m;
   }

   public final void insertMarble(BallSprite marble) {
      this.getRoot().addActorBefore(this.aimPanel, marble);
   }

   // Once the moves run out, a colour that no chain and no flying marble still has is taken off the shooter
   public final void disableColorIfGone(int type) {
      boolean allGone = false;
      // While moves remain, no colour is disabled.
      if(!this.hasMoves()) {
         if(this.chains.length == 1) {
            allGone = this.chains[0].isColorAbsent(type);
         }

         if(this.chains.length == 2) {
            allGone = this.chains[0].isColorAbsent(type) && this.chains[1].isColorAbsent(type);
         }

         if(allGone) {
            Iterator<Map.Entry<BallSprite, Float>> iterator = this.flyingMarbles.entrySet().iterator();

            // The method returns after disabling only when the iterator runs out without finding a
            // flying marble of this type. A match ends the loop and leaves the colour enabled.
            do {
               if(!iterator.hasNext()) {
                  this.shooter.disableColor(type);
                  return;
               }
            } while(iterator.next().getKey().getBallType() != type);

         }
      }
   }

   /**
    * Once every chain has reported, the slide stops, shooter colours reset, input goes off and the
    * drop task ticks advanceCursor every 0.06 s. clearedCount is zeroed here so finishLevel counts
    * only calls from this drop phase.
    */
   public final void onFallStep() {
      ++this.stoppedCount;
      if(this.stoppedCount == this.chains.length) {
         this.clearedCount = 0;
         final Gameplay self = this;
         this.dropTask = new Timer.Task() {
            @Override
            public final void run() {
               if(self.paused) {
                  this.cancel();
                  self.pendingDrop = true;
               } else {
                  for(int i = 0; i < self.chains.length; ++i) {
                     self.chains[i].advanceCursor();
                  }
               }

            }
         };
         this.shooter.resetColors();
         this.slideTask.cancel();
         this.inputEnabled = false;
         Timer.schedule(this.dropTask, 0.0F, 0.06F);
      }

   }

   /**
    * On the last per-chain call, it records the best score and adds each chain's big-chain count
    * to comboTimes. It keeps the larger of the chains' max chains, rates the level with
    * Utils.starsFor, unlocks and saves progress, then shows the win dialog.
    */
   public final void finishLevel() {
      ++this.clearedCount;
      if(this.clearedCount == this.chains.length) {
         this.level.updateBestScore(this.score);

         for(int i = 0; i < this.chains.length; ++i) {
            this.comboTimes += this.chains[i].getBigChainCount();
         }

         this.maxCombo = this.chains[0].getMaxChain();
         if(this.chains.length >= 2 && this.chains[1].getMaxChain() > this.maxCombo) {
            this.maxCombo = this.chains[1].getMaxChain();
         }

         this.level.setScore(Utils.starsFor(this.level.getLevelNum(), this.comboTimes, this.maxCombo));
         this.level.updateBestCombo(this.maxCombo);
         this.level.setCompleted(true);
         WinDialog.instance.setLevel(this.level);
         MarbleGame.instance.trackEvent("world" + this.level.getWorld() + "_level" + this.level.getLevelNum());
         // Sends world, level, combo and score values as query parameters of a stats ping.
         AdImageLoader.sendPing("https://api.stats.example/api/cps?app=APP_ID&wd=" + this.level.getWorld() + "&lv=" + this.level.getLevelNum() + "&comboTimes=" + this.comboTimes + "&maxCobom=" + this.maxCombo + "&score=" + this.score);
         LevelManager.getInstance().unlockLevel(this.level.getWorld(), this.level.getLevelNum());
         LevelManager.getInstance().saveProgress();

         // The drop task stops only after every chain has finished.
         this.dropTask.cancel();
         Action openDialog = new Action() {
            @Override
            public final boolean act(float dt) {
               SoundManager.getInstance().playGamePass();
               WinDialog.instance.show();
               return true;
            }
         };
         // The stage runs this sequence in its act, so the 0.5 s delay counts stage time before
         // the pass sound and win dialog.
         this.addAction(Actions.sequence(Actions.delay(0.5F), openDialog));
      }

   }

   /**
    * Each call stops sliding, turns input off, zeroes drainedCount and has every chain save a
    * snapshot. The rotate task, ticking removeOverflow every 0.015 s, is created only on the first
    * call since the last onRotationDone.
    */
   public final void startRotation() {
      this.inputEnabled = false;
      this.slideTask.cancel();
      this.drainedCount = 0;

      for(int i = 0; i < this.chains.length; ++i) {
         this.chains[i].saveSnapshot();
      }

      if(!this.rotateStarted) {
         final Gameplay self = this;
         this.rotateTask = new Timer.Task() {
            @Override
            public final void run() {
               if(self.paused) {
                  this.cancel();
                  self.pendingRotate = true;
               } else {
                  for(int i = 0; i < self.chains.length; ++i) {
                     self.chains[i].removeOverflow();
                  }
               }

            }
         };
         Timer.schedule(this.rotateTask, 0.0F, 0.015F);
         this.rotateStarted = true;
      }

   }

   /**
    * Called once per chain. The last call stops rotation and either offers a revive, when a video
    * is loaded, or ends the game.
    */
   public final void onRotationDone() {
      ++this.drainedCount;
      if(this.drainedCount == this.chains.length) {
         this.rotateTask.cancel();
         // Clearing this lets the next startRotation build and schedule a new rotate task.
         this.rotateStarted = false;
         this.inputEnabled = false;
         if(MarbleGame.instance.isVideoLoaded()) {
            ReviveDialog.instance.setLevel(this.level.getLevelNum());
            ReviveDialog.instance.show();
         } else {
            this.stopGame();
         }
      }

   }

   /**
    * Timer.instance().clear() drops every scheduled phase task; setupLevel schedules new ones on
    * retry.
    */
   public final void stopGame() {
      this.shooter.resetColors();
      this.inputEnabled = false;
      SoundManager.getInstance().playGameOver();
      FailScreen.instance.show();
      Timer.instance().clear();
   }

   /**
    * Spawns a half-scale signed number that rises 100 units while fading to 0.2 alpha over 2 s,
    * then removes itself.
    */
   public final void showEffect(int value, float x, float y) {
      SignedNumberActor n = new SignedNumberActor();
      n.setValue(value);
      n.setPosition(x, y);
      n.setScale(0.5F);
      this.addActor(n);
      n.getColor().a = 1.0F;
      AlphaAction fadeOut = Actions.alpha(0.2F, 2.0F);
      n.addAction(Actions.sequence(Actions.parallel(Actions.moveTo(x, 100.0F + y, 2.0F), fadeOut), Actions.removeActor()));
   }
}
