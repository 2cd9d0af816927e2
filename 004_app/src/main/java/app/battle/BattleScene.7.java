package app.battle;

import app.util.SoundSettings;
import current.CharacterData;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Battle scene helpers: background music, sprite and bar/number drawing, monster image
// and colour processing, action-slot ordering, target picking, and loading monster
// stats from a resource file.
public final class BattleScene implements BattleConstants {
   public static BattleScene instance;
   private boolean musicStopped;
   int spriteCount;
   int enemyCount;
   BattleSlot[] units;
   BattleSlot[] enemies;
   Player music;
   private int actionCount;
   int[][] actionTable;
   public int round;
   public static boolean autoMode2 = false;

   // Each actionTable row is {side (0 = unit, 1 = enemy), index, weight}.
   private void arrangeSlots(byte mode) {
      switch(mode) {
      case 0:
         // bubble sort by weight, highest first
         for(int pass = 0; pass < this.actionCount - 1; ++pass) {
            for(int j = 0; j < this.actionCount - 1 - pass; ++j) {
               if(this.actionTable[j][2] < this.actionTable[j + 1][2]) {
                  int[] row = this.actionTable[j];
                  this.actionTable[j] = this.actionTable[j + 1];
                  this.actionTable[j + 1] = row;
               }
            }
         }
         return;
      case 1:
         for(int i = 0; i < this.actionCount; ++i) {
            this.actionTable[i][2] = 0;
         }

         for(int i = 0; i < this.actionCount; ++i) {
            int slot;
            // find a free slot starting at a random position
            for(slot = (random.nextInt() >>> 16) % this.actionCount; this.actionTable[slot][2] != 0; slot = (slot + 1) % this.actionCount) {
               ;
            }

            if(i < this.spriteCount) {
               this.actionTable[slot][0] = 0;
               this.actionTable[slot][1] = i;
               this.actionTable[slot][2] = this.units[i].weight();
            } else {
               this.actionTable[slot][0] = 1;
               this.actionTable[slot][1] = i - this.spriteCount;
               this.actionTable[slot][2] = this.enemies[i - this.spriteCount].weight();
            }
         }
         return;
      case 2:
         for(int i = 0; i < this.actionCount; ++i) {
            if(i < this.spriteCount) {
               this.actionTable[i][0] = 0;
               this.actionTable[i][1] = i;
               this.actionTable[i][2] = this.units[i].weight();
               this.actionTable[i][2] += this.actionTable[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100;
            } else {
               this.actionTable[i][0] = 1;
               this.actionTable[i][1] = i - this.spriteCount;
               this.actionTable[i][2] = this.enemies[i - this.spriteCount].weight();
               this.actionTable[i][2] += this.actionTable[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100;
            }
         }
         return;
      case 3:
         for(int i = 0; i < this.actionCount; ++i) {
            if(i < this.enemyCount) {
               this.actionTable[i][0] = 1;
               this.actionTable[i][1] = i;
               this.actionTable[i][2] = this.enemies[i].weight();
               this.actionTable[i][2] += this.actionTable[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100;
            } else {
               this.actionTable[i][0] = 0;
               this.actionTable[i][1] = i - this.enemyCount;
               this.actionTable[i][2] = this.units[i - this.enemyCount].weight();
               this.actionTable[i][2] += this.actionTable[i][2] * ((random.nextInt() >>> 16) % 41 - 20) / 100;
            }
         }
         break;
      default:
         break;
      }

   }

   private void playBackgroundMusic(String file, int loopCount) {
      if(SoundSettings.musicOn) {
         this.closeMusic2();

         try {
            InputStream in = this.getClass().getResourceAsStream("/voice/battle/music/" + file);
            this.music = Manager.createPlayer(in, "audio/midi");
            this.music.prefetch();
            this.music.setLoopCount(loopCount);
            VolumeControl vc = (VolumeControl) this.music.getControl("VolumeControl");
            vc.setLevel(SoundSettings.musicVolume());
            this.music.start();
            in.close();
         } catch (Exception e) {
            System.err.println("load background music err " + file);
            e.printStackTrace();
         }
      }
   }

   public static Sprite loadSprite(Sprite base, String dir, String name, int w, int h) {
      StringBuffer pathBuf = new StringBuffer();
      pathBuf.append("/images/");
      pathBuf.append(dir);
      pathBuf.append(name);
      if(base != null) {
         return base;
      } else {
         Sprite created = null;

         try {
            if(w == 0 && h == 0) {
               created = new Sprite(Image.createImage(pathBuf.toString()));
            } else {
               created = new Sprite(Image.createImage(pathBuf.toString()), w, h);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         return created;
      }
   }

   // Draws a bar up to 52 pixels wide, scaled by value / maxValue.
   private static void paintBar(Graphics g, Sprite sprite, int value, int maxValue, int x, int y, int direction) {
      int length = value * 10000 / maxValue * 52 / 10000;
      if(value != 0) {
         for(int i = x; i < length + x; ++i) {
            if(i == x) {
               sprite.setFrame(0);
            } else if(i == length + x - 1) {
               sprite.setFrame(2);
            } else {
               sprite.setFrame(1);
            }

            sprite.setPosition(i, y);
            sprite.paint(g);
         }
      }

   }

   private static int[] filledIntArray(int w, int h, int fill) {
      int[] data = new int[w * h];

      for(int i = 0; i < data.length; ++i) {
         data[i] = fill;
      }

      return data;
   }

   private static int[] getSlotPattern(int formation, int cell) {
      switch(formation) {
      case 0:
         switch(cell) {
         case 1:
            return new int[]{0};
         case 2:
            return new int[]{0};
         case 3:
            return new int[]{0};
         case 4:
            return new int[]{1};
         case 5:
            return new int[]{0};
         case 6:
            return new int[]{1};
         case 7:
            return new int[]{0};
         case 8:
            return new int[]{1};
         case 9:
            return new int[]{2};
         case 10:
            return new int[]{1};
         case 11:
            return new int[]{0};
         case 12:
            return new int[]{0};
         default:
            return null;
         }
      case 1:
         switch(cell) {
         case 1:
            return new int[]{0};
         case 2:
            return new int[]{0};
         case 3:
            return new int[]{0};
         case 4:
            return new int[]{1};
         case 5:
            return new int[]{0};
         case 6:
            return new int[]{1};
         case 7:
            return new int[]{0};
         case 8:
            return new int[]{1};
         case 9:
            return new int[]{2};
         case 10:
            return new int[]{1};
         case 11:
            return new int[]{0};
         default:
            return null;
         }
      case 2:
         switch(cell) {
         case 1:
            return new int[]{0, 0};
         case 2:
            return new int[]{0, 0};
         case 3:
            return new int[]{0, 0};
         case 4:
            return new int[]{0, 0};
         case 5:
            return new int[]{1, 0};
         case 6:
            return new int[]{0, 1};
         case 7:
            return new int[]{1, 0};
         case 8:
            return new int[]{2, 1};
         case 9:
            return new int[]{3, 2};
         case 10:
            return new int[]{2, 3};
         case 11:
            return new int[]{1, 2};
         case 12:
            return new int[]{0, 1};
         default:
            return null;
         }
      case 3:
         switch(cell) {
         case 1:
            return new int[]{0, 0, 0};
         case 2:
            return new int[]{0, 0, 0};
         case 3:
            return new int[]{0, 0, 0};
         case 4:
            return new int[]{0, 0, 0};
         case 5:
            return new int[]{1, 0, 0};
         case 6:
            return new int[]{0, 1, 0};
         case 7:
            return new int[]{1, 0, 1};
         case 8:
            return new int[]{0, 1, 0};
         case 9:
            return new int[]{1, 0, 1};
         case 10:
            return new int[]{2, 1, 0};
         case 11:
            return new int[]{3, 2, 1};
         case 12:
            return new int[]{2, 3, 2};
         case 13:
            return new int[]{1, 2, 3};
         case 14:
            return new int[]{0, 1, 2};
         default:
            return null;
         }
      case 4:
         switch(cell) {
         case 1:
            return new int[]{0, 0, 0, 0};
         case 2:
            return new int[]{0, 0, 0, 0};
         case 3:
            return new int[]{0, 0, 0, 0};
         case 4:
            return new int[]{0, 0, 0, 0};
         case 5:
            return new int[]{1, 0, 0, 0};
         case 6:
            return new int[]{0, 1, 0, 0};
         case 7:
            return new int[]{1, 0, 1, 0};
         case 8:
            return new int[]{0, 1, 0, 1};
         case 9:
            return new int[]{1, 0, 1, 0};
         case 10:
            return new int[]{2, 1, 0, 1};
         case 11:
            return new int[]{3, 2, 1, 0};
         case 12:
            return new int[]{2, 3, 2, 1};
         case 13:
            return new int[]{1, 2, 3, 2};
         case 14:
            return new int[]{0, 1, 2, 3};
         default:
            return null;
         }
      default:
         return null;
      }
   }

   // Draws value right-aligned at rightEdge, one sprite frame per digit.
   private static void paintNumber(Graphics g, Sprite sprite, int value, int rightEdge, int y, int charSpacing, int paintMode) {
      int digits = 0;
      int tmp = value;

      do {
         ++digits;
      } while((tmp /= 10) != 0);

      int startX = rightEdge - digits * (sprite.getWidth() + charSpacing);
      int posY = y;
      String text = String.valueOf(value);
      int length = text.length();

      for(int i = 0; i < length; ++i) {
         sprite.setFrame(Integer.valueOf(text.substring(i, i + 1)).intValue());
         sprite.setPosition(startX + i * (sprite.getWidth() + charSpacing), posY);
         sprite.paint(g);
      }

   }

   public final int[] loadMonsterImage(String name, int colorIdx) {
      Image raw = null;

      try {
         raw = Image.createImage("/images/battle/monster/" + name);
      } catch (Exception e) {
         System.err.println("load monster err!!");
         e.printStackTrace();
      }

      int[] argb = new int[raw.getHeight() * raw.getWidth()];
      raw.getRGB(argb, 0, raw.getWidth(), 0, 0, raw.getWidth(), raw.getHeight());

      // opaque white becomes transparent
      for(int i = 0; i < argb.length; ++i) {
         int pixel = argb[i];
         if(pixel == 0xffffffff) {
            argb[i] = 0x00ffffff;
         }
      }

      return colorIdx == 0?argb:recolorOpaque(argb, colorIdx);
   }

   private static int[] recolorOpaque(int[] argb, int newRgb) {
      for(int i = 0; i < argb.length; ++i) {
         int alpha = argb[i] >>> 24;
         if(alpha != 0) {
            argb[i] = newRgb;
         }
      }

      return argb;
   }

   public static int[] fadeAlpha(int[] argb, int step) {
      for(int i = 0; i < argb.length; ++i) {
         int alpha = argb[i] >>> 24;
         if(alpha != 0) {
            alpha -= step;
            if(alpha < 0) {
               alpha = 0;
            }

            argb[i] = argb[i] & 0xFFFFFF | alpha << 24;
         }
      }

      return argb;
   }

   final void stopMusic() {
      this.closeMusic2();
      autoMode2 = false;
      this.musicStopped = true;
   }

   private void closeMusic2() {
      if(this.music != null && this.music.getState() != 0) {
         try {
            this.music.stop();
         } catch (MediaException e) {
            System.err.println("music of background is field in closeMusic()!");
            e.printStackTrace();
         }

         this.music.close();
         this.music = null;
      }

   }

   // Picks a random target, the one with the highest hp, or the one with the lowest hp.
   private static int pickTarget(BattleSlot[] candidates) {
      int target = 0;
      int roll = (random.nextInt() >>> 16) % 100 + 1;
      if(roll < 40) {
         target = roll % candidates.length;
      } else if(roll >= 40 && roll < 70) {
         for(int i = 0; i < candidates.length; ++i) {
            if(candidates[i].status() != 2 && candidates[i].unit.hp() > candidates[target].unit.hp()) {
               target = i;
            }
         }
      } else {
         for(int i = 0; i < candidates.length; ++i) {
            if(candidates[i].status() != 2 && candidates[i].unit.hp() < candidates[target].unit.hp()) {
               target = i;
            }
         }
      }

      return target;
   }

   public static CharacterData loadMonsterData(int monsterId, BattleSlot out) {
      InputStream in = instance.getClass().getResourceAsStream("/text/monster");
      if(in == null) {
         return null;
      } else {
         DataInputStream dis = new DataInputStream(in);
         CharacterData mdata = new CharacterData();

         try {
            dis.readInt();

            int id;
            while((id = dis.readInt()) != -1) {
               if(id == monsterId) {
                  mdata.setId(id);
                  String name = dis.readUTF();
                  mdata.name = name;
                  mdata.setDescription(dis.readUTF());
                  mdata.setLevel(dis.readInt());
                  mdata.setExp(dis.readInt());
                  mdata.setHp(dis.readInt());
                  mdata.setMaxHp(dis.readInt());
                  mdata.setMp(dis.readInt());
                  mdata.setMaxMp(dis.readInt());
                  mdata.setAttack(dis.readInt());
                  mdata.setDefense(dis.readInt());
                  mdata.setMagicAttack(dis.readInt());
                  mdata.setMagicDefense(dis.readInt());
                  mdata.setHit(dis.readInt());
                  mdata.setDodge(dis.readInt());
                  mdata.setCritical(dis.readInt());
                  mdata.setGold(dis.readInt());
                  mdata.setRewardExp(dis.readInt());
                  int originspeed = dis.readInt();
                  int speed = originspeed * 2 / 3;
                  if(speed < 1) {
                     speed = 1;
                  }

                  mdata.setSpeed(speed);
                  int attackspeed = dis.readInt();
                  int atspeed = attackspeed * 2 / 3;
                  if(atspeed < 1) {
                     atspeed = 1;
                  }

                  mdata.setAttackSpeed(atspeed);
                  int[] tt = new int[]{dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt()};
                  if(out != null) {
                     out.setStats(tt);
                  }

                  int amount = 0;

                  for(int i = 0; i < 3; ++i) {
                     int idv = dis.readInt();
                     int idn = dis.readInt();
                     if(idv != -1) {
                        mdata.itemNames().addElement(String.valueOf(idv));
                        mdata.itemCounts().addElement(new Integer(idn));
                        if(amount == 0) {
                           mdata.setFirstItem(idv);
                        }

                        ++amount;
                     }
                  }

                  for(int i = 0; i < 2; ++i) {
                     int idv = dis.readInt();
                     int idn = dis.readInt();
                     if(idv != -1) {
                        mdata.dropNames().addElement(String.valueOf(idv));
                        mdata.dropNames().addElement(String.valueOf(idn));
                     }
                  }
                  break;
               }

               // skip the rest of a non-matching record
               dis.readUTF();
               dis.readUTF();
               dis.skipBytes(124);
            }
         } catch (IOException e) {
            System.err.println("dis read int err!!");
            e.printStackTrace();
         }

         try {
            dis.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

         return mdata;
      }
   }

}
