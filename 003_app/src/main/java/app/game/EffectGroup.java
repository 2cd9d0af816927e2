package app.game;

import java.io.DataInputStream;
import java.util.Vector;

public final class EffectGroup {

    public int typeId;
    int selected;
    public Vector handlers;
    public Character controller;

    public EffectGroup(SoundManager rnd) {
        selected = -1;
        handlers = new Vector();
        DataInputStream is = GameScreen.instance.textStream;
        try {
            typeId = is.readInt();
            byte readByte = is.readByte();
            byte readByte1 = is.readByte();
            controller = new Character(rnd);
            controller.configure(readByte, readByte1);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public final void dispatchEvent(boolean flag) {
        for (int i = handlers.size() - 1; i >= 0 && !((GameFlags) handlers.elementAt(i)).handleEvent(flag); i--) ;
    }
}
