package app.io;

import java.util.Vector;

public final class ShopItem {
    public ShopItem(Vector choices, Vector items, int first, int second, int kind) {
        this.choices = choices;
        this.items = items;
        switch(this.kind = kind) {
        case 0:
            this.index = first;
            this.amount = second;
            return;
        case 1:
            this.level = first;
            this.extra = second;
            return;
        case 3:
            this.level = first;
            this.amount = second;
            return;
        case 4:
            this.level = first;
            this.amount = second;
            return;
        case 2:
            this.level = first;
            this.amount = second;
            return;
        }
    }
    
    public ShopItem(Vector choices, Vector items, int value, int kind) {
        this.choices = choices;
        this.items = items;
        
        // 种类
        switch(this.kind = kind) {
        case 5:
        	this.offset = value;
        	return;
        case 7:
        	this.speed = value;
        	return;
        }
    }

    public ShopItem(Vector choices, Vector items, String owner, String purchaser, int ignored) {
        this.choices = choices;
        this.items = items;
        
        this.owner = owner;
        this.purchaser = purchaser;
        this.kind = 6;
    }
    
    // 种类: 0-4 由第一个构造设置, 5 与 7 由第二个, 6 由第三个
    int kind; 
    
    // 种类 0
    int index; // 索引
    // 种类 0, 2, 3, 4
    int amount; // 数量
    
    // 种类 1
    int extra; // 附加
    // 种类 1, 2, 3, 4
    int level; // 等级
    
    // 种类 5
    int offset; // 偏移量
    
    // 种类 7
    int speed; // 速度
    
    // 种类 6
    String owner;
    String purchaser;
    
    Vector choices; // 菜单选项
    Vector items;
}
