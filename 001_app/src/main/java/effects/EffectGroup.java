package effects;

import java.io.DataInputStream;
import java.util.Vector;

public final class EffectGroup {

    int effectId;
    int currentFrame = -1;
    Vector items = new Vector();
    EffectPlayer player;

    public EffectGroup(World world) {
        DataInputStream stream = GameCore.game.dataStream;
        try {
            this.effectId = stream.readInt();
            byte layerId = stream.readByte();
            byte effectGroupId = stream.readByte();
            this.player = new EffectPlayer(world);
            this.player.init(layerId, effectGroupId);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void dispatch(boolean isMapEvent) {
        for (int i = this.items.size() - 1; i >= 0 && !((EffectItem)this.items.elementAt(i)).process(isMapEvent); --i) {
        }
    }
}
