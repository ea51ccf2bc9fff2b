package ball;

final class ListTexts
{
    // The main menu: mode 0, mode 1, help, sound on/off, exit.
    static final String[] entries = {"限时模式", "能量模式", "游戏帮助", "声音开关", "退出游戏"};
    // The pause menu: go on, a new game, help, sound on/off, the main menu.
    static final String[] pauseItems = {"继续游戏", "重新开始", "游戏帮助", "声音开关", "返回菜单"};
}
