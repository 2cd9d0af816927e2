package battle;
import app.effect.GameSettings;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class BattleScene implements Globals {

	public static BattleScene instance;
	
    BattleUnit[] allies;
    BattleUnit[] enemies;
    int slotCount;
    int enemyCount;
    public int selectedIndex;
    

    

    int[][] actionQueue;
    private int frameCounter;
    private boolean ended;

    Player bgmPlayer;
    
    
    private void reorderQueue(byte type)
    {
	int i;
        switch(type)
        {
        case 2: // '\002'
            for(i = 0; i < frameCounter; i++)
                if(i < slotCount)
                {
                    actionQueue[i][0] = 0;
                    actionQueue[i][1] = i;
                    actionQueue[i][2] = allies[i].getAgility();
                    actionQueue[i][2] += (actionQueue[i][2] * (((RANDOM.nextInt() >>> 16) % 41 - 20)) / 100);
                } else
                {
                    actionQueue[i][0] = 1;
                    actionQueue[i][1] = i - slotCount;
                    actionQueue[i][2] = enemies[i - slotCount].getAgility();
                    actionQueue[i][2] += (actionQueue[i][2] *  (((RANDOM.nextInt() >>> 16) % 41 - 20)) / 100);
                }

            break;

        case 0: // '\0'
            for(i = 0; i < frameCounter - 1; i++)
            {
                for(int j2 = 0; j2 < frameCounter - 1 - i; j2++)
                    if(actionQueue[j2][2] < actionQueue[j2 + 1][2])
                    {
                        int t[] = actionQueue[j2];
                        actionQueue[j2] = actionQueue[j2 + 1];
                        actionQueue[j2 + 1] = t;
                    }

            }

            break;

        case 1: // '\001'
            for(i = 0; i < frameCounter; i++)
                actionQueue[i][2] = 0;

            for(i = 0; i < frameCounter; i++)
            {
                int index;
                for(index = (RANDOM.nextInt() >>> 16) % frameCounter; actionQueue[index][2] != 0; index = (index + 1) % frameCounter);
                if(i < slotCount)
                {
                    actionQueue[index][0] = 0;
                    actionQueue[index][1] = i;
                    actionQueue[index][2] = allies[i].getAgility();
                } else
                {
                    actionQueue[index][0] = 1;
                    actionQueue[index][1] = i - slotCount;
                    actionQueue[index][2] = enemies[i - slotCount].getAgility();
                }
            }

            break;

        case 3: // '\003'
            for(i = 0; i < frameCounter; i++)
                if(i < enemyCount)
                {
                    actionQueue[i][0] = 1;
                    actionQueue[i][1] = i;
                    actionQueue[i][2] = enemies[i].getAgility();
                    actionQueue[i][2] += (actionQueue[i][2] * ((RANDOM.nextInt() >>> 16) % 41 - 20) / 100);
                } else
                {
                	actionQueue[i][0] = 0;
                	actionQueue[i][1] = i - enemyCount;
                	actionQueue[i][2] = allies[i - enemyCount].getAgility();
                	actionQueue[i][2] += (actionQueue[i][2] * ((RANDOM.nextInt() >>> 16) % 41 - 20) / 100);
                }

            break;
        }
        return;
    }

    private void playMusic(String s, int loop)
    {
        if(GameSettings.musicOn)
        {
            closeMusic2();
            try
            {
                InputStream is = getClass().getResourceAsStream("/voice/battle/music/" + s);
                bgmPlayer = Manager.createPlayer(is, "audio/midi");
                bgmPlayer.prefetch();
                bgmPlayer.setLoopCount(loop);
                VolumeControl vc = (VolumeControl)((Controllable)bgmPlayer).getControl("VolumeControl");
                vc.setLevel(GameSettings.musicVolume());
                bgmPlayer.start();
                is.close();
            }
            catch(Exception e)
            {
                System.err.println((new StringBuffer()).append("load background music err ").append(s).toString());
                e.printStackTrace();
            }            
        }
    }
    
    public static Sprite loadSprite(Sprite s, String folder, String file, int width, int height)
    {
        StringBuffer buf;
        (buf = new StringBuffer()).append("/images/");
        buf.append(folder);
        buf.append(file);
        if(s != null)
            return s;
        s = null;
        try
        {
            if(width == 0 && height == 0)
                s = new Sprite(Image.createImage(buf.toString()));
            else
                s = new Sprite(Image.createImage(buf.toString()), width, height);
        }
        catch(Exception e)
        {
            Exception e3 = e;
            e.printStackTrace();
        }
        return s;
    }
    
    private static void paintGauge(Graphics g, Sprite s, int cur, int max, int x, int y,int drawable_width)
    {
        // gauge is always drawn 52 pixels wide at full value
        cur = cur * 10000 / max * 52 / 10000;
        if(cur == 0)
            return;
        for(max = x; max < cur + x; max++)
        {
            if(max == x)
                s.setFrame(0);
            else
            if(max == (cur + x) - 1)
                s.setFrame(2);
            else
                s.setFrame(1);
            ((Layer)s).setPosition(max, y);
            s.paint(g);
        }
    }
    
    private static int[] filledArray(int w, int h, int c)
    {
    	int[]p=new int[w*h];
    	for(int i=0; i<p.length; ++i)p[i]=c;
    	return p;
    }
    
    private static int[] lookupPattern(int patternIndex, int index)
    {
        switch(patternIndex)
        {
        case 0: // '\0'
            switch(index)
            {
            case 1: // '\001'
                return new int[] {
                    0
                };

            case 2: // '\002'
                return new int[] {
                    0
                };

            case 3: // '\003'
                return new int[] {
                    0
                };

            case 4: // '\004'
                return new int[] {
                    1
                };

            case 5: // '\005'
                return new int[] {
                    0
                };

            case 6: // '\006'
                return new int[] {
                    1
                };

            case 7: // '\007'
                return new int[] {
                    0
                };

            case 8: // '\b'
                return new int[] {
                    1
                };

            case 9: // '\t'
                return new int[] {
                    2
                };

            case 10: // '\n'
                return new int[] {
                    1
                };

            case 11: // '\013'
                return new int[] {
                    0
                };

            case 12: // '\f'
                return new int[] {
                    0
                };

            default:
                return null;
            }

        case 1: // '\001'
            switch(index)
            {
            case 1: // '\001'
                return new int[] {
                    0
                };

            case 2: // '\002'
                return new int[] {
                    0
                };

            case 3: // '\003'
                return new int[] {
                    0
                };

            case 4: // '\004'
                return new int[] {
                    1
                };

            case 5: // '\005'
                return new int[] {
                    0
                };

            case 6: // '\006'
                return new int[] {
                    1
                };

            case 7: // '\007'
                return new int[] {
                    0
                };

            case 8: // '\b'
                return new int[] {
                    1
                };

            case 9: // '\t'
                return new int[] {
                    2
                };

            case 10: // '\n'
                return new int[] {
                    1
                };

            case 11: // '\013'
                return new int[] {
                    0
                };
            }
            return null;

        case 2: // '\002'
            switch(index)
            {
            case 1: // '\001'
                return new int[] {
                    0, 0
                };

            case 2: // '\002'
                return new int[] {
                    0, 0
                };

            case 3: // '\003'
                return new int[] {
                    0, 0
                };

            case 4: // '\004'
                return new int[] {
                    0, 0
                };

            case 5: // '\005'
                return new int[] {
                    1, 0
                };

            case 6: // '\006'
                return new int[] {
                    0, 1
                };

            case 7: // '\007'
                return new int[] {
                    1, 0
                };

            case 8: // '\b'
                return new int[] {
                    2, 1
                };

            case 9: // '\t'
                return new int[] {
                    3, 2
                };

            case 10: // '\n'
                return new int[] {
                    2, 3
                };

            case 11: // '\013'
                return new int[] {
                    1, 2
                };

            case 12: // '\f'
                return new int[] {
                    0, 1
                };
            }
            return null;

        case 3: // '\003'
            switch(index)
            {
            case 1: // '\001'
                return new int[] {
                    0, 0, 0
                };

            case 2: // '\002'
                return new int[] {
                    0, 0, 0
                };

            case 3: // '\003'
                return new int[] {
                    0, 0, 0
                };

            case 4: // '\004'
                return new int[] {
                    0, 0, 0
                };

            case 5: // '\005'
                return new int[] {
                    1, 0, 0
                };

            case 6: // '\006'
                return new int[] {
                    0, 1, 0
                };

            case 7: // '\007'
                return new int[] {
                    1, 0, 1
                };

            case 8: // '\b'
                return new int[] {
                    0, 1, 0
                };

            case 9: // '\t'
                return new int[] {
                    1, 0, 1
                };

            case 10: // '\n'
                return new int[] {
                    2, 1, 0
                };

            case 11: // '\013'
                return new int[] {
                    3, 2, 1
                };

            case 12: // '\f'
                return new int[] {
                    2, 3, 2
                };

            case 13: // '\r'
                return new int[] {
                    1, 2, 3
                };

            case 14: // '\016'
                return new int[] {
                    0, 1, 2
                };
            }
            return null;

        case 4: // '\004'
            switch(index)
            {
            case 1: // '\001'
                return new int[] {
                    0, 0, 0, 0
                };

            case 2: // '\002'
                return new int[] {
                    0, 0, 0, 0
                };

            case 3: // '\003'
                return new int[] {
                    0, 0, 0, 0
                };

            case 4: // '\004'
                return new int[] {
                    0, 0, 0, 0
                };

            case 5: // '\005'
                return new int[] {
                    1, 0, 0, 0
                };

            case 6: // '\006'
                return new int[] {
                    0, 1, 0, 0
                };

            case 7: // '\007'
                return new int[] {
                    1, 0, 1, 0
                };

            case 8: // '\b'
                return new int[] {
                    0, 1, 0, 1
                };

            case 9: // '\t'
                return new int[] {
                    1, 0, 1, 0
                };

            case 10: // '\n'
                return new int[] {
                    2, 1, 0, 1
                };

            case 11: // '\013'
                return new int[] {
                    3, 2, 1, 0
                };

            case 12: // '\f'
                return new int[] {
                    2, 3, 2, 1
                };

            case 13: // '\r'
                return new int[] {
                    1, 2, 3, 2
                };

            case 14: // '\016'
                return new int[] {
                    0, 1, 2, 3
                };
            }
            return null;
        }
        return null;
    }
    
    private static void paintNumber(Graphics g, Sprite s, int num, int desX, int desY, int interval,int c)
    {
        // i ends up as the number of digits of num
        int i = 1,t = 0;
        for(int c2 = num; (c2 /= 10) != 0;)
            i++;

        desX -= i * (s.getWidth() + interval);
        desY = desY;
        String num2 = String.valueOf(num);
        i = 0;
        int c3 = num2.length();
        while(i < c3)
        {
            s.setFrame(Integer.valueOf(num2.substring(i, i + 1)).intValue());
            s.setPosition(desX + i * (interval + s.getWidth()), desY);
            s.paint(g);
            i++;
        }
    }
    
    public final int[] loadMonsterPixels(String s, int col)
    {
        Image img = null;
        try
        {
            img = Image.createImage("/images/battle/monster/" + s);
        }
        catch(Exception e) {
        	System.err.println("load monster err!!");
            e.printStackTrace();
        }
        int monster[] = new int[img.getHeight() * img.getWidth()];
        img.getRGB(monster, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        for(int i = 0; i < monster.length; i++)
            if(monster[i] == -1)
                monster[i] = 0xffffff;
        return col != 0 ? tintPixels(monster, col) : monster;
    }
    
    private static int[] tintPixels(int pixels[], int col)
    {
        for(int i = 0; i < pixels.length; i++)
        {
            int alpha;
            if((alpha = pixels[i] >>> 24) != 0)
                pixels[i]=col;
        }
        return pixels;
    }    
    
    public static int[] fadeAlpha(int pixels[], int amount)
    {
        for(int i = 0; i < pixels.length; i++)
        {
            int alpha;
            if((alpha = pixels[i] >>> 24) != 0)
            {
                if((alpha -= amount) < 0)
                    alpha = 0;
                pixels[i] = pixels[i] & 0xffffff | alpha << 24;
            }
        }
        return pixels;
    }    
    
    //后处理
    final void pause()
    {
        closeMusic2();
        ended = true;
    }    

    private void closeMusic2()
    {
        if(bgmPlayer != null && bgmPlayer.getState() != 0)
        {
            try
            {
                bgmPlayer.stop();
            }
            catch(MediaException e)
            {
                System.err.println("music of background is field in closeMusic()!");
                e.printStackTrace();
            }
            bgmPlayer.close();
            bgmPlayer = null;
        }
    }
    
    
    private static int pickTarget(BattleUnit p[])
    {
        int tar = 0;
        int rand = ((RANDOM.nextInt() >>> 16) % 100) + 1;
        if(rand < 40)
            tar = rand % p.length;
        else
        if(rand >= 40 && rand < 70)
        {
            tar = 0;
            for(int i = 0; i < p.length; i++)
                if(!(p[i].getState() ==2) && p[i].actor.getHp() > p[tar].actor.getHp())
                    tar = i;

        } else
        {
            tar = 0;
            for(int i = 0; i < p.length; i++)
                if(!(p[i].getState() ==2) && p[i].actor.getHp() < p[tar].actor.getHp())
                    tar = i;

        }
        return tar;
    }
    
    public static current.Actor loadMonsterData(int id, BattleUnit bu)
    {
        InputStream is;
        if((is = instance.getClass().getResourceAsStream("/text/monster")) == null)
        {
            return null;
        }
        DataInputStream dis = new DataInputStream(is);
        current.Actor m = new current.Actor();
        
        try
        {
            dis.readInt();
            for(int i = 0; (i = dis.readInt()) != -1;)
            {
                if(i == id)
                {
                    m.setId(i);
                    String s1 = dis.readUTF();
                    m.name = s1;
                    m.setImageName(dis.readUTF());
                    m.setLevel(dis.readInt());
                    m.setHp(dis.readInt());
                    m.setMaxHp(dis.readInt());
                    m.setMp(dis.readInt());
                    m.setMaxMp(dis.readInt());
                    m.setAttack(dis.readInt());
                    m.setDefense(dis.readInt());
                    m.setMagicAttack(dis.readInt());
                    m.setMagicDefense(dis.readInt());
                    m.setAgility(dis.readInt());
                    m.setHitRate(dis.readInt());
                    m.setEvasion(dis.readInt());
                    m.setCriticalRate(dis.readInt());
                    m.setLuck(dis.readInt());
                    m.setElement(dis.readInt());
                    int i1;
                    if((i1 = (dis.readInt() << 1) / 3) < 1)
                        i1 = 1;
                    m.setExp(i1);
                    int i2;
                    if((i2 = (dis.readInt() << 1) / 3) < 1)
                        i2 = 1;
                    m.setGold(i2);
                    int bt[] = new int[4];
                    bt[0] = dis.readInt();
                    bt[1] = dis.readInt();
                    bt[2] = dis.readInt();
                    bt[3] = dis.readInt();
                    if(bu != null)
                        bu.setAttributes(bt);
                    i1 = 0;
                    for(i2 = 0; i2 < 3; i2++)
                    {
                        int skillID = dis.readInt();
                        int rate = dis.readInt();
                        if(skillID != -1)
                        {
                            m.getSkillIds().addElement(skillID + "");
                            m.getSkillRates().addElement(new Integer(rate));
                            if(i1 == 0)
                                m.setDefaultSkill(skillID);
                            i1++;
                        }
                    }

                    for(i2 = 0; i2 < 2; i2++)
                    {
                        int itemID = dis.readInt();
                        int rate = dis.readInt();
                        if(itemID != -1)
                        {
                            m.getDrops().addElement(itemID + "");
                            m.getDrops().addElement(rate + "");
                        }
                    }

                    break;
                }
                dis.readUTF();
                dis.readUTF();
                dis.skipBytes(0x7c);
            }
        }
        catch(IOException e)
        {
            System.err.println("dis read int err!!");
            e.printStackTrace();
        }
        try
        {
            dis.close();
        }
        catch(IOException e)
        {
            IOException ioexception = e;
            e.printStackTrace();
        }
        return m;
    }
}
