package com.melnoto.notecore.action;

import com.melnoto.notecore.bean.QhSeriableObject;

import java.util.Stack;

/**
 * 可序列化的笔记对象
 */
public abstract class QhSeriableNoteObject extends QhSeriableObject
{
    /***
     * 撤销操作Stack
     */
    protected Stack<QhNoteUserAction> FUndoList = new Stack<>();
    /***
     * 重做操作Stack
     */
    protected Stack<QhNoteUserAction> FRedoList = new Stack<>();
    /***
     * 是否运行撤销操作
     */
    protected boolean FIsRunUndo = false;

    /***
     * 是否可以撤销
     *
     * @return
     */
    public boolean canUnDo()
    {
        return FUndoList.size() > 0;
    }

    /***
     * 是否可以重做
     *
     * @return
     */
    public boolean canReDo()
    {
        return FRedoList.size() > 0;
    }

    /***
     * 撤销操作
     */
    public boolean UnDo()
    {
        boolean result = false;
        if (FUndoList.size() > 0)
        {
            QhNoteUserAction action = FUndoList.pop();
            // The action moves to the redo stack before it runs, whatever DoAction returns.
            FRedoList.push(action);

            // The flag is true only while DoAction runs as an undo.
            FIsRunUndo = true;
            result = DoAction(action);
            FIsRunUndo = false;
        }
        return result;
    }

    /***
     * 重做操作
     */
    public boolean ReDo()
    {
        boolean result = false;
        if (FRedoList.size() > 0)
        {
            QhNoteUserAction action = FRedoList.pop();
            // The popped action's type is replaced by its partner before it runs again: the id one
            // lower, except that an undone erase (AddLine) is redone as RemoveLine and a colour
            // change stays SetBackColor, whose data holds both colours.
            int value = action.Type.value();
            if (action.Type != QhNoteActionType.SetBackColor)
                action.Type = QhNoteActionType.valueOf(action.Type == QhNoteActionType.AddLine ? value + 1 : value - 1);

            FIsRunUndo = false;
            result = DoAction(action);
        }
        return result;
    }

    /***
     * 执行用户操作
     *
     * @param action
     */
    protected boolean DoAction(QhNoteUserAction action)
    {
        return false;
    }

    /***
     * 清除重做列表
     */
    public void ResetReDoList()
    {
        FRedoList.clear();
    }

    /***
     * 清除撤销列表
     */
    public void ResetUnDoList()
    {
        FUndoList.clear();
    }
}
