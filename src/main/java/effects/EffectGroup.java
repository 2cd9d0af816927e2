/*
 * Reads one group record from the shared text stream, creating a Character at the tile coordinates
 * read, then passes events to its handlers from the last one to the first until one of them
 * consumes the event.
 */
package effects;

import app.game.Character;
import app.game.GameFlags;
import app.game.GameScreen;
import app.game.SoundManager;

import java.io.DataInputStream;
import java.util.Vector;

public final class EffectGroup {

    int typeId;
    int selected = -1;
    Vector handlers = new Vector();
    Character controller;

    /**
     * Reads an int type id followed by two tile bytes from GameScreen.instance.textStream, so the
     * stream must sit at the start of such a record; on a read error the trace is printed and the
     * object keeps typeId 0 and may have no controller.
     */
    public EffectGroup(SoundManager map) {
        DataInputStream stream = GameScreen.instance.textStream;
        try {
            this.typeId = stream.readInt();
            byte tileX = stream.readByte();
            byte tileY = stream.readByte();
            this.controller = new Character(map);
            this.controller.configure(tileX, tileY);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Walks the handlers backwards and stops at the first whose handleEvent returns true; an empty
     * vector does nothing, and every element must be a GameFlags or the cast throws.
     */
    public final void dispatchEvent(boolean isMapEvent) {
        for (int i = this.handlers.size() - 1; i >= 0 && !((GameFlags)this.handlers.elementAt(i)).handleEvent(isMapEvent); --i) {
        }
    }
}
