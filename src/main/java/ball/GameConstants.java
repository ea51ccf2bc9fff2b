package ball;

import javax.microedition.lcdui.Font;

interface GameConstants
{
    Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    // The screen as x, y, width, height.
    int[] VIEW = {0, 0, 240, 320};
    // Key bits for MainCanvas.isKeyPressed; the digits '0'..'9' take the bits from BIT_NUM0 up.
    int BIT_SOFT_LEFT = 1;
    int BIT_UP = 2;
    int BIT_DOWN = 4;
    int BIT_LEFT = 8;
    int BIT_RIGHT = 16;
    int BIT_FIRE = 32;
    int BIT_STAR = 64;
    int BIT_POUND = 128;
    int BIT_SOFT_RIGHT = 256;
    int BIT_NUM0 = 512;
}
