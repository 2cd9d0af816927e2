package battle;

import current.GameScreen;
import java.util.Vector;
import javax.microedition.lcdui.game.Sprite;

// Drives the battle scene: loads the effect definition for the current battle step, places the
// active unit and loads the effect sprites for it, the allies and the enemies.
public final class BattleScene implements Globals
{
	public static BattleScene instance;
	
	int slotCount, enemyCount;
	BattleUnit[] allies, enemies;

	private BattleUnit activeUnit;
	private Sprite effectSprite, backSprite2;
	private Sprite[] effectSprites;
	private int countdown, actionType;
	GameScreen display;
	
	int[][] damageTable2;
	public int selectedIndex;

	private int battleStep;

	// Each effect entry holds the values { countdown, effect width, effect height, second width,
	// second height, x offset, y offset, flag, colour }, the effect image and the second image.
	private void loadEffect ()
	{
		Vector list = new ActionDataLoader().load(battleStep);

		int[] effectData = (int[]) list.elementAt(0);
		countdown = effectData[0];
		activeUnit.setPosition(new int[] {
			effectData[5] + SCR_CX,
			effectData[6] + SCR_CY
		});
		
		activeUnit.setEffectFlag(effectData[7]);

		effectSprite = this.loadSprite(effectSprite, "battle/effect/", (String) list.elementAt(1), effectData[1], effectData[2]);

		if (activeUnit.getSide() == 0)
		{
			String effect2 = (String) list.elementAt(2);
			
			if (activeUnit.mode == 2)
			effect2 = activeUnit.actor.hitEffect;
			
			if (!effect2.equals(""))
			{
				backSprite2 = this.loadSprite(backSprite2, "battle/effect/", effect2, effectData[3], effectData[4]);
			}
		}

		else if (activeUnit.getSide() == 1)
		{
			if (effectSprites == null)
				effectSprites = new Sprite[slotCount];
			switch (actionType)
			{
			case 1:
				effectSprites[0] = this.loadSprite(effectSprites[0],
						"battle/effect/", allies[activeUnit.slotIndex].actor.skillEffect,
						allies[activeUnit.slotIndex].getFrameWidth(),
						allies[activeUnit.slotIndex].getFrameHeight());
				break;
			case 2:
				for (int i = 0; i < effectSprites.length; i++)
				{
					effectSprites[i] = this.loadSprite(effectSprites[i],
							"battle/effect/", allies[i].actor.skillEffect,
							allies[i].getFrameWidth(), allies[i].getFrameHeight());
				}
				break;
			}
		}

		for (int i = 0; i < this.enemyCount; i++)
		{
			if (isStunned(this.enemies[i]))
				continue;

			damageTable2[i] = this.fadeAlpha(enemies[i].actor.rgbData, effectData[8]);
		}

		SpriteCache.getInstance().prepare(this.battleStep);
	}
}
