package game.effect;

import app.game.Character;
import app.game.GameFlags;
import app.game.GameScreen;
import app.game.SoundManager;

import java.io.DataInputStream;
import java.util.Vector;

// 特效层：从数据流读取层编号与位置，并保存该层上的效果列表
public final class EffectSlot {
    int id;
    int selectedIndex = -1;
    Vector items = new Vector();
    Character layer;

    public EffectSlot(SoundManager game) {
        DataInputStream in = GameScreen.instance.textStream; // 读取数据
        try {
            id = in.readInt();
            int dx      = in.readInt();
            int screenW = in.readInt();
            this.layer  = new Character(game);
            this.layer.configure((byte) dx, (byte) screenW);
        } catch (Exception e) {  e.printStackTrace();
        }
    }
    // 从后往前逐个更新，直到某一项返回 true 为止
    public final void updateAll(boolean fade) {
        for (int i = this.items.size() - 1; i >= 0; i--) {
            GameFlags effect = (GameFlags)this.items.elementAt(i);
            if (effect.handleEvent(fade)) break;
        }
    }
}
