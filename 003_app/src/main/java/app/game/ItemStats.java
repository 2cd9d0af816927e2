package app.game;

public final class ItemStats {
    public ItemStats(String s, int i, int j, int k, int ai[]) {
        name = s;
        hp = i;
        mp = j;
        cost = k;
        values = ai;
    }

    public String name;
    public int hp;
    public int mp;
    public int cost;
    public int values[];
}
