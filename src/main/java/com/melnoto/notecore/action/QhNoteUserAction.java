/*
 * Pairs an action type with its payload; ReDo in the note object changes Type in place on the
 * stored instance.
 */
package com.melnoto.notecore.action;

/**
 * 用户操作类
 */
public class QhNoteUserAction
{
    public QhNoteActionType Type;
    public Object Data;

    /**
     * 构造函数
     *
     * @param type
     * @param data
     */
    public QhNoteUserAction(QhNoteActionType type, Object data)
    {
        Type = type;
        Data = data;
    }
}
