/*
 * Runs one turn-based battle on a MIDP canvas. The constructor picks an enemy team, then run()
 * loads resources one step per pass while state is 0, and then loops about every 33 ms through
 * draw(), update() and processKey() until endBattle() sets battleEnded. The byte state drives the
 * flow: 0 setup, 1 command input, 2 action execution (split further by phase), 3 victory, 4
 * defeat; setState does the entry work for each. Commands chosen in state 1 are stored on each
 * party BattleEffect as action, actionId and target. State 2 then walks turnOrder one unit at a
 * time, animating, showing damage numbers and applying results through the shared damage arrays.
 */
package battle;

import app.game.GameCanvas;
import app.game.GameScreen;
import app.game.GameText;
import app.game.OptionsScreen;
import app.game.TitleScreen;
import app.game.TopLeftSprite;
import app.util.PurchaseScreen;
import current.BattleCharacter;
import current.BattleUtil;
import current.Inventory;
import current.Item;
import current.ItemDatabase;
import current.RPGMIDlet;
import current.Skill;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 战斗界面。
 */
public final class BattleScreen implements SoundManager {

    /**
     * Set by both constructors before anything else runs; loadMonsterData reads it through
     * getClass() to open its resource, so a screen must exist before monster data is loaded.
     */
    public static BattleScreen instance; // 战斗实例
    /**
     * Overwritten in initText from the first int of /text/set, where nonzero enables the keys. It
     * stays true when that resource is missing. When enabled, processKey lets two extra key codes
     * end the battle at once or fully heal the party.
     */
    private boolean debugKeysEnabled = true; // 是否启用调试按键
    // 战斗事件
    private boolean battleEnded; // 退出当前战斗
    /**
     * Candidate team numbers; exactly one of them becomes teamNo, either uniformly or through
     * pickTeamId.
     */
    private int[] teamIds;
    /**
     * Parallel to teamIds and read only by pickTeamId; stays null when the three-argument
     * constructor is used, which never calls pickTeamId.
     */
    private int[] teamWeights;
    /**
     * processKey increments this every frame and handles input only once it passes 3. It is reset
     * to 0 after any nonzero key, so a press is followed by at least three ignored frames. Without
     * a key it keeps growing, so the next press is handled at once.
     */
    private int holdTicks = 0; // 按键计数
    // 事件的状态
    byte state; // 当前所处的状态
    /**
     * In state 1: 0 chooses a command, 1 chooses a target, 2 browses skills, 3 browses items.
     * updateStatusText, the pointer drawing and every key branch switch on it.
     */
    private byte subState; // 当前分支状态
    /**
     * Saved on every confirm and restored by the back key while choosing a target, so back returns
     * to the command bar after an attack or to the skill or item list after choosing from it. An
     * invalid target forces it to 2 or 3 for the same reason.
     */
    private byte prevSubState; // 前一作战指令子状态
    /**
     * Only meaningful in state 2: 0 picks the acting unit, 1 starts its action, 2 animates and
     * counts down, 3 advances to the next turn, 4 runs scripted effect groups, 5 shows an escape
     * message for 500 ms.
     */
    byte phase; // 当前所处的作战阶段
    // 逃跑
    boolean escapeDisabled; // 禁止逃跑
    /**
     * escapeSucceeded is rolled once, when the party chooses escape, by GraphicsUtil.tryEscape;
     * setState and phase 5 then only read it. escapeDisabled is never set here; when true the
     * escape command only shows a message.
     */
    public boolean escapeSucceeded; // 逃跑成功
    /**
     * Result of a monster's own escape roll in phase 0; phase 5 hides that monster's sprite when
     * it is true.
     */
    private boolean monsterEscaped; // 怪物逃跑成功
    /**
     * Set when the escape command is chosen and cleared when the command cursor moves or after a
     * failed escape. It routes state 2 entry into phase 5 instead of phase 4.
     */
    private boolean escapeAttempt; // 队员尝试逃跑
    /**
     * Stamped when an escape message starts; phase 5 waits until 500 ms have passed from it, and
     * draw shows the message only while less than 500 ms have passed.
     */
    private long actionStartTime; // 逃跑起始时间
    /**
     * Refreshed only in phase 5, so draw's elapsed-time test compares against the time of the last
     * update.
     */
    private long actionNowTime; // 逃跑当前时间
    // 状态与信息文本
    private Vector usableItems; // 可使用的道具
    /**
     * Kept index-aligned with usableItems: the count at index i belongs to the item at index i,
     * and both are rebuilt together by refreshUsableItems.
     */
    private Vector usableItemCounts; // 可使用道具的数目
    /**
     * Rebuilt from the current member's skill list each time the skill command is chosen.
     */
    private Vector skillList; // 技能
    /**
     * True while at least one scripted EffectGroup is still active; phase 4 runs the groups only
     * while it holds and refreshes it afterwards with EffectGroup.hasActive.
     */
    private boolean effectsPending; // 是否有未完成的效果
    /**
     * The lower status/list panel is painted only on frames where this is true; draw clears it
     * after painting, so any change to HP, lists or cursors must set it again.
     */
    boolean needRedraw; // 重绘
    /**
     * Selects what that panel shows: 0 party status, 2 skill list, 3 item list.
     */
    private byte drawPhase; // 重绘的面板
    /**
     * Reset when a round starts. A failed party escape sets 2, which makes every party unit skip
     * its action for that round while monsters still act.
     */
    private byte skippedSide; // 本回合跳过行动的一方(1:怪物 2:队员)
    // 队员信息
    int partySize; // 队员人数
    /**
     * Filled from the loaded team data. partySize comes from the roster members marked selected;
     * only sizes 1 to 3 have screen positions in buildPlayerParty.
     */
    int monsterCount; // 怪物数目
    /**
     * Team number passed to BattleDataLoader for both the monster list and the scripted effects.
     */
    private int teamNo; // 怪物组合编号
    // 数组定义
    private Vector effectList; // 效果演示数据
    /**
     * Reused for every action: prepareDamageDisplay calls calculate and reads hit, critical,
     * damage and absence from it, and applyPendingAction later calls apply for the same actor and
     * target. effectList holds the team's EffectGroup objects.
     */
    private GraphicsUtil actionSelector; // 作战行动计算
    /**
     * Index into this array is what turnOrder rows, targets and targetCursor refer to when the
     * side is the party.
     */
    BattleEffect[] party; // 所参战的队员信息
    /**
     * Index into this array is also the index into unitPixels and hitFlash.
     */
    BattleEffect[] monsters; // 怪物信息。(可能有多个)
    /**
     * Set in phase 0 from the current turnOrder row and read by every later phase, by the
     * animation calls in draw and by prepareDamageDisplay.
     */
    private BattleEffect activeUnit; // 当前作战动画处理对象
    // 系统物品
    Inventory inventory;
    // 贴图
    private TopLeftSprite commandBarImg; // 操作指令底图图片
    /**
     * Like every sprite below, loaded once through loadSprite, which returns an existing non-null
     * sprite unchanged; only actionEffectImg, targetEffectImg and multiEffectImgs are nulled after
     * each action so the next action loads its own images.
     */
    private TopLeftSprite commandSelectImg; // 操作选择图片
    private TopLeftSprite fingerImg; // 指针图片
    TopLeftSprite backgroundImg; // 战斗背景图片
    private TopLeftSprite barBlueImg; // MP显示条【蓝色】
    private TopLeftSprite barRedImg; // HP显示条(红色)
    private TopLeftSprite redNumberImg; // 红色数值(s)
    private TopLeftSprite whiteNumberSmallImg; // 白色数值(s) = HP、MP
    private TopLeftSprite whiteNumberMediumImg; // 白色数值(m)
    private TopLeftSprite whiteNumberLargeImg; // 白色数值(l)
    private TopLeftSprite greenNumberImg; // 绿色数值(m)
    private TopLeftSprite missImg; // MISS图片
    private TopLeftSprite barImg; // 显示条图片【队员信息栏-红、蓝条】
    private TopLeftSprite stateBgImg; // 队员状态信息底图图片
    private TopLeftSprite msgBgImg; // 信息底图图片
    private TopLeftSprite mpCostImg; // MP底图图片
    private TopLeftSprite itemIconImg; // 道具图标图片
    private TopLeftSprite skillIconImg; // 技能图标图片
    private TopLeftSprite stateIconImg; // 状态图标图片
    private TopLeftSprite infoUpDownImg; // 道具、技能详细信息上、下透明箭头
    private TopLeftSprite actionEffectImg; // 作战效果图片
    private TopLeftSprite targetEffectImg; // 目标效果图片
    /**
     * Sized to partySize on a monster's action; slot 0 holds the effect for a single target, every
     * slot is used when the whole party is hit.
     */
    private TopLeftSprite multiEffectImgs[]; // 对多个目标的效果动画
    // 战斗处理
    private int actionFrames; // 作战的时间帧
    /**
     * Index into the five commands; on target confirm it is stored directly as the unit's action,
     * so 0 attack, 1 skill and 2 item match the action codes used in update.
     */
    private int menuCursor; // 指令菜单的选择项
    /**
     * Party member currently receiving commands; it only moves forward to members that can act and
     * are alive.
     */
    private int partyCursor; // 当前输入指令的队员
    /**
     * Monster index for target mode 5, party index for modes 1 and 3; unused by the whole-side
     * modes.
     */
    private int targetCursor; // 当前选择的目标
    /**
     * Codes follow prepareDamageDisplay: 1 one party member, 2 all living party members, 3 a dead
     * member, 4 all dead members, 5 one monster, 6 all monsters.
     */
    private int targetMode; // 目标类型
    /**
     * Chooses which animation call draw makes: AnimScript.play for the party, playGroup for
     * monsters.
     */
    private int actorSide; // 行动方(0:队员 1:怪物)
    /**
     * Shared by the command hints, the marquee, critical and skill-name captions and escape
     * messages; whichever wrote last is what draw shows.
     */
    private String messageText; // 消息文本
    /**
     * Set by the auto command. While set, the end of a round jumps back into state 2 reusing the
     * stored actions, and a wiped party goes straight to defeat without the revive offer. The back
     * key in state 2 clears it.
     */
    private boolean autoBattle; // 自动战斗
    /**
     * Only one player exists at a time; playMusic stops and closes the previous one before
     * creating another.
     */
    Player bgmPlayer;
    // 选中项的高亮
    private int[] selectHighlightPixels;
    /**
     * Size of selectHighlightPixels, filled at load step 8 with 0x88571F0F and drawn with alpha
     * over the selected list entry; keep these equal to the buffer dimensions.
     */
    private int highlightWidth = 73;
    private int highlightHeight = 16;
    // 指令栏的遮罩
    private int[] fadeBuffer;
    /**
     * Size of fadeBuffer, created on the first entry to state 2 as a translucent black strip and
     * laid over the command bar while actions play.
     */
    private int fadeWidth = 176;
    private int fadeHeight = 18;
    // 道具列表
    private int itemCursorIndex;
    /**
     * Item list paging: itemCursorIndex is an absolute index into usableItems, itemPage is
     * itemCursorIndex / itemsPerPage, and itemPageCount is the ceiling of itemCount /
     * itemsPerPage.
     */
    private int itemCount;
    /**
     * Default only; initText replaces it with 3 or 6 depending on the column count.
     */
    private int itemsPerPage = 6;
    private int itemPage;
    private int itemPageCount;
    // 技能列表
    private int skillCursorIndex;
    /**
     * Skill list paging works like item paging, with skillPage derived as skillCursorIndex /
     * skillsPerPage.
     */
    private int skillCount;
    /**
     * Default only; initText replaces it with 3 or 5.
     */
    private int skillsPerPage = 5;
    private int skillPage;
    private int skillPageCount;
    /**
     * Set when an item is confirmed in the list and cleared once copied into the unit; in state 2,
     * phase 0 reloads it from the acting unit's actionId.
     */
    Item pendingItem; // 选择的道具
    /**
     * Same life cycle as pendingItem for skills; phase 0 builds a new Skill from actionId for
     * attacks and skills alike.
     */
    Skill pendingSkill; // 选择的技能
    // 行动顺序
    int turnIndex;
    private int turnCount;
    /**
     * turnCount rows of {side, index within side, speed key}: side 0 is party, 1 monster.
     * buildTurnOrder fills and sorts the rows.
     */
    int[][] turnOrder;
    // 伤害显示
    private int flashTimer; // 死亡闪烁的帧数
    private boolean effectActive; // 是否在闪烁
    /**
     * Per monster index; while true, draw fades that monster's pixel copy by 50 alpha each frame
     * and draws it.
     */
    private boolean[] hitFlash;
    /**
     * Per target index, whether the last calculation hit; applyPendingAction applies only flagged
     * targets and AnimScript receives it too.
     */
    private boolean[] damageShown;
    /**
     * Per display slot (packed by damageCount), whether to draw digits or the MISS image.
     */
    private boolean[] damageHit; // 是否命中
    /**
     * Per target index, the isTargetAbsent result recorded during prepareDamageDisplay.
     */
    private boolean[] damageDisplayed;
    /**
     * Critical flag of the last calculated target; it switches the number font to the large white
     * digits and raises monster numbers 3 pixels further.
     */
    private boolean actionCritical; // 暴击
    /**
     * Per display slot: {value, x, y, digit count, frames remaining}, written by addDamageNumber
     * and counted down in phase 2.
     */
    private int[][] damageRows;
    /**
     * Per display slot, the digits of the value least significant first starting at index 1, so
     * the 8 entries hold up to 7 digits.
     */
    private int[][] damageDigits;
    /**
     * True from the end of an action's animation until every number's countdown ends; update and
     * draw both gate number handling on it.
     */
    private boolean damageReady;
    private int damageCount;
    /**
     * Per monster ARGB copy passed to AnimScript and used for the fading death flash.
     */
    int[][] unitPixels;
    /**
     * Starts at 0 and increments when every row of turnOrder has acted. Round 0 runs only the
     * scripted effects, because phase 4 jumps straight to the end of the round while it is 0.
     */
    public int battleRound; // 回合数
    /**
     * Which message of messageLog is on screen in states 3 and 4; each key press in victory
     * advances it.
     */
    private int messageIndex;
    private Vector messageLog;
    /**
     * Counts 15 frames down; each wrap advances blinkFrame through 0 to 8. drawMonsters uses
     * blinkFrame to cycle status icons and blinkTimer to bob them.
     */
    private int blinkTimer; // 状态图标的刷新帧数
    private int blinkFrame; // 状态图标的索引
    /**
     * Animation id of the current skill or item; ActionDataLoader, AnimScript.load and
     * AnimScript.play all key on it.
     */
    private int actionId; // 动画脚本编号
    /**
     * Cleared at load step 1. When set, the status step is skipped and each remaining turn ends,
     * and a finished round goes back to state 2 instead of command input.
     */
    public boolean battleAbort; // 中止战斗
    // 状态更新(红蓝条)
    public boolean won = true;
    // 资源设置
    GameCanvas gameCanvas;
    /**
     * Drawing target shared by every paint call; initText also reads its font to size text.
     */
    Graphics graphics;
    /**
     * Advances from 0 to 10 during run's loading loop; clearScreen also uses it as the height of
     * each black band, so the curtain thickens as loading proceeds.
     */
    private int loadStep = 0; // 加载的步骤
    // 游戏控制
    private int mode; // 状态控制
    // 失败时的画面遮罩
    private int[] snapshotPixels;
    /**
     * Size of snapshotPixels, a translucent black full-screen buffer drawn every third frame after
     * the eighth during defeat so the screen darkens step by step.
     */
    private int snapshotWidth = 176;
    private int snapshotHeight = 220;
    /**
     * When messageIndex equals this after a key press in victory, a second jingle plays. Because
     * the comparison follows the increment, the default of 0 never matches.
     */
    public int levelUpMessageIndex = 0; // 显示到此消息时播放音效
    // 全灭时的付费复活询问
    private boolean reviveOffered;
    /**
     * Images for the paid revival prompt; reviveOffered makes draw show them and makes processKey
     * listen for accept (512) or decline (2048).
     */
    private Image reviveBackImg;
    private Image reviveImg;
    /**
     * Counted up each update in defeat; after 40 frames the battle ends, and run draws normally
     * only for the first 8.
     */
    private int snapshotFrames = 0; // 失败画面的帧数
    // 字体控制
    private int listColumns; // 列表的列数
    /**
     * Columns in the skill and item lists (1 or 2), characters fitting the 166-pixel message line,
     * and the width assumed for one character, all computed by initText.
     */
    private int visibleChars; // 可显示的字符个数
    private int charWidth; // 字符宽度
    // 背景音乐文件名
    private String backgroundName;
    // 消息以动画形式显示(当过长时)
    private int scrollOffset; // 滚动的索引
    /**
     * Marquee state for long descriptions: scrollOffset is the first character drawn,
     * scrollCharOffset is how many character widths of blank space precede it, and scrollLastTime
     * is when the marquee last stepped.
     */
    private long scrollLastTime; // 最后时间
    private long scrollNow;
    private int scrollCharOffset; // 文本字符的位移量
    /**
     * Last selected list index seen while painting; when the selection changes the marquee
     * restarts from its first character.
     */
    private int lastItemIndex;

    /**
     * 初始化战斗界面。
     */
    public BattleScreen(GameCanvas gameCanvas, Graphics g,
            int[] teamIds) {
        this.gameCanvas = gameCanvas;
        graphics = g;
        this.teamIds = teamIds;

        // Published before anything else so that static helpers reading BattleScreen.instance see
        // this battle.
        BattleScreen.instance = this;

        // mode 2 makes clearScreen paint the loading curtain. The next statement picks a team
        // uniformly: nextInt() >>> 16 gives 0 to 65535, so modulo the length is a valid index, for
        // example 40000 % 3 = 1.
        mode = 2;

        // 随机选择敌人组合
        teamNo = teamIds[((random.nextInt() >>> 16)
                % teamIds.length)];
        // Needs graphics already stored, because it measures text with the current font.
        initText();
    }

    /**
     * 初始化战斗界面。
     */
    public BattleScreen(GameCanvas gameCanvas, Graphics g,
            int[] teamIds, int[] teamWeights) {
        this.gameCanvas = gameCanvas;
        graphics = g;
        this.teamIds = teamIds;
        this.teamWeights = teamWeights;

        // Same publication order as the other constructor.
        BattleScreen.instance = this;

        mode = 2;

        // 根据权重随机选取敌人编组
        teamNo = pickTeamId();
        initText();
    }

    private void initText() {
        // The width of the sample string from GameText.oneText() stands for one character in all
        // column, marquee and line-length math.
        charWidth = graphics.getFont().stringWidth(GameText.oneText());

        // Pixel width of the message line; the empty loop counts characters until they no longer
        // fit.
        int width = 166;
        // 计算一行可显示的字符数
        for (visibleChars = 0; visibleChars * charWidth <= width; visibleChars++) {
        }
        // The loop stops at the first count that overflows, so one is taken back. With charWidth
        // 12 the loop ends at 14 (168 > 166) and visibleChars becomes 13 (156 pixels).
        visibleChars--;
        // Four characters must fit in the 73-pixel highlight for two columns: charWidth 12 gives
        // 48 and two columns, charWidth 19 gives 76 and one column. Page sizes follow from the
        // column count.
        listColumns = (charWidth << 2) > 73 ? 1 : 2;
        itemsPerPage = listColumns == 1 ? 3 : 6;
        skillsPerPage = listColumns == 1 ? 3 : 5;
        // Optional settings resource; without it the method returns early and the debug keys stay
        // enabled.
        InputStream is = getClass().getResourceAsStream("/text/set");
        if (is == null) return;
        DataInputStream dis = new DataInputStream(is);
        try {
            // Only the first int is read; any nonzero value enables debug keys.
            debugKeysEnabled = dis.readInt() != 0;
        } catch (IOException ex) {
            System.err.println("dis read int err!!");
            ex.printStackTrace();
        }
        // Closing sits in its own try so the stream is closed even after a failed read.
        try {
            dis.close();
        } catch (IOException ex1) {
            ex1.printStackTrace();
        }
    }

    /**
     * 选取敌人编组
     */
    private int pickTeamId() {
        // A single candidate needs no weights at all.
        if (teamIds.length == 1) {
            return teamIds[0];
        }

        // Sums all weights; a total of 0 falls back to the first team instead of dividing by zero
        // below.
        int total = 0;
        for (int i = 0; i < teamWeights.length; i++) {
            total += teamWeights[i];
        }
        if (total == 0) {
            return teamIds[0];
        }

        // Each team owns the range [start, end) of the running sum. With weights {50, 30, 20} the
        // total is 100; a pick of 65 fails [0,50), falls in [50,80) and returns the second team.
        int pick = ((random.nextInt() >>> 16) % total); // 基准随机值
        int start = 0; // 起始段
        int end = 0; // 结束段
        for (int i = 0; i < teamWeights.length; i++) {
            end += teamWeights[i];
            if (start <= pick && pick < end) {
                return teamIds[i];
            }
            start = end;
        }
        // Fallback when no range contains the pick.
        return teamIds[0];
    }

    /**
     * 战斗状态控制
     */
    private void setState(byte state) {
        // Stored first, so a nested setState(2) from the state 1 branch leaves state at 2 even
        // though the rest of the outer branch still runs.
        this.state = state;
        switch (state) {
//////////////////// 初始化战斗循环
            case 0:
                // Entry from load step 3: builds party-first rows with speed jitter, then sorts
                // them by speed. Both sides must already be created.
                skippedSide = 0;

                // 设置行动顺序
                buildTurnOrder((byte) 2);
                buildTurnOrder((byte) 0);

                needRedraw = true;
                drawPhase = 0;
                break;
//////////////////// 指令输入状态(状态1)
            case 1: {
                // Command input starts at the first command and the command bar.
                menuCursor = 0;
                subState = 0;

                for (int i = 0; i < partySize; i++) {
                    // Recomputed every round: any unit carrying status 4 cannot act; the same test
                    // is applied to monsters.
                    party[i].setCanAct(!BattleUtil.hasStatus(party[i].getStatusEffects(), 4));
                    // 本回合尚未下达指令，上回合的道具不再归还
                    party[i].action = 5;
                }
                for (int i = 0; i < monsterCount; i++) {
                    monsters[i].setCanAct(!BattleUtil.hasStatus(monsters[i].getStatusEffects(), 4));
                }

                // 获取第一个可用的队员
                partyCursor = 0;
                // Finds the first member who can act and is alive. If even the last member fails,
                // the round skips input entirely and state 2 begins; for example a party of 3
                // whose member 0 is dead starts at member 1.
                while (!isActive(party[partyCursor])
                        || isDead(party[partyCursor])) {
                    if (partyCursor == partySize - 1) {
                        setState((byte) 2);
                        break;
                    }
                    partyCursor++;
                }

                // Shows the current member's name prompt.
                updateStatusText();

                // 重绘
                needRedraw = true;
                drawPhase = 0;
                break;
            }
//////////////////// 作战行动状态(状态2)
            case 2: { // 怪物的技能与目标 & 行动顺序
                // Entry to action execution: refresh who can act, return reserved items, let
                // monsters choose, and build the turn order.
                for (int i = 0; i < partySize; i++) {
                    party[i].setCanAct(!BattleUtil.hasStatus(party[i].getStatusEffects(), 4));
                    // 归还没有使用的道具
                    if (party[i].getCondition() != 2 && party[i].action == 2) {
                        Item item = ItemDatabase.getItem(party[i].actionId);
                        inventory.addItem(item.id, 1);
                    }
                }

                for (int i = 0; i < monsterCount; i++) {
                    monsters[i].setCanAct(!BattleUtil.hasStatus(monsters[i].getStatusEffects(), 4));
                }
                // Turns start from the first row of the new order.
                turnIndex = 0;

                int rand; // 随机数

                try {
                    for (int i = 0; i < monsterCount; i++) {
                        rand = (random.nextInt() >>> 16) % 100 + 1;
                        if (rand <= 0) {
                            monsters[i].action = 3;
                            continue;
                        }
                        // Picks a skill index by weight, the same running-range method as
                        // pickTeamId. With weights {60, 30, 10} and a pick of 75, the first range
                        // [0,60) fails and [60,90) selects index 1. A total of 0 keeps index 0.
                        Vector weights = monsters[i].stats.getActionWeights();
                        int chosen = 0;
                        int total = 0;
                        int low = 0;
                        int high = 0;
                        int pick;
                        for (int j = 0; j < weights.size(); j++) {
                            total += ((Integer) weights.elementAt(j)).intValue();
                        }
                        // 按权重选择行动
                        if (total != 0) {
                            pick = (random.nextInt() >>> 16) % total;
                            for (int j = 0; j < weights.size(); j++) {
                                high += ((Integer) weights.elementAt(j)).intValue();
                                if (low <= pick && pick < high) {
                                    chosen = j;
                                    break;
                                }
                                low = high;
                            }
                        }
                        // 怪物的技能
                        Skill skill = new Skill(
                                Integer.parseInt(
                                (String) monsters[i].stats.getSkills().elementAt(chosen)));
                        // The skill list holds ids as strings and shares its index with the
                        // weights, since loadMonsterData appends both together.
                        monsters[i].actionId = skill.id;
                        // 目标
                        switch (skill.targetMode) {
                            case 1:
                                monsters[i].target = chooseTarget(party);
                                break;
                            case 2:
                                monsters[i].target = 0;
                                break;
                            case 5:
                                monsters[i].target = chooseTarget(monsters);
                                break;
                            case 6:
                                monsters[i].target = 0;
                                break;
                        }
                        // 第一个技能为普通攻击
                        if (chosen == 0) {
                            monsters[i].action = 0;
                        } else {
                            monsters[i].action = 1;
                        }
                    }

                    // 行动顺序：队员在前或怪物在前
                    if ((rand = (random.nextInt() >>> 16) % 100 + 1) < 50) {
                        buildTurnOrder((byte) 2);
                    } else {
                        buildTurnOrder((byte) 3);
                    }

                    // 10%的概率随机排列，否则按速度排序
                    if (rand < 10) {
                        buildTurnOrder((byte) 1);
                    } else {
                        buildTurnOrder((byte) 0);
                    }

                    // Allocated once and reused by drawCommandBar in every later state 2.
                    if (fadeBuffer == null) {
                        fadeBuffer = createFilledPixels(
                                fadeWidth, fadeHeight, 0x55000000);
                    }

                } catch (Exception e) {
                    System.err.println("init fight action err!");
                    e.printStackTrace();
                }

                // Every turn starts in phase 4 so scripted effects run before the first unit acts.
                phase = 4;

                // 逃跑处理
                if (escapeAttempt) {
                    actionStartTime = System.currentTimeMillis();

                    phase = 5; // 执行逃跑
                    // 是否逃跑成功
                    if (escapeSucceeded) {
                        messageText = GameText.escapeSuccess();
                    } else {
                        messageText = GameText.escapeFail();
                        skippedSide = 2;
                    }
                }
                break;
            }
//////////////////// 战斗胜利状态(状态3)
            case 3: {
                // 显示战利品
                if (messageLog == null) {
                    messageLog = new Vector();
                }
                // Builds the victory messages: the win line, then one line per dropped item, then
                // experience and gold totals. The log is reused if it already exists.
                messageLog.addElement(GameText.battleWin()); // 胜利
                int experience = 0; // 经验
                int gold = 0; // 金钱
                // Only dead monsters pay out; a monster that escaped is hidden but not dead and
                // gives nothing.
                for (int i = 0; i < monsterCount; i++) {
                    if (isDead(monsters[i])) {
                        // 掉落道具
                        for (int j = 0; j < monsters[i].stats.getDrops().size(); j += 2) {
                            int itemId = Integer.parseInt(
                                    (String) monsters[i].stats.getDrops().elementAt(j));
                            int chance = Integer.parseInt(
                                    (String) monsters[i].stats.getDrops().elementAt(j + 1));
                            if (((random.nextInt() >>> 16) % 1000) + 1 < chance) {
                                messageLog.addElement(GameText.obtainedPrefix() + ItemDatabase.getItem(itemId).name);
                                inventory.addItem(itemId, 1);
                            }
                        }
                        // 经验、金钱，买了双倍的加倍
                        if (PurchaseScreen.doubleExpBought) {
                            experience += monsters[i].stats.getExp() << 1;
                        } else {
                            experience += monsters[i].stats.getExp(); // 经验
                        }

                        if (PurchaseScreen.doubleMoneyBought) {
                            gold += monsters[i].stats.getGold() << 1;
                        } else {
                            gold += monsters[i].stats.getGold(); // 金币
                        }
                    }
                }
                messageLog.addElement(GameText.obtainedPrefix() + GameText.expPrefix() + experience);
                messageLog.addElement(GameText.obtainedPrefix() + GameText.goldPrefix() + gold);
                // 获得经验
                for (int i = 0; i < partySize; i++) {
                    if (party[i].stats.getLevel() < party[i].stats.getMaxLevel()) {
                        party[i].stats.setExp(party[i].stats.getExp() + experience);
                    }
                    GraphicsUtil.addRewards(party[i].stats, messageLog);
                }
                // 获得金钱
                inventory.addGold(gold);

                // processKey advances through the log from the first message.
                messageIndex = 0;

                // 重置队员的动画
                for (int i = 0; i < partySize; i++) {
                    if (!isDead(party[i])) {
                        party[i].sprite = null;
                        party[i].sprite = loadSprite(party[i].sprite, "battle/effect/",
                                party[i].stats.fightImage3,
                                party[i].getFrameWidth(), party[i].getFrameHeight());
                        party[i].sprite.setPosition(party[i].getBaseX(),
                                party[i].getBaseY());
                    }
                }

                // 播放胜利音乐
                playMusic("2201004.mid", 1);
                // Read by callers after the battle ends.
                won = true;
                break;
            }
//////////////////// 战斗失败状态(状态4)
            case 4:
                // Defeat shows a single wipe-out message.
                if (messageLog == null) {
                    messageLog = new Vector();
                }
                messageLog.addElement(GameText.wipeOut());
                messageIndex = 0;
                // Restarts the 40-frame countdown that update uses to end a lost battle.
                snapshotFrames = 0;

                // The darkening buffer is allocated once and reused if the screen is built again.
                if (snapshotPixels == null) {
                    snapshotPixels = createFilledPixels(
                            snapshotWidth, snapshotHeight, 0x55000000);
                }
                // Marks the outcome as a loss.
                won = false;
                break;
        }
    }

    /**
     * 提取玩家的数据，由队员的数据创建战斗单位
     */
    private void buildPlayerParty() {
        // 取得角色信息
        Vector playerChars = RPGMIDlet.instance.party.roster;
        // Gathers the roster members marked selected, in roster order; their count becomes
        // partySize.
        Vector currParty = new Vector();

        partySize = 0;
        for (int i = 0; i < playerChars.size(); i++) {
            BattleCharacter stats = (BattleCharacter) playerChars.elementAt(i);
            if (stats.isSelected()) {
                currParty.addElement(stats);
            }
        }

        partySize = currParty.size();

        // 队员的位置
        int[] positions;
        // Fixed x,y pairs per party size; any size outside 1 to 3 leaves positions null.
        switch (partySize) {
            case 1:
                positions = new int[]{122, 55};
                break;
            case 2:
                positions = new int[]{118, 33, 131, 78};
                break;
            case 3:
                positions = new int[]{115, 34, 121, 60, 120, 85};
                break;
            default:
                positions = null;
        }
        // Creates one battle unit per selected member, placed at its pair of coordinates plus the
        // screen offsets.
        party = new BattleEffect[partySize];
        for (int i = 0; i < partySize; i++) {
            party[i] = new BattleEffect();
            party[i].stats = (BattleCharacter) currParty.elementAt(i);
            // battleData[0] and [1] become the sprite frame size and [2] to [5] the bounds box,
            // each shifted by the screen offsets.
            int[] battleData = party[i].stats.getBattleData();

            party[i].setSide(0);

            party[i].setBaseX(positions[i * 2] + SoundManager.offsetX); // 队员的位置
            party[i].setBaseY(positions[i * 2 + 1] + SoundManager.offsetY);
            party[i].setBounds(new int[]{battleData[2] + SoundManager.offsetX, battleData[3] + SoundManager.offsetY, battleData[4] + SoundManager.offsetX, battleData[5] +
                SoundManager.offsetY});
            // This frame width and height are what later loadSprite calls use to cut the member's
            // effect and victory sheets.
            party[i].setFrameWidth(battleData[0]); // 队员的作战速度
            party[i].setFrameHeight(battleData[1]); // 队员的攻击力
            // Called after all placement data is set.
            party[i].refresh();
        }
    }

    /**
     * 可用的道具
     */
    private void refreshUsableItems() {
        try {
            // 取得背包道具
            Vector items = inventory.getItemList();
            // Both lists are cleared together so indexes stay aligned.
            usableItems.removeAllElements();
            usableItemCounts.removeAllElements();

            for (int i = 0; i < items.size(); i++) {
                int[] curItem = (int[]) items.elementAt(i);
                Item item = ItemDatabase.getItem(curItem[0]); // 道具
                // Only items of type 5 whose use scene is 0 or 1 are offered in battle.
                if (item.type == 5 && (item.useScene == 0 || item.useScene == 1)) {
                    usableItems.addElement(item);
                    usableItemCounts.addElement(new Integer(curItem[1]));
                }
            }
            // 可用的道具
            if (usableItems.size() > 0) {
                itemCursorIndex = 0;
                itemCount = usableItems.size();
                itemPage = 0;
                itemPageCount = usableItems.size() / itemsPerPage;
                if (usableItems.size() % itemsPerPage > 0) {
                    itemPageCount += 1;
                }
            }
        } catch (Exception e) {
            for (int i = 0; i < usableItems.size(); i++) {
                System.err.println(
                        "vCanUseItem.elementAt(" + i + ") = " + ((Item) usableItems.elementAt(i)).name);
            }
            System.err.println("iSelectItemIndex = " + itemCursorIndex);
            System.err.println("iSelectItemMax = " + itemCount);
            System.err.println("iCurrItemPageNo = " + itemPage);
            System.err.println("iMaxItemPageNum = " + itemPageCount);
            e.printStackTrace();
        }
    }

    /**
     * 准备动作与效果的动画【含怪物的动画】
     */
    private void loadActionEffect() {
        // The loaded Vector holds an int header at index 0, the action effect file name at 1 and
        // the target effect file name at 2.
        Vector actionInfos = new ActionDataLoader().load(actionId); // 载入动画
        // 取得基本信息
        int[] info = (int[]) actionInfos.elementAt(0);
        // Header layout: [0] frame count, [1],[2] action frame size, [3],[4] target frame size,
        // [5],[6] effect offset, [7] effect type, [8] tint used for monster pixels.
        actionFrames = info[0]; // 动画帧数
        activeUnit.setEffectOffset(info[5] + SoundManager.offsetX, info[6] + SoundManager.offsetY);
        activeUnit.setEffectType(info[7]);

        // 载入作战动画
        actionEffectImg = loadSprite(actionEffectImg,
                "battle/effect/", (String) actionInfos.elementAt(1),
                info[1], info[2]);

        // 攻击目标特效
        if (activeUnit.getSide() == 0) {
            String targetEffectFileName = (String) actionInfos.elementAt(2); // 获取目标效果图片的文件名
            if (activeUnit.action == 2) {
                targetEffectFileName = activeUnit.stats.fightImage7;
            }
            if (!targetEffectFileName.equals("")) {
                targetEffectImg = loadSprite(targetEffectImg,
                        "battle/effect/", targetEffectFileName,
                        info[3], info[4]); // 载入目标效果
            }
        } // 怪物行动，对队员显示效果
        else if (activeUnit.getSide() == 1) {
            if (multiEffectImgs == null) {
                multiEffectImgs = new TopLeftSprite[partySize];
            }
            switch (targetMode) {
                case 1:
                    multiEffectImgs[0] = loadSprite(multiEffectImgs[0],
                            "battle/effect/",
                            party[activeUnit.target].stats.fightImage6,
                            party[activeUnit.target].getFrameWidth(),
                            party[activeUnit.target].getFrameHeight());
                    break;
                case 2:
                    for (int i = 0; i < multiEffectImgs.length; i++) {
                        multiEffectImgs[i] = loadSprite(multiEffectImgs[i],
                                "battle/effect/",
                                party[i].stats.fightImage6,
                                party[i].getFrameWidth(), party[i].getFrameHeight());
                    }
                    break;
            }
        }
        // 怪物的像素
        for (int i = 0; i < monsterCount; i++) {
            if (!isDead(monsters[i])) {
                unitPixels[i] = loadMonsterPixels(
                        monsters[i], monsters[i].stats.imageFile, info[8]);
            }
        }
        // 初始化动画脚本
        AnimScript.getInstance().load(actionId);
    }

    /**
     * 计算行动的伤害
     */
    private void prepareDamageDisplay() {
        // Clears the per-target flags from the previous action.
        int i;
        for (i = 0; i < damageShown.length; i++) {
            damageShown[i] = false; // 是否显示
        }

        for (i = 0; i < damageHit.length; i++) {
            damageHit[i] = false; // 是否命中
        }
        // damageCount counts display slots; single-target modes use slot 0 and end with a count of
        // 1.
        damageCount = 0;
        switch (targetMode) {
            case 1: // 队员其中的一个
            case 3: // 死亡的队员
                // Each case runs calculate for one actor and target and immediately reads that
                // result, so reads must follow their own calculate.
                actionSelector.calculate(
                        activeUnit, party[activeUnit.target]);
                damageShown[damageCount] = actionSelector.isHit();
                damageHit[damageCount] = actionSelector.isHit();
                actionCritical = actionSelector.isCritical();
                damageDisplayed[damageCount] = actionSelector.isTargetAbsent();
                addDamageNumber(damageCount,
                        actionSelector.getDamage(), party[activeUnit.target].sprite, 0);
                damageCount = 1;
                break;
            case 2: // 队员全部
            case 4:
                // Whole-party modes: damageShown and damageDisplayed use the member index, while
                // number slots are packed by damageCount. damageHit is written at the current slot
                // before the number is added, so for a skipped member the next member overwrites
                // it.
                for (i = 0; i < partySize; i++) {
                    actionSelector.calculate(activeUnit, party[i]);
                    damageShown[i] = actionSelector.isHit();
                    damageHit[damageCount] = actionSelector.isHit();
                    actionCritical = actionSelector.isCritical();
                    damageDisplayed[i] = actionSelector.isTargetAbsent();
                    // 伤害数据
                    if (targetMode == 2) {
                        if (!isDead(party[i])) {
                            addDamageNumber(damageCount++,
                                    actionSelector.getDamage(), party[i].sprite, 0);
                        }
                    } else if (targetMode == 4) {
                        addDamageNumber(damageCount++,
                                actionSelector.getDamage(), party[i].sprite, 0);
                    }
                }
                break;
            case 5: // 怪物其中的一个
                actionSelector.calculate(
                        activeUnit, monsters[activeUnit.target]);
                damageShown[damageCount] = actionSelector.isHit();
                damageHit[damageCount] = actionSelector.isHit();
                actionCritical = actionSelector.isCritical();
                damageDisplayed[damageCount] = actionSelector.isTargetAbsent();
                addDamageNumber(damageCount,
                        actionSelector.getDamage(), monsters[activeUnit.target].sprite, 1);
                damageCount = 1;
                break;
            case 6: // 怪物全部
                // Only visible monsters are calculated and given number slots.
                for (i = 0; i < monsterCount; i++) {
                    if (monsters[i].sprite.isVisible()) {
                        actionSelector.calculate(activeUnit, monsters[i]);
                        damageShown[i] = actionSelector.isHit();
                        damageHit[damageCount] = actionSelector.isHit();
                        actionCritical = actionSelector.isCritical();
                        damageDisplayed[i] = actionSelector.isTargetAbsent();
                        addDamageNumber(damageCount++,
                                actionSelector.getDamage(), monsters[i].sprite, 1);
                    }
                }
                break;
        }
        // 消息框的文本
        if (activeUnit.action == 0) {
            if (actionCritical) {
                messageText = GameText.criticalHit();
            }
        } else if (activeUnit.action == 1) {
            messageText = new Skill(
                    activeUnit.actionId).name;
        }
    }

    /**
     * 记录要显示的数值及其位置和持续时间
     */
    private void addDamageNumber(int unit, int damage,
            TopLeftSprite target, int direction) {
        // 数值显示的起始坐标由目标的位置决定
        int x = target.getX()
                + target.getWidth() / 2;
        int y = target.getY();
        damageRows[unit][0] = damage; // 显示数值
        damageRows[unit][1] = x;
        damageRows[unit][2] = y;
        // Digit count, built up by the loop that follows.
        damageRows[unit][3] = 0;

        // 拆分数值的各位数字
        int h = Math.abs(damage);

        do {
            damageRows[unit][3]++;
            damageDigits[unit][damageRows[unit][3]] = h % 10;
        } while ((h /= 10) > 0);

        // 显示的持续帧数
        if (damageHit[unit]) {
            switch (damageRows[unit][3]) {
                case 1:
                    damageRows[unit][4] = 12;
                    break;
                case 2:
                    damageRows[unit][4] = 12;
                    break;
                case 3:
                    damageRows[unit][4] = 14;
                    break;
                case 4:
                    damageRows[unit][4] = 14;
                    break;
            }
        } else {
            // A miss lives for 12 frames, the length of the MISS table.
            damageRows[unit][4] = 12; // MISS时间 = 12帧
        }
        // Moves the anchor right by half the digit run at 7 pixels per digit: 3 digits add 3*7/2 =
        // 10 pixels, and draw works leftwards from there.
        damageRows[unit][1] += damageRows[unit][3] * 7 / 2;
        // Direction 0 (party targets) drops the number 15 pixels; direction 1 (monsters) lifts it
        // 10, or 13 on a critical.
        if (direction == 0) {
            damageRows[unit][2] += 15; // 向下
        } else if (direction == 1) {
            damageRows[unit][2] -= (actionCritical ? 13 : 10); // 向上
        }
    }

    /**
     * 应用计算后的数据
     */
    private void applyPendingAction() {
        // Each mode applies only to targets flagged as hit but refreshes every considered target,
        // so displayed state matches stored stats either way.
        switch (targetMode) {
            case 1:
                if (damageShown[0]) {
                    actionSelector.apply(activeUnit,
                            party[activeUnit.target]);
                }
                // Refreshed even on a miss.
                party[activeUnit.target].refresh();
                break;
            case 2:
                for (int i = 0; i < partySize; i++) {
                    if (!isDead(party[i])) {
                        if (damageShown[i]) {
                            actionSelector.apply(activeUnit, party[i]);
                        }
                        party[i].refresh();
                    }
                }
                break;
            case 3:
                // Mode 3 changes a member only if that member is dead when the result lands.
                if (isDead(party[activeUnit.target])) {
                    if (damageShown[0]) {
                        actionSelector.apply(activeUnit,
                                party[activeUnit.target]);
                    }
                    party[activeUnit.target].refresh();
                }
                break;
            case 4:
                for (int i = 0; i < partySize; i++) {
                    // Mode 4 applies to each dead member.
                    if (isDead(party[i])) {
                        if (damageShown[i]) {
                            actionSelector.apply(activeUnit, party[i]);
                        }
                        party[i].refresh();
                    }
                }
                break;
            case 5:
                if (damageShown[0]) {
                    actionSelector.apply(
                            activeUnit, monsters[activeUnit.target]);
                }
                // A monster killed here switches to its untinted pixels and starts the five-update
                // death flash.
                monsters[activeUnit.target].refresh();
                if (isDead(monsters[activeUnit.target])) {
                    unitPixels[activeUnit.target] = loadMonsterPixels(
                            monsters[activeUnit.target],
                            monsters[activeUnit.target].stats.imageFile, 0);
                    // 死亡的怪物闪烁消失
                    flashTimer = 5;
                    hitFlash[activeUnit.target] = true;
                    effectActive = true;
                }
                break;
            case 6:
                for (int i = 0; i < monsterCount; i++) {
                    // Only monsters alive before the hit are considered; each one that dies
                    // flashes.
                    if (!isDead(monsters[i])) {
                        if (damageShown[i]) {
                            actionSelector.apply(activeUnit, monsters[i]);
                        }
                        monsters[i].refresh();
                        if (isDead(monsters[i])) {
                            unitPixels[i] = loadMonsterPixels(
                                    monsters[i],
                                    monsters[i].stats.imageFile, 0);
                            // 死亡的怪物闪烁消失
                            flashTimer = 5;
                            hitFlash[i] = true;
                            effectActive = true;
                        }
                    }
                }
        }
    }

    /**
     * 怪物是否全部消失
     */
    private boolean isFieldClear() {
        // Victory is judged by sprite visibility rather than by death, so a monster counts as gone
        // only once its sprite is hidden.
        for (int i = 0; i < monsterCount; i++) {
            if (monsters[i].sprite.isVisible()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否全死（队员）
     */
    private boolean isPartyDefeated() {
        // True only when every member is in condition 2; an empty party counts as defeated.
        for (int i = 0; i < partySize; i++) {
            if (!isDead(party[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * 刷新状态图标的显示
     */
    private void advanceBlinkTimer() {
        // Called once per update in states 1 and 2: every 15 calls blinkFrame advances, wrapping
        // from 8 back to 0.
        if (--blinkTimer == 0) {
            blinkTimer = 15; // 15 帧
            blinkFrame = (blinkFrame + 1) % 9;
        }
    }

    /**
     * 提示文本
     */
    private void updateStatusText() {
        // Text follows the current input step; for lists with no entries the previous text stays.
        switch (subState) {
            case 0: // 队员
                messageText = party[partyCursor].stats.getName()
                        + GameText.inAction();
                break;
            case 1: // 目标
                switch (targetMode) {
                    case 1:
                    case 3:
                        // Single-member modes name the member at targetCursor; whole-side modes
                        // use a side label.
                        messageText = GameText.targetLabel()
                                + party[targetCursor].stats.getName();
                        break;
                    case 2:
                    case 4:
                        messageText = GameText.ourSide();
                        break;
                    case 5:
                        messageText = monsters[targetCursor].stats.getName();
                        break;
                    case 6:
                        messageText = GameText.enemySide();
                }
                break;
            case 2: // 技能说明
                if (skillList.size() > 0) {
                    messageText = ((Skill) skillList.elementAt(skillCursorIndex)).description;
                }
                break;
            case 3: // 道具说明
                if (usableItems.size() > 0) {
                    messageText = ((Item) usableItems.elementAt(itemCursorIndex)).description;
                }
                break;
        }
    }

    /**
     * 加载时的黑色遮盖
     */
    private void clearScreen() {
        // Paints only in mode 2: 22 black bands 10 pixels apart, each loadStep pixels tall. At
        // step 5 half the 220-pixel area is covered; at step 10 the bands touch and the screen is
        // fully black.
        if (mode != 1) {
            if (mode == 2) { // 战斗模式
                graphics.setColor(0);
                for (int i = 0; i < 22; i++) {// 在所定范围绘制矩形
                    graphics.fillRect(SoundManager.backgroundX, SoundManager.backgroundY + i
                            * 10, 176, loadStep);
                }
            }
        }
    }

    /**
     * 更新显示
     */
    final void draw() {
        // Paint order is bottom to top: background, units, command bar, captions, pointers,
        // animation, numbers, death flashes, lower panel, weather and frame, then the revive
        // prompt above everything.
        drawBackground();
        // 显示当前画面中的全部队员
        drawParty();
        // 显示当前画面中的全部怪物
        drawMonsters();
        // Drawn every frame in every state.
        drawCommandBar();
        // In command input the message box shows the prompt or, for list descriptions, a marquee.
        if (this.state == 1) {
            // 指令文本
            this.drawMessageBox();
            // White text.
            this.graphics.setColor(0xFFFFFF);
            switch (this.subState) {
                // Prompts for member and target are short and drawn centered.
                case 0:
                case 1:
                    this.graphics.drawString(this.messageText,
                            SoundManager.messagePos[2], SoundManager.messagePos[3],
                            Graphics.TOP | Graphics.HCENTER);
                    break;
                // Descriptions longer than the line scroll left one character per step.
                case 2:
                case 3:
                    // 绘制跑马灯
                    int len = this.messageText.length();
                    // Text that fits is drawn centered without scrolling.
                    if (len <= this.visibleChars) { // 文本长度不超过显示长度
                        this.graphics.drawString(this.messageText,
                                SoundManager.messagePos[2], SoundManager.messagePos[3],
                                Graphics.TOP | Graphics.HCENTER);
                    } else if (len - this.scrollOffset >= this.visibleChars) {
                        // Window fully inside the text: draw from scrollOffset, leaving
                        // scrollCharOffset blank character widths at the left, starting 80 pixels
                        // left of the center. With visibleChars 13 and offsets 3 and 0, characters
                        // 3 to 15 are drawn.
                        this.graphics.drawSubstring(this.messageText,
                                this.scrollOffset, this.visibleChars - this.scrollCharOffset,
                                SoundManager.messagePos[2] - 80 + this.scrollCharOffset
                                * this.charWidth,
                                SoundManager.messagePos[3],
                                Graphics.TOP | Graphics.LEFT);
                    } else {
                        // Tail of the text: only the remaining characters are drawn, so it runs
                        // off to the left; past the end nothing is drawn until the restart.
                        if (this.scrollOffset < len) { // 起始索引小于文本长度
                            this.graphics.drawSubstring(
                                    this.messageText,
                                    this.scrollOffset,
                                    len - this.scrollOffset - this.scrollCharOffset,
                                    SoundManager.messagePos[2] - 80 + this.scrollCharOffset
                                    * this.charWidth, SoundManager.messagePos[3],
                                    Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    // 滚动的时间是否到达
                    this.scrollNow = System.currentTimeMillis();
                    // Steps every 300 ms, but holds 2000 ms while the text is at its very start
                    // (both offsets 0).
                    if (this.scrollNow - this.scrollLastTime > 300
                            + (this.scrollOffset == 0
                            ? (this.scrollCharOffset == 0 ? 1700 : 0) : 0)) {
                        // 更新滚动的最后时间
                        this.scrollLastTime = this.scrollNow;
                        // The lead-in blank shrinks first; once it is gone, each step drops one
                        // more character from the left.
                        if (--this.scrollCharOffset < 0) {
                            this.scrollCharOffset = 0;
                            this.scrollOffset++;
                        }
                        // 滚动完毕后从头开始
                        if (this.scrollOffset >= len + 3) {
                            // After three empty steps past the end the text restarts at the right
                            // edge: a blank of visibleChars - 1 leaves only the first character
                            // visible.
                            this.scrollOffset = 0;
                            this.scrollCharOffset = this.visibleChars - 1;
                        }
                    }
                    break;
            }
        } else if (this.state == 2) {
            // Phase 2 captions: critical hits in orange and skill names in yellow, only while more
            // than one animation frame remains.
            if (this.phase == 2) {
                // 绘制暴击时的消息文本
                if (this.activeUnit.action == 0) {
                    if (this.actionCritical
                            && this.actionFrames > 1) {
                        this.drawMessageBox();
                        this.graphics.setColor(0xFFCC99);
                        this.graphics.drawString(this.messageText,
                                SoundManager.messagePos[2], SoundManager.messagePos[3],
                                Graphics.TOP | Graphics.HCENTER);
                    }
                } // 显示技能名字
                else if (this.activeUnit.action == 1) {
                    if (this.actionFrames > 1) {
                        this.drawMessageBox();
                        this.graphics.setColor(0xFFFF00);
                        this.graphics.drawString(this.messageText,
                                SoundManager.messagePos[2], SoundManager.messagePos[3],
                                Graphics.TOP | Graphics.HCENTER);
                    }
                }
            } // 显示逃跑成功或失败
            else if (this.phase == 5) {
                // Escape results stay up for the first 500 ms of phase 5.
                if (this.actionNowTime - this.actionStartTime < 500) {
                    this.drawMessageBox();
                    this.graphics.setColor(0xFFFFFF);
                    this.graphics.drawString(this.messageText,
                            SoundManager.messagePos[2], SoundManager.messagePos[3],
                            Graphics.TOP | Graphics.HCENTER);
                }
            }
        } else if (this.state == 3 || this.state == 4) {
            // Victory and defeat show one message of the log at a time.
            this.drawMessageBox();
            this.graphics.setColor(0xFFFFFF);
            if (this.messageLog.size() > 0
                    && this.messageIndex < this.messageLog.size()) {
                this.graphics.drawString(
                        (String) this.messageLog.elementAt(this.messageIndex), SoundManager.messagePos[2],
                        SoundManager.messagePos[3],
                        Graphics.TOP | Graphics.HCENTER);
            }
        }
        // 指针
        if (this.state == 1) {
            // Pointers: the active member gets one; while targeting, the member's pointer switches
            // to the selected frame and each candidate target gets its own.
            switch (this.subState) {
                // 显示对哪一个队员输入操作指令
                case 0:
                    this.drawFinger(this.party[this.partyCursor].sprite, false,
                            0, 0);
                    break;
                // 显示对哪一个目标选择操作指令
                case 1:
                    // The selected frame marks the member whose command is being completed.
                    this.drawFinger(this.party[this.partyCursor].sprite, true, 0,
                            0);
                    // Party pointers sit 5 pixels left and 5 higher; monster pointers 15 higher.
                    switch (this.targetMode) {
                        case 1:
                        case 3:
                            this.drawFinger(
                                    this.party[this.targetCursor].sprite, false, -5,
                                    5);
                            break;
                        case 2:
                        case 4:
                            for (int i = 0; i < this.partySize; i++) {
                                this.drawFinger(this.party[i].sprite, false, -5, 5);
                            }
                            break;
                        case 5:
                            this.drawFinger(
                                    this.monsters[this.targetCursor].sprite, false, 0,
                                    15);
                            break;
                        case 6:
                            // Every living, visible monster is marked when the whole side is
                            // targeted.
                            for (int i = 0; i < this.monsterCount; i++) {
                                if (!isDead(this.monsters[i])
                                        && this.monsters[i].sprite.isVisible()) {
                                    this.drawFinger(this.monsters[i].sprite, false, 0,
                                            15);
                                }
                            }
                            break;
                    }
                    break;
                case 2:
                    this.drawFinger(this.party[this.partyCursor].sprite, false,
                            0, 0);
                    break;
                case 3:
                    this.drawFinger(this.party[this.partyCursor].sprite, false,
                            0, 0);
                    break;
            }
        }
        // Action execution: the animation plays while frames remain, then the damage numbers, then
        // death flashes.
        if (this.state == 2) {
            // 攻击效果动画
            if (this.actorSide == 0) {
                // Party actions are played by script id; monster actions use playGroup with the
                // per-member effect sprites.
                if (this.actionFrames > 0) {
                    AnimScript.getInstance().play(this.graphics,
                            this.actionId, this.actionFrames, this.turnOrder[
                            this.turnIndex][1], this.activeUnit.target, this.party,
                            this.monsters, this.targetEffectImg,
                            this.actionEffectImg, this.unitPixels,
                            this.damageShown);
                }
            } else if (this.actorSide == 1) {
                if (this.actionFrames > 0) {
                    // 播放一对多的动画
                    AnimScript.getInstance().playGroup(this.graphics,
                            this.actionFrames,
                            this.turnOrder[this.turnIndex][1], this.activeUnit.target,
                            this.party,
                            this.monsters, this.multiEffectImgs,
                            this.actionEffectImg, this.unitPixels,
                            this.damageShown);
                }
            }
            // 在相应的位置显示数值
            if (this.damageReady) {
                // Only the first damageCount slots are live; later slots may hold values from an
                // earlier action.
                for (int i = 0; i < this.damageCount; i++) {
                    // Slots that hit draw digits; the others draw MISS.
                    if (this.damageHit[i]) {
                        int j, width;
                        int[] info = this.damageRows[i];
                        int[] nums = this.damageDigits[i];
                        TopLeftSprite numImg = null;
                        // Positive values and zero use white digits, negatives green; a critical
                        // overrides both with the large white set.
                        if (info[0] >= 0) {
                            numImg = this.whiteNumberMediumImg;
                        } else if (info[0] < 0) {
                            numImg = this.greenNumberImg;
                        }
                        // 暴击
                        if (this.actionCritical) {
                            numImg = this.whiteNumberLargeImg;
                        }
                        // 数字的跳动偏移
                        int[] animState;
                        // animType is the digit count and the tick is the remaining frame count,
                        // so the table plays from its high end downwards. A null result, outside
                        // the table, skips drawing on that frame.
                        if ((animState = getFrameIndices(info[3], info[4])) != null) {
                            // Draws from the most significant digit down. Each call ends up one
                            // digit width further left than width, so digit j lands at x minus (j
                            // + 1) widths and the ones digit is rightmost. Each bounce step lifts
                            // a digit 3 pixels: table {3,2,1} raises ones 9, tens 6 and hundreds 3
                            // pixels.
                            for (j = info[3]; j >= 1; j--) {
                                width = numImg.getWidth() * j;
                                drawNumber(this.graphics, numImg, nums[j],
                                        info[1] - width,
                                        info[2] - animState[j - 1]
                                        * 3, 0, Graphics.TOP | Graphics.RIGHT);
                            }
                        }
                    } else {
                        int[] info = this.damageRows[i];
                        // MISS
                        int[] animState;
                        // MISS uses table 0, centered on the anchor x.
                        if ((animState = getFrameIndices(0, info[4])) != null) {
                            this.missImg.setPosition(
                                    info[1] - this.missImg.getWidth()
                                    / 2, info[2] - animState[0] * 3);
                            this.missImg.paint(this.graphics);
                        }
                    }
                }
            }
            // 死亡怪物的闪烁效果
            for (int i = 0; i < this.monsterCount; i++) {
                // Flashing monsters lose 50 alpha per frame and are redrawn from their pixel copy;
                // starting from 255 the five-update flash leaves alpha 5 before it stops.
                if (this.hitFlash[i]) {
                    // fadePixels changes the array in place, so the faded pixels persist in
                    // unitPixels.
                    this.unitPixels[i] = fadePixels(
                            this.unitPixels[i], 50);
                    this.graphics.drawRGB(this.unitPixels[i], 0,
                            this.monsters[i].sprite.getWidth(),
                            this.monsters[i].sprite.getX(),
                            this.monsters[i].sprite.getY(),
                            this.monsters[i].sprite.getWidth(),
                            this.monsters[i].sprite.getHeight(), true);
                }
            }
        }
        // 角色状态与列表界面
        if (needRedraw) {
            // 队员状态信息底图图片
            stateBgImg.setPosition(SoundManager.stateBgX, 220 + TitleScreen.offsetY
                    - stateBgImg.getHeight());
            // The background plate is painted first so the panel content sits on it.
            stateBgImg.paint(graphics);
            // drawPhase 0 party status, 2 skill list, 3 item list.
            switch (drawPhase) {
                // 角色状态
                case 0:
                    // Each member's column is 60 pixels to the right of the previous one.
                    for (int i = 0, xDrift = 0; i < partySize; i++) {
                        // Runs before stats are read for the panel.
                        party[i].updateStats();
                        // 显示队员信息
                        BattleCharacter stats = party[i].stats;
                        xDrift = i * 60;
                        // The 54×29 portrait sheet is loaded once per member; the condition picks
                        // its frame: 0 to 0, 1 to 2, 2 to 3, 3 to 1.
                        party[i].portrait = loadSprite(party[i].portrait, "battle/",
                                stats.heroImage, 54,
                                29);
                        switch (party[i].getCondition()) {
                            case 0:
                                party[i].portrait.setFrame(0);
                                break;
                            case 1:
                                party[i].portrait.setFrame(2);
                                break;
                            case 2:
                                party[i].portrait.setFrame(3);
                                break;
                            case 3:
                                party[i].portrait.setFrame(1);
                                break;
                        }
                        party[i].portrait.setPosition(SoundManager.partyPos[0] + xDrift,
                                SoundManager.partyPos[1]);
                        party[i].portrait.paint(graphics);
                        // 红、蓝条的底图
                        barImg.setPosition(SoundManager.partyPos[2] + xDrift,
                                SoundManager.partyPos[3]);
                        // HP current and maximum are drawn as right-anchored numbers with
                        // overlapping digits (gap -1), then the red bar scaled to 52 pixels.
                        barImg.paint(graphics);
                        // HP
                        drawNumber(graphics, whiteNumberSmallImg, stats.getHp(),
                                SoundManager.partyPos[4] + xDrift, SoundManager.partyPos[5], -1,
                                Graphics.TOP | Graphics.RIGHT);
                        drawNumber(graphics, whiteNumberSmallImg, party[i].getMaxHp(),
                                SoundManager.partyPos[6] + xDrift, SoundManager.partyPos[7], -1,
                                Graphics.TOP | Graphics.RIGHT);
                        drawHpBar(graphics, barRedImg, stats.getHp(),
                                party[i].getMaxHp(), SoundManager.partyPos[8] + xDrift,
                                SoundManager.partyPos[9], 52);
                        // MP
                        drawNumber(graphics, whiteNumberSmallImg, stats.getMp(),
                                SoundManager.partyPos[10] + xDrift, SoundManager.partyPos[11], -1,
                                Graphics.TOP | Graphics.RIGHT);
                        // MP follows the same layout with the blue bar.
                        drawNumber(graphics, whiteNumberSmallImg, party[i].getMaxMp(),
                                SoundManager.partyPos[12] + xDrift, SoundManager.partyPos[13], -1,
                                Graphics.TOP | Graphics.RIGHT);
                        drawHpBar(
                                graphics, barBlueImg, stats.getMp(), party[i].getMaxMp(), SoundManager.partyPos[14] + xDrift,
                                SoundManager.partyPos[15], 52);
                        // 状态图标
                        Vector effects = party[i].getStatusEffects();
                        // Each present status shows icon frame 0, stepping half an icon width to
                        // the right per entry.
                        if (effects != null) {
                            for (int j = 0; j < effects.size(); j++) {
                                BattleUtil tmpEffect = (BattleUtil) effects.elementAt(j);
                                if (tmpEffect != null) {
                                    stateIconImg.setFrame(0);
                                    stateIconImg.setPosition(SoundManager.partyPos[0] + xDrift
                                            + j * stateIconImg.getWidth() / 2,
                                            SoundManager.partyPos[1]);
                                    stateIconImg.paint(graphics);
                                }
                            }
                        }
                    }
                    break;
                // Skill list view; the panel plate and MP-cost box are painted before the entries.
                case 2: { // 显示可使用的技能
                    updateStatusText();
                    stateBgImg.setPosition(SoundManager.stateBgX, 220 + TitleScreen.offsetY
                            - this.stateBgImg.getHeight());
                    this.stateBgImg.paint(this.graphics);
                    // 技能/消耗MP底图图片
                    this.mpCostImg.setPosition(SoundManager.mpCostX, SoundManager.mpCostY);
                    this.mpCostImg.paint(this.graphics);
                    if (this.skillList.size() > 0) {
                        int columns = this.listColumns; // 每行显示个数
                        int perPage = this.skillsPerPage; // 每页显示个数
                        int pageCount = this.skillPageCount;
                        int page = this.skillPage;
                        int selected = this.skillCursorIndex;
                        TopLeftSprite icon = this.skillIconImg;
                        Vector list = this.skillList;
                        Graphics g = this.graphics;
                        if (list.size() > 0) {
                            // The last page shows only the remainder, unless the count divides
                            // evenly: 7 skills at 5 per page gives page 1 two entries; 10 skills
                            // gives it five.
                            int maxIndex;
                            // 当前为最后一页技能
                            if (page == pageCount - 1) {
                                if (list.size() % perPage != 0) {
                                    maxIndex = list.size() % perPage;
                                } else {
                                    maxIndex = perPage;
                                }
                            } else {
                                maxIndex = perPage;
                            }
                            // Entries fill rows left to right, 88 pixels per column and 19 per
                            // row.
                            for (int i = 0; i < maxIndex; i++) {
                                int index = page * perPage + i;
                                Skill skill = (Skill) list.elementAt(index);
                                int column = i % columns; // 列数
                                int row = i / columns; // 行数
                                g.setColor(0xFFFFFF);
                                // The selected entry gets the highlight, shows its MP cost in red
                                // and uses gold text.
                                if (selected == index) {
                                    // 选中项的高亮
                                    g.drawRGB(
                                            this.selectHighlightPixels, 0,
                                            this.highlightWidth,
                                            SoundManager.listPos[0] + column
                                            * 88,
                                            SoundManager.listPos[1] + row
                                            * 19, this.highlightWidth,
                                            this.highlightHeight, true);
                                    // 消耗的MP
                                    drawNumber(g, this.redNumberImg,
                                            skill.mpCost,
                                            SoundManager.listPos[6], SoundManager.listPos[7], -1,
                                            Graphics.TOP | Graphics.RIGHT);
                                    g.setColor(0xFFCC33);
                                    // 选中项改变时重置滚动
                                    if (this.lastItemIndex != selected) {
                                        // Selection changed, so the description marquee starts
                                        // over.
                                        this.lastItemIndex = selected;
                                        this.scrollOffset = 0;
                                        this.scrollCharOffset = 0;
                                    }
                                }
                                // The skill's icon number is the frame of the shared icon sheet.
                                icon.setFrame(
                                        ((Skill) list.elementAt(
                                        index)).icon);
                                icon.setPosition(
                                        SoundManager.listPos[2] + column
                                        * 88,
                                        SoundManager.listPos[3] + row
                                        * 19);
                                icon.paint(g);
                                // MP是否够
                                if (this.party[this.partyCursor].stats.getMp() < skill.mpCost) {
                                    // Skills the current member cannot afford are greyed,
                                    // overriding the gold selection color.
                                    g.setColor(0x666666);
                                }
                                // Anchor 20 is TOP | LEFT.
                                g.drawString(
                                        ((Skill) list.elementAt(index)).name,
                                        SoundManager.listPos[4] + column * 88,
                                        SoundManager.listPos[5] + row * 19, 20);
                            }
                            // 显示透明上、下箭头
                            if (page > 0) {
                                // Up arrow when an earlier page exists, down arrow when a later
                                // one does.
                                this.infoUpDownImg.setFrame(0);
                                this.infoUpDownImg.setPosition(SoundManager.arrowPos[0],
                                        SoundManager.arrowPos[1]);
                                this.infoUpDownImg.paint(g);
                            }
                            if (page < pageCount - 1) {
                                this.infoUpDownImg.setFrame(1);
                                this.infoUpDownImg.setPosition(SoundManager.arrowPos[2],
                                        SoundManager.arrowPos[3]);
                                this.infoUpDownImg.paint(g);
                            }
                        }
                    }
                    break;
                }
                // Item list view, laid out like the skill list.
                case 3: { // 显示可使用的道具
                    updateStatusText();
                    int columns = listColumns; // 每行显示个数
                    int perPage = itemsPerPage; // 每页显示个数
                    int pageCount = itemPageCount;
                    int page = itemPage;
                    int selected = itemCursorIndex;
                    TopLeftSprite icon = itemIconImg;
                    Vector list = usableItems;
                    Graphics g = graphics;
                    if (list.size() > 0) {
                        int row = 0, column = 0;
                        int count = 0;
                        // 最后一页只显示剩余的道具
                        if (page == pageCount - 1) {
                            // Same last-page remainder rule as the skill list.
                            if (list.size() % perPage != 0) {
                                count = list.size() % perPage;
                            } else {
                                count = perPage;
                            }
                        } else {
                            count = perPage;
                        }
                        for (int i = 0; i < count; i++) {
                            int index = page * perPage + i;
                            row = i / columns; // 行数
                            column = i % columns; // 列数

                            // White unless selected.
                            g.setColor(0xffffff);
                            // 选中状态
                            if (selected == index) {
                                // The highlight and marquee reset match the skill list's.
                                g.drawRGB(
                                        this.selectHighlightPixels, 0,
                                        this.highlightWidth,
                                        SoundManager.listPos[0] + column
                                        * 88,
                                        SoundManager.listPos[1] + row
                                        * 19, this.highlightWidth,
                                        this.highlightHeight, true);
                                g.setColor(0xFFCC33);
                                // 选中项改变时重置滚动
                                if (this.lastItemIndex != selected) {
                                    this.lastItemIndex = selected;
                                    this.scrollOffset = 0;
                                    this.scrollCharOffset = 0;
                                }
                            }
                            // 绘制图片与标题
                            icon.setFrame(
                                    ((Item) list.elementAt(index)).type);
                            icon.setPosition(SoundManager.listPos[2] + column * 88,
                                    SoundManager.listPos[3] + row * 19);
                            icon.paint(g);
                            g.drawString(
                                    ((Item) list.elementAt(index)).name,
                                    SoundManager.listPos[4] + column * 88, SoundManager.listPos[5]
                                    + row * 19, 20);
                            // 绘制每个道具的个数
                            int held =
                                    ((Integer) this.usableItemCounts.elementAt(
                                    index)).intValue();
                            // The held count comes from the parallel counts list; in a
                            // single-column layout it sits 20 pixels further right.
                            drawNumber(g, this.whiteNumberSmallImg,
                                    held,
                                    SoundManager.listPos[8] + column * 88
                                    + (columns == 1 ? 20 : 0),
                                    SoundManager.listPos[9] + row * 19, -1, Graphics.TOP | Graphics.RIGHT);
                        }
                        // 显示透明上、下箭头
                        if (page > 0) {
                            this.infoUpDownImg.setFrame(0);
                            this.infoUpDownImg.setPosition(SoundManager.arrowPos[0],
                                    SoundManager.arrowPos[1]);
                            this.infoUpDownImg.paint(g);
                        }
                        if (page < pageCount - 1) {
                            this.infoUpDownImg.setFrame(1);
                            this.infoUpDownImg.setPosition(SoundManager.arrowPos[2],
                                    SoundManager.arrowPos[3]);
                            this.infoUpDownImg.paint(g);
                        }
                    }
                    break;
                }
            }
            // The panel stays as drawn until something sets needRedraw again.
            needRedraw = false;
        }
        // The weather overlay is drawn only when a map screen exists.
        if (GameScreen.instance != null) {
            GameScreen.instance.paintWeather(
                    0, 20, 176, 100, 50, graphics, 0, 0, false);
        }
        TitleScreen.drawFrame(graphics);
        // 全灭时询问是否付费复活
        if (reviveOffered) {
            // Anchor 3 centers the prompt background on both axes; anchor 17 hangs the revive
            // image by its top center.
            graphics.drawImage(reviveBackImg, 88 + TitleScreen.offsetX, 100 + TitleScreen.offsetY, 3);
            graphics.drawImage(reviveImg, 88 + TitleScreen.offsetX, 65 + TitleScreen.offsetY, 17);
        }
    }

    /**
     * 绘制手指
     *
     * @param target 指向的动画
     * @param selected 选中
     * @param offsetX 水平偏移值
     * @param offsetY 垂直偏移值
     */
    private void drawFinger(TopLeftSprite target,
            boolean selected, int offsetX, int offsetY) {
        // 绘制在指定动画的正上方
        int x = target.getX()
                + (target.getWidth()
                - fingerImg.getWidth()) / 2
                + offsetX;
        int y = target.getY() - offsetY;
        // Frame 1 marks the member being commanded while a target is chosen.
        fingerImg.setFrame(selected ? 1 : 0);
        fingerImg.setPosition(x, y);
        fingerImg.paint(graphics);
    }

    /**
     * 显示战斗背景
     */
    public final void drawBackground() {
        // Painted first so every later element sits on top.
        backgroundImg.paint(graphics);
    }

    /**
     * 显示消息栏
     */
    public final void drawMessageBox() {
        // Shared by every caption.
        msgBgImg.setPosition(SoundManager.messagePos[0], SoundManager.messagePos[1]);
        msgBgImg.paint(graphics);
    }

    /**
     * 显示队员
     */
    public final void drawParty() {
        // Units that cannot act are painted on a frozen frame, because only active units advance
        // their animation.
        for (int i = 0; i < partySize; i++) {
            // 可行动时播放动画
            if (isActive(party[i])) {
                party[i].sprite.nextFrame();
            }
            party[i].sprite.paint(graphics);
        }
    }

    /**
     * 显示怪物
     */
    public final void drawMonsters() {
        // 显示怪物
        for (int i = 0; i < monsterCount; i++) {
            // All monsters are painted before any status icon, so icons are never covered by a
            // neighbour.
            monsters[i].sprite.paint(graphics);
        }
        // 显示怪物的状态图标
        BattleUtil tmpEffect;
        // Each living, visible monster shows one status at a time, cycling with blinkFrame; for 3
        // statuses, blinkFrame 7 shows index 7 % 3 = 1.
        for (int i = 0; i < monsterCount; i++) {
            if (!isDead(monsters[i])
                    && monsters[i].sprite.isVisible()) {
                Vector effects = monsters[i].getStatusEffects();
                if (effects != null) {
                    if (effects.size() > 0) {
                        tmpEffect = (BattleUtil) effects.elementAt(blinkFrame % effects.size());
                        if (tmpEffect != null) {
                            stateIconImg.setFrame(0);
                            // The icon bobs with blinkTimer: (frameHeight / 2 + blinkTimer) / 4 is
                            // added to the base y, changing about every four frames.
                            stateIconImg.setPosition(
                                    monsters[i].sprite.getX(),
                                    monsters[i].getBaseY()
                                    + (monsters[i].getFrameHeight() / 2 + blinkTimer) / 4);
                            stateIconImg.paint(graphics);
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示指令选择界面
     */
    final void drawCommandBar() {
        commandBarImg.setPosition(SoundManager.commandPos[0], SoundManager.commandPos[1]);
        commandBarImg.paint(graphics);
        // During actions the bar is dimmed by the translucent buffer created on entry to state 2.
        if (state == 2) {
            graphics.drawRGB(fadeBuffer, 0, fadeWidth, SoundManager.commandPos[4], SoundManager.commandPos[5],
                    fadeWidth, fadeHeight, true);
        } else if (state == 1) {
            // The selection frame and position follow the command index, 31 pixels per command.
            commandSelectImg.setFrame(menuCursor);
            commandSelectImg.setPosition(
                    SoundManager.commandPos[2] + menuCursor * 31, SoundManager.commandPos[3]);
            commandSelectImg.paint(graphics);
        }
    }

    /**
     * 处理输入
     */
    private void processKey() {
        // 取得输入操作
        int key = GameCanvas.pollKeyAction();
        // Input is acted on only when more than three frames have passed since the last handled
        // key.
        if (++holdTicks > 3) {
            // 调试按键
            if (debugKeysEnabled) {
                // 直接结束战斗
                if (key == 1024) {
                    // Debug key: end the battle as a win at once.
                    won = true;
                    endBattle();
                }
                // 队员全恢复
                if (key == 4096) {
                    // Debug key: restore every member's HP and MP to the maximum.
                    for (int i = 0; i < party.length; i++) {
                        party[i].stats.setHp(party[i].getMaxHp());
                        party[i].stats.setMp(party[i].getMaxMp());
                    }
                    needRedraw = true;
                }
            }

            // Only command input, action execution and victory react to keys; defeat ignores them.
            switch (state) {
                case 1: // 指令选择界面
                    switch (key) {
                        case 2: // 上
                            // Up: in target selection it steps back a target; in lists it moves
                            // one row up.
                            switch (this.subState) {
                                case 1: // 选择目标
                                    // Monster targets wrap backward and the do-while stops only on
                                    // a monster that is alive and visible.
                                    if (this.targetMode == 5) {
                                        do {
                                            this.targetCursor--;
                                            if (this.targetCursor < 0) {
                                                this.targetCursor = this.monsterCount
                                                        - 1;
                                            }
                                        } while (isDead(this.monsters[this.targetCursor])
                                                || !this.monsters[this.targetCursor].sprite.isVisible());
                                    } else if (this.targetMode == 1
                                            || this.targetMode == 3) {
                                        // Party targets wrap over all members; the whole-side
                                        // modes ignore the cursor.
                                        if (--this.targetCursor < 0) {
                                            this.targetCursor = this.partySize
                                                    - 1;
                                        }
                                    }
                                    this.updateStatusText();
                                    break;
                                // At the first entry of a page the cursor steps back one to the
                                // last entry of the previous page; otherwise it moves up a row.
                                // With 2 columns and 5 per page, index 5 goes to 4 (page 0) and
                                // index 7 goes to 5.
                                case 2: // 选择技能
                                    // 每页第一个项目向上移到上一页的最后一项
                                    if (this.skillCursorIndex > 0
                                            && (this.skillCursorIndex % this.skillsPerPage == 0)) {
                                        this.skillCursorIndex -= 1;
                                    } else {
                                        this.skillCursorIndex -= this.listColumns;
                                    }
                                    // Moving above the first skill wraps to the last skill and
                                    // page.
                                    if (this.skillCursorIndex < 0) {
                                        // 回到最后一项
                                        this.skillCursorIndex = this.skillCount
                                                - 1;
                                        this.skillPage = this.skillPageCount
                                                - 1;
                                    } else {
                                        this.skillPage =
                                                this.skillCursorIndex / this.skillsPerPage;
                                    }
                                    this.needRedraw = true;
                                    break;
                                case 3: // 选择道具
                                    // Items move a row at a time; moving above the first wraps to
                                    // the last item and page.
                                    this.itemCursorIndex -= this.listColumns;
                                    if (this.itemCursorIndex < 0) {
                                        // 回到最后一项
                                        this.itemCursorIndex = this.itemCount
                                                - 1;
                                        this.itemPage = this.itemPageCount
                                                - 1;
                                    } else {
                                        this.itemPage =
                                                this.itemCursorIndex / this.itemsPerPage;
                                    }
                                    this.needRedraw = true;
                                    break;
                            }
                            break;

                        case 4: // 左
                            switch (this.subState) {
                                case 0: // 选择指令
                                    // Left: commands wrap from 0 to 4.
                                    if (--this.menuCursor < 0) {
                                        this.menuCursor = 4;
                                    }
                                    // Moving off the escape command restores the member prompt
                                    // that the "cannot escape" text replaced.
                                    if (this.escapeAttempt) {
                                        this.updateStatusText();
                                        this.escapeAttempt = false;
                                    }
                                    break;
                                case 1: // 选择目标
                                    // Left in target selection behaves like up.
                                    if (this.targetMode == 5) {
                                        do {
                                            this.targetCursor--;
                                            if (this.targetCursor < 0) {
                                                this.targetCursor = this.monsterCount
                                                        - 1;
                                            }
                                        } while (isDead(this.monsters[this.targetCursor])
                                                || !this.monsters[this.targetCursor].sprite.isVisible());
                                    } else if (this.targetMode == 1
                                            || this.targetMode == 3) {
                                        if (--this.targetCursor < 0) {
                                            this.targetCursor = this.partySize
                                                    - 1;
                                        }
                                    }

                                    this.updateStatusText();
                                    break;
                                case 2: // 选择技能
                                    // Left in a list moves one entry back, stopping at the first.
                                    this.skillCursorIndex--;
                                    if (this.skillCursorIndex < 0) {
                                        this.skillCursorIndex = 0;
                                        this.skillPage = 0;
                                    } else {
                                        this.skillPage =
                                                this.skillCursorIndex / this.skillsPerPage;
                                    }
                                    this.needRedraw = true;
                                    break;
                                case 3: // 选择道具
                                    this.itemCursorIndex--;
                                    if (this.itemCursorIndex < 0) {
                                        this.itemCursorIndex = 0;
                                        this.itemPage = 0;
                                    } else {
                                        this.itemPage =
                                                this.itemCursorIndex / this.itemsPerPage;
                                    }
                                    this.needRedraw = true;
                                    break;
                            }
                            break;
                        case 32: // 右
                            switch (this.subState) {
                                case 0: // 选择指令
                                    // Right: commands wrap from 4 to 0, and targets behave like
                                    // down.
                                    if (++this.menuCursor > 4) {
                                        this.menuCursor = 0;
                                    }
                                    if (this.escapeAttempt) {
                                        this.updateStatusText();
                                        this.escapeAttempt = false;
                                    }
                                    break;
                                case 1: // 选择目标
                                    if (this.targetMode == 5) {
                                        do {
                                            this.targetCursor++;
                                            if (this.targetCursor > this.monsterCount - 1) {
                                                this.targetCursor = 0;
                                            }
                                        } while (isDead(this.monsters[this.targetCursor])
                                                || !this.monsters[this.targetCursor].sprite.isVisible());
                                    } else if (this.targetMode == 1
                                            || this.targetMode == 3) {
                                        if (++this.targetCursor > this.partySize - 1) {
                                            this.targetCursor = 0;
                                        }
                                    }
                                    this.updateStatusText();
                                    break;
                                case 2: // 选择技能
                                    // Right in a list moves one entry forward, stopping at the
                                    // last.
                                    this.skillCursorIndex++;
                                    if (this.skillCursorIndex > this.skillCount - 1) {
                                        this.skillCursorIndex = this.skillCount
                                                - 1;
                                        this.skillPage = this.skillPageCount
                                                - 1;
                                    } else {
                                        this.skillPage =
                                                this.skillCursorIndex / this.skillsPerPage;
                                    }
                                    this.needRedraw = true;
                                    break;
                                case 3: // 选择道具
                                    this.itemCursorIndex++;
                                    if (this.itemCursorIndex > this.itemCount - 1) {
                                        this.itemCursorIndex = this.itemCount
                                                - 1;
                                        this.itemPage = this.itemPageCount - 1;
                                    } else {
                                        this.itemPage =
                                                this.itemCursorIndex / this.itemsPerPage;
                                    }
                                    this.needRedraw = true;
                                    break;
                            }
                            break;
                        case 64: // 下
                            switch (this.subState) {
                                case 1: // 选择目标
                                    if (this.targetMode == 5) {
                                        do {
                                            this.targetCursor++;
                                            if (this.targetCursor > this.monsterCount - 1) {
                                                this.targetCursor = 0;
                                            }
                                        } while (isDead(this.monsters[this.targetCursor])
                                                || !this.monsters[this.targetCursor].sprite.isVisible());
                                    } else if (this.targetMode == 1
                                            || this.targetMode == 3) {
                                        if (++this.targetCursor > this.partySize - 1) {
                                            this.targetCursor = 0;
                                        }
                                    }
                                    this.updateStatusText();
                                    break;
                                case 2: // 选择技能
                                    // 每页最后一个项目向下移到下一页的第一项
                                    if (this.skillCursorIndex > 0
                                            && (this.skillCursorIndex + 1) % this.skillsPerPage == 0) {
                                        // At the last entry of a page the cursor moves to the next
                                        // page's first entry; otherwise down a row. With 5 per
                                        // page, index 4 gives (4 + 1) % 5 == 0 and moves to 5.
                                        this.skillCursorIndex += 1;
                                    } else {
                                        this.skillCursorIndex += this.listColumns;
                                    }
                                    // Moving past the last skill wraps to the first.
                                    if (this.skillCursorIndex > this.skillCount - 1) {
                                        // 回到第一项
                                        this.skillCursorIndex = 0;
                                        this.skillPage = 0;
                                    } else {
                                        this.skillPage =
                                                this.skillCursorIndex / this.skillsPerPage;
                                    }
                                    this.needRedraw = true;
                                    break;
                                case 3: // 选择道具
                                    // Items move a row down and wrap to the first when they pass
                                    // the end.
                                    this.itemCursorIndex += this.listColumns;
                                    if (this.itemCursorIndex > this.itemCount - 1) {
                                        this.itemCursorIndex = 0;
                                        this.itemPage = 0;
                                    } else {
                                        this.itemPage =
                                                this.itemCursorIndex / this.itemsPerPage;
                                    }
                                    this.needRedraw = true;
                                    break;
                            }
                            break;
                        case 256: { // 确定
                            // Remembered so back from target selection returns to the step the
                            // confirm came from.
                            this.prevSubState = this.subState;
                            switch (this.subState) {
                                case 0: // 行动
                                    switch (this.menuCursor) {
                                        case 0: // 攻击
                                            // Attack starts on the first monster that is alive and
                                            // visible.
                                            this.targetCursor = 0;
                                            while (isDead(this.monsters[this.targetCursor])
                                                    || !this.monsters[this.targetCursor].sprite.isVisible()) {
                                                this.targetCursor++;
                                            }
                                            this.targetMode = 5;
                                            this.subState = 1;
                                            this.updateStatusText();
                                            break;
                                        case 1: { // 技能
                                            // Skill: opens the list built fresh from the current
                                            // member's skill ids.
                                            this.subState = 2;
                                            this.needRedraw = true;
                                            this.drawPhase = 2;
                                            // 获取当前队员的技能
                                            Skill skill;
                                            BattleCharacter hero = this.party[this.partyCursor].stats;
                                            this.skillList.removeAllElements();
                                            int count = hero.getSkills().size();
                                            for (int j = 0; j < count; j++) {
                                                skill = new Skill(
                                                        Integer.parseInt((String) hero.getSkills().elementAt(j)));
                                                this.skillList.addElement(skill);
                                            }
                                            // 设置选择的参数
                                            this.skillCount = this.skillList.size();
                                            // Page count is the ceiling of count / per page: 7
                                            // skills at 5 per page gives 1 + 1 = 2; an empty list
                                            // yields 1 page.
                                            this.skillPageCount = this.skillList.size() > 0 ? this.skillList.size()
                                                    / this.skillsPerPage : 1;
                                            if (this.skillList.size() % this.skillsPerPage != 0) {
                                                this.skillPageCount++;
                                            }
                                            this.skillPage = 0;
                                            this.skillCursorIndex = 0;
                                            // The description appears only when the list has
                                            // entries.
                                            if (this.skillList.size() > 0) {
                                                this.updateStatusText();
                                            }
                                            break;
                                        }
                                        case 2: // 道具
                                            // Item: rebuilds the usable list and opens it.
                                            this.subState = 3;
                                            this.needRedraw = true;
                                            this.drawPhase = 3;
                                            this.refreshUsableItems();
                                            if (this.usableItems.size() > 0) {
                                                this.updateStatusText();
                                            }
                                            break;
                                        case 3: // 逃跑
                                            // Escape is flagged before the check, and the flag
                                            // stays set until the command cursor moves.
                                            this.escapeAttempt = true;
                                            // 不允许逃跑
                                            if (this.escapeDisabled) {
                                                // When escape is forbidden only the message changes
                                                // and input continues.
                                                try {
                                                    this.messageText = GameText.cannotEscape();
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                break;
                                            }
                                            this.escapeAttempt = true;
                                            // Success is rolled once here for the whole party.
                                            this.escapeSucceeded = GraphicsUtil.tryEscape(this.party,
                                                    this.monsters);
                                            // 所有队员的行动设为逃跑
                                            for (int j = 0; j < this.partySize; j++) {
                                                // 归还本回合选好的道具
                                                if (j < this.partyCursor && this.party[j].action == 2) {
                                                    // Members before the cursor may hold reserved items;
                                                    // those go back before their actions are
                                                    // overwritten.
                                                    this.inventory.addItem(this.party[j].actionId, 1);
                                                }
                                                this.party[j].action = 3;
                                            }
                                            // Every member's action becomes 3 and the round starts
                                            // at once.
                                            setState((byte) 2);
                                            break;
                                        case 4: { // 自动战斗
                                            // Auto battle: each member attacks with its own attack
                                            // skill, aimed at index 0; phase 0 later moves the aim
                                            // past dead or hidden monsters.
                                            this.autoBattle = true;
                                            // 所有队员使用普通攻击
                                            for (int j = 0; j < this.partySize; j++) {
                                                // Reserved items are returned here too.
                                                if (j < this.partyCursor && this.party[j].action == 2) {
                                                    this.inventory.addItem(this.party[j].actionId, 1);
                                                }
                                                this.party[j].action = 0;
                                                this.party[j].actionId = this.party[j].stats.getAttackSkill();
                                                this.party[j].target = 0;
                                            }
                                            // With autoBattle set, later rounds keep returning to
                                            // state 2.
                                            setState((byte) 2);
                                            break;
                                        }
                                    }
                                    break;

                                case 1: // 选择目标
                                    // Target confirm: the chosen command becomes the action and
                                    // the cursor becomes the target.
                                    BattleEffect actorInfo = this.party[this.partyCursor];
                                    // 行动
                                    actorInfo.action = (byte) this.menuCursor;
                                    // 目标
                                    actorInfo.target = this.targetCursor;
                                    // 目标是否有效
                                    if (actorInfo.action == 2) {
                                        // Items and skills in mode 1 need a living member and in
                                        // mode 3 a dead one. A wrong choice shows a message, stays
                                        // in target selection and points prevSubState at the list
                                        // so back reopens it.
                                        if (this.pendingItem.targetMode == 1) {
                                            if (isDead(this.party[this.targetCursor])) {
                                                this.messageText = GameText.invalidTarget();
                                                this.prevSubState = 3;
                                                break;
                                            }
                                        } else if (this.pendingItem.targetMode == 3) {
                                            if (!isDead(this.party[this.targetCursor])) {
                                                this.messageText = GameText.invalidTarget();
                                                this.prevSubState = 3;
                                                break;
                                            }
                                        }
                                    } else if (actorInfo.action == 1) {
                                        if (this.pendingSkill.targetMode == 1 && isDead(this.party[this.targetCursor])) {
                                            this.messageText = GameText.invalidTarget();
                                            this.prevSubState = 2;
                                            break;
                                        }
                                        if (this.pendingSkill.targetMode == 3 && !isDead(this.party[this.targetCursor])) {
                                            this.messageText = GameText.invalidTarget();
                                            this.prevSubState = 2;
                                            break;
                                        }
                                    }
                                    // The item is reserved now and handed back at the start of
                                    // state 2; phase 1 removes it again when the action runs.
                                    if (actorInfo.action == 2) {
                                        this.inventory.removeItem(this.pendingItem.id, 1);
                                        actorInfo.actionId = this.pendingItem.id;
                                        this.pendingItem = null;
                                    } else if (actorInfo.action == 0) {
                                        // 角色默认的攻击
                                        actorInfo.actionId = actorInfo.stats.getAttackSkill();
                                    } else if (actorInfo.action == 1) {
                                        // Action 0 uses the member's attack skill id; skills store
                                        // the chosen skill id, and the pending pointer is cleared.
                                        actorInfo.actionId = this.pendingSkill.id;
                                        this.pendingSkill = null;
                                    }
                                    // 设置下一个队员的行动
                                    do {
                                        // Advances to the next member who can act and is alive.
                                        // The last member starts state 2 instead; the lines after
                                        // the loop still run and redraw with the status panel.
                                        this.subState = 0;
                                        if (this.partyCursor == this.partySize - 1) {
                                            setState((byte) 2);
                                            break;
                                        }
                                        this.partyCursor++;
                                    } while (!isActive(this.party[this.partyCursor])
                                            || isDead(this.party[this.partyCursor]));

                                    this.updateStatusText();
                                    this.menuCursor = 0;
                                    this.needRedraw = true;
                                    // drawPhase follows subState, which is now 0, so the status
                                    // panel returns.
                                    this.drawPhase = this.subState;
                                    break;

                                case 2: // 选择技能
                                    // Skills the member cannot afford do nothing on confirm; the
                                    // list stays open.
                                    if (this.skillList.size() > 0) {
                                        this.pendingSkill = (Skill) this.skillList.elementAt(this.skillCursorIndex);
                                        this.targetMode = this.pendingSkill.targetMode;
                                        // MP是否够
                                        if (this.party[this.partyCursor].stats.getMp() >= this.pendingSkill.mpCost) {
                                            // Monster targeting starts on the first living,
                                            // visible monster.
                                            this.targetCursor = 0;
                                            if (this.targetMode == 5) {
                                                while (isDead(this.monsters[this.targetCursor])
                                                        || !this.monsters[this.targetCursor].sprite.isVisible()) {
                                                    this.targetCursor++;
                                                }
                                            }
                                            this.subState = 1;
                                            this.updateStatusText();
                                        }
                                    }
                                    break;

                                case 3: // 选择道具
                                    if (this.usableItems.size() > 0) {
                                        // Same target start as skills; the status panel is shown
                                        // while the target is chosen.
                                        this.pendingItem = (Item) this.usableItems.elementAt(
                                                this.itemCursorIndex);
                                        this.targetMode = this.pendingItem.targetMode;
                                        this.targetCursor = 0;
                                        if (this.targetMode == 5) {
                                            while (isDead(this.monsters[this.targetCursor])
                                                    || !this.monsters[this.targetCursor].sprite.isVisible()) {
                                                this.targetCursor++;
                                            }
                                        }
                                        this.subState = 1;
                                        this.updateStatusText();
                                        // 更新显示
                                        this.needRedraw = true;
                                        this.drawPhase = 0;
                                    }
                                    break;
                            }
                            break;
                        }
                        case 2048: // 返回
                            // Back key.
                            switch (this.subState) {
                                case 0: // 返回上一个队员
                                    // Steps back one member only if that member can act and is
                                    // alive, returning an item it reserved; otherwise the cursor
                                    // is restored, so back never skips over members.
                                    if (this.partyCursor > 0) {
                                        this.partyCursor--;
                                        if (isActive(this.party[this.partyCursor])
                                                && !isDead(this.party[this.partyCursor])) {
                                            // 归还没有使用的道具
                                            if (this.party[this.partyCursor].action == 2) {
                                                Item item = ItemDatabase.getItem(
                                                        this.party[this.partyCursor].actionId);
                                                this.inventory.addItem(item.id, 1);
                                            }
                                        } else {
                                            this.partyCursor++;
                                        }
                                    }
                                    this.updateStatusText();
                                    break;
                                case 1:// 选择目标
                                    // Returns to the command bar, skill list or item list
                                    // depending on where the target step began.
                                    this.subState = this.prevSubState;
                                    this.needRedraw = true;
                                    this.drawPhase = this.subState;
                                    this.updateStatusText();
                                    break;
                                case 2: // 选择技能
                                case 3:// 选择道具
                                    // Closing a list returns to the command bar.
                                    this.subState = 0;
                                    this.needRedraw = true;
                                    this.drawPhase = this.subState;
                                    this.updateStatusText();
                                    break;
                            }
                            break;
                    }
                    break;

                case 2: { // 作战状态
                    // 取消自动战斗
                    if (key == 2048 && autoBattle) {
                        // During actions the back key only cancels auto battle, unless the revive
                        // prompt is open.
                        autoBattle = false;
                    }

                    // Revive prompt: accept (512) attempts the purchase and, on success, restores
                    // every member to full HP and MP; decline (2048) goes to defeat.
                    if (reviveOffered) {
                        if (key == 512) {
                            if (PurchaseScreen.tryPurchase(gameCanvas, "\u6b7b\u4ea1\u590d\u6d3b", PurchaseScreen.moneyCode, 200)) {
                                for (int j = 0; j < partySize; ++j) {
                                    party[j].stats.setHp(party[j].getMaxHp());
                                    party[j].stats.setMp(party[j].getMaxMp());
                                    party[j].refresh();
                                }

                                // With members alive again, the next phase 2 update no longer sees
                                // a wiped party and play continues.
                                reviveOffered = false;
                                needRedraw = true;
                            }

                            // The static key code is cleared after each prompt key.
                            GameCanvas.keyCode = 0;
                        }

                        if (key == 2048) {
                            reviveOffered = false;
                            setState((byte) 4);
                            GameCanvas.keyCode = 0;
                        }
                    }
                    break;
                }
                case 3: // 胜利状态
                    // Any key advances the victory messages; passing the last one ends the battle.
                    if (key != 0) {
                        if (++messageIndex > messageLog.size() - 1) {
                            endBattle();
                            System.gc();
                        }
                        // Plays the extra jingle when the message it marks is reached.
                        if (messageIndex == levelUpMessageIndex) {
                            playMusic("2201005.mid", 1);
                        }
                    }
                    break;
            }
            // Only a real key restarts the input delay.
            if (key != 0) {
                holdTicks = 0;
            }
        }
    }

    /**
     * 是否阵亡
     */
    private static boolean isDead(BattleEffect unit) {
        // Condition 2 is the only dead state checked anywhere in this class.
        if (unit.getCondition() == 2) {
            return true;
        }
        return false;
    }

    /**
     * 是否可以行动
     */
    private static boolean isActive(BattleEffect unit) {
        // A null unit counts as unable to act.
        if (unit == null) {
            return false;
        }
        if (!unit.canAct()) {
            return false;
        }
        return true;
    }

    /**
     * 刷新处理
     */
    final void update() {
        // Command input only advances the status icon blink.
        if (state == 1) {
            advanceBlinkTimer();
        } else if (state == 2) {
            advanceBlinkTimer();
            BattleEffect currUnit;
            // Each phase does one step per update and sets the next phase.
            switch (phase) {
                case 0: // 设置当前行动单位
                    // The row's side chooses the array and the index selects the unit.
                    if (turnOrder[turnIndex][0] == 0) {
                        activeUnit = party[turnOrder[turnIndex][1]];
                        actorSide = 0;
                    } else if (turnOrder[turnIndex][0] == 1) {
                        activeUnit = monsters[turnOrder[turnIndex][1]];
                        actorSide = 1;
                    }
                    // A unit that can still act is re-checked for status 4; one already stopped
                    // stays stopped for the rest of the round.
                    if (activeUnit.canAct()) {
                        activeUnit.setCanAct(!BattleUtil.hasStatus(activeUnit.getStatusEffects(), 4));
                    }
                    // 已阵亡或已消失则跳过
                    if (isDead(activeUnit) || !activeUnit.sprite.isVisible()) {
                        // Dead or hidden units skip straight to the next turn with no status step.
                        activeUnit.statusProcessed = false;
                        phase = 3;
                    } else {
                        // 不能行动
                        if (!isActive(activeUnit)) {
                            // A unit that cannot act goes to phase 2, where actionFrames is
                            // already below zero from the previous action, so only its status step
                            // runs.
                            activeUnit.statusProcessed = false;
                            phase = 2;
                            break;
                        }

                        // A failed party escape also sends every party unit to the status step
                        // only.
                        if (actorSide == 0) {
                            if (skippedSide == 2) {
                                activeUnit.statusProcessed = false;
                                phase = 2;
                                break;
                            }
                        } else {
                            if (skippedSide == 1) {
                                activeUnit.statusProcessed = false;
                                phase = 2;
                                break;
                            }
                        }
                        // Cleared so phase 2 applies the action result before the status step.
                        activeUnit.statusProcessed = false;
                        phase = 1; // 行动的阶段
                        // Attacks and skills both resolve through a Skill built from actionId,
                        // which supplies the target mode and the animation id.
                        if (activeUnit.action == 1
                                || activeUnit.action == 0) {
                            pendingSkill = new Skill(
                                    activeUnit.actionId);
                            targetMode = pendingSkill.targetMode;
                            actionId = pendingSkill.actionId;
                            // 目标已阵亡时选择下一个
                            switch (targetMode) {
                                // Dead targets are replaced by scanning forward with wraparound:
                                // with 3 members and target 2 dead, it moves to 0, then further if
                                // 0 is dead too.
                                case 1:
                                    while (isDead(party[activeUnit.target])) {
                                        activeUnit.target = (activeUnit.target + 1)
                                                % partySize;
                                    }
                                    break;
                                // Monster targets also skip hidden monsters.
                                case 5:
                                    while (isDead(monsters[activeUnit.target])
                                            || !monsters[activeUnit.target].sprite.isVisible()) {
                                        activeUnit.target = (activeUnit.target + 1)
                                                % monsterCount;
                                    }
                                    break;
                            }
                            if (pendingSkill == null) {
                                phase = 2;
                            }
                            break;
                        } else if (activeUnit.action == 2) {
                            // Items resolve through the item database; retargeting works as for
                            // skills.
                            pendingItem = ItemDatabase.getItem(activeUnit.actionId);
                            targetMode = pendingItem.targetMode;
                            actionId = pendingItem.actionId;
                            // 目标已阵亡时选择下一个
                            switch (targetMode) {
                                case 1:
                                    while (isDead(party[activeUnit.target])) {
                                        activeUnit.target = (activeUnit.target + 1)
                                                % partySize;
                                    }
                                    break;
                                case 5:
                                    while (isDead(monsters[activeUnit.target])
                                            || !monsters[activeUnit.target].sprite.isVisible()) {
                                        activeUnit.target = (activeUnit.target + 1)
                                                % monsterCount;
                                    }
                                    break;
                            }
                            if (pendingItem == null) {
                                phase = 2;
                            }
                            break;
                        } // 逃跑
                        else if (activeUnit.action == 3) {
                            // Party escape was resolved when the round began, so these units only
                            // do their status step.
                            if (actorSide == 0) {
                                phase = 2;
                                break;
                            }
                            if (actorSide == 1) {
                                // 怪物逃跑
                                actionStartTime = System.currentTimeMillis();
                                // A monster escape rolls now and shows its own message for 500 ms
                                // in phase 5.
                                monsterEscaped = GraphicsUtil.tryEscape(party, monsters);
                                phase = 5;
                                if (monsterEscaped) {
                                    messageText = activeUnit.stats.getName()
                                            + GameText.escapeSuccess();
                                    // 逃跑的怪物闪烁消失
                                    unitPixels[turnOrder[turnIndex][1]] = loadMonsterPixels(
                                            activeUnit, activeUnit.stats.imageFile, 0);
                                    flashTimer = 5;
                                    hitFlash[turnOrder[turnIndex][1]] =
                                            true;
                                    effectActive = true;
                                } else {// 逃跑失败
                                    messageText = activeUnit.stats.getName()
                                            + GameText.escapeFail();
                                }
                                break;
                            }
                        } else if (activeUnit.action == 5) {
                            // Action 5 means no command was given this round.
                            phase = 2;
                            break;
                        }
                    }
                    break;

                // Pays the cost, loads the effect, calculates damage, then starts the animation.
                case 1: { // 行动开始
                    // 使用技能消耗MP
                    if (activeUnit.action == 1) {
                        // MP cannot go below 0: 8 MP minus a cost of 12 leaves 0.
                        int remainMp =
                                (activeUnit.stats.getMp() - pendingSkill.mpCost);
                        activeUnit.stats.setMp(
                                (remainMp < 0 ? 0 : remainMp));
                        // 队员更新状态栏
                        if (turnOrder[turnIndex][0] == 0) {
                            // A party member using a skill shows portrait condition 3 and the
                            // status panel is repainted.
                            activeUnit.setCondition((byte) 3);
                            needRedraw = true;
                            drawPhase = 0;
                        }
                    } // 使用道具
                    else if (activeUnit.action == 2) {
                        // The item reserved during input is consumed here.
                        inventory.removeItem(pendingItem.id, 1);
                    }
                    // A failed effect load is logged; damage is still calculated so the turn can
                    // finish.
                    try {
                        loadActionEffect();
                    } catch (Exception e) {
                        System.err.println("load effect err!!");
                        e.printStackTrace();
                    }

                    prepareDamageDisplay();
                    // Numbers stay hidden until the animation frames run out.
                    damageReady = false;
                    phase = 2;
                    break;
                }
                // Runs until animation, numbers and flash are all finished, then checks the
                // outcome and runs the unit's status step once.
                case 2:
                    // 闪烁效果结束
                    if (effectActive && --flashTimer == 0) {
                        // All flash flags are cleared together when the shared timer ends.
                        for (int i = 0; i < hitFlash.length; i++) {
                            hitFlash[i] = false;
                            effectActive = hitFlash[i];
                        }
                    }
                    boolean over;
                    // 数值显示的倒计时
                    if (damageReady) {
                        // Numbers finish when every live slot's countdown reaches zero.
                        over = true;
                        for (int i = 0; i < damageCount; i++) {
                            if (--damageRows[i][4] > 0) {
                                over = false;
                            }
                        }
                        // On the first pass the action's result is applied; on the pass after a
                        // status step the unit is refreshed and, if a monster died from it, its
                        // flash starts.
                        if (over) {
                            damageCount = 0;
                            if (!activeUnit.statusProcessed) {
                                applyPendingAction();
                            } else {
                                activeUnit.refresh();
                                if (activeUnit.getSide() == 1) {
                                    if (isDead(activeUnit)) {
                                        unitPixels[turnOrder[turnIndex][1]] = loadMonsterPixels(
                                                activeUnit, activeUnit.stats.imageFile, 0);
                                        flashTimer = 5;
                                        hitFlash[turnOrder[turnIndex][1]] =
                                                true;
                                        effectActive = true;
                                    }
                                }
                            }
                            // Numbers are gone and the status panel is repainted with the new
                            // values.
                            damageReady = false;
                            needRedraw = true;
                            drawPhase = 0;
                        }
                    }
                    // actionFrames goes 1 to 0 on the last animation frame and below zero after
                    // it.
                    --actionFrames;
                    // Exactly at zero the numbers start.
                    if (actionFrames == 0) {
                        damageReady = true;
                        // 是否显示伤害数据
                        if (activeUnit.action == 2) {
                            // Items with no HP or MP effect and skills with power 0 show no
                            // numbers; a count of 0 makes the next countdown finish immediately.
                            if (pendingItem.hpEffect == 0
                                    && pendingItem.mpEffect == 0) {
                                damageCount = 0;
                            }
                        } else {
                            if (pendingSkill.power == 0) {
                                damageCount = 0;
                            }
                        }
                        activeUnit.refresh();
                        // 清空无用数据
                        actionEffectImg = null;
                        // Effect sprites and scripts are released after each action.
                        targetEffectImg = null;
                        multiEffectImgs = null;
                        AnimScript.scripts = null;
                        System.gc();
                    }
                    // Outcome checks wait until the animation, numbers and flashes have all ended.
                    // Victory is checked before defeat, so a round that empties both sides counts
                    // as a win.
                    if (actionFrames < 0 && !damageReady && !effectActive) {
                        if (battleAbort) {
                            phase = 3;
                        } else if (isFieldClear()) // 胜利
                        {
                            setState((byte) 3);
                        } else if (isPartyDefeated()) // 败北
                        {
                            // A wiped party is offered revival unless auto battle is on, which
                            // goes straight to defeat. The offer is re-raised each frame until
                            // answered.
                            if (!autoBattle) {
                                reviveOffered = true;
                            } else {
                                setState((byte) 4);
                            }
                        } else if (activeUnit.statusProcessed) {
                            // The status step has run, so the turn ends.
                            phase = 3; // 行动结束
                        } else {
                            // Status step, done once per unit turn: poison damage, then status
                            // timers.
                            activeUnit.statusProcessed = true;
                            // 中毒
                            currUnit = activeUnit;
                            int poisonPercent;
                            // Poison takes a percentage of maximum HP: 200 maximum HP at 10
                            // percent loses 20.
                            if ((poisonPercent = BattleUtil.getPoisonPercent(
                                    currUnit.statusEffects)) != 0) {
                                int poisonHp = currUnit.getMaxHp() * poisonPercent
                                        / 100;
                                currUnit.stats.setHp(currUnit.stats.getHp()
                                        - poisonHp);
                                // 更新数据显示
                                this.damageReady = true;
                                // The poison number reuses slot 0; the unit's side picks the
                                // direction, so it drops on party members and rises on monsters.
                                this.damageCount = 1;
                                this.damageShown[0] = true;
                                this.damageHit[0] = true;
                                this.actionCritical = false;
                                this.addDamageNumber(0, poisonHp, currUnit.sprite,
                                        currUnit.getSide());
                            }
                            // Status timers advance with the current round number.
                            BattleUtil.updateStatuses(currUnit.statusEffects,
                                    this.battleRound);
                            // Without poison there is no countdown, so the unit is refreshed now;
                            // with poison the refresh happens when its number finishes.
                            if (poisonPercent == 0) {
                                currUnit.refresh();
                            }
                        }
                    }
                    break;
                // Moves to the next row, or closes the round.
                case 3: {
                    // After the last row the round counter advances.
                    if (++turnIndex == turnCount) { // 所有的行动结束
                        battleRound++; // 下一个回合
                        // Normal rounds go back to command input; auto battle and abort run
                        // another action round with the stored actions.
                        if (!autoBattle && !battleAbort) {
                            setState((byte) 1);
                            skippedSide = 0;
                        } else {
                            setState((byte) 2);
                        }
                    } else {
                        // Each turn passes through the scripted effects first.
                        phase = 4;
                    }
                    break;
                }
                case 4: {
                    // Runs every enabled step of every active group once, in order, and disables
                    // it afterwards.
                    if (effectsPending) {
                        for (int i = 0; i < effectList.size(); i++) {
                            EffectGroup group =
                                    (EffectGroup) effectList.elementAt(i);
                            if (group.isActive()) {
                                boolean active = false;
                                for (int j = 0; j < group.parts.size(); j++) {
                                    EffectStep effect =
                                            (EffectStep) group.parts.elementAt(j);
                                    if (effect.isEnabled()) {
                                        // The kind number selects the step's method; kinds with no
                                        // case do nothing.
                                        switch (effect.kind) {
                                            case 0:
                                                effect.endBattle();
                                                effect.disable(false);
                                                break;
                                            case 1:
                                                effect.showMessage();
                                                effect.disable(false);
                                                break;
                                            case 2:
                                                effect.changeMusic();
                                                effect.disable(false);
                                                break;
                                            case 3:
                                                effect.reloadBackground();
                                                effect.disable(false);
                                                break;
                                            case 4:
                                                effect.changeHeroStat();
                                                effect.disable(false);
                                                break;
                                            case 5:
                                                effect.changeAllyStatus();
                                                effect.disable(false);
                                                break;
                                            case 6:
                                                effect.changeAllyHp();
                                                effect.disable(false);
                                                break;
                                            case 7:
                                                effect.changeAllyMp();
                                                effect.disable(false);
                                                break;
                                            case 8:
                                                effect.transformEnemy();
                                                effect.disable(false);
                                                break;
                                            case 9:
                                                effect.returnHeldItem();
                                                effect.disable(false);
                                                break;
                                            case 10:
                                                effect.changeEnemyHp();
                                                effect.disable(false);
                                                break;
                                            case 11:
                                                effect.changeEnemyMp();
                                                effect.disable(false);
                                                break;
                                            case 12:
                                                effect.changeSkill();
                                                effect.disable(false);
                                                break;
                                            case 13:
                                                effect.changeEnemyStat();
                                                effect.disable(false);
                                                break;
                                            case 15:
                                                effect.revealEnemy();
                                                effect.disable(false);
                                                break;
                                            case 16:
                                                effect.changeEnemyStatus();
                                                effect.disable(false);
                                                break;
                                            case 17:
                                                effect.resetAllies();
                                                effect.disable(false);
                                                break;
                                            case 18:
                                                effect.resetEnemies();
                                                effect.disable(false);
                                                break;
                                            case 19:
                                                effect.replaceActor();
                                                effect.disable(false);
                                                break;
                                            case 20:
                                                effect.playSprite();
                                                effect.disable(false);
                                                break;
                                            case 21:
                                                effect.shakeLayer();
                                                effect.disable(false);
                                                break;
                                            case 22:
                                                effect.executeAction();
                                                effect.disable(false);
                                                break;
                                            case 23:
                                                effect.requestAbort();
                                                effect.disable(false);
                                                break;
                                            case 24:
                                                effect.cancelAbort();
                                                effect.disable(false);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    // 是否仍在播放
                                    active |= effect.isEnabled();
                                }
                                // 效果已经结束
                                if (!active) {
                                    // A group whose steps all report disabled stops being active.
                                    group.active = false;
                                }
                            }
                        }
                        // Once no group is active this phase only moves on.
                        effectsPending = EffectGroup.hasActive(effectList);
                        needRedraw = true; // 重绘
                        drawPhase = 0;
                    }
                    // Next the unit in the current row acts.
                    phase = 0; // 下一个单位行动
                    // Round 0 runs only effects: the turn index jumps to the last row so phase 3
                    // closes the round at once.
                    if (battleRound == 0) {
                        // 第一回合直接结束
                        turnIndex = turnCount - 1;
                        phase = 3;
                    }
                    break;
                }
                // Waits 500 ms so the escape message stays up.
                case 5: // 逃跑
                    actionNowTime = System.currentTimeMillis();
                    if (actionNowTime - actionStartTime > 500) {
                        if (escapeAttempt) {
                            // A successful party escape revives dead members at 1 HP and ends the
                            // battle.
                            if (escapeSucceeded) {
                                // 阵亡的队员恢复1生命值
                                for (int i = 0; i < partySize; i++) {
                                    if (isDead(party[i])) {
                                        party[i].stats.setHp(1);
                                    }
                                }
                                endBattle();
                                System.gc();
                            } else {
                                // A failed escape resumes the round through the effect phase, and
                                // the flag is cleared.
                                phase = 4;
                                escapeAttempt = false;
                            }
                        } else {
                            // 逃跑的怪物隐藏
                            if (monsterEscaped) {
                                // An escaped monster is hidden, so isFieldClear stops counting it;
                                // phase 2 then runs its status step.
                                activeUnit.sprite.setVisible(false);
                            }
                            phase = 2;
                        }
                    }
                    break;
            }
        } else if (state == 4) // 失败
        {
            // Defeat lasts 40 updates, about 1.3 seconds at the 33 ms frame delay.
            if (++snapshotFrames > 40) {
                endBattle();
                // 手动释放内存
                System.gc();
            }
        }
    }

    /**
     * 加载资源并运行战斗循环
     */
    public final void run() {
        // The loading loop does one step per pass and redraws the curtain; step 10 sets state 2,
        // which ends it.
        while (state == 0) {
            switch (loadStep) {
                case 0: { // 初始化资源
                    // Step 0: the team's monsters, background and music.
                    try {
                        // 取得怪物信息
                        Vector info = new BattleDataLoader().loadTeam(
                                this.teamNo);
                        // Layout: count first, then one {monster id, x, y} triple per monster; {2,
                        // 7,30,40, 9,60,50} is two monsters.
                        int[] monsterNumbers = (int[]) info.elementAt(0);
                        // The background image fills one frame, since frame size 0,0 means whole
                        // image.
                        String bgName = (String) info.elementAt(1);
                        this.backgroundImg = loadSprite(this.backgroundImg,
                                "battle/background/",
                                bgName, 0, 0);
                        this.backgroundImg.setPosition(SoundManager.backgroundX, SoundManager.backgroundY);
                        // 背景音乐
                        this.backgroundName = (String) info.elementAt(2);
                        // 怪物数目
                        this.monsterCount = monsterNumbers[0];
                        // monsterCount comes from the first entry.
                        this.monsters = new BattleEffect[this.monsterCount];
                        // 创建各个怪物
                        for (int i = 0; i < this.monsterCount; i++) {
                            // Each monster's triple starts at index i * 3 + 1.
                            int monsterNo = monsterNumbers[i * 3 + 1];
                            int x = monsterNumbers[i * 3 + 2] + SoundManager.offsetX;
                            int y = monsterNumbers[i * 3 + 3] + SoundManager.offsetY;

                            this.monsters[i] = new BattleEffect();
                            this.monsters[i].setSide(1);
                            // loadMonsterData sets the bounds from the file; the screen offsets
                            // are added to them afterwards.
                            this.monsters[i].stats = loadMonsterData(
                                    monsterNo, this.monsters[i]);
                            this.monsters[i].setBaseX(x);
                            this.monsters[i].setBaseY(y);
                            int[] monsterRange = this.monsters[i].getBounds();
                            monsterRange[0] += SoundManager.offsetX;
                            monsterRange[1] += SoundManager.offsetY;
                            monsterRange[2] += SoundManager.offsetX;
                            monsterRange[3] += SoundManager.offsetY;
                            this.monsters[i].setBounds(monsterRange);
                            // Called after the bounds are final.
                            this.monsters[i].refresh();
                        }
                    } catch (Exception e) {
                        // A failed team load is logged with the team and count reached.
                        System.out.println(
                                "iMonsterTeamNo = " + this.teamNo);
                        System.err.println(
                                "iMonsterCount = " + this.monsterCount);
                        e.printStackTrace();
                    }

                    ++loadStep;
                    break;
                }
                case 1: { // 初始化战斗数据
                    // Step 1: clears abort and loads the scripted effects for this team.
                    this.battleAbort = false;
                    // 怪物的效果
                    this.effectList = new BattleDataLoader().loadEffects(
                            this.teamNo);
                    // Decides whether phase 4 has anything to run.
                    this.effectsPending = EffectGroup.hasActive(
                            this.effectList);
                    ++loadStep;
                    break;
                }
                case 2: // 创建队员的战斗单位
                    // Step 2: party units must exist before step 3 sizes arrays from partySize.
                    this.buildPlayerParty();
                    ++loadStep;
                    break;
                case 3: { // 行动顺序与伤害显示的数据
                    // Step 3: one turn row per unit.
                    this.turnCount = this.partySize + this.monsterCount;
                    this.turnOrder = new int[this.turnCount][3];

                    // Per-target arrays are sized to the larger side so any target index fits; 3
                    // members and 5 monsters gives 5.
                    int unitCount =
                            (this.partySize >= this.monsterCount ? this.partySize
                            : this.monsterCount);
                    this.hitFlash = new boolean[unitCount];
                    this.damageShown = new boolean[unitCount];
                    this.damageHit = new boolean[unitCount];
                    this.damageDisplayed = new boolean[unitCount];
                    this.damageRows = new int[unitCount][5];
                    // 8 digit slots per number: slot 0 stays unused and up to 7 digits follow.
                    this.damageDigits = new int[unitCount][8];
                    // Filled per monster by loadActionEffect and death handling.
                    this.unitPixels = new int[this.monsterCount][];
                    this.battleRound = 0;
                    this.blinkTimer = 15;
                    this.blinkFrame = 0;

                    // Builds the first turn order while state stays 0, so loading continues.
                    this.setState((byte) 0);
                    ++loadStep;
                    break;
                }
                case 4: // 系统图片
                    // Steps 4 to 8 load interface images; a frame size of 0,0 loads a whole image
                    // as one frame.
                    this.commandBarImg = loadSprite(this.commandBarImg, "battle/",
                            "command_bottom.png", 0, 0);
                    this.commandSelectImg = loadSprite(this.commandSelectImg,
                            "battle/", "command_select.png",
                            23, 12);
                    this.fingerImg = loadSprite(this.fingerImg, "battle/",
                            "finger.png", 15, 14);
                    // 红、蓝条
                    this.barRedImg = loadSprite(this.barRedImg, "current/",
                            "bar_red.png", 1, 3);
                    // Bars are drawn one pixel column at a time from 1×3 frames.
                    this.barBlueImg = loadSprite(this.barBlueImg, "current/",
                            "bar_blue.png", 1, 3);
                    this.redNumberImg = loadSprite(this.redNumberImg, "current/",
                            "red_number_s.png", 7, 7);
                    ++loadStep;
                    break;
                case 5: // 数字图片
                    // Number sheets hold one digit per frame.
                    this.greenNumberImg = loadSprite(this.greenNumberImg, "current/",
                            "green_number_m.png", 7, 10);
                    this.whiteNumberSmallImg = loadSprite(this.whiteNumberSmallImg, "current/",
                            "white_number_s.png", 7, 7);
                    this.whiteNumberMediumImg = loadSprite(this.whiteNumberMediumImg, "current/",
                            "white_number_m.png", 7, 10);
                    this.whiteNumberLargeImg = loadSprite(this.whiteNumberLargeImg, "current/",
                            "white_number_l.png", 9, 13);
                    ++loadStep;
                    break;
                case 6:
                    this.missImg = loadSprite(this.missImg, "battle/",
                            "miss.png", 0, 0);
                    this.barImg = loadSprite(this.barImg, "battle/",
                            "bar.png", 0, 0);
                    this.stateBgImg = loadSprite(this.stateBgImg, "battle/",
                            "state_bg.png", 0, 0);
                    // Made visible for the panel painting.
                    this.stateBgImg.setVisible(true);

                    ++loadStep;
                    break;
                case 7:
                    this.msgBgImg = loadSprite(this.msgBgImg, "battle/",
                            "msg_bg.png", 0, 0);
                    this.mpCostImg = loadSprite(this.mpCostImg, "battle/",
                            "mp_cost.png", 0, 0);
                    this.stateIconImg = loadSprite(this.stateIconImg, "battle/",
                            "state_icon.png", 15, 20);

                    ++loadStep;
                    break;
                case 8:
                    // Icon sheets share one frame per icon number.
                    this.itemIconImg = loadSprite(this.itemIconImg, "current/",
                            "item_icon.png", 13, 13);
                    this.skillIconImg = loadSprite(this.skillIconImg, "current/",
                            "skill_icon.png", 13, 13);
                    this.infoUpDownImg = loadSprite(this.infoUpDownImg, "info/",
                            "info_updown.png", 11, 7);
                    // Translucent highlight buffer for the selected list entry.
                    this.selectHighlightPixels = createFilledPixels(
                            this.highlightWidth,
                            this.highlightHeight, 0x88571F0F);
                    // Revive prompt images are loaded ahead so the prompt can appear at once.
                    this.reviveBackImg = TitleScreen.loadImage("/images/service/buy_confirm.png");
                    this.reviveImg = TitleScreen.loadImage("/images/service/buy_relive.png");

                    ++loadStep;
                    break;
                case 9: // 初始背包道具栏
                    // Step 9: empty lists, the damage calculator and the shared inventory.
                    this.usableItems = new Vector();
                    this.usableItemCounts = new Vector();
                    this.skillList = new Vector();
                    this.actionSelector = new GraphicsUtil();

                    // Items reserved and consumed in battle act directly on this inventory.
                    this.inventory =
                            RPGMIDlet.instance.inventory;
                    ++loadStep;
                    break;
                case 10: // 播放背景音乐
                    // Step 10: background music loops without end; entering state 2 ends loading
                    // and starts round 0, which runs only scripted effects.
                    this.playMusic(this.backgroundName, -1);
                    this.setState((byte) 2);
                    break;
            }
            // Drawn after every step, using the new loadStep as band height.
            clearScreen();
            gameCanvas.flushScreen();
        }
        // Main loop: draw, update, input, flush and a 33 ms pause, until endBattle sets
        // battleEnded.
        while (!battleEnded) {
            try {
                // Command input, action and victory draw the full scene each frame.
                switch (state) {
                    case 1:// 指令
                    case 2:// 作战
                    case 3:// 胜利
                        draw();
                        break;
                    case 4: {// 失败
                        // Defeat draws normally for the first 8 frames and then stops redrawing.
                        if (snapshotFrames <= 8) {
                            this.draw();
                            break;
                        }
                        // 逐渐变暗
                        if (this.snapshotFrames % 3 == 0) {
                            // Every third frame another translucent black layer goes over the
                            // frozen scene, so the screen darkens gradually.
                            this.graphics.drawRGB(
                                    this.snapshotPixels, 0,
                                    this.snapshotWidth, SoundManager.backgroundX,
                                    SoundManager.backgroundY, this.snapshotWidth,
                                    this.snapshotHeight, true);
                        }
                        break;
                    }
                }
                // 刷新
                update();
                // 处理输入
                processKey();
                // Update runs before input, so state changes from a key take effect on the next
                // frame.
                gameCanvas.flushScreen();

                // About 30 frames a second.
                Thread.sleep(33);
            } catch (Exception e) {
                // Errors are logged and the loop keeps running.
                System.err.println("run err!");
                e.printStackTrace();
            }
        }
    }

    /**
     * 行动顺序
     */
    private void buildTurnOrder(byte order) {
        int i;
        int j;
        int tag;
        int[] tmp;
        // 0 sorts by speed, 1 shuffles, 2 and 3 rebuild the rows with a random speed change, party
        // first or monsters first.
        switch (order) {
            case 0: // 速度快的优先
                // Bubble sort, highest speed first. Only strictly lower speeds swap, so ties keep
                // their order: speeds [8,12,12] become [12,12,8] with the two 12s unchanged.
                for (i = 0; i < turnCount - 1; i++) {
                    for (j = 0; j < turnCount - 1 - i; j++) {
                        if (turnOrder[j][2] < turnOrder[j + 1][2]) {
                            tmp = turnOrder[j];
                            turnOrder[j] = turnOrder[j + 1];
                            turnOrder[j + 1] = tmp;
                        }
                    }
                }
                break;
            case 1: // 随机排列
                // Speed keys are zeroed first because a row counts as free while its speed column
                // is 0.
                for (i = 0; i < turnCount; i++) {
                    turnOrder[i][2] = 0;
                }

                for (i = 0; i < turnCount; i++) {
                    // Each unit takes a random start row and probes forward, wrapping, to the next
                    // free row.
                    for (tag = (random.nextInt() >>> 16)
                            % turnCount; turnOrder[tag][2]
                            != 0; tag = (tag + 1) % turnCount) {
                    }
                    // The first partySize units are members, the rest monsters; each placed row
                    // gets its real speed, marking it taken.
                    if (i < partySize) {
                        turnOrder[tag][0] = 0;
                        turnOrder[tag][1] = i;
                        turnOrder[tag][2] = party[i].getSpeed();
                    } else {
                        turnOrder[tag][0] = 1;
                        turnOrder[tag][1] = i - partySize;
                        turnOrder[tag][2] = monsters[i - partySize].getSpeed();
                    }
                }
                break;
            case 2: {// 队员在前，速度浮动±20%
                // Party rows first, then monsters; each speed changes by -20 to +20 percent.
                for (i = 0; i < turnCount; i++) {
                    if (i < partySize) {
                        turnOrder[i][0] = 0;
                        turnOrder[i][1] = i;
                        turnOrder[i][2] = party[i].getSpeed();
                        // (random % 41) - 20 is a percentage from -20 to 20. Speed 50 with -13
                        // gives 50 + (-650 / 100) = 50 - 6 = 44, since integer division truncates
                        // toward zero.
                        turnOrder[i][2] += (turnOrder[i][2]
                                * ((random.nextInt() >>> 16) % 41 - 20))
                                / 100;
                    } else {
                        turnOrder[i][0] = 1;
                        turnOrder[i][1] = i - partySize;
                        turnOrder[i][2] = monsters[i - partySize].getSpeed();
                        turnOrder[i][2] += (turnOrder[i][2]
                                * ((random.nextInt() >>> 16) % 41 - 20))
                                / 100;
                    }
                }
                break;
            }
            case 3: {// 怪物在前，速度浮动±20%
                for (i = 0; i < turnCount; i++) {
                    // Monster rows first, then party rows, with the same jitter.
                    if (i < monsterCount) {
                        turnOrder[i][0] = 1; // 怪物
                        turnOrder[i][1] = i;
                        turnOrder[i][2] =
                                monsters[i].getSpeed();
                        turnOrder[i][2] += (turnOrder[i][2]
                                * ((random.nextInt() >>> 16) % 41 - 20))
                                / 100;
                    } else {
                        turnOrder[i][0] = 0; // 队员
                        turnOrder[i][1] = i - monsterCount;
                        turnOrder[i][2] =
                                party[i - monsterCount].getSpeed();
                        turnOrder[i][2] += (turnOrder[i][2]
                                * ((random.nextInt() >>> 16) % 41 - 20))
                                / 100;
                    }
                }
                break;
            }
        }
    }

    /**
     * 播放背景音乐
     */
    private void playMusic(String fileName, int loop) {
        // Nothing plays when sound is off.
        if (OptionsScreen.soundEnabled) {
            // Any current track is closed before the new one starts.
            stopMusic();
            InputStream is;
            try {
                is = "".getClass().getResourceAsStream(
                        "/voice/battle/music/" + fileName); // 取得资源流
                // Files are MIDI, read from the battle music folder.
                bgmPlayer =
                        Manager.createPlayer(is, "audio/midi"); // 创建播放器对象
                bgmPlayer.prefetch();
                // -1 loops forever; 1 plays once.
                bgmPlayer.setLoopCount(loop); // 设置循环次数
                // 音量
                VolumeControl vc = (VolumeControl) bgmPlayer.getControl("VolumeControl");
                // Volume follows the options screen.
                vc.setLevel(OptionsScreen.getVolume());
                bgmPlayer.start(); // 播放
                // Closed after start.
                is.close();
            } catch (Exception e) {
                // Any failure leaves no player.
                stopMusic();
            }
        }
    }

    /**
     * 取得图片
     */
    public static TopLeftSprite loadSprite(TopLeftSprite sprite,
            String path, String fileName,
            int frameWidth, int frameHeight) {
        // 若资源存在，则不操作
        if (sprite != null) {
            // An existing sprite is kept; to reload, the caller must null it first.
            return sprite;
        }
        // The full resource path is /images/ plus path plus file name.
        StringBuffer fullPath = new StringBuffer();
        fullPath.append("/images/");
        fullPath.append(path);
        fullPath.append(fileName);
        try {
            // 不分帧的图片
            if (frameWidth == 0 && frameHeight == 0) {
                // Frame size 0,0 means the whole image is one frame.
                sprite = new TopLeftSprite(Image.createImage(fullPath.toString()));
            } else {
                sprite = new TopLeftSprite(Image.createImage(fullPath.toString()), frameWidth, frameHeight);
            }
        } catch (Exception e) { // 载入文件出错
            // On failure the error is printed and null is returned.
            e.printStackTrace();
        }
        return sprite;
    }

    /**
     * 绘制显示条，长度按 value / max 的比例
     */
    private static void drawHpBar(Graphics g, TopLeftSprite img,
            int value, int max, int x, int y, int maxLen) {
        int i, distance;
        // Scales by 10000 first so the fraction survives integer math: value 37, max 120, maxLen
        // 52 gives 37*10000/120 = 3083, then 3083*52/10000 = 16 pixels.
        distance = value * 10000 / max * maxLen / 10000;
        // A value of 0 draws nothing.
        if (value != 0) {
            // Each column is one frame of the bar: left cap, middle, right cap; a bar one pixel
            // long is just the left cap.
            for (i = x; i < distance + x; i++) {
                if (i == x) { // 框架 开始
                    img.setFrame(0);
                } else if (i == distance + x - 1) { // 框架 结束
                    img.setFrame(2);
                } else { // 框架 中间
                    img.setFrame(1);
                }
                img.setPosition(i, y);
                img.paint(g);
            }
        }
    }

    /**
     * 创建填充像素
     */
    private static int[] createFilledPixels(int w, int h, int color) {
        // Every pixel gets the same ARGB color; the alpha byte gives the translucency used with
        // drawRGB.
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = color;
        }
        return pixels;
    }

    /**
     * 取得数字跳动的偏移量
     */
    private static int[] getFrameIndices(int animType, int frameTick) {
        // animType is the digit count (0 for MISS), frameTick the frames remaining. Each array
        // gives one bounce step per digit, ones first; any tick outside a table returns null.
        int[] indices;
        switch (animType) {
            // MISS and 1-digit numbers bounce once (0,1,2,1,0); tables 3 and 4 ripple the bounce
            // through their digits.
            case 0:
                switch (frameTick) {
                    case 1:
                        indices = new int[]{0};
                        break;
                    case 2:
                        indices = new int[]{0};
                        break;
                    case 3:
                        indices = new int[]{0};
                        break;
                    case 4:
                        indices = new int[]{1};
                        break;
                    case 5:
                        indices = new int[]{0};
                        break;
                    case 6:
                        indices = new int[]{1};
                        break;
                    case 7:
                        indices = new int[]{0};
                        break;
                    case 8:
                        indices = new int[]{1};
                        break;
                    case 9:
                        indices = new int[]{2};
                        break;
                    case 10:
                        indices = new int[]{1};
                        break;
                    case 11:
                        indices = new int[]{0};
                        break;
                    case 12:
                        indices = new int[]{0};
                        break;
                    default:
                        return null;
                }
                break;
            // Covers ticks 1 to 11.
            case 1:
                switch (frameTick) {
                    case 1:
                        indices = new int[]{0};
                        break;
                    case 2:
                        indices = new int[]{0};
                        break;
                    case 3:
                        indices = new int[]{0};
                        break;
                    case 4:
                        indices = new int[]{1};
                        break;
                    case 5:
                        indices = new int[]{0};
                        break;
                    case 6:
                        indices = new int[]{1};
                        break;
                    case 7:
                        indices = new int[]{0};
                        break;
                    case 8:
                        indices = new int[]{1};
                        break;
                    case 9:
                        indices = new int[]{2};
                        break;
                    case 10:
                        indices = new int[]{1};
                        break;
                    case 11:
                        indices = new int[]{0};
                        break;
                    default:
                        return null;
                }
                break;
            // Two-digit bounce covers 12 ticks, matching the 12-frame lifetime.
            case 2:
                switch (frameTick) {
                    case 1:
                        indices = new int[]{0, 0};
                        break;
                    case 2:
                        indices = new int[]{0, 0};
                        break;
                    case 3:
                        indices = new int[]{0, 0};
                        break;
                    case 4:
                        indices = new int[]{0, 0};
                        break;
                    case 5:
                        indices = new int[]{1, 0};
                        break;
                    case 6:
                        indices = new int[]{0, 1};
                        break;
                    case 7:
                        indices = new int[]{1, 0};
                        break;
                    case 8:
                        indices = new int[]{2, 1};
                        break;
                    case 9:
                        indices = new int[]{3, 2};
                        break;
                    case 10:
                        indices = new int[]{2, 3};
                        break;
                    case 11:
                        indices = new int[]{1, 2};
                        break;
                    case 12:
                        indices = new int[]{0, 1};
                        break;
                    default:
                        return null;
                }
                break;
            // Three-digit table covers 14 ticks, matching the 14-frame lifetime.
            case 3:
                switch (frameTick) {
                    case 1:
                        indices = new int[]{0, 0, 0};
                        break;
                    case 2:
                        indices = new int[]{0, 0, 0};
                        break;
                    case 3:
                        indices = new int[]{0, 0, 0};
                        break;
                    case 4:
                        indices = new int[]{0, 0, 0};
                        break;
                    case 5:
                        indices = new int[]{1, 0, 0};
                        break;
                    case 6:
                        indices = new int[]{0, 1, 0};
                        break;
                    case 7:
                        indices = new int[]{1, 0, 1};
                        break;
                    case 8:
                        indices = new int[]{0, 1, 0};
                        break;
                    case 9:
                        indices = new int[]{1, 0, 1};
                        break;
                    case 10:
                        indices = new int[]{2, 1, 0};
                        break;
                    case 11:
                        indices = new int[]{3, 2, 1};
                        break;
                    case 12:
                        indices = new int[]{2, 3, 2};
                        break;
                    case 13:
                        indices = new int[]{1, 2, 3};
                        break;
                    case 14:
                        indices = new int[]{0, 1, 2};
                        break;
                    default:
                        return null;
                }
                break;
            // Four-digit table, also 14 ticks.
            case 4:
                switch (frameTick) {
                    case 1:
                        indices = new int[]{0, 0, 0, 0};
                        break;
                    case 2:
                        indices = new int[]{0, 0, 0, 0};
                        break;
                    case 3:
                        indices = new int[]{0, 0, 0, 0};
                        break;
                    case 4:
                        indices = new int[]{0, 0, 0, 0};
                        break;
                    case 5:
                        indices = new int[]{1, 0, 0, 0};
                        break;
                    case 6:
                        indices = new int[]{0, 1, 0, 0};
                        break;
                    case 7:
                        indices = new int[]{1, 0, 1, 0};
                        break;
                    case 8:
                        indices = new int[]{0, 1, 0, 1};
                        break;
                    case 9:
                        indices = new int[]{1, 0, 1, 0};
                        break;
                    case 10:
                        indices = new int[]{2, 1, 0, 1};
                        break;
                    case 11:
                        indices = new int[]{3, 2, 1, 0};
                        break;
                    case 12:
                        indices = new int[]{2, 3, 2, 1};
                        break;
                    case 13:
                        indices = new int[]{1, 2, 3, 2};
                        break;
                    case 14:
                        indices = new int[]{0, 1, 2, 3};
                        break;
                    default:
                        return null;
                }
                break;
            // Other digit counts have no table.
            default:
                return null;
        }
        return indices;
    }

    /**
     * 绘制数值(显示图片,以及显示的值)
     */
    private static void drawNumber(Graphics g, TopLeftSprite numImg,
            int number, int x, int y, int gap, int anchor) {
        // 取得整数的位数
        int digitCount = 0;
        // Counts digits by repeated division; 0 counts as one digit.
        int rest = number;
        do {
            digitCount++;
        } while ((rest /= 10) != 0);
        // 计算基准的坐标点
        x -= (digitCount * (numImg.getWidth() + gap));
        // Moves left by the whole run, so numbers end at x: 305 with width 7 and gap -1 starts 18
        // pixels left, at offsets 0, 6 and 12.
        String digits;
        int len = (digits = String.valueOf(number)).length();
        for (int i = 0; i < len; i++) {
            // Each character's digit value is the sprite frame.
            numImg.setFrame(Integer.valueOf(digits.substring(i, i + 1)));
            numImg.setPosition(x + (i * (numImg.getWidth() + gap)), y);
            numImg.paint(g); // 绘制
        }
    }

    /**
     * 取得怪物图片的像素
     */
    public final int[] loadMonsterPixels(BattleEffect unit, String fileName,
            int tint) {
        Image monsterImage = null;
        // 若像素未取得，则载入图片
        if (unit.pixels == null) {
            // The image is decoded and its pixels read only once per unit; later calls reuse
            // unit.pixels.
            try {
                monsterImage = Image.createImage("/images/battle/monster/"
                        + fileName);
            } catch (Exception e) { // 创建怪物图片错误
                e.printStackTrace();
            }
            // 取得怪物图片像素信息
            unit.pixels = new int[monsterImage.getHeight()
                    * monsterImage.getWidth()];
            // Pixels are read row by row with the image width as scan length.
            monsterImage.getRGB(unit.pixels, 0,
                    monsterImage.getWidth(), 0, 0, monsterImage.getWidth(),
                    monsterImage.getHeight());
            for (int i = 0; i < unit.pixels.length; i++) {
                // Opaque white becomes white with alpha 0, so white parts of the image draw as
                // transparent.
                if (unit.pixels[i] == 0xFFFFFFFF) {
                    unit.pixels[i] = 0xFFFFFF;
                }
            }
        }
        // Tint 0 returns the cached array itself, so fading it also changes the cache.
        if (tint == 0) {
            return unit.pixels;
        }
        // Any other tint gets a new tinted copy.
        return tintPixels(unit.pixels, tint);
    }

    /**
     * 染色处理
     */
    private static int[] tintPixels(int[] pixels, int color) {
        int alpha;
        // Output is a new array; the source stays unchanged.
        int[] tinted = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            alpha = pixels[i] >>> 24;
            // Every pixel with nonzero alpha becomes the tint color, including the tint's own
            // alpha; transparent pixels stay as they were.
            tinted[i] = alpha != 0 ? color : pixels[i];
        }
        return tinted;
    }

    /**
     * 透明度渐变
     */
    public static int[] fadePixels(int[] pixels, int value) {
        // Changes the array in place and returns it.
        int alpha;
        for (int i = 0; i < pixels.length; i++) {
            alpha = pixels[i] >>> 24;
            // Transparent pixels stay untouched.
            if (alpha != 0) {
                // Alpha is clamped at 0: 30 minus 50 gives 0 rather than a negative.
                if ((alpha -= value) < 0) {
                    alpha = 0;
                }
                // Color bits are kept and only the alpha byte changes: alpha 255 minus 50 leaves
                // 205.
                pixels[i] = (0xffffff & pixels[i]) | (alpha << 24);
            }
        }
        return pixels;
    }

    /**
     * 战斗结束
     */
    final void endBattle() {
        // 阵亡的队员恢复至1
        for (int i = 0; i < partySize; i++) {
            // Dead members leave the battle with 1 HP.
            if (isDead(party[i])) {
                party[i].stats.setHp(1);
            }
        }

        // 停止播放背景音乐
        stopMusic();

        // Ends run's main loop after the current frame.
        battleEnded = true;
    }

    /**
     * 停止音乐
     */
    private void stopMusic() {
        // Nothing to do without an open player.
        if (bgmPlayer == null || bgmPlayer.getState() == Player.CLOSED) {
            return;
        }
        // A stop failure is logged; the player is closed and dropped either way.
        try {
            bgmPlayer.stop();
        } catch (MediaException e) {
            System.err.println(
                    "music of background is field in closeMusic()!");
            e.printStackTrace();
        }
        bgmPlayer.close();
        bgmPlayer = null;
    }

    /**
     * 选择怪物的攻击目标：随机、HP最高或HP最低
     */
    private static int chooseTarget(BattleEffect[] targets) {
        // Roll 1 to 100: below 40 picks roll % count, 40 to 69 the highest HP among living
        // targets, 70 and up the lowest. For example roll 25 with 3 targets gives index 1.
        int chosenTarget = 0;
        int chance;
        if ((chance = (random.nextInt() >>> 16) % 100 + 1) < 40) {
            // The random branch does not check for death; phase 0 moves the aim off a dead target.
            chosenTarget = chance % targets.length;
        } else if (chance < 70 && chance >= 40) {
            // Comparison starts from index 0 and only living targets can replace it.
            for (int i = 0; i < targets.length; i++) {
                if (targets[i].getCondition() != 2) {
                    if (targets[i].stats.getHp() > targets[chosenTarget].stats.getHp()) {
                        chosenTarget = i;
                    }
                }
            }
        } else {
            for (int i = 0; i < targets.length; i++) {
                if (targets[i].getCondition() != 2) {
                    if (targets[i].stats.getHp() < targets[chosenTarget].stats.getHp()) {
                        chosenTarget = i;
                    }
                }
            }
        }
        return chosenTarget;
    }

    /**
     * 读取怪物数据
     */
    public static BattleCharacter loadMonsterData(int monsterId, BattleEffect unit) {
        // Monsters are read from one resource; without it the method returns null.
        InputStream is = instance.getClass().getResourceAsStream("/text/monster");
        if (is == null) {
            return null;
        }
        DataInputStream dis = new DataInputStream(is);
        BattleCharacter stats =
                new BattleCharacter();

        try {
            // The leading int is skipped; records follow, each starting with a monster id, and -1
            // ends the list.
            dis.readInt();
            int monsterNo;
            while ((monsterNo = dis.readInt()) != -1) {
                // Fields are read in the exact order stored. After the two strings each record
                // holds 31 ints (17 stats, 4 bounds, 3 skill pairs, 2 drop pairs), 124 bytes, the
                // size skipped for other monsters; changing either side breaks the scan.
                if (monsterNo == monsterId) {
                    stats.setId(monsterNo);
                    // 图片文件名
                    stats.imageFile = dis.readUTF();
                    stats.setName(dis.readUTF());
                    stats.setMaxHp(dis.readInt());
                    stats.setMaxMp(dis.readInt());
                    stats.setHp(dis.readInt());
                    stats.setAttack(dis.readInt());
                    stats.setMp(dis.readInt());
                    stats.setDefense(dis.readInt());
                    stats.setSpeed(dis.readInt());
                    stats.setHitRate(dis.readInt());
                    stats.setEvasion(dis.readInt());
                    stats.setMagicPower(dis.readInt());
                    stats.setMagicDefense(dis.readInt());
                    stats.setFireResist(dis.readInt());
                    stats.setWaterResist(dis.readInt());
                    stats.setEarthResist(dis.readInt());
                    stats.setWindResist(dis.readInt());
                    // 经验值
                    stats.setExp(dis.readInt());
                    // 金钱
                    stats.setGold(dis.readInt());
                    // 范围
                    int[] bounds = {
                        dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt()
                    };
                    // The bounds go to the unit only when one was passed.
                    if (unit != null) {
                        unit.setBounds(bounds);
                    }
                    // 技能与权重
                    int id = 0, rate = 0, found = 0;
                    // Up to three skill id and weight pairs; -1 marks an empty slot. The first
                    // valid id becomes the attack skill, which setState treats as action 0.
                    for (int i = 0; i < 3; i++) {
                        id = dis.readInt();
                        rate = dis.readInt();
                        if (id != -1) {
                            stats.getSkills().addElement(String.valueOf(id));
                            stats.getActionWeights().addElement(new Integer(rate));
                            // 第一个技能为普通攻击
                            if (found == 0) {
                                stats.setAttackSkill(id);
                            }
                            found++;
                        }
                    }
                    // 掉落道具
                    for (int i = 0; i < 2; i++) {
                        // Up to two drop pairs, stored as strings in id, chance order.
                        id = dis.readInt();
                        rate = dis.readInt();
                        if (id != -1) {
                            stats.getDrops().addElement(String.valueOf(id));
                            stats.getDrops().addElement(String.valueOf(rate));
                        }
                    }
                    // The scan stops at the match.
                    break;
                } else {
                    // Other records: two strings, then the fixed 124 bytes.
                    dis.readUTF();
                    dis.readUTF();
                    dis.skipBytes(124);
                }
            }
        } catch (IOException e1) {
            // A read error, including running off the end, is logged.
            System.err.println("dis read int err!!");
            e1.printStackTrace();
        }
        // Closed in its own try. If no record matched, the stats object comes back with nothing
        // set.
        try {
            dis.close();
        } catch (IOException ex1) {
            ex1.printStackTrace();
        }
        // 返回怪物数据
        return stats;
    }
}
