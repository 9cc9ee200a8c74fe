package com.melnoto.notecore.action;

/***
 * 用户操作类型
 */
public enum QhNoteActionType
{
    /**
     * Numeric ids appear in pairs. ReDo relies on value minus one, so RemoveLine (2) becomes
     * AddLine (1); AddLine itself is redone as RemoveLine.
     */
    AddLine(1), RemoveLine(2), ClearLines(3), RestoreLines(4), AddResource(5), RemoveResource(6),
    SetBackColor(7), SetBackImage(8), RemoveBackImage(9);

    private int value = 1;
    private QhNoteActionType(int value)
    {
        this.value = value;
    }
    /**
     * Ids 1 to 9 map directly. Any other id yields AddLine.
     */
    public static QhNoteActionType valueOf(int value)
    {
        switch (value)
        {
            case 1:
                return AddLine;
            case 2:
                return RemoveLine;
            case 3:
                return ClearLines;
            case 4:
                return RestoreLines;
            case 5:
                return AddResource;
            case 6:
                return RemoveResource;
            case 7:
                return SetBackColor;
            case 8:
                return SetBackImage;
            case 9:
                return RemoveBackImage;
            default:
                return AddLine;
        }
    }
    /***
     * 获取类型Id
     * @return
     */
    public int value()
    {
        return this.value;
    }
}
