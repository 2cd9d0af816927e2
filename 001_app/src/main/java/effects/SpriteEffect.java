package effects;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteEffect extends Effect {

    private int layerId;
    private int frame;
    private boolean looping;
    private boolean mirrored;
    private Sprite sprite;
    private AnimationInfo info;

    SpriteEffect(DataInputStream stream) {
        this.type = 13;
        try {
            int animId = stream.readInt();
            this.layerId = stream.readInt();
            this.looping = stream.readBoolean();
            this.mirrored = stream.readBoolean();
            this.frame = stream.readInt();
            this.info = EffectData.getAnimation(animId);
            Image image = null;
            pathBuilder.delete(0, pathBuilder.length());
            pathBuilder.append("/images/effect/");
            image = GameCore.game.loadImage(pathBuilder.append(this.info.fileName).toString());
            this.sprite = new Sprite(image, image.getWidth() / this.info.frameCount, image.getHeight());
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    final void renderEffect() {
        int x;
        int y;
        int layerId = this.layerId;
        int frame = this.frame;
        int[] frameDelays = this.info.frameDelays;
        boolean repeat = this.looping;
        boolean alternate = this.mirrored;
        x = 0;
        y = 0;
        int i = 0;
        while (i < GameCore.game.effectPlayer.groups.size()) {
            EffectGroup group = (EffectGroup) GameCore.game.effectPlayer.groups.elementAt(i);
            if (layerId == -1) {
                int spriteWidth = (((Layer) GameCore.game.layer).getWidth() - 16) / 2;
                int spriteHeight = ((Layer) GameCore.game.layer).getHeight() - 16;
                x = ((Layer) GameCore.game.layer).getX() + spriteWidth - (this.info.originX << 4);
                y = ((Layer) GameCore.game.layer).getY() + spriteHeight - (this.info.originY << 4);
                break;
            }
            if (group.effectId == layerId) {
                int spriteWidth = (((Layer) group.player).getWidth() - 16) / 2;
                int spriteHeight = ((Layer) group.player).getHeight() - 16;
                x = ((Layer) group.player).getX() + spriteWidth - (this.info.originX << 4);
                y = ((Layer) group.player).getY() + spriteHeight - (this.info.originY << 4);
                break;
            }
            ++i;
        }
        ((Layer) this.sprite).setPosition(x + GameCore.game.offsetX, y + GameCore.game.offsetY);
        for (i = 0; i < this.info.frameCount; ++i) {
            GameCore.game.prepareFrame();
            this.sprite.paint(GameCore.game.graphics);
            GameCore.game.animator.advance();
            this.sprite.nextFrame();
            FrameTimer.wait(frameDelays[i]);
        }
        if (repeat) {
            this.sprite.setFrame(frame);
            GameCore.game.effectX = x;
            GameCore.game.effectY = y;
            GameCore.game.currentSprite = this.sprite;
        }
        if (alternate) {
            this.sprite.setFrame(frame);
            GameCore.game.effectX = x;
            GameCore.game.effectY = y;
            GameCore.game.mirrored = alternate;
            GameCore.game.currentSprite = this.sprite;
            GameCore.game.delays = frameDelays;
        }
    }
}
