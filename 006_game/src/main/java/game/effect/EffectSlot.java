package game.effect;

import java.io.DataInputStream;
import java.util.Vector;

// 特效层：从数据流读取层编号与位置，并保存该层上的效果列表
public final class EffectSlot {
    int id;
    int selectedIndex = -1;
    Vector items = new Vector();
    EffectBuffer layer;

    public EffectSlot(Stage game) {
        DataInputStream in = GameMain.instance.dataIn; // 读取数据
        try {
            id = in.readInt();
            int dx      = in.readInt();
            int screenW = in.readInt();
            this.layer  = new EffectBuffer(game);
            this.layer.place(dx, screenW);
        } catch (Exception e) {  e.printStackTrace();
        }
    }
    // 从后往前逐个更新，直到某一项返回 true 为止
    public final void updateAll(boolean fade) {
        for (int i = this.items.size() - 1; i >= 0; i--) {
            Updatable effect = (Updatable)this.items.elementAt(i);
            if (effect.update(fade)) break;
        }
    }
}
