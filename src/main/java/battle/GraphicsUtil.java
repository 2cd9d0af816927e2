package battle;

import app.game.GameText;
import current.BattleCharacter;
import current.Item;
import current.ItemDatabase;
import current.Skill;

import java.util.Vector;

/**
 * The battle's rules: what an action does to its target, the escape roll and the level-ups.
 * A skill or an attack hits when a roll of 100 is below the actor's hit rate less the target's
 * evasion; it does attack x power / 100 less half the defence (at least 1, give or take a tenth), twice
 * on a critical attack; on the actor's own side it heals instead. An item heals what it says.
 * A member needs level x level x 10 EXP for the next level.
 */
public final class GraphicsUtil {
    // the skills a hero learns at a level: hero, level, skill
    private static final int[][] LEARNED = {{1001002, 2, 1408002}, {1001003, 2, 1408002}};

    /**
     * Set by calculate and read by apply and the getters; they hold only the last pair worked out.
     */
    private boolean hit;
    private boolean critical;
    private int damage;

    public final void calculate(BattleEffect actor, BattleEffect target) {
        hit = true;
        critical = false;
        if (actor.action == 2) {
            Item item = ItemDatabase.getItem(actor.actionId);
            // An item never misses and has no roll. A positive HP effect becomes negative damage,
            // which apply adds back.
            damage = -item.hpEffect;
        } else {
            Skill skill = new Skill(actor.actionId);
            // The >>> 16 shift leaves 0..65535 and is never negative, so the remainder lands in
            // 0..99.
            int roll = (SoundManager.random.nextInt() >>> 16) % 100;
            if (actor.getSide() == target.getSide()) {
                // On its own side a skill never misses and heals at least 1, with no defence or
                // spread: attack 30 with power 150 heals 45.
                damage = -Math.max(1, actor.getAttack() * skill.power / 100);
            } else if (roll < Math.max(5, actor.stats.getHitRate() - target.stats.getEvasion())) {
                damage = Math.max(1, actor.getAttack() * skill.power / 100 - target.stats.getDefense() / 2);
                // The spread is -10..+10 percent, truncated, so 25 becomes 23..27. Below 10 the
                // shift is 0, so the floor of 1 holds.
                damage += damage * ((SoundManager.random.nextInt() >>> 16) % 21 - 10) / 100;
                // Only action 0 can crit, with at least a 5 in 100 chance. The doubling comes
                // after the spread.
                critical = actor.action == 0 && (SoundManager.random.nextInt() >>> 16) % 100 < Math.max(5, actor.stats.getCritRate());
                if (critical) {
                    damage *= 2;
                }
            } else {
                hit = false;
                damage = 0;
            }
        }
    }

    public final boolean isHit() {
        return hit;
    }

    public final boolean isCritical() {
        return critical;
    }

    /**
     * True exactly when the last calculate missed.
     */
    public final boolean isTargetAbsent() {
        return !hit;
    }

    public final int getDamage() {
        return damage;
    }

    public final void apply(BattleEffect actor, BattleEffect target) {
        // Uses the damage of the last calculate, so calculate must come first. HP stays in 0..max
        // HP, and negative damage heals.
        target.stats.setHp(Math.max(0, Math.min(target.stats.getHp() - damage, target.getMaxHp())));
        if (actor.action == 2) {
            Item item = ItemDatabase.getItem(actor.actionId);
            target.stats.setMp(Math.min(target.stats.getMp() + item.mpEffect, target.getMaxMp()));
        }
    }

    // the faster side gets away more often
    public static boolean tryEscape(BattleEffect[] party, BattleEffect[] monsters) {
        // Party speed 20 against 15 gives 60; the chance always stays within 10..90.
        int chance = 50 + (speed(party) - speed(monsters)) * 2;
        return (SoundManager.random.nextInt() >>> 16) % 100 < Math.max(10, Math.min(90, chance));
    }

    private static int speed(BattleEffect[] units) {
        int sum = 0;
        for (int i = 0; i < units.length; i++) {
            sum += units[i].stats.getSpeed();
        }
        // An empty side counts as speed 0 rather than dividing by zero.
        return units.length == 0 ? 0 : sum / units.length;
    }

    // each level the EXP reaches: the stats grow, skills may be learned; the battle plays its tune at the first line
    public static void addRewards(BattleCharacter stats, Vector messageLog) {
        // EXP is a running total and is never spent. 100 EXP at level 1 passes 10, 40 and 90, then
        // stops at level 4 before 160.
        while (stats.getLevel() < stats.getMaxLevel() && stats.getExp() >= stats.getLevel() * stats.getLevel() * 10) {
            int level = stats.getLevel() + 1;
            stats.setLevel(level);
            if (BattleScreen.instance.levelUpMessageIndex == 0) {
                BattleScreen.instance.levelUpMessageIndex = messageLog.size();
            }
            messageLog.addElement(stats.getName() + " " + GameText.upgrade() + " Lv" + level);
            // The gains and GameText.statNames() pair by index, so there may be at most 8 names.
            int[] gains = {12, 4, 3, 2, 1, 1, 1, 1};
            stats.setMaxHp(stats.getMaxHp() + gains[0]);
            stats.setHp(stats.getHp() + gains[0]);
            stats.setMaxMp(stats.getMaxMp() + gains[1]);
            stats.setMp(stats.getMp() + gains[1]);
            stats.setAttack(stats.getAttack() + gains[2]);
            stats.setDefense(stats.getDefense() + gains[3]);
            stats.setSpeed(stats.getSpeed() + gains[4]);
            stats.setMagicPower(stats.getMagicPower() + gains[5]);
            stats.setHitRate(stats.getHitRate() + gains[6]);
            stats.setEvasion(stats.getEvasion() + gains[7]);
            String[] names = GameText.statNames();
            for (int i = 0; i < names.length; i++) {
                messageLog.addElement(names[i] + gains[i]);
            }
            for (int i = 0; i < LEARNED.length; i++) {
                // hasSkill keeps a skill from being learned twice; the id is stored as a String to
                // match it.
                if (LEARNED[i][0] == stats.getId() && LEARNED[i][1] == level && !stats.hasSkill(LEARNED[i][2])) {
                    stats.getSkills().addElement(String.valueOf(LEARNED[i][2]));
                    messageLog.addElement(GameText.learned() + new Skill(LEARNED[i][2]).name);
                }
            }
        }
    }
}
