/*
 * A script branch node that tests one game condition and sends the router to one of two target
 * lists. Each constructor fills only the fields its types read. Type 0 checks an item count, 1 a
 * hero's skill, 2 to 4 a hero's level, attack or defence, 5 money, 6 a network lookup and 7 a
 * settings flag. route reads RPGMIDlet.instance and GameScreen.instance when it runs, so the
 * result reflects the state at that moment rather than at construction.
 */
package app.util;

import app.game.BaseEntity;
import app.game.GameScreen;
import current.BattleCharacter;
import current.RPGMIDlet;

import java.util.Vector;

public final class RequirementCheck extends BaseEntity {
   private byte type;
   private int requiredId;
   private int requiredCount;
   private int requiredSkill;
   private int heroId;
   private int requiredMoney;
   private int flagIndex;
   private String lookupKey;
   private String lookupParam;
   private Vector passTargets;
   private Vector failTargets;

   /**
    * For types 0 to 4: first is the item id or hero id, and second is the count, threshold or
    * skill. Any other type leaves every field at zero.
    */
   public RequirementCheck(Vector passTargets, Vector failTargets, int first, int second, byte type) {
      this.passTargets = passTargets;
      this.failTargets = failTargets;
      this.kind = 37;
      this.type = type;
      switch(type) {
      case 0:
         this.requiredId = first;
         this.requiredCount = second;
         return;
      case 1:
         this.heroId = first;
         this.requiredSkill = second;
         return;
      case 2:
         this.heroId = first;
         this.requiredCount = second;
         return;
      case 3:
         this.heroId = first;
         this.requiredCount = second;
         return;
      case 4:
         this.heroId = first;
         this.requiredCount = second;
      default:
      }
   }

   /**
    * For type 5 the value is the money threshold, for type 7 the settings flag index; other types
    * store nothing.
    */
   public RequirementCheck(Vector passTargets, Vector failTargets, int value, byte type) {
      this.passTargets = passTargets;
      this.failTargets = failTargets;
      this.kind = 37;
      this.type = type;
      switch(type) {
      case 5:
         this.requiredMoney = value;
         return;
      case 7:
         this.flagIndex = value;
      default:
      }
   }

   /**
    * For type 6: the key and parameter are passed unchanged to the network query.
    */
   public RequirementCheck(Vector passTargets, Vector failTargets, String lookupKey, String lookupParam, byte type) {
      this.passTargets = passTargets;
      this.failTargets = failTargets;
      this.lookupKey = lookupKey;
      this.lookupParam = lookupParam;
      this.kind = 37;
      this.type = type;
   }

   /**
    * Each case makes exactly one jumpTo call and returns, while an unlisted type makes none.
    */
   public final void route(Router router) {
      int index;
      switch(this.type) {
      case 0:
         Vector items = RPGMIDlet.instance.inventory.getItemList();

         // each item entry holds its id and its count
         for(index = 0; index < RPGMIDlet.instance.inventory.getItemCount(); ++index) {
            int[] item;
            // Passes only when the count is strictly greater: a required count of 3 needs at least
            // 4 of the item. The loop bound comes from getItemCount rather than items.size().
            if ((item = (int[])items.elementAt(index))[0] == this.requiredId && item[1] > this.requiredCount) {
               router.jumpTo(this.passTargets);
               return;
            }
         }

         router.jumpTo(this.failTargets);
         return;
      case 1:
         for(index = 0; index < RPGMIDlet.instance.party.roster.size(); ++index) {
            BattleCharacter member;
            // Any roster member whose id matches and has the skill passes; an absent hero falls
            // through to the fail targets.
            if ((member = (BattleCharacter)RPGMIDlet.instance.party.roster.elementAt(index)).getId() == this.heroId && member.hasSkill(this.requiredSkill)) {
               router.jumpTo(this.passTargets);
               return;
            }
         }

         router.jumpTo(this.failTargets);
         return;
      case 2:
         for(index = 0; index < RPGMIDlet.instance.party.roster.size(); ++index) {
            BattleCharacter member;
            // Also strictly greater: a required level of 10 passes at level 11, not at 10.
            if ((member = (BattleCharacter)RPGMIDlet.instance.party.roster.elementAt(index)).getId() == this.heroId && member.getLevel() > this.requiredCount) {
               router.jumpTo(this.passTargets);
               return;
            }
         }

         router.jumpTo(this.failTargets);
         return;
      case 3:
         for(index = 0; index < RPGMIDlet.instance.party.roster.size(); ++index) {
            BattleCharacter member;
            if ((member = (BattleCharacter)RPGMIDlet.instance.party.roster.elementAt(index)).getId() == this.heroId && member.getAttack() > this.requiredCount) {
               router.jumpTo(this.passTargets);
               return;
            }
         }

         router.jumpTo(this.failTargets);
         return;
      case 4:
         for(index = 0; index < RPGMIDlet.instance.party.roster.size(); ++index) {
            BattleCharacter member;
            if ((member = (BattleCharacter)RPGMIDlet.instance.party.roster.elementAt(index)).getId() == this.heroId && member.getDefense() > this.requiredCount) {
               router.jumpTo(this.passTargets);
               return;
            }
         }

         router.jumpTo(this.failTargets);
         return;
      case 5:
         // Unlike the other checks this uses >=, so 500 money meets a requirement of 500.
         if (RPGMIDlet.instance.inventory.getMoney() >= this.requiredMoney) {
            router.jumpTo(this.passTargets);
            return;
         }

         router.jumpTo(this.failTargets);
         return;
      case 6:
         NetTask task;
         (task = NetTask.getInstance()).setQuery(this.lookupKey, this.lookupParam);
         Thread thread;
         (thread = new Thread(task)).start();

         // wait for the request to finish before choosing a branch
         try {
            // If the join is interrupted, the exception is printed and the result is read anyway.
            thread.join();
         } catch (Exception e) {
            e.printStackTrace();
         }

         if (NetTask.isSuccessful()) {
            router.jumpTo(this.passTargets);
            (new BattleSlot()).apply(GameScreen.instance.settings);
            return;
         }

         router.jumpTo(this.failTargets);
         return;
      case 7:
         // flagIndex must be a valid index into the settings flags array, or this lookup throws.
         if (GameScreen.instance.settings.flags[this.flagIndex]) {
            router.jumpTo(this.passTargets);
            return;
         }

         router.jumpTo(this.failTargets);
      default:
      }
   }
}
