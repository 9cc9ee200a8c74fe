package com.melnoto.notecore.interfaces;

import android.graphics.PointF;
import android.view.MotionEvent;

import parser.DrawDataParser;

/**
 * Turns raw pen packets into MotionEvents for the board.
 */
public class QhBleDrawHandler {

    private IBleDrawable drawBoard;
    private boolean isPenDown = false;
    private float lastx = 0;
    private float lasty = 0;

    public QhBleDrawHandler(IBleDrawable drawBoard) {
        this.drawBoard = drawBoard;
    }

    /**
     * Takes a packet in the text form the Bluetooth service sends to its clients.
     */
    public void OnDataReceived(String data, int size) {
        sendData2Edit(new DrawDataParser().parse(data), size);
    }

    public void sendData2Edit(byte[] data, int eventType) {
        // Only event type 7 carries point data; every other type is ignored.
        if (eventType == 7) {
            int y = (data[1] << 9) + ((data[2] & 0x7f) << 2) + ((data[6] & 0x60) >> 5);
            int x = (data[3] << 9) + ((data[4] & 0x7f) << 2) + ((data[6] & 0x18) >> 3);
            // Pressure has 10 bits, so 0..1023; divided by 1024 it becomes, for example, 512 →
            // 0.5.
            int f = ((data[6] & 0x7) << 7) + (data[5] & 0x7f);
            String log = String.format("action=%02x,x=%d, y=%d, p=%d\r\n", data[0], x, y, f);

            // Raw x spans 0..7422 and y spans 0..10206; points outside are dropped.
            if (x > 7422 || x < 0 || y > 10206 || y < 0) {
                return;
            }

            try {
                int wdw = drawBoard.getWidth();
                int wdh = drawBoard.getHeight();
                // Scales to the board, e.g. x = 3711 on a 1000 px wide board → 500.
                float dx = x * (wdw * 1.0f / 7422);
                float dy = y * (wdh * 1.0f / 10206);

                // On a landscape board the axes swap, and x is flipped to run down the height.
                if (wdw > wdh) {
                    dx = y * (wdw * 1.0f / 10206);
                    dy = (7422 - x) * (wdh * 1.0f / 7422);
                }

                // Bit 0 set means the pen is touching; a status byte of exactly 0xe0 marks the
                // eraser.
                boolean btnFlip = ((data[0] & 0x01) > 0);
                boolean btnEraser = ((data[0] & 0xff) == 0xe0);//硬件橡皮标识

                int action = MotionEvent.ACTION_UP;
                if (btnFlip) {
                    action = MotionEvent.ACTION_MOVE;
                    if (isPenDown == false) {
                        isPenDown = true;
                        action = MotionEvent.ACTION_DOWN;
                    }
                } else {
                    if (btnEraser) {
                        action = MotionEvent.ACTION_UP;
                    } else if (!isPenDown)
                        action = MotionEvent.ACTION_MOVE;

                    if (isPenDown == true)
                        isPenDown = false;
                }

                // Moves of 2 px or less are dropped unless this is a pen-down or an eraser packet.
                // The last point changes only when an event is sent.
                if (Math.abs(lastx - dx) > 2 || Math.abs(lasty - dy) > 2 || action == MotionEvent.ACTION_DOWN || btnEraser) {
                    lastx = dx;
                    lasty = dy;
                    MotionEvent motionEvent;
                    if (isPenDown) {
                        motionEvent = MotionEvent.obtain(0, 0, action, dx, dy, f * 1.0f / 1024, 0.0f, 1, 0f, 0f, 0, 0);
                    } else {
                        motionEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dx, dy, f * 1.0f / 1024, 0.0f, 0, 0f, 0f, 0, 0);
                    }
                    drawBoard.onBleTouchEvent(motionEvent);
                }
            } catch (Exception e) {
            }
        }
    }

    public interface IBleDrawable {
        int getWidth();

        int getHeight();

        void onBleTouchEvent(MotionEvent event);

        PointF toViewBoxPoint(PointF point);

        PointF toDrawBoardPoint(PointF point);
    }
}
