package effects;

import app.game.BaseEntity;
import app.game.EffectGroup;
import app.game.GameScreen;
import app.game.ItemStats;
import app.game.TitleScreen;
import app.game.TopLeftSprite;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SpriteEffect extends BaseEntity {

    private int layerId;
    private int frame;
    private boolean looping;
    private boolean mirrored;
    private TopLeftSprite sprite;
    private ItemStats info;

    SpriteEffect(DataInputStream stream) {
        this.kind = 13;
        try {
            int animId = stream.readInt();
            this.layerId = stream.readInt();
            this.looping = stream.readBoolean();
            this.mirrored = stream.readBoolean();
            this.frame = stream.readInt();
            this.info = EffectData.getAnimation(animId);
            Image image = null;
            buffer.delete(0, buffer.length());
            buffer.append("/images/effect/");
            image = GameScreen.instance.loadCachedImage(buffer.append(this.info.name).toString());
            this.sprite = new TopLeftSprite(image, image.getWidth() / this.info.cost, image.getHeight());
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    final void renderEffect() {
        int x;
        int y;
        int layerId = this.layerId;
        int frame = this.frame;
        int[] frameDelays = this.info.values;
        boolean repeat = this.looping;
        boolean alternate = this.mirrored;
        x = 0;
        y = 0;
        int i = 0;
        while (layerId == -1 || i < GameScreen.instance.map.entries.size()) {
            if (layerId == -1) {
                int spriteWidth = (GameScreen.instance.player.getWidth() - 16) / 2;
                int spriteHeight = GameScreen.instance.player.getHeight() - 16;
                x = GameScreen.instance.player.getX() + spriteWidth - (this.info.hp << 4);
                y = GameScreen.instance.player.getY() + spriteHeight - (this.info.mp << 4);
                break;
            }
            EffectGroup group = (EffectGroup) GameScreen.instance.map.entries.elementAt(i);
            if (group.typeId == layerId) {
                int spriteWidth = (group.controller.getWidth() - 16) / 2;
                int spriteHeight = group.controller.getHeight() - 16;
                x = group.controller.getX() + spriteWidth - (this.info.hp << 4);
                y = group.controller.getY() + spriteHeight - (this.info.mp << 4);
                break;
            }
            ++i;
        }
        this.sprite.setPosition(x + GameScreen.instance.offsetX, y + GameScreen.instance.offsetY);
        for (i = 0; i < this.info.cost; ++i) {
            GameScreen.instance.paintWorld();
            this.sprite.paint(GameScreen.instance.graphics);
            GameScreen.instance.input.flushScreen();
            this.sprite.nextFrame();
            TitleScreen.sleep(frameDelays[i]);
        }
        if (repeat) {
            this.sprite.setFrame(frame);
            GameScreen.instance.effectX = x;
            GameScreen.instance.effectY = y;
            GameScreen.instance.effectSprite = this.sprite;
        }
        if (alternate) {
            this.sprite.setFrame(frame);
            GameScreen.instance.effectX = x;
            GameScreen.instance.effectY = y;
            GameScreen.instance.effectActive = alternate;
            GameScreen.instance.effectSprite = this.sprite;
            GameScreen.instance.effectFrames = frameDelays;
        }
    }
}
