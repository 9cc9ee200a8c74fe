// Stand-in for the image-cropping library (not served): shows the picture (the intent's data) with
// a frame of the asked aspect ratio that the finger moves; "OK" cuts the framed part, scales it to
// outputX x outputY, writes it to the "output" URI and returns RESULT_OK with that URI.
package com.android.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {
    private Bitmap FBitmap;
    private CropView FView;
    private int FOutputX;
    private int FOutputY;
    private Uri FOutput;
    private boolean FCircle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        FOutputX = intent.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_X, 0);
        FOutputY = intent.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_Y, 0);
        FOutput = intent.getParcelableExtra(CropImageIntentBuilder.EXTRA_OUTPUT);
        FCircle = intent.getBooleanExtra(CropImageIntentBuilder.EXTRA_CIRCLE_CROP, false);
        try (InputStream in = getContentResolver().openInputStream(intent.getData())) {
            FBitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            FBitmap = null;
        }
        if (FBitmap == null || FOutput == null || FOutputX <= 0 || FOutputY <= 0) {
            Toast.makeText(this, "Cannot crop this picture", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        FView = new CropView(this, FBitmap, FOutputX / (float) FOutputY,
                intent.getIntExtra(CropImageIntentBuilder.EXTRA_OUTLINE_COLOR, 0xFFFFFFFF));
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> save());
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(FView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        setContentView(root);
    }

    private void save() {
        RectF r = FView.FCrop;
        Bitmap part = Bitmap.createBitmap(FBitmap, Math.round(r.left), Math.round(r.top),
                Math.max(1, Math.round(r.width())), Math.max(1, Math.round(r.height())));
        Bitmap out = Bitmap.createScaledBitmap(part, FOutputX, FOutputY, true);
        if (FCircle) {
            Bitmap round = Bitmap.createBitmap(FOutputX, FOutputY, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(round);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.drawOval(new RectF(0, 0, FOutputX, FOutputY), paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(out, 0, 0, paint);
            out = round;
        }
        try (OutputStream os = getContentResolver().openOutputStream(FOutput)) {
            out.compress(FCircle ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
        } catch (Exception e) {
            Toast.makeText(this, "Cannot save the picture", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(FOutput));
        finish();
    }

    // The picture fitted to the view, with the crop frame (kept in picture pixels) on it.
    static final class CropView extends View {
        final RectF FCrop;
        private final Bitmap FBitmap;
        private final Matrix FMatrix = new Matrix();
        private final Paint FFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint FShade = new Paint();
        private float FLastX, FLastY;

        CropView(Context context, Bitmap bitmap, float aspect, int outlineColor) {
            super(context);
            FBitmap = bitmap;
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            float cw = Math.min(w, h * aspect), ch = cw / aspect;
            FCrop = new RectF((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
            FFrame.setStyle(Paint.Style.STROKE);
            FFrame.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            FFrame.setColor(outlineColor);
            FShade.setColor(0x88000000);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            FMatrix.setRectToRect(new RectF(0, 0, FBitmap.getWidth(), FBitmap.getHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(FBitmap, FMatrix, null);
            RectF frame = new RectF();
            FMatrix.mapRect(frame, FCrop);
            Path outside = new Path();
            outside.setFillType(Path.FillType.EVEN_ODD);
            RectF all = new RectF(0, 0, FBitmap.getWidth(), FBitmap.getHeight());
            FMatrix.mapRect(all);
            outside.addRect(all, Path.Direction.CW);
            outside.addRect(frame, Path.Direction.CW);
            canvas.drawPath(outside, FShade);
            canvas.drawRect(frame, FFrame);
        }

        // Dragging moves the frame, kept inside the picture.
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Moving is all this frame supports; the library's crop highlight can also be resized
            // by dragging its edges.
            if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float[] scale = new float[9];
                FMatrix.getValues(scale);
                float s = scale[Matrix.MSCALE_X] == 0 ? 1 : scale[Matrix.MSCALE_X];
                float dx = (e.getX() - FLastX) / s, dy = (e.getY() - FLastY) / s;
                dx = Math.max(-FCrop.left, Math.min(FBitmap.getWidth() - FCrop.right, dx));
                dy = Math.max(-FCrop.top, Math.min(FBitmap.getHeight() - FCrop.bottom, dy));
                FCrop.offset(dx, dy);
                invalidate();
            }
            FLastX = e.getX();
            FLastY = e.getY();
            return true;
        }
    }
}
