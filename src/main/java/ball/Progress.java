package ball;

/**
 * The level reached in each mode while the program runs.
 */
final class Progress
{
    private static Progress instance;
    private int[] levels = new int[2];

    static Progress getInstance()
    {
        if (instance == null)
        {
            instance = new Progress();
        }
        return instance;
    }

    int getLevel(int mode)
    {
        return levels[mode];
    }

    void levelUp(int mode)
    {
        levels[mode]++;
    }
}
