package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * The game's shared state: screen sizes, the key latched for this frame, the message queue, the
 * player's money and bags, the tasks and what the two save slots hold.
 */
public final class GameData {
    public static int screenWidth;
    public static int screenHeight;
    public static int designWidth = 240;
    public static int designHeight = 320;
    public static Font font;
    /**
     * Key code and game action latched by Game.keyPressed for the next update, 0 when none.
     */
    public static int key;
    public static int action;
    public static long lastInputTime;
    public static Vector messages = new Vector();
    public static boolean musicOn = true;
    public static int money;
    /**
     * The first 8 entries are the battle list. Slots 0 and 1 are what the tutorial lends.
     */
    public static Item[] inventory = {
        new Item("止血草", "恢复守护兽50点生命。", 10, 0, 50, 0, 0, 0, 0, 0, true),
        new Item("回灵散", "每个技能恢复5点技能点。", 10, 1, 0, 0, 5, 0, 0, 0, false),
        new Item("捕兽袋", "战斗中使用，可以抓捕异兽。", 20, 2, 0, 0, 0, 0, 0, 0, false),
        new Item("高级捕兽袋", "战斗中使用，抓捕异兽的几率更高。", 50, 3, 0, 0, 0, 0, 0, 0, false),
        new Item("金创药", "恢复守护兽150点生命。", 30, 4, 150, 0, 0, 0, 0, 0, true),
        new Item("凝神丹", "每个技能恢复15点技能点。", 30, 5, 0, 0, 15, 0, 0, 0, false),
        new Item("还魂丹", "为一只守护兽恢复100点生命。", 60, 6, 0, 0, 0, 0, 100, 0, true),
        new Item("回神丹", "为一只守护兽的每个技能恢复10点技能点。", 60, 7, 0, 0, 0, 0, 0, 10, false),
        new Item("大还丹", "生命全部恢复。", 80, 8, 0, 1, 0, 0, 0, 0, true),
        new Item("聚灵丹", "技能点全部恢复。", 80, 9, 0, 0, 0, 1, 0, 0, false),
        new Item("进化石", "守护兽进化所需的灵石。", 100, 10, 0, 0, 0, 0, 0, 0, false),
        new Item("灵芝", "每个技能的技能点上限提高5点。", 100, 11, 0, 0, 0, 0, 0, 0, false),
        new Item("怡气丹", "恢复守护兽1000点生命。", 40, 12, 0, 0, 0, 0, 0, 0, true),
        new Item("筑基丹", "恢复守护兽3000点生命。", 80, 13, 0, 0, 0, 0, 0, 0, true)};
    public static BagItem[] materials = {new BagItem("灌灌羽毛", "灌灌身上的羽毛，可以卖钱。", 15, 14)};
    public static BagItem[] rares = {new BagItem("山海图", "记载着异兽出没之地的古图。", 0, 15)};
    public static Task[] tasks = {
        new Task("初入青丘", "在青丘附近走动，与遇到的异兽战斗，收集灌灌羽毛。"),
        new Task("寻找朱雀", "传说朱雀出没于青丘深处，找到并捕获它。")};
    public static boolean[] archiveFilled = new boolean[2];
    public static String[] archiveNames = new String[2];
    public static String[] archiveInfo = new String[2];

    public static boolean isUp() {
        return action == Canvas.UP || key == Canvas.KEY_NUM2;
    }

    public static boolean isDown() {
        return action == Canvas.DOWN || key == Canvas.KEY_NUM8;
    }

    public static boolean isLeft() {
        return action == Canvas.LEFT || key == Canvas.KEY_NUM4;
    }

    public static boolean isRight() {
        return action == Canvas.RIGHT || key == Canvas.KEY_NUM6;
    }

    public static boolean isSelect() {
        return action == Canvas.FIRE || key == Canvas.KEY_NUM5 || key == -6;
    }

    public static boolean isBack() {
        return key == -7;
    }
}
