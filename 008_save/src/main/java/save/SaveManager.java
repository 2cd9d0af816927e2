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
			barSprite = new Sprite(progressbar,
					progressbar.getWidth() / 3, progressbar.getHeight());
		} catch (IOException ioe) 
		{}

		barX = (canvas.getWidth() - saveBar.getWidth()) / 2;
		barY = (canvas.getHeight() - saveBar.getHeight()) / 2;
	}



	/** verify save record store for errors */
	final boolean verifyRecords()
	{
		// verify records by comparing them with the loaded characters
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;
		RecordStore rms = openSaveStore();

		try
		{
			// verify character records
			for (int record = 1; record < 7; record++)
			{
				byte[] b = rms.getRecord(record);
				bis = new ByteArrayInputStream(b);

				dis = new DataInputStream(bis);

				if (dis.readBoolean()==true) {

					int readCid = dis.readInt();
					BattleCharacter newChar = RPGMIDlet.instance.party.findHero(readCid); 

					int level = dis.readInt();
					if (newChar.getLevel() != level) return false;

					int attack = dis.readInt();
					if (newChar.getAttack() != attack) return false;

					int def = dis.readInt();
					if (newChar.getDefense() != def) return false;

					int speed = dis.readInt();
					if (newChar.getSpeed() != speed) return false;

					int edef = dis.readInt();
					if (newChar.getMagicDefense() != edef) return false;

					int wstrength = dis.readInt();
					if (newChar.getMaxHp() != wstrength) return false;

					int wfire = dis.readInt();
					if (newChar.getMaxMp() != wfire) return false;

					int wearth = dis.readInt();
					if (newChar.getMagicPower() != wearth) return false;

					int wmagic = dis.readInt();
					if (newChar.getHitRate() != wmagic) return false;

					int hp = dis.readInt();
					if (newChar.getHp() != hp) return false;

					int mp = dis.readInt();
					if (newChar.getMp() != mp) return false;

					int exp = dis.readInt();
					if (newChar.getExp() != exp) return false;

					int pp = dis.readInt();
					if (newChar.getEvasion() != pp) return false;

					int extra = dis.readInt();
					if (newChar.getCritRate() != extra) return false;

					int gp = dis.readInt();
					if (newChar.getRage() != gp) return false;

					int weapon = dis.readInt();
					if (newChar.getAttackSkill() != weapon) return false;

					int armor = dis.readInt();
					if (newChar.getGold() != armor) return false;

					int helm = dis.readInt();
					if (newChar.getRank() != helm) return false;

					int special = dis.readInt();
					if (newChar.getMaxLevel() != special) return false;

					int isLeader = dis.readInt();
					if (newChar.isSelected() == ( isLeader == 1 ) );
					else return false;

					int stats = dis.readInt();
					int[] chS = newChar.getEquipment();
					for (int stat=0; stat < stats; stat++) {
						if (chS[stat] != dis.readInt()) return false;
					}

					int spells = dis.readInt();
					Vector chSp = newChar.getSkills();
					for (int spell=0; spell < spells; spell++) {
						if (!((String)chSp.elementAt(spell)).equals(dis.readUTF())) return false;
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
		int irdL;
		int irdA;
		int irdE;
		int irdS;
		int irdW;
		int irdJ;
		int irdD;
		int irdV;
		int ng = 0;
		int ird = 0;
		int iuddwr = 0;
		int smm = 0;
		int iwwise = 0;
		int vrw = 0;
		int pp = 0;
		int igp = 0;
		int iwp = 0;
		int iag = 0;
		int ihc = 0;
		int eps = 0;
		// characters
		Vector chars = RPGMIDlet.instance.party.roster;
		BattleCharacter s = null;
		try {

			for (int slotNr = 1; slotNr < 7; slotNr++) {

				RecordStore rms = openStore(storeName);

				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				DataOutputStream dos = new DataOutputStream(bos);

				if ((slotNr - 1) < chars.size()) {
					s = (BattleCharacter) chars.elementAt(slotNr - 1);
				} else {
					s = null;
				}

				// write characters if any
				if (s != null) {

					hasCharacter = true;
					irdJ = s.getId();
					if (irdJ < 0) irdJ = 0;

					irdL = s.getLevel();
					if (irdL < 0) irdL = 0;

					irdA = s.getAttack();  
					if (irdA < 0) irdA = 0;

					irdE = s.getDefense();  
					if (irdE < 0) irdE = 0;

					irdS = s.getSpeed();
					if (irdS < 0) irdS = 0;

					irdW = s.getMagicDefense();
					if (irdW < 0) irdW = 0;

					irdD = s.getMaxHp();  
					if (irdD < 0) irdD = 0;

					irdV = s.getMaxMp();  
					if (irdV < 0) irdV = 0;

					iuddwr = s.getMagicPower();
					if (iuddwr < 0) iuddwr = 0;

					smm = s.getHitRate();
					if (smm < 0) smm = 0;

					iwwise = s.getHp();  
					if (iwwise < 0) iwwise = 0;

					vrw = s.getMp();  
					if (vrw < 0) vrw = 0;

					pp = s.getExp();
					if (pp < 0) pp = 0;

					igp = s.getEvasion();  
					if (igp < 0) igp = 0;

					iwp = s.getCritRate();  
					if (iwp < 0) iwp = 0;

					iag = s.getRage();
					if (iag < 0) iag = 0;

					ihc = s.getAttackSkill();  
					if (ihc < 0) ihc = 0;

					eps = s.getGold();  
					if (eps < 0) eps = 0;

					ng = s.getRank();  
					if (ng < 0) ng = 0;

					ird = s.getMaxLevel();  
					if (ird < 0) ird = 0;

					dos.writeBoolean(hasCharacter);  // sign, character information should follow
					dos.writeInt(irdJ);
					dos.writeInt(irdL);
					dos.writeInt(irdA);
					dos.writeInt(irdE);
					dos.writeInt(irdS);
					dos.writeInt(irdW);
					dos.writeInt(irdD);
					dos.writeInt(irdV);
					dos.writeInt(iuddwr);
					dos.writeInt(smm);
					dos.writeInt(iwwise);
					dos.writeInt(vrw);
					dos.writeInt(pp);
					dos.writeInt(igp);
					dos.writeInt(iwp);
					dos.writeInt(iag);
					dos.writeInt(ihc);
					dos.writeInt(eps);
					dos.writeInt(ng);
					dos.writeInt(ird);

					if (s.isSelected()) // isLeader
						dos.writeInt(1);
					else
						dos.writeInt(0);

					// Stats
					int nr = 5;
					dos.writeInt(nr);
					int[] chS = s.getEquipment();
					for (int p=0; p < nr; p++) 
						dos.writeInt(chS[p]);

					// Spells
					int nrr = s.getSkills().size();
					dos.writeInt(nrr);
					for (int p=0; p < nrr; p++) 
						dos.writeUTF((String)s.getSkills().elementAt(p));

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
			return;
		}
	}

	/**
	 * Save status into upgrade/savegame store
	 */
	final void writeSlotHeader(RecordStore rms, int slotnr, boolean upgradeEnded) {
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		bos = new ByteArrayOutputStream();
		dos = new DataOutputStream(bos);

		try {
			// write status
			dos.writeBoolean(upgradeEnded);
			// the upgrade store also keeps the sound and vibration settings
			try {

				if (rms.getName().endsWith(upgradeStoreName)) {
					if (OptionsScreen.soundEnabled) dos.writeBoolean(true);
					else dos.writeBoolean(false);
					if (OptionsScreen.vibrateOn) dos.writeBoolean(true);
					else dos.writeBoolean(false);
				}
			} catch (Exception e) {}

			// write byte array to recordstore
			writeRecord(rms, bos.toByteArray(), slotnr);

			// close streams
			dos.close();
			bos.close();

		} catch (IOException ie) {}
	}

	/** Saves the progress of the game (story cutting scenes)
	 */
	final void saveProgress(String storeName) {

		RecordStore rms = openStore(storeName);
		Progress progress = RPGMIDlet.instance.progress;

		int[] done;

		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;

		try 
		{
			// write progress
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);

			int absPos = progress.getPosition();
			if (absPos < 0) absPos = 0;
			dos.writeInt(absPos);

			int size = progress.getDoneScenes().size(); // cutting scenes done sofar

			Vector vnew = progress.getDoneScenes();
			dos.writeInt(size);
			for (int i=0; i < size; i++) {
				done = (int[]) vnew.elementAt(i);
				dos.writeInt(done[0]);
				dos.writeInt(done[1]);
			}

			// money and items follow the scenes
			dos.writeInt(RPGMIDlet.instance.inventory.getMoney());
			vnew = RPGMIDlet.instance.inventory.getItemList();
			dos.writeInt(vnew.size());
			for (int i=0; i < vnew.size(); i++) {
				done = (int[]) vnew.elementAt(i);
				dos.writeInt(done[0]);
				dos.writeInt(done[1]);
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
		byte[] d = null;
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;

		Progress progress = RPGMIDlet.instance.progress;

		int irdL = 0;
		int irdA = 0;
		int irdE = 0;
		int irdS = 0;
		int irdW = 0;
		int irdD = 0;
		int irdV = 0;
		int iuddwr = 0;
		int smm = 0;
		int vrw = 0;
		int pp = 0;
		int igp = 0;
		int iwp = 0;
		int iag = 0;
		int ihc = 0;
		int eps = 0;

		// characters
		BattleCharacter s = null;
		try {

			RPGMIDlet.instance.party.team.removeAllElements();
			// load character records
			for (int record = 1; record < 7; record++)
			{

				d = rms.getRecord(record);


				bis = new ByteArrayInputStream(d);

				dis = new DataInputStream(bis);

				if ((record - 1)<RPGMIDlet.instance.party.roster.size())
					s = (BattleCharacter) RPGMIDlet.instance.party.roster.elementAt(record - 1);
				else
					s = null;

				Vector vnew = new Vector();

				// read characters if any
				if (dis.readBoolean() == true) {

					irdL = dis.readInt();
					s.setId(irdL);

					irdA = dis.readInt();
					s.setLevel(irdA);

					irdE = dis.readInt();  
					s.setAttack(irdE);

					irdS = dis.readInt();  
					s.setDefense(irdS);

					irdW = dis.readInt();
					s.setSpeed(irdW);

					irdD = dis.readInt();
					s.setMagicDefense(irdD);

					irdV = dis.readInt();
					s.setMaxHp(irdV);

					iuddwr = dis.readInt();
					s.setMaxMp(iuddwr);

					smm = dis.readInt();
					s.setMagicPower(smm);

					iuddwr = dis.readInt();
					s.setHitRate(iuddwr);

					smm = dis.readInt();
					s.setHp(smm);

					vrw = dis.readInt();
					s.setMp(vrw);

					pp = dis.readInt();
					s.setExp(pp);

					igp = dis.readInt();
					s.setEvasion(igp);

					iwp = dis.readInt();
					s.setCritRate(iwp);

					iag = dis.readInt();
					s.setRage(iag);

					ihc = dis.readInt();
					s.setAttackSkill(ihc);

					eps = dis.readInt();
					s.setGold(eps);

					iuddwr = dis.readInt();
					s.setRank(iuddwr);

					// the last written value is skipped
					dis.readInt();

					// isLeader
					if (dis.readInt() == 1) s.setSelected(true);
					else s.setSelected(false);

					// Stats
					int nrts = dis.readInt();
					for (int p=0; p < nrts; p++) 
						s.setEquip(p, dis.readInt());

					// Spells
					int nrr = dis.readInt();
					for (int p=0; p < nrr; p++) 
						vnew.addElement(dis.readUTF());

					s.setSkillIds(vnew);
				}

				// close streams
				dis.close();
				bis.close();
			}

			RPGMIDlet.instance.party.refreshTeam();

			// read progress
			d = rms.getRecord(7);
			bis = new ByteArrayInputStream(d);
			dis = new DataInputStream(bis);

			Vector vnew = new Vector();

			progress.setPosition(dis.readInt());

			// cutting scenes done sofar
			int size = dis.readInt(); 

			for (int i=0; i < size; i++) {
				vnew.addElement(new int[] {dis.readInt(), dis.readInt()});
			}

			progress.setDoneScenes(vnew);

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
		for (int i = 0; i < data.mapIds.length; i++) {
			byte[] buffer = data.mapState(data.mapIds[i]);
			if (buffer != null) {
				writeRecord(rms, buffer, record++);
			}
		}
		writeSlotHeader(rms, 7 + SpriteData.tileSize + 1, writeFailed);
		closeStore(rms);

		drawProgressBar(100, barX, barY);
		return !writeFailed;
	}

	/** Used when the game is brand new to copy the first data
  @param rmsSave     The store we want to read
	 */
	public final boolean copyToInitStore(RecordStore rmsSave, boolean allGameData) {
		byte[] d = null;
		Vector data = new Vector();

		// no savegame store could be made: nothing to copy
		if (rmsSave == null) return false;

		RecordStore initStore = null;
		writeFailed = false;
		try {
			// copy upgraded data [char slots in rms - progress] and UPDATE
			for (int record = 1; record <= 7; record++) {

				d = rmsSave.getRecord(record);
				data.addElement(d);
			}

			// close offered savegame 
			rmsSave.closeRecordStore();

			// get init record store
			initStore = openStore(initStoreName);

			// copy upgraded data [char slots in rms - progress] and UPDATE
			for (int record = 1; record <= 7; record++) {

				d = (byte[]) data.elementAt(record - 1);
				writeRecord(initStore, d, record);
			}
			// set status for initchecker
			writeSlotHeader(initStore, 8, writeFailed);

			// free resources
			initStore.closeRecordStore();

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
	static void writeRecord(RecordStore recordStore, byte[] record, int ID) {
		try {
			if (ID > recordStore.getNumRecords())
				recordStore.addRecord(record, 0, record.length);
			else
				recordStore.setRecord(ID, record, 0, record.length);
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
	private static boolean storeExists(String storename)
	{
		String[] rmslist = null;

		if ((rmslist = RecordStore.listRecordStores()) == null) { 
			return false;
		}
		for (int i = 0; i < rmslist.length; i++) { 
			if (rmslist[i].equals(storename)) { 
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
