package save;

import app.game.GameCanvas;
import app.game.OptionsScreen;
import app.game.SpriteData;
import current.BattleCharacter;
import current.Inventory;
import current.Progress;
import current.RPGMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Record ids: 1 to 6 character slots, 7 progress. In the upgrade and init stores 8 is the status;
 * in the savegame store 8 is the map header, 9 flags, 10 spans, 11 onward map states, then the
 * status. A true status flag makes the has-data checks return false.
 */
public final class SaveManager
{
	private String initStoreName = "initrms";
	public String saveStoreName = "myRPG";
	private String upgradeStoreName = "uprms";

	private boolean hasCharacter = false;

	// a record could not be written since the save began
	static boolean writeFailed = false;

	GameCanvas canvas;
	Graphics graphics;
	Image saveBar;
	Image saveBarOk;
	int barX;
	int barY;
	private Sprite barSprite;

	SaveManager()
	{
	}

	public SaveManager(GameCanvas canvas, Graphics graphics)
	{
		this.graphics = graphics;
		this.canvas = canvas;

		try {
			// get saving bar
			saveBar = Image.createImage("/images/info/savebar.png");
			saveBarOk = Image.createImage("/images/info/savebar_ok.png");
			// initialize the progress bar
			Image progressbar = Image.createImage("/images/info/bar_orange.png");
			// The bar image holds three equal frames: start cap, middle, end cap.
			barSprite = new Sprite(progressbar,
					progressbar.getWidth() / 3, progressbar.getHeight());
		} catch (IOException ioe) 
		{}

		// If savebar.png fails to load, saveBar stays null and this throws.
		barX = (canvas.getWidth() - saveBar.getWidth()) / 2;
		barY = (canvas.getHeight() - saveBar.getHeight()) / 2;
	}



	/** verify save record store for errors */
	final boolean verifyRecords()
	{
		// verify records by comparing them with the loaded characters
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;
		// A missing store gives null; the first getRecord then throws and the method returns
		// false.
		RecordStore rms = openSaveStore();

		try
		{
			// verify character records
			for (int record = 1; record < 7; record++)
			{
				/**
				 * Any exception in the loop, such as a short record or fewer than six records,
				 * counts as a mismatch.
				 */
				byte[] b = rms.getRecord(record);
				bis = new ByteArrayInputStream(b);

				dis = new DataInputStream(bis);

				/**
				 * An empty slot holds only this false byte and passes whatever the roster holds.
				 * saveSlots stores negatives as 0, so a hero with a negative stat never verifies.
				 */
				if (dis.readBoolean()) {

					int id = dis.readInt();
					BattleCharacter hero = RPGMIDlet.instance.party.findHero(id); 

					int level = dis.readInt();
					if (hero.getLevel() != level) return false;

					int attack = dis.readInt();
					if (hero.getAttack() != attack) return false;

					int defense = dis.readInt();
					if (hero.getDefense() != defense) return false;

					int speed = dis.readInt();
					if (hero.getSpeed() != speed) return false;

					int magicDefense = dis.readInt();
					if (hero.getMagicDefense() != magicDefense) return false;

					int maxHp = dis.readInt();
					if (hero.getMaxHp() != maxHp) return false;

					int maxMp = dis.readInt();
					if (hero.getMaxMp() != maxMp) return false;

					int magicPower = dis.readInt();
					if (hero.getMagicPower() != magicPower) return false;

					int hitRate = dis.readInt();
					if (hero.getHitRate() != hitRate) return false;

					int hp = dis.readInt();
					if (hero.getHp() != hp) return false;

					int mp = dis.readInt();
					if (hero.getMp() != mp) return false;

					int exp = dis.readInt();
					if (hero.getExp() != exp) return false;

					int evasion = dis.readInt();
					if (hero.getEvasion() != evasion) return false;

					int critRate = dis.readInt();
					if (hero.getCritRate() != critRate) return false;

					int rage = dis.readInt();
					if (hero.getRage() != rage) return false;

					int attackSkill = dis.readInt();
					if (hero.getAttackSkill() != attackSkill) return false;

					int gold = dis.readInt();
					if (hero.getGold() != gold) return false;

					int rank = dis.readInt();
					if (hero.getRank() != rank) return false;

					// maxLevel is compared here although loadSlots skips it.
					int maxLevel = dis.readInt();
					if (hero.getMaxLevel() != maxLevel) return false;

					int isLeader = dis.readInt();
					if (hero.isSelected() != (isLeader == 1)) return false;

					int equipCount = dis.readInt();
					int[] equipment = hero.getEquipment();
					for (int slot=0; slot < equipCount; slot++) {
						if (equipment[slot] != dis.readInt()) return false;
					}

					// A stored skill count larger than the hero's list throws and so fails the
					// check.
					int skillCount = dis.readInt();
					Vector skills = hero.getSkills();
					for (int index=0; index < skillCount; index++) {
						if (!((String)skills.elementAt(index)).equals(dis.readUTF())) return false;
					}
				}
				// close streams
				dis.close();
				bis.close();
			}

			return true;

		} catch (Exception e)
		{
			// something bad happened, close streams
			try {
				if (dis != null) {
					dis.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (IOException ioe)
			{}
			return false;
		} finally {
			// free resources
			closeStore(rms);
		}
	}



	/** Saves the character slots
	 */
	final void saveSlots(String storeName) {

		// written data
		int level;
		int attack;
		int defense;
		int speed;
		int magicDefense;
		int id;
		int maxHp;
		int maxMp;
		int rank = 0;
		int maxLevel = 0;
		int magicPower = 0;
		int hitRate = 0;
		int hp = 0;
		int mp = 0;
		int exp = 0;
		int evasion = 0;
		int critRate = 0;
		int rage = 0;
		int attackSkill = 0;
		int gold = 0;
		// characters
		Vector roster = RPGMIDlet.instance.party.roster;
		BattleCharacter hero = null;
		try {

			// Slots 1 to 6 take roster indexes 0 to 5; a longer roster is not saved. The store is
			// opened and closed once per slot.
			for (int slotNr = 1; slotNr < 7; slotNr++) {

				RecordStore rms = openStore(storeName);

				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				DataOutputStream dos = new DataOutputStream(bos);

				if ((slotNr - 1) < roster.size()) {
					hero = (BattleCharacter) roster.elementAt(slotNr - 1);
				} else {
					hero = null;
				}

				// write characters if any
				if (hero != null) {

					hasCharacter = true;
					// Negative values are stored as 0, so a record never holds a negative stat.
					id = hero.getId();
					if (id < 0) id = 0;

					level = hero.getLevel();
					if (level < 0) level = 0;

					attack = hero.getAttack();  
					if (attack < 0) attack = 0;

					defense = hero.getDefense();  
					if (defense < 0) defense = 0;

					speed = hero.getSpeed();
					if (speed < 0) speed = 0;

					magicDefense = hero.getMagicDefense();
					if (magicDefense < 0) magicDefense = 0;

					maxHp = hero.getMaxHp();  
					if (maxHp < 0) maxHp = 0;

					maxMp = hero.getMaxMp();  
					if (maxMp < 0) maxMp = 0;

					magicPower = hero.getMagicPower();
					if (magicPower < 0) magicPower = 0;

					hitRate = hero.getHitRate();
					if (hitRate < 0) hitRate = 0;

					hp = hero.getHp();  
					if (hp < 0) hp = 0;

					mp = hero.getMp();  
					if (mp < 0) mp = 0;

					exp = hero.getExp();
					if (exp < 0) exp = 0;

					evasion = hero.getEvasion();  
					if (evasion < 0) evasion = 0;

					critRate = hero.getCritRate();  
					if (critRate < 0) critRate = 0;

					rage = hero.getRage();
					if (rage < 0) rage = 0;

					attackSkill = hero.getAttackSkill();  
					if (attackSkill < 0) attackSkill = 0;

					gold = hero.getGold();  
					if (gold < 0) gold = 0;

					rank = hero.getRank();  
					if (rank < 0) rank = 0;

					maxLevel = hero.getMaxLevel();  
					if (maxLevel < 0) maxLevel = 0;

					// Layout: presence flag, 20 ints from id to maxLevel, leader int, equipment
					// count and ints, skill count and UTF strings. A hero with no skills takes 1 +
					// 80 + 4 + 4 + 20 + 4 = 113 bytes; an empty slot is 1 byte.
					dos.writeBoolean(hasCharacter);  // sign, character information should follow
					dos.writeInt(id);
					dos.writeInt(level);
					dos.writeInt(attack);
					dos.writeInt(defense);
					dos.writeInt(speed);
					dos.writeInt(magicDefense);
					dos.writeInt(maxHp);
					dos.writeInt(maxMp);
					dos.writeInt(magicPower);
					dos.writeInt(hitRate);
					dos.writeInt(hp);
					dos.writeInt(mp);
					dos.writeInt(exp);
					dos.writeInt(evasion);
					dos.writeInt(critRate);
					dos.writeInt(rage);
					dos.writeInt(attackSkill);
					dos.writeInt(gold);
					dos.writeInt(rank);
					dos.writeInt(maxLevel);

					if (hero.isSelected()) // isLeader
						dos.writeInt(1);
					else
						dos.writeInt(0);

					// Stats
					int equipCount = 5;
					// Always five, so getEquipment must have at least five entries; otherwise the
					// exception ends the whole loop and later slots are not written.
					dos.writeInt(equipCount);
					int[] equipment = hero.getEquipment();
					for (int slot=0; slot < equipCount; slot++) 
						dos.writeInt(equipment[slot]);

					// Spells
					int skillCount = hero.getSkills().size();
					dos.writeInt(skillCount);
					for (int index=0; index < skillCount; index++) 
						dos.writeUTF((String)hero.getSkills().elementAt(index));

					dos.flush();

				} else {
					hasCharacter = false;
					dos.writeBoolean(hasCharacter);
					dos.flush();
				}

				// write byte array to recordstore
				writeRecord(rms, bos.toByteArray(), slotNr);

				// close streams and recordstore
				dos.close();
				bos.close();
				closeStore(rms);

				System.gc();
			}
			return;

		} catch (Exception e) {
			// Exceptions caught here do not set writeFailed; only failures inside writeRecord do.
			return;
		}
	}

	/**
	 * Save status into upgrade/savegame store
	 */
	final void writeSlotHeader(RecordStore rms, int recordId, boolean upgradeEnded) {
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		bos = new ByteArrayOutputStream();
		dos = new DataOutputStream(bos);

		try {
			// write status
			dos.writeBoolean(upgradeEnded);
			// the upgrade store also keeps the sound and vibration settings
			try {

				// Only a store whose name ends with uprms gets the two extra booleans. A null
				// store throws here and is ignored, and writeRecord then records the failure.
				if (rms.getName().endsWith(upgradeStoreName)) {
					if (OptionsScreen.soundEnabled) dos.writeBoolean(true);
					else dos.writeBoolean(false);
					if (OptionsScreen.vibrateOn) dos.writeBoolean(true);
					else dos.writeBoolean(false);
				}
			} catch (Exception e) {}

			// write byte array to recordstore
			writeRecord(rms, bos.toByteArray(), recordId);

			// close streams
			dos.close();
			bos.close();

		} catch (IOException ie) {}
	}

	/** Saves the progress of the game (story cutting scenes)
	 */
	final void saveProgress(String storeName) {

		// openStore creates a missing store; a null result makes writeRecord set writeFailed.
		RecordStore rms = openStore(storeName);
		Progress progress = RPGMIDlet.instance.progress;

		int[] entry;

		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;

		try 
		{
			// write progress
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);

			int position = progress.getPosition();
			if (position < 0) position = 0;
			dos.writeInt(position);

			int size = progress.getDoneScenes().size(); // cutting scenes done sofar

			Vector list = progress.getDoneScenes();
			dos.writeInt(size);
			// Each scene and item entry must be an int[] with at least two values; two scenes and
			// three items make 4+4+16+4+4+24 = 56 bytes.
			for (int i=0; i < size; i++) {
				entry = (int[]) list.elementAt(i);
				dos.writeInt(entry[0]);
				dos.writeInt(entry[1]);
			}

			// money and items follow the scenes
			dos.writeInt(RPGMIDlet.instance.inventory.getMoney());
			list = RPGMIDlet.instance.inventory.getItemList();
			dos.writeInt(list.size());
			for (int i=0; i < list.size(); i++) {
				entry = (int[]) list.elementAt(i);
				dos.writeInt(entry[0]);
				dos.writeInt(entry[1]);
			}

			// write byte array to recordstore
			writeRecord(rms, bos.toByteArray(), 7);

			// close streams
			dos.close();
			bos.close();

		} catch (Exception e) 
		{}

		// close the recordstore
		closeStore(rms);
	}

	/** Loads the character slots and the progress of the game.
	 * @return false if a record could not be read
	 */
	public final boolean loadSlots(RecordStore rms) {
		// The caller passes an open store, and this method closes it on success and on failure.
		byte[] data = null;
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;

		Progress progress = RPGMIDlet.instance.progress;

		int value = 0;

		// characters
		BattleCharacter hero = null;
		try {

			// refreshTeam runs only after all six slots load; a failure returns before it, with
			// the team already emptied.
			RPGMIDlet.instance.party.team.removeAllElements();
			// load character records
			for (int record = 1; record < 7; record++)
			{

				data = rms.getRecord(record);


				bis = new ByteArrayInputStream(data);

				dis = new DataInputStream(bis);

				/**
				 * A slot marked present with no roster entry at its index leaves hero null and the
				 * read fails; heroes from earlier slots keep what was loaded.
				 */
				if ((record - 1)<RPGMIDlet.instance.party.roster.size())
					hero = (BattleCharacter) RPGMIDlet.instance.party.roster.elementAt(record - 1);
				else
					hero = null;

				Vector skills = new Vector();

				// read characters if any
				if (dis.readBoolean()) {

					value = dis.readInt();
					hero.setId(value);

					value = dis.readInt();
					hero.setLevel(value);

					value = dis.readInt();  
					hero.setAttack(value);

					value = dis.readInt();  
					hero.setDefense(value);

					value = dis.readInt();
					hero.setSpeed(value);

					value = dis.readInt();
					hero.setMagicDefense(value);

					value = dis.readInt();
					hero.setMaxHp(value);

					value = dis.readInt();
					hero.setMaxMp(value);

					value = dis.readInt();
					hero.setMagicPower(value);

					value = dis.readInt();
					hero.setHitRate(value);

					value = dis.readInt();
					hero.setHp(value);

					value = dis.readInt();
					hero.setMp(value);

					value = dis.readInt();
					hero.setExp(value);

					value = dis.readInt();
					hero.setEvasion(value);

					value = dis.readInt();
					hero.setCritRate(value);

					value = dis.readInt();
					hero.setRage(value);

					value = dis.readInt();
					hero.setAttackSkill(value);

					value = dis.readInt();
					hero.setGold(value);

					value = dis.readInt();
					hero.setRank(value);

					// the last written value is skipped
					dis.readInt();

					// isLeader
					if (dis.readInt() == 1) hero.setSelected(true);
					else hero.setSelected(false);

					// Stats
					int equipCount = dis.readInt();
					for (int slot=0; slot < equipCount; slot++) 
						hero.setEquip(slot, dis.readInt());

					// Spells
					int skillCount = dis.readInt();
					for (int index=0; index < skillCount; index++) 
						skills.addElement(dis.readUTF());

					hero.setSkillIds(skills);
				}

				// close streams
				dis.close();
				bis.close();
			}

			RPGMIDlet.instance.party.refreshTeam();

			// read progress
			data = rms.getRecord(7);
			bis = new ByteArrayInputStream(data);
			dis = new DataInputStream(bis);

			Vector scenes = new Vector();

			progress.setPosition(dis.readInt());

			// cutting scenes done sofar
			int size = dis.readInt(); 

			for (int i=0; i < size; i++) {
				// Array initializers evaluate left to right, so the first int read becomes
				// entry[0], as saveProgress wrote it.
				scenes.addElement(new int[] {dis.readInt(), dis.readInt()});
			}

			progress.setDoneScenes(scenes);

			// money and items
			RPGMIDlet.instance.inventory = new Inventory();
			RPGMIDlet.instance.inventory.addGold(dis.readInt());
			size = dis.readInt();
			for (int i=0; i < size; i++) {
				RPGMIDlet.instance.inventory.addItem(dis.readInt(), dis.readInt());
			}

			// close streams
			dis.close();
			bis.close();

			// Close savegame/upgrade RMS
			closeStore(rms);

			return true;

		} catch (Exception e) {
			closeStore(rms);
			return false;
		}
	}


	/** copies data, shows a progress bar and saves the recordstores */
	public final boolean saveWithProgress(boolean upgrade, boolean allGameData) {
		// get upgrade record store
		RecordStore rmsSave = openStore(upgradeStoreName);

		// draw progress bar
		graphics.drawImage(saveBar, barX, barY, 0);
		canvas.flushScreen();

		writeFailed = false;
		// openStore creates a missing store, so rmsSave is null only when opening fails. It is
		// closed here because saveSlots and saveProgress open their own.
		try {
			// if exists
			if (rmsSave != null) {
				// close offered savegame 
				closeStore(rmsSave);

				// and overwrite temp record store
				saveSlots(upgradeStoreName);

				drawProgressBar(70, barX, barY);

				// save progress AFTER saving game data
				saveProgress(upgradeStoreName);

				drawProgressBar(100, barX, barY);

				// have to reopen
				rmsSave = openStore(upgradeStoreName);

				// set status and close
				writeSlotHeader(rmsSave, 8, writeFailed);

				closeStore(rmsSave);
				// Record 8 holds writeFailed, so a failed save also makes hasUpgradeData return
				// false.
				return !writeFailed;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/** writes the savegame: characters, progress, the map header, flags, counters,
	 * the state of each map and the status, showing a progress bar */
	public final boolean writeData(SpriteData data, byte[] header, boolean upgrade, boolean allGameData) {
		graphics.drawImage(saveBar, barX, barY, 0);
		canvas.flushScreen();

		writeFailed = false;

		saveSlots(saveStoreName);
		saveProgress(saveStoreName);
		drawProgressBar(70, barX, barY);

		// saveSlots and saveProgress have already written records 1 to 7, so on a fresh store the
		// header is appended as id 8.
		RecordStore rms = openStore(saveStoreName);
		writeRecord(rms, header, 8);

		// a flag is set when its byte is 0
		byte[] flags = new byte[data.flags.length];
		for (int i = 0; i < flags.length; i++) {
			flags[i] = (byte) (data.flags[i] ? 0 : 1);
		}
		writeRecord(rms, flags, 9);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			for (int i = 0; i < data.spans.length; i++) {
				dos.writeInt(data.spans[i]);
			}
		} catch (IOException ioe)
		{}
		writeRecord(rms, bos.toByteArray(), 10);

		// one record for each map state, in the order of the list
		int record = 11;
		// A map state with no buffer takes no record, so later ones move down one id.
		for (int i = 0; i < data.mapIds.length; i++) {
			byte[] buffer = data.mapState(data.mapIds[i]);
			if (buffer != null) {
				writeRecord(rms, buffer, record++);
			}
		}
		// With k map records the store holds 10 + k records. Since writeRecord appends beyond the
		// count, the status reaches id 7 + tileSize + 1, where hasValidSaveData reads it, only
		// when tileSize is k + 3.
		writeSlotHeader(rms, 7 + SpriteData.tileSize + 1, writeFailed);
		closeStore(rms);

		drawProgressBar(100, barX, barY);
		return !writeFailed;
	}

	/** Used when the game is brand new to copy the first data
  @param rmsSave     The store we want to read
	 */
	public final boolean copyToInitStore(RecordStore rmsSave, boolean allGameData) {
		byte[] bytes = null;
		Vector records = new Vector();

		// no savegame store could be made: nothing to copy
		if (rmsSave == null) return false;

		RecordStore initStore = null;
		writeFailed = false;
		try {
			// copy upgraded data [char slots in rms - progress] and UPDATE
			for (int record = 1; record <= 7; record++) {

				/**
				 * All seven records are held in memory so the source can be closed before the init
				 * store is opened; a source with fewer than seven records fails here and nothing
				 * is written.
				 */
				bytes = rmsSave.getRecord(record);
				records.addElement(bytes);
			}

			// close offered savegame 
			rmsSave.closeRecordStore();

			// get init record store
			initStore = openStore(initStoreName);

			// copy upgraded data [char slots in rms - progress] and UPDATE
			for (int record = 1; record <= 7; record++) {

				bytes = (byte[]) records.elementAt(record - 1);
				writeRecord(initStore, bytes, record);
			}
			// set status for initchecker
			writeSlotHeader(initStore, 8, writeFailed);

			// free resources
			initStore.closeRecordStore();

			// Returns true even if a write failed; that shows only in the status flag of record 8.
			return true;

		} catch (RecordStoreNotFoundException rnf) 
		{}
		catch (RecordStoreException rse) 
		{}

		closeStore(rmsSave);
		closeStore(initStore);
		return false;
	}

	// helper methods
	/** writes a record, adding it if the id is beyond the current record count */
	static void writeRecord(RecordStore recordStore, byte[] record, int id) {
		try {
			// addRecord takes the store's next id, not id, so record n lands at id n only if
			// records are written in ascending order without gaps. A null store or any error only
			// sets writeFailed.
			if (id > recordStore.getNumRecords())
				recordStore.addRecord(record, 0, record.length);
			else
				recordStore.setRecord(id, record, 0, record.length);
			return;

		} catch (RecordStoreNotOpenException rnoe) 
		{} catch (RecordStoreFullException rse) 
		{} catch (RecordStoreException rse) 
		{} catch (Exception e) 
		{}
		writeFailed = true;
	}

	/**
	 * Opens the init store if it exists, else returns null.
	 */
	final RecordStore openInitStore() {
		RecordStore rms = null;
		try {
			// open only if the store already exists
			if (storeExists(initStoreName)) {
				// Opening without create, after the existence check, keeps this from making an
				// empty store.
				rms = RecordStore.openRecordStore(initStoreName, false);
			}

		} catch (RecordStoreFullException e) 
		{} catch (RecordStoreNotFoundException e) 
		{} catch (RecordStoreException e) 
		{}

		return rms;
	}

	/**
	 * Opens the savegame store if it exists, else returns null.
	 */
	public final RecordStore openSaveStore() {
		RecordStore rms = null;
		try {			
			// open only if the store already exists
			if (storeExists(saveStoreName)) {
				rms = RecordStore.openRecordStore(saveStoreName, false);
			}

		} catch (RecordStoreFullException e) 
		{} catch (RecordStoreNotFoundException e) 
		{} catch (RecordStoreException e) 
		{}

		return rms;
	}

	/**
	 * Opens the upgrade store if it exists, else returns null.
	 */
	private RecordStore openUpgradeStore() {
		RecordStore rms = null;
		try {			
			// open only if the store already exists
			if (storeExists(upgradeStoreName)) {
				rms = RecordStore.openRecordStore(upgradeStoreName, false);
			}

		} catch (RecordStoreFullException e) 
		{} catch (RecordStoreNotFoundException e) 
		{} catch (RecordStoreException e) 
		{}

		return rms;
	}

	/**
	 * Opens the upgrade store of another MIDlet suite.
	 * Returns null if none existing or error while opening.
	 */
	final RecordStore openLegacyStore() {
		RecordStore rms = null;
		// Opening by vendor and suite name works only if the other suite created the store with
		// AUTHMODE_ANY. The second pair is tried only when the first store is not found; other
		// errors give null.
		try {			
			// open the shared store, falling back to the older vendor and suite
			rms = RecordStore.openRecordStore(upgradeStoreName, SpriteData.text, SpriteData.sfxName);
		} catch (RecordStoreNotFoundException e) {
			try {
				rms = RecordStore.openRecordStore(upgradeStoreName, "Vendor", "LOA_C1-2");
			} catch (RecordStoreNotFoundException e1) 
			{} catch (RecordStoreException e1) 
			{}
		} catch (RecordStoreException e) 
		{}
		return rms;
	}

	/** draw a progress bar (updates screen when done)
  @param size  Up to where to draw the bar   */
	final void drawProgressBar(int size, int x, int y) {

		// progress bar
		for(int i = 0; i < size; i++) {
			// The sprite moves one pixel per step and overlaps itself. Frame 0 is tested first, so
			// size 1 draws only the start cap and size 0 draws nothing. Each call redraws from the
			// left, so 100 covers the earlier 70.
			if (i == 0)
				barSprite.setFrame(0);
			else if (i == size-1) 
				barSprite.setFrame(2);
			else 
				barSprite.setFrame(1);

			barSprite.setPosition(x + 7 + i, y + 15); // offset inside the bar image
			barSprite.paint(graphics);
		}

		canvas.flushScreen();
	}

	/**
	 *  Opens or creates a record store that other suites may access
	 */
	static RecordStore openStore(String recordStoreName) {
		RecordStore rms = null;
		// Recordstorenames can only be up to 32 characters, else return null
		if (recordStoreName.length()>32)
			return null;
		// AUTHMODE_ANY with writable false lets other suites read the store but not change it. 32
		// characters is the RMS name limit.
		try {

			// open, or create if missing
			rms = RecordStore.openRecordStore(recordStoreName, true, RecordStore.AUTHMODE_ANY, false);

		} catch (RecordStoreFullException e) 
		{} catch (RecordStoreNotFoundException e) 
		{} catch (RecordStoreException e) 
		{}

		return rms;
	}

	/**
	 * Close store
	 */
	public static void closeStore(RecordStore rms) {
		// Errors, including an already closed store, are ignored, so closing twice does not throw.
		if (rms != null) {
			try {
				rms.closeRecordStore();
				return;

			} catch (RecordStoreNotOpenException r) 
			{} catch (RecordStoreException e) 
			{}
		}
	}

	/**
	 * Checks if a record store with the given name exists.
	 * @return true if rms exists, else false
	 */
	private static boolean storeExists(String name)
	{
		String[] names = null;

		// listRecordStores gives null when this suite owns no stores. The name match is exact and
		// case-sensitive.
		if ((names = RecordStore.listRecordStores()) == null) { 
			return false;
		}
		for (int i = 0; i < names.length; i++) { 
			if (names[i].equals(name)) { 
				return true; // rms exists
			}
		}
		return false;
	}

	/** Looks for the upgrade store of another suite,
	 * returns true if it exists and it contains earlier data */
	final boolean hasLegacyData() {
		RecordStore rms = openLegacyStore();

		boolean rc = false;

		// if exists
		if (rms != null) {
			try {
				int noRec = rms.getNumRecords();

				// if enough records
				if (noRec >= 8) {
					// if upgrade ended = false
					if (readFlag(rms, 8)) {
						rc = false;
					} else { // true, data found
						rc = true;
					}
				}
			} catch (Exception e)
			{}

			closeStore(rms);
		}

		return rc;
	}

	/**
	 * Looks for the init record store.
	 * @return true if rms exists and has records
	 */  
	public final boolean hasValidInitData(boolean showErrorMessages) {
		RecordStore rms = openInitStore();

		boolean rc = false;

		// if exists
		if (rms != null) {
			try {
				int numRecs = rms.getNumRecords();

				if (numRecs >= 8) {
					// if upgrade ended = false
					if (readFlag(rms, 8)) {
						rc = false;
					} else { // true, data found
						rc = true;
					}
				}
			} catch (RecordStoreNotOpenException e) 
			{}

			closeStore(rms);
		} else {
			rc = false;
		}

		return rc;
	}

	/**  
	 * Looks for the savegame record store.
	 * @return true if rms exists and has records
	 */
	public final boolean hasValidSaveData(boolean showErrorMessages) {
		RecordStore rms = openSaveStore();

		boolean rc = false;

		// if exists
		if (rms != null) {
			try {
				int numRecs = rms.getNumRecords();

				// The status sits after the map states, at id 7 + tileSize + 1.
				if (numRecs >= (7 + SpriteData.tileSize + 1)) {
					// if upgrade ended = false
					if (readFlag(rms, (7 + SpriteData.tileSize + 1)))
						rc = false;
					else // true, data found
						rc = true;
				}
			} catch (RecordStoreNotOpenException e) 
			{}

			closeStore(rms);
		} 
		
		return rc;
	}

	/**
	 * Looks for the upgrade record store.
	 * @return true if rms exists and has records
	 */  
	public final boolean hasUpgradeData(boolean showErrorMessages) {
		RecordStore rms = openUpgradeStore();

		boolean rc = false;

		// if exists
		if (rms != null) {
			try {
				int noRec = rms.getNumRecords();

				if (noRec >= 8) {
					// if upgrade ended = false
					if (readFlag(rms, 8)) {
						rc = false;
					} else { // true, data found
						rc = true;
					}
				}
			} catch (Exception e)
			{}

			closeStore(rms);
		}

		return rc;
	}


	/**
	 * Reads the boolean flag at the start of a record
	 * @return the flag, false on error
	 */
	private static boolean readFlag(RecordStore rms, int record) {
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;
		try {
			byte[] d = rms.getRecord(record);
			bis = new ByteArrayInputStream(d);
			dis = new DataInputStream(bis);

			return dis.readBoolean();
		} catch (RecordStoreNotOpenException rnoe) 
		{} catch (InvalidRecordIDException rnfe)
		{} catch (RecordStoreException rse) 
		{} catch (IOException ie) 
		{}

		return false;
	}
}
