package battle;

import app.game.TitleScreen;

import java.util.Random;

/**
 * Where the battle draws, in the 176x220 play area at TitleScreen.offsetX/offsetY: the battlefield
 * above, the command bar across the middle, the members' status and the skill and item lists below.
 */
public interface SoundManager {
    /**
     * Interface fields are static and set once, when this interface is first initialised. Every
     * position below is built from these two.
     */
    int offsetX = TitleScreen.offsetX;
    int offsetY = TitleScreen.offsetY;
    // the background and the blinds of the loading
    int backgroundX = offsetX;
    int backgroundY = offsetY;
    // the message box, and the centre of its text
    int[] messagePos = {offsetX, offsetY, offsetX + 88, offsetY + 5};
    // per member, 60 px apart: portrait, frame, HP, max HP, red bar, MP, max MP, blue bar
    int[] partyPos = {offsetX + 2, offsetY + 114, offsetX + 2, offsetY + 145, offsetX + 30, offsetY + 149,
        offsetX + 56, offsetY + 149, offsetX + 4, offsetY + 159, offsetX + 30, offsetY + 165,
        offsetX + 56, offsetY + 165, offsetX + 4, offsetY + 175};
    // the lists, 88 px a column and 19 px a row: highlight, icon, name, MP cost, count
    int[] listPos = {offsetX + 4, offsetY + 114, offsetX + 6, offsetY + 116, offsetX + 22, offsetY + 116,
        offsetX + 170, offsetY + 92, offsetX + 84, offsetY + 118};
    // the arrows of a list with more pages: up, down
    int[] arrowPos = {offsetX + 160, offsetY + 110, offsetX + 160, offsetY + 208};
    // the command bar, the selected command, the shade over the bar while the party acts
    int[] commandPos = {offsetX, offsetY + 88, offsetX + 10, offsetY + 92, offsetX, offsetY + 89};
    int stateBgX = offsetX;
    int mpCostX = offsetX + 134;
    int mpCostY = offsetY + 90;
    /**
     * The one generator for all battle rolls. Callers shift it with >>> 16 to get a number that is
     * never negative.
     */
    Random random = new Random();
}
