package app.game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Rich text item: renders formatted text with color-coded control codes.
 *
 * Control codes embedded in the text string:
 *   /r = red
 *   /y = yellow
 *   /b = blue
 *   /g = gray
 *   /w = white
 *   /o = dark olive
 *   /e = end of line (next row)
 */
public final class RichTextItem extends BaseEntity
{
    String title;
    String description;
    int count;

    // Constructor: reads title, description, and count from the data stream.
    RichTextItem(DataInputStream stream)
    {
        // kind is set before reading, so it stays set even if the stream fails.
        kind = 1;

        try
        {
            // The stream order is title, description, count. On failure, the fields not yet read
            // stay null or 0.
            this.title = stream.readUTF();
            this.description = stream.readUTF();
            this.count = stream.readInt();
        }
        catch(IOException error)
        {
            error.printStackTrace();
        }
    }

    /*
     * Draws rich text with formatting.
     * Parses control codes and switches text colors between segments.
     */
    final boolean drawRichText(String text, Graphics graphics, Image characterFrame, int textX, int start, int end, int perRow)
    {
        int currentSegment = 0;
        int currentChar = 0;
        int row1Y = GameScreen.instance.row1Y;
        int row2Y = GameScreen.instance.row2Y;
        int row3Y = GameScreen.instance.row3Y;
        int row1Width = perRow;
        int row2Width = perRow;
        // The last row holds one character less. Example: perRow 12 gives 12, 12, 11, or 12, 11
        // when textRows is 2.
        int row3Width = perRow - 1;

        if(TitleScreen.textRows == 2)
        {
            row1Width = perRow;
            row2Width = perRow - 1;
        }

        int charSpacing = TitleScreen.labelWidth;
        boolean textComplete = false;

        // Render the background world.
        GameScreen.instance.paintWorld();

        int xOffset = TitleScreen.offsetX;
        int textTop = GameScreen.instance.textTop;

        if(GameScreen.instance.speakFrameShown)
        {
            // Draw the speaker frame.
            Painter.drawImage(GameScreen.instance.graphics, GameScreen.instance.speakFrame, xOffset, textTop, 0);
        }

        // Draw the character portrait, if available.
        if(characterFrame != null)
        {
            Painter.drawImage(GameScreen.instance.graphics, characterFrame, 4 + TitleScreen.offsetX, GameScreen.instance.textTop + 3, 0);
        }

        // Parse and render the text character by character.
        for(int i = start; i < end; i++)
        {
            if(text.charAt(i) == '/')
            {
                // Control code: check the next character for the color.
                i = i + 1;
                if(text.charAt(i) == 'r')
                {
                    // Red text.
                    GameScreen.instance.textRed = 204;
                    GameScreen.instance.textGreen = 51;
                    GameScreen.instance.textBlue = 51;
                    GameScreen.instance.graphics.setColor(GameScreen.instance.textRed, GameScreen.instance.textGreen, GameScreen.instance.textBlue);
                }
                else if(text.charAt(i) == 'y')
                {
                    // Yellow text.
                    GameScreen.instance.textRed = 255;
                    GameScreen.instance.textGreen = 255;
                    GameScreen.instance.textBlue = 0;
                    GameScreen.instance.graphics.setColor(GameScreen.instance.textRed, GameScreen.instance.textGreen, GameScreen.instance.textBlue);
                }
                else if(text.charAt(i) == 'b')
                {
                    // Blue text.
                    GameScreen.instance.textRed = 0;
                    GameScreen.instance.textGreen = 51;
                    GameScreen.instance.textBlue = 153;
                    GameScreen.instance.graphics.setColor(GameScreen.instance.textRed, GameScreen.instance.textGreen, GameScreen.instance.textBlue);
                }
                else if(text.charAt(i) == 'g')
                {
                    // Gray text.
                    GameScreen.instance.textRed = 102;
                    GameScreen.instance.textGreen = 102;
                    GameScreen.instance.textBlue = 102;
                    GameScreen.instance.graphics.setColor(GameScreen.instance.textRed, GameScreen.instance.textGreen, GameScreen.instance.textBlue);
                }
                else if(text.charAt(i) == 'w')
                {
                    // White text.
                    GameScreen.instance.textRed = 255;
                    GameScreen.instance.textGreen = 255;
                    GameScreen.instance.textBlue = 255;
                    GameScreen.instance.graphics.setColor(GameScreen.instance.textRed, GameScreen.instance.textGreen, GameScreen.instance.textBlue);
                }
                else if(text.charAt(i) == 'o')
                {
                    // Dark olive text.
                    GameScreen.instance.textRed = 58;
                    GameScreen.instance.textGreen = 60;
                    GameScreen.instance.textBlue = 39;
                    GameScreen.instance.graphics.setColor(GameScreen.instance.textRed, GameScreen.instance.textGreen, GameScreen.instance.textBlue);
                }
                else if(text.charAt(i) == 'e')
                {
                    // End of line: move to next row.
                    currentSegment = currentSegment + 1;
                    // /e can push past the last row, and characters after that are not drawn.
                    currentChar = 0;
                }
            }
            else if(currentSegment < TitleScreen.textRows)
            {
                switch(currentSegment)
                {
                    case 0:
                    {
                        // First row.
                        graphics.drawChar(text.charAt(i), textX + currentChar * charSpacing, row1Y, 0);
                        currentChar = currentChar + 1;
                        if(currentChar >= row1Width)
                        {
                            currentSegment = currentSegment + 1;
                            currentChar = 0;
                        }
                    }
                    break;

                    case 1:
                    {
                        // Second row.
                        graphics.drawChar(text.charAt(i), textX + currentChar * charSpacing, row2Y, 0);
                        currentChar = currentChar + 1;
                        if(currentChar >= row2Width)
                        {
                            currentSegment = currentSegment + 1;
                            currentChar = 0;
                        }
                    }
                    break;

                    case 2:
                    {
                        // Third row (if 3 segments).
                        graphics.drawChar(text.charAt(i), textX + currentChar * charSpacing, row3Y, 0);
                        currentChar = currentChar + 1;
                        if(currentChar >= row3Width)
                        {
                            // currentChar is not reset because no row follows the third.
                            currentSegment = currentSegment + 1;
                        }
                    }
                    break;
                }

                // Check if all segments have been rendered.
                if(currentSegment >= TitleScreen.textRows)
                {
                    // Only a row filled by characters sets this. A range that ends its rows with
                    // /e returns false.
                    textComplete = true;
                }
            }
        }

        return textComplete;
    }

    /*
     * Ensures minimum frame time of 33 milliseconds (~30 FPS).
     * Sleeps for the remaining time if the frame finished early.
     */
    static void throttleFrame(long frameStartTime)
    {
        long currentTime = System.currentTimeMillis();
        long frameTime = currentTime - frameStartTime;
        // Example: a 20 ms frame sleeps 13 ms, and a 40 ms frame does not sleep.
        if(frameTime < 33L)
        {
            TitleScreen.sleep((int)(33L - frameTime));
        }
    }
}
