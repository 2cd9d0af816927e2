/*
 * Holds one layer read from GameScreen's shared text stream: its id, a Character placed at a tile,
 * and a list of GameFlags handlers that are dispatched from newest to oldest.
 */
package game.effect;

import app.game.Character;
import app.game.GameFlags;
import app.game.GameScreen;
import app.game.SoundManager;

import java.io.DataInputStream;
import java.util.Vector;

// 特效层：从数据流读取层编号与位置，并保存该层上的效果列表
public final class EffectSlot {
    int typeId;
    int selected = -1;
    Vector handlers = new Vector();
    Character controller;

    public EffectSlot(SoundManager map) {
        DataInputStream in = GameScreen.instance.textStream; // 读取数据
        try {
            typeId = in.readInt();
            int tileX      = in.readInt();
            int tileY = in.readInt();
            this.controller  = new Character(map);
            // The byte casts keep only the low 8 bits, so a tile value of 200 becomes -56.
            this.controller.configure((byte) tileX, (byte) tileY);
        } catch (Exception e) {  e.printStackTrace();
        }
    }
    // 从后往前逐个更新，直到某一项返回 true 为止
    public final void dispatchEvent(boolean isMapEvent) {
        // Later entries win: the first handler that returns true stops the rest, and an empty list
        // does nothing.
        for (int i = this.handlers.size() - 1; i >= 0; i--) {
            GameFlags page = (GameFlags)this.handlers.elementAt(i);
            if (page.handleEvent(isMapEvent)) break;
        }
    }
}
