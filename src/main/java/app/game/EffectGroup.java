/*
 * Builds one map entry from the shared game text stream (an int id, then two tile bytes that place
 * a new controlling character) and routes events to its handlers.
 */
package app.game;

import java.io.DataInputStream;
import java.util.Vector;

public final class EffectGroup {

    public int typeId;
    int selected;
    public Vector handlers;
    public Character controller;

    public EffectGroup(SoundManager map) {
        selected = -1;
        handlers = new Vector();
        DataInputStream is = GameScreen.instance.textStream;
        try {
            typeId = is.readInt();
            byte tileX = is.readByte();
            byte tileY = is.readByte();
            controller = new Character(map);
            controller.configure(tileX, tileY);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public final void dispatchEvent(boolean isMapEvent) {
        // The newest handler goes first, and the scan stops at the first one that returns true, so
        // earlier handlers never see an event that has been consumed.
        for (int i = handlers.size() - 1; i >= 0 && !((GameFlags) handlers.elementAt(i)).handleEvent(isMapEvent); i--) ;
    }
}
