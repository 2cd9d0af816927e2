package app.game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class EffectSprite extends BaseEntity {

    private int ownerId;
    private int frame;
    private boolean followLayer;
    private boolean overlay;
    private TopLeftSprite sprite;
    private ItemStats info;

    EffectSprite(DataInputStream is) {
        super.kind = 13;
        try {
            int readInt = is.readInt();
            ownerId = is.readInt();
            followLayer = is.readBoolean();
            overlay = is.readBoolean();
            frame = is.readInt();
            info = SpriteData.animationSpec(readInt);
            buffer.delete(0, buffer.length());
            buffer.append("/images/effect/");
            String s = buffer.append(info.name).toString();
            Image loadCachedImage = GameScreen.instance.loadCachedImage(s);
            sprite = new TopLeftSprite(loadCachedImage, loadCachedImage.getWidth() / info.frameCount, loadCachedImage.getHeight());
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    final void render() {
        int owner = ownerId;
        int restFrame = frame;
        int[] delays = info.frameDelays;
        boolean follow = followLayer;
        boolean keepOverlay = overlay;
        int x = 0;
        int y = 0;
        // Anchor the effect on the player (owner -1) or on the matching group's controller
        for (int index = 0; owner == -1 || index < GameScreen.instance.map.entries.size(); index++) {
            if (owner == -1) {
                int centerX = (GameScreen.instance.player.getWidth() - 16) / 2;
                int baseY = GameScreen.instance.player.getHeight() - 16;
                x = GameScreen.instance.player.getX() + centerX - (info.tileOffsetX << 4);
                y = GameScreen.instance.player.getY() + baseY - (info.tileOffsetY << 4);
                break;
            }
            EffectGroup group = (EffectGroup) GameScreen.instance.map.entries.elementAt(index);
            if (group.typeId == owner) {
                int centerX = (group.controller.getWidth() - 16) / 2;
                int baseY = group.controller.getHeight() - 16;
                x = group.controller.getX() + centerX - (info.tileOffsetX << 4);
                y = group.controller.getY() + baseY - (info.tileOffsetY << 4);
                break;
            }
        }

        sprite.setPosition(x + GameScreen.instance.offsetX, y + GameScreen.instance.offsetY);
        for (int step = 0; step < info.frameCount; step++) {
            GameScreen.instance.paintWorld();
            sprite.paint(GameScreen.instance.graphics);
            GameScreen.instance.input.flushScreen();
            sprite.nextFrame();
            TitleScreen.sleep(delays[step]);
        }

        if (follow) {
            sprite.setFrame(restFrame);
            GameScreen.instance.effectX = x;
            GameScreen.instance.effectY = y;
            GameScreen.instance.effectSprite = sprite;
        }
        if (keepOverlay) {
            sprite.setFrame(restFrame);
            GameScreen.instance.effectX = x;
            GameScreen.instance.effectY = y;
            GameScreen.instance.effectActive = keepOverlay;
            GameScreen.instance.effectSprite = sprite;
            GameScreen.instance.effectFrames = delays;
        }
    }
}
