/*
 * Polls the chains each frame as a scene2d Action through Gameplay's package-private getters, and
 * finishes by returning true once every chain is near its start.
 */
package com.dradezo.jungle.marble.blast2.gameplay;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Timer;

// Restarts the slide task once every chain reports ready; until then the chains restore their snapshots
final class ReadyWaitAction extends Action {
   private Gameplay gameplay;

   ReadyWaitAction(Gameplay gameplay) {
      this.gameplay = gameplay;
   }

   @Override
   public final boolean act(float delta) {
      boolean inStartZone = false;
      if(!this.gameplay.isPaused()) {
         inStartZone = this.gameplay.getChains()[0].isNearStart();
         if(this.gameplay.getChains().length == 2) {
            inStartZone &= this.gameplay.getChains()[1].isNearStart();
         }

         if(inStartZone) {
            this.gameplay.inputEnabled = true;
            // The isScheduled check keeps the slide task from being scheduled twice. While paused
            // nothing happens, and returning false keeps the action running.
            if(!this.gameplay.getSlideTask().isScheduled()) {
               Timer.schedule(this.gameplay.getSlideTask(), 0.0F, this.gameplay.level.getSpeedSeconds());
            }
         } else {
            for(int i = 0; i < this.gameplay.getChains().length; ++i) {
               this.gameplay.getChains()[i].restoreSnapshot();
            }
         }
      }

      return inStartZone;
   }
}
