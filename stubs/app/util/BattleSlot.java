package app.util;

import app.game.SpriteData;

/**
 * Stand-in for the reward that the online check of RequirementCheck type 6 hands out. It comes
 * from a server that cannot be had, so it grants nothing.
 */
public final class BattleSlot {
   public void apply(SpriteData saveData) {
   }
}
