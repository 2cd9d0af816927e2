package current;

/**
 * A new game: the starting party and an empty story progress.
 */
public final class GameState {

	// 开始新游戏：初始队伍为战廷云与苏芷嫣，带着盘缠与三株止血草
	public final void start(int chapter) {
		HeroRoster party = new HeroRoster();
		// addHero adds 1001000, so 2 here is 1001002 below. The inventory is added to, not
		// replaced.
		party.addHero(2);
		party.addHero(3);
		party.selectHero(1001002);
		party.selectHero(1001003);
		RPGMIDlet.instance.party = party;
		RPGMIDlet.instance.progress = new Progress();
		RPGMIDlet.instance.inventory.addGold(200);
		RPGMIDlet.instance.inventory.addItem(1101001, 3);
	}
}
