package app.game;

import java.util.Vector;

public final class StageInfo extends BaseEntity {

    StageInfo(Vector vector, String s, String s1, String s2, String s3, String s4,
              String s5, int i, int j) {
        entries = vector;
        width = i;
        height = j;
        title = s;
        help = s1;
        gift = s2;
        tip = s3;
        bgm = s4;
        map = s5;
        kind = 3;
    }

    String title;
    String help;
    String gift;
    String tip;
    String bgm;
    String map;
    Vector entries;
    int width;
    int height;
}
