/*
 * Supplies the game's fixed Chinese interface text, plus a digit table and a colour list, through
 * static accessors. Every array accessor builds a new array on each call, so a caller may change
 * the array it gets without affecting later calls. Only aboutInfo reads other state: the running
 * MIDlet's version property.
 */
package app.game;

import current.RPGMIDlet;


public final class GameText {

    /**
     * Full-width zero: because the full-width digits are consecutive in Unicode, digitZero + d
     * gives digit d for d from 0 to 9, for example '０' + 7 is '７'.
     */
    static char digitZero = '０';

    /**
     * Index d from 0 to 9 holds full-width digit d, and index 10 holds a full-width space.
     */
    static char[] digitChars() {
        return new char[]{
                '０', '１', '２', '３', '４', '５',
                '６', '７', '８', '９', '　'
        };
    }

    static String yesText() {
        return "是";
    }

    static String noText() {
        return "否";
    }

    static String pressAnyKeyToExit() {
        return "请按任意键离开";
    }

    /**
     * toCharArray returns a new array each time. The '/' and 'n' in the middle are two ordinary
     * characters of the text, not a line break.
     */
    static char[] itemOwnedMessage() {
        return "您目前有/n项物品了".toCharArray();
    }

    static char[] noItemMessage() {
        return "您目前没有这项物品".toCharArray();
    }

    static char[] tooManyItemsMessage() {
        return "您这项物品太多了".toCharArray();
    }

    static char[] noMoneyMessage() {
        return "您没有钱喔".toCharArray();
    }

    static String sellConfirm() {
        return "是否要卖出";
    }

    static String buyConfirm() {
        return "是否要买入";
    }

    /**
     * getAppProperty is called on RPGMIDlet.instance before the array is built, so a null instance
     * throws NullPointerException here.
     */
    public static String[] aboutInfo() {
        // The version string is built but not shown
        new StringBuffer().append("v").append(RPGMIDlet.instance.getAppProperty("MIDlet-Version")).toString();
        // Ten entries, and the last three are empty strings.
        return (new String[]{
                "苍神录",
                "第一章第一回",
                "星火娱乐发行",
                "客服电话:", "000-55501234",
                "客服邮箱:", "support@publisher.example", "", "", ""
        });
    }

    public static String[] publisherInfo() {
        return (new String[]{
                "晨光互动娱乐",
                "工作室开发",
                "星火娱乐发行"
        });
    }

    /**
     * Sixteen lines: a title, the navigation-key block, an empty spacer at index 7, then the
     * number-key block and the two soft keys.
     */
    public static String[] keyHelp() {
        return new String[]{
                "按键说明",
                "手机导向键",
                "上  上移",
                "下  下移",
                "左  左移",
                "右  右移",
                "中  确定",
                "",
                "数字键部份",
                "2 上移",
                "8 下移",
                "4 左移",
                "6 右移",
                "5 确定",
                "左软键 系统选单",
                "右软键 回上一步"
        };
    }

    /**
     * Seventeen 0xRRGGBB values: index 0 is 0xff9900, indexes 1 and 8 are 0xffff00, and all others
     * are white.
     */
    public static int[] colorPalette() {
        return new int[]{
                0xff9900,
                0xffff00,
                0xffffff,
                0xffffff,
                0xffffff,
                0xffffff,
                0xffffff,
                0xffffff,
                0xffff00,
                0xffffff,
                0xffffff,
                0xffffff,
                0xffffff,
                0xffffff,
                0xffffff,
                0xffffff,
                0xffffff
        };
    }

    /**
     * These lines, like those of the following prompt arrays, are pre-wrapped to at most nine
     * characters each.
     */
    static String[] endChapterMessages() {
        return new String[]{
                "恭喜您完成本回攻略",
                "第一章第一回已经结",
                "束。 ",
                "为接续第二回冒险，",
                "现在将为您保存破关",
                "记录。"
        };
    }

    static String[] oldRecordPrompt() {
        return new String[]{
                "手机内已有破关记录",
                "是否将旧记录覆盖？"
        };
    }

    static String[] savedMessage() {
        return new String[]{
                "破关记录已保存！"
        };
    }

    static String[] gameOverMessages() {
        return new String[]{
                "《苍神录第一章一回",
                "》通关成功！按确定",
                "键立即下载《苍神录",
                "第一章二回》继续游",
                "戏！",
                "温馨提示：下回游戏",
                "可继承本回破关数",
                "据，请勿删除本回",
                "游戏！"
        };
    }

    static String[] overwriteMessages() {
        return new String[]{
                "旧记录未被覆盖，破",
                "关记录将维持原来状",
                "态。"
        };
    }

    static String pressKeyToQuit() {
        return "请按任意键离开游戏";
    }

    public static String music() {
        return "音乐";
    }

    public static String volumeLabel() {
        return "音量大小";
    }

    public static String serviceInfo() {
        return "客服信息";
    }

    public static String creditsLabel() {
        return "制作人员";
    }

    public static String helpLabel() {
        return "操作说明";
    }

    public static String backToMenu() {
        return "回主选单";
    }

    public static String[] memoryLow() {
        return new String[]{"记忆空间不足"};
    }

    static String recordMissing() {
        return "记录档不存在！";
    }

    static String quitGame() {
        return "离开游戏";
    }

    public static String escapeFail() {
        return "逃跑失败";
    }

    public static String escapeSuccess() {
        return "逃跑成功";
    }

    public static String wipeOut() {
        return "全灭！";
    }

    public static String criticalHit() {
        return "会心一击";
    }

    public static String battleWin() {
        return "战斗胜利！";
    }

    /**
     * This prefix and the next two end with a space, so a value can follow directly.
     */
    public static String obtainedPrefix() {
        return "获得 ";
    }

    public static String expPrefix() {
        return "经验值 ";
    }

    public static String goldPrefix() {
        return "金币 ";
    }

    public static String inAction() {
        return "行动中";
    }

    public static String targetLabel() {
        return "目标 :";
    }

    public static String ourSide() {
        return "我方全体";
    }

    public static String enemySide() {
        return "敌方全体";
    }

    public static String cannotEscape() {
        return "无法逃跑";
    }

    public static String invalidTarget() {
        return "无效目标!!";
    }

    public static String levelTooLow() {
        return "等级不足无法装备";
    }

    /**
     * Builds all five parts on each call and returns one. An index outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String equipHint(int index) {
        String[] so = new String[]{
                "请至",
                "装备",
                "功能",
                "装备您的武防",
                "具。"
        };
        return so[index];
    }

    public static String useOnWhom() {
        return "要对谁使用？";
    }

    public static String none() {
        return "无";
    }

    public static String unequip() {
        return "卸下";
    }

    public static String[] priorityOptions() {
        return new String[]{
                "武器优先",
                "头部优先",
                "身体优先",
                "饰品优先",
                "戒指优先",
                "道具优先"
        };
    }

    /**
     * The first five entries repeat the texts of music(), volumeLabel(), helpLabel(),
     * creditsLabel() and serviceInfo(), and the last entry repeats quitGame(). These are separate
     * literals, so a label changed in one place must also be changed in the other.
     */
    public static String[] menuOptions() {
        return new String[]{
                "音乐",
                "音量大小",
                "操作说明",
                "制作人员",
                "客服信息",
                "储存进度",
                "离开游戏"
        };
    }

    public static String oneText() {
        return "一";
    }

    public static String upgrade() {
        return "升级";
    }

    /**
     * Eight labels, and each one ends with a plus sign.
     */
    public static String[] statNames() {
        return new String[]{
                "体力最大值+",
                "法力最大值+",
                "力量+",
                "体质+",
                "敏捷+",
                "智慧+",
                "命中+",
                "回避+"
        };
    };

    public static String learned() {
        return "习得";
    }
}
