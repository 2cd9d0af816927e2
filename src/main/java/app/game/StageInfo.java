/*
 * Holds the item list, portrait, title, four message texts, mode and price rate of a trading
 * screen, all stored by reference. The constructor also sets the inherited kind to 3.
 */
package app.game;

import java.util.Vector;

public final class StageInfo extends BaseEntity {

    StageInfo(Vector items, String portrait, String title, String ownedText, String notOwnedText, String tooManyText,
              String noMoneyText, int mode, int priceRate) {
        this.items = items;
        this.mode = mode;
        this.priceRate = priceRate;
        this.portrait = portrait;
        this.title = title;
        this.ownedText = ownedText;
        this.notOwnedText = notOwnedText;
        this.tooManyText = tooManyText;
        this.noMoneyText = noMoneyText;
        kind = 3;
    }

    String portrait;
    String title;
    String ownedText;
    String notOwnedText;
    String tooManyText;
    String noMoneyText;
    Vector items;
    int mode;
    int priceRate;
}
