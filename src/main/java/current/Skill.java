package current;

/**
 * A battle action. targetMode: 1 one ally, 2 all allies, 3 one fallen ally, 5 one enemy, 6 all enemies
 * (sides seen from the party). power is the damage in percent of the attack.
 */
public final class Skill {
	public int id;
	public int mpCost;
	public int targetMode = 5;
	public int actionId = 1705009;
	public int power = 100;
	public int icon;
	public String name = "攻击";
	public String description = "普通攻击";

	/**
	 * Ids without a case keep the defaults: a plain attack on one enemy at 100% power with no mp
	 * cost. 1501001 only changes the target to one ally, that is, a party member.
	 */
	public Skill(int id) {
		this.id = id;
		switch (id) {
			case 1408002:
				name = "剑气";	description = "以剑气伤敌";	mpCost = 10;	power = 200;	icon = 1;
				break;
			case 1501001:
				name = "撕咬";	description = "怪物的攻击";	targetMode = 1;
				break;
		}
	}
}
