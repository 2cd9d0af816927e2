/*
 * Holds one fighter's record: identity, image names, level and EXP, the combat stats, equipment,
 * held item, skills and drops, kept as plain fields behind getters and setters that store what
 * they are given. Other code reads and writes these directly. GraphicsUtil's hit and damage rolls
 * read attack, defense, hit rate, evasion and crit rate, and its level-up loop raises level and
 * the stats. ItemTable.statsFor fills the base-stats array in place. getBattleData picks a fixed
 * layout by id.
 */
package current;

import java.util.Vector;

/**
 * A fighter: a hero of the party or a monster of a battle.
 */
public final class BattleCharacter {
	public String infoImage;
	public String faceImage;
	public String fightImage1;
	public String fightImage3;
	public String fightImage4;
	public String fightImage5;
	public String fightImage6;
	public String fightImage7;
	public String heroImage;
	// 怪物图片
	public String imageFile;
	private String bodyImage = "";
	private String name = "";
	private int id;
	/**
	 * Level starts at 1 and the cap at 99, with no setter for the cap. GraphicsUtil.addRewards
	 * levels up while level is below the cap and EXP reaches level x level x 10, so 10 EXP takes a
	 * new fighter from 1 to 2, and level 3 then needs 40.
	 */
	private int level = 1;
	private int maxLevel = 99;
	private int exp;
	private int gold;
	/**
	 * The HP and MP setters store the value unchecked. GraphicsUtil.apply keeps HP between 0 and
	 * max HP itself, and a level-up raises HP and max HP by the same 12.
	 */
	private int hp;
	private int maxHp;
	private int mp;
	private int maxMp;
	private int attack;
	private int defense;
	private int magicPower;
	private int magicDefense;
	private int speed;
	/**
	 * Hit rate less the target's evasion is the hit chance in percent, never below 5: at 90
	 * against 5, a hit needs a roll of 100 under 85. The crit rate is also floored at 5.
	 */
	private int hitRate;
	private int evasion;
	private int critRate;
	private int fireResist;
	private int waterResist;
	private int earthResist;
	private int windResist;
	private int rank;
	private int mpGain;
	private int rage;
	private int awakenLevel;
	private int breakLevel;
	private int starLevel;
	private int skillLevel;
	private int attackSkill;
	private boolean selected;
	/**
	 * Five equipment slots, and nine base stats that match the nine values ItemTable.statsFor
	 * copies in.
	 */
	private int[] equipment = new int[5];
	private int[] baseStats = new int[9];
	// 携带的道具：编号与数量
	private int[] heldItem = new int[2];
	/**
	 * Skill ids are kept as strings, so an id added here must go in as String.valueOf of the id
	 * for hasSkill to find it.
	 */
	private Vector skills = new Vector();
	private Vector actionWeights = new Vector();
	private Vector drops = new Vector();

	public final int getId() {
		return id;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getBodyImage() {
		return bodyImage;
	}

	public final void setBodyImage(String bodyImage) {
		this.bodyImage = bodyImage;
	}

	public final int getLevel() {
		return level;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final int getMaxLevel() {
		return maxLevel;
	}

	public final int getExp() {
		return exp;
	}

	public final void setExp(int exp) {
		this.exp = exp;
	}

	public final int getGold() {
		return gold;
	}

	public final void setGold(int gold) {
		this.gold = gold;
	}

	public final int getHp() {
		return hp;
	}

	public final void setHp(int hp) {
		this.hp = hp;
	}

	public final int getMaxHp() {
		return maxHp;
	}

	public final void setMaxHp(int maxHp) {
		this.maxHp = maxHp;
	}

	public final int getMp() {
		return mp;
	}

	public final void setMp(int mp) {
		this.mp = mp;
	}

	public final int getMaxMp() {
		return maxMp;
	}

	public final void setMaxMp(int maxMp) {
		this.maxMp = maxMp;
	}

	public final int getAttack() {
		return attack;
	}

	public final void setAttack(int attack) {
		this.attack = attack;
	}

	public final int getDefense() {
		return defense;
	}

	public final void setDefense(int defense) {
		this.defense = defense;
	}

	public final int getMagicPower() {
		return magicPower;
	}

	public final void setMagicPower(int magicPower) {
		this.magicPower = magicPower;
	}

	public final int getMagicDefense() {
		return magicDefense;
	}

	public final void setMagicDefense(int magicDefense) {
		this.magicDefense = magicDefense;
	}

	public final int getSpeed() {
		return speed;
	}

	public final void setSpeed(int speed) {
		this.speed = speed;
	}

	public final int getHitRate() {
		return hitRate;
	}

	public final void setHitRate(int hitRate) {
		this.hitRate = hitRate;
	}

	public final int getEvasion() {
		return evasion;
	}

	public final void setEvasion(int evasion) {
		this.evasion = evasion;
	}

	public final int getCritRate() {
		return critRate;
	}

	public final void setCritRate(int critRate) {
		this.critRate = critRate;
	}

	public final void setFireResist(int fireResist) {
		this.fireResist = fireResist;
	}

	public final void setWaterResist(int waterResist) {
		this.waterResist = waterResist;
	}

	public final void setEarthResist(int earthResist) {
		this.earthResist = earthResist;
	}

	public final void setWindResist(int windResist) {
		this.windResist = windResist;
	}

	// 职业
	public final int getRank() {
		return rank;
	}

	public final void setRank(int rank) {
		this.rank = rank;
	}

	public final void setEnergyGain(int mpGain) {
		this.mpGain = mpGain;
	}

	public final int getRage() {
		return rage;
	}

	public final void setRage(int rage) {
		this.rage = rage;
	}

	public final void setAwakenLevel(int awakenLevel) {
		this.awakenLevel = awakenLevel;
	}

	public final void setBreakLevel(int breakLevel) {
		this.breakLevel = breakLevel;
	}

	public final void setStarLevel(int starLevel) {
		this.starLevel = starLevel;
	}

	public final void setSkillLevel(int skillLevel) {
		this.skillLevel = skillLevel;
	}

	// 普通攻击所用的技能
	public final int getAttackSkill() {
		return attackSkill;
	}

	public final void setAttackSkill(int attackSkill) {
		this.attackSkill = attackSkill;
	}

	// 是否在队伍中
	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	// 装备栏 0-4：武器、头部、身体、饰品、戒指
	public final int[] getEquipment() {
		// Returns the live array, not a copy, so writes through it change this fighter.
		return equipment;
	}

	/**
	 * A slot outside 0-4 throws ArrayIndexOutOfBoundsException.
	 */
	public final void setEquip(int slot, int itemId) {
		equipment[slot] = itemId;
	}

	public final int[] getHeldItem() {
		return heldItem;
	}

	/**
	 * Id and count are overwritten together, and the array returned by getHeldItem shows the
	 * change.
	 */
	public final void setHeldItem(int id, int count) {
		heldItem[0] = id;
		heldItem[1] = count;
	}

	/**
	 * The live nine-value array, which ItemTable.statsFor can fill in place.
	 */
	public final int[] getBaseStats() {
		return baseStats;
	}

	// 技能编号（字符串）
	public final Vector getSkills() {
		return skills;
	}

	/**
	 * Replaces the list object itself, so a Vector passed in stays shared with the caller.
	 */
	public final void setSkillIds(Vector skills) {
		this.skills = skills;
	}

	public final boolean hasSkill(int skillId) {
		return skills.contains(String.valueOf(skillId));
	}

	public final Vector getActionWeights() {
		return actionWeights;
	}

	// 掉落：道具编号与机率（千分比），成对的字符串
	public final Vector getDrops() {
		return drops;
	}

	// 战斗中的宽、高与受击框，按角色编号
	public final int[] getBattleData() {
		// Each call builds a fresh six-value array from the id, so a caller may change it freely.
		// Any id other than the five listed gives null.
		int[] unitStats;
		switch (id) {
		case 1001001:
			unitStats = new int[]{57, 59, 0, 0, 0, 0};
			break;
		case 1001002:
			unitStats = new int[]{57, 59, 20, 20, 28, 28};
			break;
		case 1001003:
			unitStats = new int[]{57, 59, 20, 20, 28, 28};
			break;
		case 1001004:
			unitStats = new int[]{57, 59, 20, 0, 28, 28};
			break;
		case 1001005:
			unitStats = new int[]{57, 59, 20, 0, 28, 28};
			break;
		default:
			unitStats = null;
			break;
		}
		return unitStats;
	}
}
