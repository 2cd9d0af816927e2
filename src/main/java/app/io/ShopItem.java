/*
 * A plain data holder: each constructor stores the two vectors and the kind, then fills only the
 * fields that kind uses, leaving the rest at their defaults.
 */
package app.io;

import java.util.Vector;

public final class ShopItem {
    /**
     * A kind outside 0..4 stores only the two vectors and the type, leaving every int at 0.
     */
    public ShopItem(Vector choices, Vector items, int first, int second, int kind) {
        this.passTargets = choices;
        this.failTargets = items;
        switch(this.type = kind) {
        case 0:
            this.requiredId = first;
            this.requiredCount = second;
            return;
        case 1:
            this.heroId = first;
            this.requiredSkill = second;
            return;
        case 3:
            this.heroId = first;
            this.requiredCount = second;
            return;
        case 4:
            this.heroId = first;
            this.requiredCount = second;
            return;
        case 2:
            this.heroId = first;
            this.requiredCount = second;
            return;
        }
    }
    
    /**
     * Only kinds 5 and 7 keep the value; for any other kind, type is set but the value is dropped.
     */
    public ShopItem(Vector choices, Vector items, int value, int kind) {
        this.passTargets = choices;
        this.failTargets = items;
        
        // 种类
        switch(this.type = kind) {
        case 5:
        	this.requiredMoney = value;
        	return;
        case 7:
        	this.flagIndex = value;
        	return;
        }
    }

    /**
     * The last int is not read; type is fixed at 6 whatever that argument holds.
     */
    public ShopItem(Vector choices, Vector items, String owner, String purchaser, int ignored) {
        this.passTargets = choices;
        this.failTargets = items;
        
        this.owner = owner;
        this.purchaser = purchaser;
        this.type = 6;
    }
    
    // 种类: 0-4 由第一个构造设置, 5 与 7 由第二个, 6 由第三个
    int type; 
    
    // 种类 0
    int requiredId; // 索引
    // 种类 0, 2, 3, 4
    int requiredCount; // 数量
    
    // 种类 1
    int requiredSkill; // 附加
    // 种类 1, 2, 3, 4
    int heroId; // 等级
    
    // 种类 5
    int requiredMoney; // 偏移量
    
    // 种类 7
    int flagIndex; // 速度
    
    // 种类 6
    String owner;
    String purchaser;
    
    /**
     * Both vectors are kept by reference, so later changes by the caller are seen here.
     */
    Vector passTargets; // 菜单选项
    Vector failTargets;
}
