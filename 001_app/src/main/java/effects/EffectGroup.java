package effects;

import app.game.Character;
import app.game.GameFlags;
import app.game.GameScreen;
import app.game.SoundManager;

import java.io.DataInputStream;
import java.util.Vector;

public final class EffectGroup {

    int effectId;
    int currentFrame = -1;
    Vector items = new Vector();
    Character player;

    public EffectGroup(SoundManager world) {
        DataInputStream stream = GameScreen.instance.textStream;
        try {
            this.effectId = stream.readInt();
            byte layerId = stream.readByte();
            byte effectGroupId = stream.readByte();
            this.player = new Character(world);
            this.player.configure(layerId, effectGroupId);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void dispatch(boolean isMapEvent) {
        for (int i = this.items.size() - 1; i >= 0 && !((GameFlags)this.items.elementAt(i)).handleEvent(isMapEvent); --i) {
        }
    }
}
