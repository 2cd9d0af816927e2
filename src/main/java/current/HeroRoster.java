/*
 * Keeps the player's hero collection and the current battle team as two Vectors of BattleCharacter
 * objects that share the same instances. addHero builds a hero from a hard-coded template, fills
 * its stats from an ItemTable lookup and appends it to roster. selectHero, clearTeam and
 * refreshTeam then move heroes into or out of team while keeping each hero's selected flag in step
 * with membership. Heroes are matched by full id, so lookups expect a form such as 1001002, while
 * addHero takes a short form such as 2.
 */
package current;

import java.util.Vector;

// 默认英雄数据
public final class HeroRoster {
	/**
	 * Every hero created by addHero, in insertion order. addHero stops growing it at 8 entries and
	 * never stores two heroes with one id.
	 */
	public Vector roster;
	/**
	 * Heroes chosen for battle. The entries are the same objects held in roster, so a stat change
	 * made through either list shows in both.
	 */
	public Vector team;
	/**
	 * Added to the short number given to addHero to form the full hero id, so 3 becomes 1001003.
	 */
	private int idBase = 1001000;
	
	public HeroRoster() {
		roster = new Vector();
		team = new Vector();		
	}
	
	// 获取英雄
	public final BattleCharacter findHero(int id ) {
		if( roster.size() > 0 ) {
			int i;
			BattleCharacter hero;
			for( i = 0; i < roster.size() ; i ++ ) {
				hero = (BattleCharacter) roster.elementAt(i);
				if( hero.getId() == id ) {
					return hero;
				}
			}
		}
		return null;
	}
	
	// 选择英雄，进入队伍
	public final void selectHero(int id) {
		if( team.size() == 3 ) {
			return ;
		}else {
			int i;
			BattleCharacter hero;
			for( i = 0; i < roster.size() ; i ++ ) {
				hero = (BattleCharacter) roster.elementAt(i);
				if( hero.getId() == id ) {
					if( containsId(team,id) ) {
						continue;
					}
					hero.setSelected(true);
					team.addElement(hero);
				}
			}
		}
	}
	
	/**
	 * Linear scan by id, used by both selectHero and addHero. The Vector must hold only
	 * BattleCharacter objects, or the cast fails.
	 */
	private static boolean containsId(Vector v, int id) {
		for (int i = 0; i < v.size(); i++) {
			BattleCharacter bc = (BattleCharacter) v.elementAt(i);
			if (bc.getId() == id) {
				return true;
			}
		}
		return false;
	}
	
	// 取消所有英雄的选择并清空队伍
	public final void clearTeam() {
		int i;
		BattleCharacter hero;
		for( i = 0; i < roster.size() ; i ++ ) {
			hero = (BattleCharacter) roster.elementAt(i);
			hero.setSelected(false);
		}
		team.removeAllElements();
	}
	
	// 按选中状态重新编队
	public final void refreshTeam() {
		team.removeAllElements();
		int i;
		BattleCharacter hero;
		for( i = 0; i < roster.size() ; i ++ ) {
			hero = (BattleCharacter) roster.elementAt(i);
			if( hero.isSelected() ) {
				team.addElement(hero);
			}
		}
	}
	
	// 添加英雄
	public final void addHero(int id) {
		// From here id is the full id, so 4 becomes 1001004. Both the duplicate test and the
		// switch use that value.
		id += idBase;
		if(containsId(roster,id)){
			return ;
		}
		
		// Checked after the duplicate test, so re-adding an owned hero to a full roster also
		// returns without change.
		if(roster.size() == 8){
			return ;
		}
		
		// Each template reads its base stats from this table, keyed by the full id.
		ItemTable table = new ItemTable();
		BattleCharacter hero = null;
		Vector ids;
		// Only short ids 1 to 5 have a template. Any other value reaches default, leaves hero null
		// and adds nothing.
		switch( id ){
			case 1001001:{
				hero = new BattleCharacter();
				hero.setBodyImage("");
				hero.infoImage = "";
				hero.faceImage = "";
				hero.fightImage1 = "";
				hero.fightImage4 = "";
				hero.fightImage5 = "";
				hero.fightImage3 = "";
				hero.fightImage6 = "";
				hero.fightImage7 = "";
				hero.heroImage = "";
				hero.setId(1001001);	hero.setName("战千?");		hero.setRank(1);	hero.setLevel(80);
				// The returned array must hold at least nine entries. Index 0 is hp, 1 feeds both
				// attack and speed, and 2 feeds both defense and magic defense. Indexes 3 to 8 go
				// to crit rate, evasion, hit rate, mp, energy gain and rage.
				int[] baseStats = table.statsFor(id, hero.getBaseStats());
				hero.setHp(baseStats[0]);	hero.setAttack(baseStats[1]);	hero.setSpeed(baseStats[1]);	hero.setDefense(baseStats[2]);	hero.setMagicDefense(baseStats[2]);	
				hero.setCritRate(baseStats[3]);	hero.setEvasion(baseStats[4]);	hero.setHitRate(baseStats[5]);	hero.setMp(baseStats[6]);	hero.setEnergyGain(baseStats[7]);	hero.setRage(baseStats[8]);
				hero.setExp(0);		hero.setAwakenLevel(0);		hero.setBreakLevel(0);		hero.setStarLevel(0);	hero.setSkillLevel(0);
				hero.setAttackSkill(1403004);
				ids = new Vector();
				hero.setSkillIds(ids);
				break;
			}
			case 1001002:{
				hero = new BattleCharacter();
				hero.setBodyImage("character01005.png");
				hero.infoImage = "info_1001002.png";
				hero.faceImage = "face_1001002.png";
				hero.fightImage1 = "fight02001.png";
				hero.fightImage4 = "fight02004.png";
				hero.fightImage5 = "fight02005.png";
				hero.fightImage3 = "fight02003.png";
				hero.fightImage6 = "fight02006.png";
				hero.fightImage7 = "fight02007.png";
				hero.heroImage = "hero_01.png";
				hero.setId(1001002);	hero.setName("战廷云");		hero.setRank(1);	hero.setLevel(1);
				int[] baseStats = table.statsFor(id, hero.getBaseStats());
				hero.setHp(baseStats[0]);	hero.setAttack(baseStats[1]);	hero.setSpeed(baseStats[1]);	hero.setDefense(baseStats[2]);	hero.setMagicDefense(baseStats[2]);	
				hero.setCritRate(baseStats[3]);	hero.setEvasion(baseStats[4]);	hero.setHitRate(baseStats[5]);	hero.setMp(baseStats[6]);	hero.setEnergyGain(baseStats[7]);	hero.setRage(baseStats[8]);
				hero.setExp(0);		hero.setAwakenLevel(0);		hero.setBreakLevel(0);		hero.setStarLevel(5);	hero.setSkillLevel(10);
				hero.setAttackSkill(1403004);
				// Equipment slots are filled by index 0 to 4. The template for 1001005 fills only
				// slots 3 and 4, and the one for 1001001 fills none.
				hero.setEquip(0, 1201015);	hero.setEquip(1, 1303019);	hero.setEquip(2, 1304022);	hero.setEquip(3, 1301008);	hero.setEquip(4, 1302006);	
				ids = new Vector();
				hero.setSkillIds(ids);
				break;
			}
			case 1001003:{
				hero = new BattleCharacter();
				hero.setBodyImage("character01006.png");
				hero.infoImage = "info_1001003.png";
				hero.faceImage = "face_1001003.png";
				hero.fightImage1 = "fight03001.png";
				hero.fightImage4 = "fight03004.png";
				hero.fightImage5 = "fight03005.png";
				hero.fightImage3 = "fight03003.png";
				hero.fightImage6 = "fight03006.png";
				hero.fightImage7 = "fight03007.png";
				hero.heroImage = "hero_02.png";
				hero.setId(1001003);	hero.setName("苏芷嫣");		hero.setRank(1);	hero.setLevel(1);
				int[] baseStats = table.statsFor( id, hero.getBaseStats());
				hero.setHp(baseStats[0]);	hero.setAttack(baseStats[1]);	hero.setSpeed(baseStats[1]);	hero.setDefense(baseStats[2]);	hero.setMagicDefense(baseStats[2]);	
				hero.setCritRate(baseStats[3]);	hero.setEvasion(baseStats[4]);	hero.setHitRate(baseStats[5]);	hero.setMp(baseStats[6]);	hero.setEnergyGain(baseStats[7]);	hero.setRage(baseStats[8]);
				hero.setExp(0);		hero.setAwakenLevel(0);		hero.setBreakLevel(10);		hero.setStarLevel(10);	hero.setSkillLevel(12);
				hero.setAttackSkill(1403004);
				hero.setEquip(0, 1202012);	hero.setEquip(1, 1303019);	hero.setEquip(2, 1304023);	hero.setEquip(3, 1301008);	hero.setEquip(4, 1302007);	
				ids = new Vector();
				hero.setSkillIds(ids);
				break;
			}
			case 1001004:{
				hero = new BattleCharacter();
				hero.setBodyImage("character01007.png");
				hero.infoImage = "info_1001004.png";
				hero.faceImage = "face_1001004.png";
				hero.fightImage1 = "fight04001.png";
				hero.fightImage4 = "fight04004.png";
				hero.fightImage5 = "fight04005.png";
				hero.fightImage3 = "fight04003.png";
				hero.fightImage6 = "fight04006.png";
				hero.fightImage7 = "fight04007.png";
				hero.heroImage = "hero_03.png";
				hero.setId(1001004);	hero.setName("歆儿");		hero.setRank(36);	hero.setLevel(26);
				int[] baseStats = table.statsFor(id, hero.getBaseStats());
				hero.setHp(baseStats[0]);	hero.setAttack(baseStats[1]);	hero.setSpeed(baseStats[1]);	hero.setDefense(baseStats[2]);	hero.setMagicDefense(baseStats[2]);	
				hero.setCritRate(baseStats[3]);	hero.setEvasion(baseStats[4]);	hero.setHitRate(baseStats[5]);	hero.setMp(baseStats[6]);	hero.setEnergyGain(baseStats[7]);	hero.setRage(baseStats[8]);
				hero.setExp(0);		hero.setAwakenLevel(0);		hero.setBreakLevel(18);		hero.setStarLevel(5);	hero.setSkillLevel(0);
				hero.setAttackSkill(1408001);
				hero.setEquip(0, 1203003);	hero.setEquip(1, 1303021);	hero.setEquip(2, 1304029);	hero.setEquip(3, 1301013);	hero.setEquip(4, 1302004);	
				ids = new Vector();
				// Skill ids are kept as strings in this Vector, while the attack skill is passed
				// as an int.
				ids.addElement("1403004");
				ids.addElement("1408002");
				ids.addElement("1403005");
				ids.addElement("1408003");
				ids.addElement("1404002");
				hero.setSkillIds(ids);
				break;
			}
			case 1001005:{
				hero = new BattleCharacter();
				hero.setBodyImage("character09011.png");
				hero.infoImage = "info_1001005.png";
				hero.faceImage = "face_1001005.png";
				hero.fightImage1 = "fight05001.png";
				hero.fightImage4 = "fight05004.png";
				hero.fightImage5 = "fight05005.png";
				hero.fightImage3 = "fight05003.png";
				hero.fightImage6 = "fight05006.png";
				hero.fightImage7 = "fight05007.png";
				hero.heroImage = "hero_04.png";
				hero.setId(1001005);	hero.setName("奇为子");		hero.setRank(36);	hero.setLevel(26);
				int[] baseStats = table.statsFor(id, hero.getBaseStats());
				hero.setHp(baseStats[0]);	hero.setAttack(baseStats[1]);	hero.setSpeed(baseStats[1]);	hero.setDefense(baseStats[2]);	hero.setMagicDefense(baseStats[2]);	
				hero.setCritRate(baseStats[3]);	hero.setEvasion(baseStats[4]);	hero.setHitRate(baseStats[5]);	hero.setMp(baseStats[6]);	hero.setEnergyGain(baseStats[7]);	hero.setRage(baseStats[8]);
				hero.setExp(0);		hero.setAwakenLevel(0);		hero.setBreakLevel(13);		hero.setStarLevel(15);	hero.setSkillLevel(300);
				hero.setAttackSkill(1409001);
				hero.setEquip(3, 1301014);	hero.setEquip(4, 1302009);
				ids = new Vector();
				ids.addElement("1409002");
				ids.addElement("1409003");
				ids.addElement("1409004");
				ids.addElement("1409005");
				hero.setSkillIds(ids);
				break;
			}
			default:{
				hero = null;
			}
		}
		
		if(hero != null){
			// Runs after the switch so every template starts at full hp and mp, with the maxima
			// taken from the values just read from the table.
			hero.setMaxHp(hero.getHp());	hero.setMaxMp(hero.getMp());
			roster.addElement(hero);
		}
	}
}
