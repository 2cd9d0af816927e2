/*
 * Plays a one-shot effect animation described by a record in a data stream. The constructor reads
 * that record, looks up the descriptor in EffectTable and cuts the image into equal-width frames.
 * render places the sprite relative to the player or to a matching map group, then draws every
 * frame in turn using the descriptor's delays. Depending on the two flags, render can leave the
 * sprite on GameScreen afterwards.
 */
package game.effect;

import app.game.BaseEntity;
import app.game.EffectGroup;
import app.game.GameScreen;
import app.game.ItemStats;
import app.game.TitleScreen;
import app.game.TopLeftSprite;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

// 在目标层位置逐帧播放一次特效动画
public final class EffectPlayer extends BaseEntity {

    private ItemStats descriptor; // 效果描述
    private TopLeftSprite sprite;       // 效果精灵
    private int ownerId; // 目标层 ID，-1 表示主层
    private int frame;          // 播放完毕后停留的帧
    private boolean followLayer;         // 播放完毕后是否停在指定帧
    private boolean overlay;         // 播放完毕后是否保持在指定帧并保留间隔表
    private int[]   delays;       // 各帧间隔 

    // 从数据流读取：描述编号、目标层、两个标志、停留帧
    // delays 为 null 时使用默认间隔
    EffectPlayer(DataInputStream in) {
        this.kind = 13;
        try {
            // The reads must follow the stream's record layout exactly: an int id, an int layer,
            // two booleans, then an int hold frame.
            int animId = in.readInt();

            this.ownerId = in.readInt();   // 对应层
            this.followLayer = in.readBoolean();
            this.overlay = in.readBoolean();
            this.frame = in.readInt();      // 停留帧

            this.descriptor = EffectTable.animationSpec(animId);   // 效果名与描述
            if (this.delays == null) {
                this.delays = new int[]{150,150,150,150,150};
            }

            Image image = null;
            // The static buffer is shared, so it is emptied first; otherwise earlier text would
            // come before the path, which becomes for example /images/effect/animation01018.png.
            BaseEntity.buffer.delete(0, BaseEntity.buffer.length());
            BaseEntity.buffer.append("/images/effect/");
            image = GameScreen.instance.loadCachedImage(BaseEntity.buffer.append(this.descriptor.name).toString()); // 图
            // The image is a horizontal strip: each frame is the image width divided by
            // frameCount, at full height, so a 300-pixel strip with 6 frames gives 50-pixel
            // frames.
            this.sprite = new TopLeftSprite(image, image.getWidth() / this.descriptor.frameCount, image.getHeight());
        } catch (IOException e) { e.printStackTrace(); }
    }

    // 定位并逐帧播放效果
    final void render() {
        int targetX = 0;  int targetY = 0;   // 效果初始位置
        // 计算对齐位置（目标层坐标减去描述中的偏移，以 16 像素为单位）
        for (int i = 0; this.ownerId == -1 || i < GameScreen.instance.map.entries.size(); i++) {
            if (this.ownerId == -1) {
                targetX = GameScreen.instance.player.getX() - (descriptor.tileOffsetX << 4);
                targetY = GameScreen.instance.player.getY() - (descriptor.tileOffsetY - 1 << 4);
                break;
            }
            EffectGroup group = (EffectGroup)GameScreen.instance.map.entries.elementAt(i);
            if (group.typeId == this.ownerId) {
                targetX = group.controller.getX() - (descriptor.tileOffsetX << 4);
                targetY = group.controller.getY() - (descriptor.tileOffsetY - 1 << 4);
                break;
            }
        }
        this.sprite.setPosition(targetX + GameScreen.instance.offsetX + TitleScreen.offsetX, 	targetY + GameScreen.instance.offsetY + TitleScreen.offsetY);
        // 逐帧播放: 重绘场景 → 绘制精灵 → 刷新 → 切换下一帧 → 按间隔等待
        for (int i = 0; i < this.descriptor.frameCount; i++) {
            GameScreen.instance.paintWorld();
            this.sprite.paint(GameScreen.instance.graphics);
            GameScreen.instance.input.flushScreen();
            this.sprite.nextFrame();
            TitleScreen.sleep(this.descriptor.frameDelays[i]);
        }

        // 播放完毕后可选择停在指定帧
        if (this.followLayer) {
            this.sprite.setFrame(this.frame);
            GameScreen.instance.effectX = targetX;
            GameScreen.instance.effectY = targetY;
            GameScreen.instance.effectSprite = this.sprite;
        }
        // If both flags are set, this block runs second and also publishes the delay table and
        // sets effectActive.
        if (this.overlay) {
            this.sprite.setFrame(this.frame);
            GameScreen.instance.effectX = targetX;
            GameScreen.instance.effectY = targetY;
            GameScreen.instance.effectActive = this.overlay;
            GameScreen.instance.effectSprite = this.sprite;
            GameScreen.instance.effectFrames = this.descriptor.frameDelays;
        }
    }
}
