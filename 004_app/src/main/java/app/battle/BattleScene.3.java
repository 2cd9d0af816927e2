package app.battle;

import current.GameState;
import java.util.Vector;
import javax.microedition.lcdui.game.Sprite;

public final class BattleScene implements BattleConfig {
    public static BattleScene instance;
    int partySize;
    int enemyCount;
    Unit[] partyUnits;
    Unit[] enemyUnits;
    private Unit actingUnit;
    private Sprite effectSprite;
    private Sprite hitSprite;
    private Sprite[] targetSprites;
    private int effectDuration;
    private int actionScope;
    GameState gameState;
    int[][] colorFades;
    public int status;
    private int effectId;

    private void loadEffect() {
        EffectData effect = new EffectData();
        // holds the parameter array, then the effect image and the hit image
        Vector entries = effect.entries;
        switch (effectId) {
            case 1702001:
                effect.frameData = new int[]{33, 14, 25, 57, 59, 7, 12, 1, -1};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation02001.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1702002:
                effect.frameData = new int[]{33, 57, 30, 57, 59, 24, 15, 1, -1};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation02002.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1702003:
                effect.frameData = new int[]{28, 29, 28, 57, 59, 8, 8, 1, 0};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation02003.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1702004:
                effect.frameData = new int[]{28, 29, 28, 57, 59, 8, 14, 1, 0};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation02003.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1702005:
                effect.frameData = new int[]{50, 57, 30, 57, 59, 26, 13, 1, 0};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation02002.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1702006:
                effect.frameData = new int[]{28, 29, 28, 57, 59, 10, 21, 1, 0};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation02003.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1704001:
                effect.frameData = new int[]{48, 69, 38, 57, 59, 30, 15, 1, -1};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation04001.png");
                effect.entries.addElement("fight03006.png");
                break;
            case 1705001:
                effect.frameData = new int[]{24, 116, 64, 57, 59, 22, 50, 0, -103};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation06001.png");
                effect.entries.addElement("");
                break;
            case 1705002:
                effect.frameData = new int[]{25, 88, 83, 57, 59, 11, 68, 0, -103};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation06002.png");
                effect.entries.addElement("");
                break;
            case 1705003:
                effect.frameData = new int[]{51, 171, 70, 57, 59, 64, 51, 0, -65536};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("animation06003.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1705004:
                effect.frameData = new int[]{46, 152, 83, 57, 59, 62, 70, 0, -6120961};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("animation06004.png");
                effect.entries.addElement("fight02002.png");
                break;
            case 1705009:
                effect.frameData = new int[]{26, 39, 55, 57, 59, 19, 27, 0, -1};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation05009.png");
                effect.entries.addElement("fight02002.png");
                break;
            case 1705010:
                effect.frameData = new int[]{34, 72, 40, 57, 59, 24, 25, 1, -1241513985};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation05010.png");
                effect.entries.addElement("fight03002.png");
                break;
            case 1708001:
                effect.frameData = new int[]{22, 80, 61, 57, 59, 30, 40, 1, -2821900};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation09001.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1708002:
                effect.frameData = new int[]{22, 73, 82, 57, 59, 21, 58, 1, -2821900};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation09002.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1708003:
                effect.frameData = new int[]{49, 59, 84, 57, 59, 30, 63, 1, -5392641};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("animation09003.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1708004:
                effect.frameData = new int[]{34, 124, 79, 57, 59, 95, 58, 1, -113};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("animation09004.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1708005:
                effect.frameData = new int[]{39, 73, 82, 57, 59, 8, 48, 1, -1};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation09002.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1708006:
                effect.frameData = new int[]{88, 59, 84, 57, 59, 30, 63, 1, -16730113};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("animation09003.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1708007:
                effect.frameData = new int[]{51, 81, 73, 57, 59, 30, 46, 1, -20657};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation09006.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1708008:
                effect.frameData = new int[]{46, 68, 145, 57, 59, 36, 119, 1, -10141};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation09005.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1708009:
                effect.frameData = new int[]{51, 58, 54, 57, 59, 25, 53, 1, -16730369};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12032.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1708010:
                effect.frameData = new int[]{51, 58, 145, 57, 59, 25, 119, 1, -16764929};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12033.png");
                effect.entries.addElement("fight02006.png");
                break;
            case 1709001:
                effect.frameData = new int[]{26, 46, 48, 57, 59, 26, 28, 1, -1426128896};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation10001.png");
                effect.entries.addElement("fight03006.png");
                break;
            case 1709002:
                effect.frameData = new int[]{37, 101, 76, 57, 59, 43, 54, 1, -1426128896};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation10002.png");
                effect.entries.addElement("fight03006.png");
                break;
            case 1709003:
                effect.frameData = new int[]{42, 115, 102, 57, 59, 63, 79, 1, -5505024};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("animation10004.png");
                effect.entries.addElement("fight03006.png");
                break;
            case 1709005:
                effect.frameData = new int[]{48, 154, 54, 57, 59, 71, 34, 1, -65536};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("animation10005.png");
                effect.entries.addElement("fight03006.png");
                break;
            case 1709006:
                effect.frameData = new int[]{69, 115, 102, 57, 59, 54, 78, 1, -65536};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("animation10004.png");
                effect.entries.addElement("fight03006.png");
                break;
            case 1710001:
                effect.frameData = new int[]{31, 90, 54, 57, 59, 50, 27, 1, -1430308353};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation11001.png");
                effect.entries.addElement("fight03002.png");
                break;
            case 1710002:
                effect.frameData = new int[]{40, 90, 70, 57, 59, 50, 35, 1, -1430308353};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation11002.png");
                effect.entries.addElement("fight03002.png");
                break;
            case 1710003:
                effect.frameData = new int[]{48, 140, 73, 57, 59, 31, 39, 1, -1987841};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation11003.png");
                effect.entries.addElement("fight03002.png");
                break;
            case 1710004:
                effect.frameData = new int[]{50, 120, 68, 57, 59, 57, 42, 1, -86};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("animation11004.png");
                effect.entries.addElement("fight03002.png");
                break;
            case 1710005:
                effect.frameData = new int[]{51, 108, 87, 57, 59, 33, 55, 1, -65536};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("animation11005.png");
                effect.entries.addElement("fight03002.png");
                break;
            case 1710006:
                effect.frameData = new int[]{77, 42, 145, 57, 59, 19, 119, 1, -65536};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12024.png");
                effect.entries.addElement("fight03006.png");
                break;
            case 1710007:
                effect.frameData = new int[]{52, 109, 55, 57, 59, 1, 29, 1, -65536};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation10006.png");
                effect.entries.addElement("fight03006.png");
                break;
            case 1711001:
                effect.frameData = new int[]{18, 38, 37, 0, 0, 11, 9, 0, 0};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation05001.png");
                effect.entries.addElement("");
                break;
            case 1711002:
                effect.frameData = new int[]{23, 40, 44, 0, 0, 20, 22, 1, -1};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation05002.png");
                effect.entries.addElement("");
                break;
            case 1711003:
                effect.frameData = new int[]{17, 39, 55, 0, 0, 12, 22, 0, -1};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation05003.png");
                effect.entries.addElement("");
                break;
            case 1711004:
                effect.frameData = new int[]{21, 55, 58, 0, 0, 50, 25, 1, -1};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation05004.png");
                effect.entries.addElement("");
                break;
            case 1711005:
                effect.frameData = new int[]{20, 56, 39, 0, 0, 28, 19, 1, -1};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation05006.png");
                effect.entries.addElement("");
                break;
            case 1711006:
                effect.frameData = new int[]{20, 66, 37, 0, 0, 33, 18, 1, -1};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation05007.png");
                effect.entries.addElement("");
                break;
            case 1711008:
                effect.frameData = new int[]{31, 66, 37, 0, 0, 33, 18, 1, 0};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation05007.png");
                effect.entries.addElement("");
                break;
            case 1711010:
                effect.frameData = new int[]{40, 51, 48, 0, 0, 25, 23, 0, -1};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12010.png");
                effect.entries.addElement("");
                break;
            case 1711011:
                effect.frameData = new int[]{45, 23, 23, 0, 0, 8, 19, 1, 0};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation02004.png");
                effect.entries.addElement("");
                break;
            case 1711012:
                effect.frameData = new int[]{38, 29, 28, 0, 0, 6, 12, 1, -7434241};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation02003.png");
                effect.entries.addElement("");
                break;
            case 1711013:
                effect.frameData = new int[]{39, 74, 40, 0, 0, 48, 21, 1, -1426063361};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation05005.png");
                effect.entries.addElement("");
                break;
            case 1711014:
                effect.frameData = new int[]{35, 101, 76, 0, 0, 44, 45, 1, 0};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12027.png");
                effect.entries.addElement("");
                break;
            case 1711015:
                effect.frameData = new int[]{35, 124, 79, 0, 0, 53, 47, 1, -1};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12028.png");
                effect.entries.addElement("");
                break;
            case 1711016:
                effect.frameData = new int[]{29, 62, 32, 0, 0, 22, 2, 1, 0};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12020.png");
                effect.entries.addElement("");
                break;
            case 1711017:
                effect.frameData = new int[]{36, 45, 33, 0, 0, 15, 20, 1, -16129};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12009.png");
                effect.entries.addElement("");
                break;
            case 1711018:
                effect.frameData = new int[]{38, 51, 48, 0, 0, 33, 27, 1, -1};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12010.png");
                effect.entries.addElement("");
                break;
            case 1711019:
                effect.frameData = new int[]{22, 69, 38, 0, 0, 30, 36, 1, 0};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation04001.png");
                effect.entries.addElement("");
                break;
            case 1711020:
                effect.frameData = new int[]{35, 73, 45, 0, 0, 54, 26, 1, -1};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12003.png");
                effect.entries.addElement("");
                break;
            case 1711021:
                effect.frameData = new int[]{28, 46, 48, 0, 0, 31, 18, 1, 0};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation10001.png");
                effect.entries.addElement("");
                break;
            case 1711022:
                effect.frameData = new int[]{19, 57, 30, 0, 0, 18, 28, 1, 0};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation02002.png");
                effect.entries.addElement("");
                break;
            case 1711023:
                effect.frameData = new int[]{61, 29, 40, 0, 0, 12, 6, 1, -8933632};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12037.png");
                effect.entries.addElement("");
                break;
            case 1711025:
                effect.frameData = new int[]{36, 90, 70, 0, 0, 36, 28, 0, -1};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation11002.png");
                effect.entries.addElement("");
                break;
            case 1711026:
                effect.frameData = new int[]{33, 76, 69, 0, 0, 39, 32, 0, -1};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("animation12007.png");
                effect.entries.addElement("");
                break;
            case 1711028:
                effect.frameData = new int[]{92, 102, 114, 0, 0, 0, 0, 0, -1910529};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12006.png");
                effect.entries.addElement("");
                break;
            case 1711029:
                effect.frameData = new int[]{44, 50, 49, 0, 0, 25, 16, 1, 0};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12026.png");
                effect.entries.addElement("");
                break;
            case 1711030:
                effect.frameData = new int[]{27, 45, 33, 0, 0, 21, 26, 1, 0};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12009.png");
                effect.entries.addElement("");
                break;
            case 1711032:
                effect.frameData = new int[]{26, 37, 47, 0, 0, 17, 23, 1, 0};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12017.png");
                effect.entries.addElement("");
                break;
            case 1711033:
                effect.frameData = new int[]{23, 36, 32, 0, 0, 17, 14, 1, -1};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12018.png");
                effect.entries.addElement("");
                break;
            case 1711034:
                effect.frameData = new int[]{30, 61, 29, 0, 0, 45, 10, 1, -412416};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12019.png");
                effect.entries.addElement("");
                break;
            case 1711036:
                effect.frameData = new int[]{24, 43, 57, 0, 0, 19, 29, 1, 0};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12021.png");
                effect.entries.addElement("");
                break;
            case 1711037:
                effect.frameData = new int[]{61, 40, 44, 0, 0, 16, 20, 1, -1};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation05002.png");
                effect.entries.addElement("");
                break;
            case 1711038:
                effect.frameData = new int[]{56, 50, 49, 0, 0, 26, 21, 1, -11965};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12029.png");
                effect.entries.addElement("");
                break;
            case 1711039:
                effect.frameData = new int[]{49, 74, 27, 0, 0, 46, 13, 1, -7553025};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12030.png");
                effect.entries.addElement("");
                break;
            case 1711040:
                effect.frameData = new int[]{51, 69, 43, 0, 0, 24, 14, 1, -1214062081};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12031.png");
                effect.entries.addElement("");
                break;
            case 1711041:
                effect.frameData = new int[]{69, 58, 54, 0, 0, 22, 31, 1, -1627336542};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12032.png");
                effect.entries.addElement("");
                break;
            case 1711042:
                effect.frameData = new int[]{95, 58, 145, 0, 0, 23, 107, 1, -16723806};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12033.png");
                effect.entries.addElement("");
                break;
            case 1711043:
                effect.frameData = new int[]{36, 43, 57, 0, 0, 17, 26, 1, -14033};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12034.png");
                effect.entries.addElement("");
                break;
            case 1711044:
                effect.frameData = new int[]{68, 106, 60, 0, 0, 0, 0, 0, 0};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12035.png");
                effect.entries.addElement("");
                break;
            case 1711045:
                effect.frameData = new int[]{37, 37, 131, 0, 0, 13, 98, 1, -1};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12036.png");
                effect.entries.addElement("");
                break;
            case 1711046:
                effect.frameData = new int[]{76, 68, 145, 0, 0, 34, 111, 1, -6099713};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation09005.png");
                effect.entries.addElement("");
                break;
            case 1711047:
                effect.frameData = new int[]{79, 81, 73, 0, 0, 35, 32, 1, -20700};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation09006.png");
                effect.entries.addElement("");
                break;
            case 1711048:
                effect.frameData = new int[]{75, 37, 131, 0, 0, 17, 98, 1, -1};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12036.png");
                effect.entries.addElement("");
                break;
            case 1711049:
                effect.frameData = new int[]{75, 37, 131, 0, 0, 17, 98, 1, -1};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12036.png");
                effect.entries.addElement("");
                break;
            case 1711050:
                effect.frameData = new int[]{76, 101, 76, 0, 0, 44, 45, 1, 0};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12027.png");
                effect.entries.addElement("");
                break;
            case 1711051:
                effect.frameData = new int[]{46, 130, 70, 0, 0, 71, 31, 1, 0};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation12014.png");
                effect.entries.addElement("");
                break;
            case 1711052:
                effect.frameData = new int[]{51, 109, 114, 0, 0, 0, 0, 0, 0};
                effect.entries.addElement(effect.frameData);
                effect.entries.addElement("Animation08001.png");
                effect.entries.addElement("");
                break;
            default:
                entries = null;
                break;
        }

        int[] params = (int[]) entries.elementAt(0);
        effectDuration = params[0];
        actingUnit.setPosition(new int[]{params[5] + BattleConfig.ORIGIN_X, params[6] + BattleConfig.ORIGIN_Y});
        actingUnit.setMode(params[7]);
        effectSprite = loadSprite(effectSprite, "battle/effect/", (String) entries.elementAt(1), params[1], params[2]);

        if (actingUnit.getKind() == 0) {
            String imagePath = (String) entries.elementAt(2);

            if (actingUnit.mode == 2) {
                imagePath = actingUnit.character.hitImage;
            }

            if (!imagePath.equals("")) {
                hitSprite = loadSprite(hitSprite, "battle/effect/", imagePath, params[3], params[4]);
            }
        } else if (actingUnit.getKind() == 1) {
            if (targetSprites == null) {
                targetSprites = new Sprite[partySize];
            }

            switch (actionScope) {
                case 1: {
                    Unit target = partyUnits[actingUnit.targetIndex];
                    targetSprites[0] = loadSprite(targetSprites[0], "battle/effect/", target.character.effectImage, target.getX(), target.getY());
                    break;
                }
                case 2: {
                    for (int i1 = 0; i1 < targetSprites.length; i1++) {
                        targetSprites[i1] = loadSprite(targetSprites[i1], "battle/effect/", partyUnits[i1].character.effectImage, partyUnits[i1].getX(), partyUnits[i1].getY());
                    }
                    break;
                }
                default:
                    break;
            }
        }

        for (int i2 = 0; i2 < enemyCount; i2++) {
            if (!isDefeated(enemyUnits[i2])) {
                colorFades[i2] = fadeAlpha(enemyUnits[i2].character.color, params[8]);
            }
        }

        EffectManager.getInstance().play(effectId);
    }
}
