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
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

// 在目标层位置逐帧播放一次特效动画
public final class EffectPlayer extends BaseEntity {

    private ItemStats descriptor; // 效果描述
    private TopLeftSprite sprite;       // 效果精灵
    private int targetId; // 目标层 ID，-1 表示主层
    private int frame;          // 播放完毕后停留的帧
    private boolean loop;         // 播放完毕后是否停在指定帧
    private boolean hold;         // 播放完毕后是否保持在指定帧并保留间隔表
    private int[]   delays;       // 各帧间隔 

    // 从数据流读取：描述编号、目标层、两个标志、停留帧
    // delays 为 null 时使用默认间隔
    EffectPlayer(DataInputStream in) {
        this.kind = 13;
        try {
            int id = in.readInt();

            this.targetId = in.readInt();   // 对应层
            this.loop = in.readBoolean();
            this.hold = in.readBoolean();
            this.frame = in.readInt();      // 停留帧

            this.descriptor = EffectTable.createEffect(id);   // 效果名与描述
            if (this.delays == null) {
                this.delays = new int[]{150,150,150,150,150};
            }

            Image an = null;
            BaseEntity.buffer.delete(0, BaseEntity.buffer.length());
            BaseEntity.buffer.append("/images/effect/");
            an = GameScreen.instance.loadCachedImage(BaseEntity.buffer.append(this.descriptor.name).toString()); // 图
            this.sprite = new TopLeftSprite(an, an.getWidth() / this.descriptor.frameCount, an.getHeight());
        } catch (IOException e) { e.printStackTrace(); }
    }

    // 定位并逐帧播放效果
    final void render() {
        int target = this.targetId;   // 效果层 ID or -1(主层)
        int endFrame = this.frame; // 停留的帧
        int[] del = this.descriptor.frameDelays;       // 各帧间隔时间
        boolean loop = this.loop; // 播放完毕后停在帧
        boolean need = this.hold;         // 播放完毕后保持在帧
        int targetX = 0;  int targetY = 0;   // 效果初始位置
        // 计算对齐位置（目标层坐标减去描述中的偏移，以 16 像素为单位）
        for (int i = 0; target == -1 || i < GameScreen.instance.map.entries.size(); i++) {
            if (target == -1) {
                targetX = ((Layer) GameScreen.instance.player).getX() - (descriptor.tileOffsetX << 4);
                targetY = ((Layer) GameScreen.instance.player).getY() - (descriptor.tileOffsetY - 1 << 4);
                break;
            }
            EffectGroup layer = (EffectGroup)GameScreen.instance.map.entries.elementAt(i);
            if (layer.typeId == target) {
                targetX = ((Layer) layer.controller).getX() - (descriptor.tileOffsetX << 4);
                targetY = ((Layer) layer.controller).getY() - (descriptor.tileOffsetY - 1 << 4);
                break;
            }
        }
        ((Layer) this.sprite).setPosition(targetX + GameScreen.instance.offsetX + TitleScreen.offsetX, 	targetY + GameScreen.instance.offsetY + TitleScreen.offsetY);
        // 逐帧播放: 重绘场景 → 绘制精灵 → 刷新 → 切换下一帧 → 按间隔等待
        for (int i = 0; i < this.descriptor.frameCount; i++) {
            GameScreen.instance.paintWorld();
            this.sprite.paint(GameScreen.instance.graphics);
            GameScreen.instance.input.flushScreen();
            this.sprite.nextFrame();
            TitleScreen.sleep(del[i]);
        }

        // 播放完毕后可选择停在指定帧
        if (loop) {
            this.sprite.setFrame(endFrame);
            GameScreen.instance.effectX = targetX;
            GameScreen.instance.effectY = targetY;
            GameScreen.instance.effectSprite = this.sprite;
        }
        if (need) {
            this.sprite.setFrame(endFrame);
            GameScreen.instance.effectX = targetX;
            GameScreen.instance.effectY = targetY;
            GameScreen.instance.effectActive = need;
            GameScreen.instance.effectSprite = this.sprite;
            GameScreen.instance.effectFrames = del;
        }
    }
}
