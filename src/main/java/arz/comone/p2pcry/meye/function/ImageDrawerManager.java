package arz.comone.p2pcry.meye.function;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import arz.comone.p2pcry.StreamObserver;
import arz.comone.utils.Llog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jnis.p2pCry.P2PCryJni;

/**
 * 画面绘制管理
 * Shows the decoded pictures of the cameras of one screen and plays their sound. A screen adds the
 * camera ids it shows, calls createDrawer, puts IImageDrawers[i] (one per camera, in the order
 * added) into its layout and registers this manager as the stream observer; a stream started with
 * drawer slot i is drawn into IImageDrawers[i]. Fisheye cameras get an OpenGL view that the
 * panorama renderer wraps; setOnFrameListener points slot 0 at the renderer's screen.
 */
public class ImageDrawerManager implements StreamObserver {

    /**
     * A view that shows the decoded pictures of one camera.
     */
    public interface IImageDrawer {
        /** The view to put into the layout. */
        View GetView();

        /** Shows one YUV 4:2:0 planar picture; may be called from any thread. */
        void DrawYUV(byte[] yuv, int width, int height);

        void setSingleTapListener(OnSingleTapListener listener);

        void setDragEdgeListener(OnDragEdgeListener listener);

        /** Drops the picture held by the drawer. */
        void Release();
    }

    private static ImageDrawerManager instance;

    public static synchronized ImageDrawerManager Instant() {
        if (instance == null) {
            instance = new ImageDrawerManager();
        }
        return instance;
    }

    /** The drawers of the current screen, one per camera id. */
    public IImageDrawer[] IImageDrawers = new IImageDrawer[0];

    private final List<String> cameraIDs = new ArrayList<>();
    private Context owner;
    private View frameScreen;

    private static final int SAMPLE_RATE = 8000;
    private AudioTrack audioTrack;

    private ImageDrawerManager() {
    }

    /**
     * Adds a camera to show; an id already added is not added again.
     */
    public synchronized void addCameraID(String cameraID) {
        if (cameraID != null && !cameraIDs.contains(cameraID)) {
            cameraIDs.add(cameraID);
        }
    }

    /**
     * The first camera added, or null when none.
     */
    public synchronized String getCameraID() {
        return cameraIDs.isEmpty() ? null : cameraIDs.get(0);
    }

    public void createDrawer(Context context) {
        createDrawer(context, false);
    }

    /**
     * Creates the drawers of the screen context: one per camera added (at least one), plain views,
     * or OpenGL views for a fisheye camera. The drawers of an earlier screen are dropped.
     */
    public synchronized void createDrawer(Context context, boolean isFishDevice) {
        releaseDrawers();
        owner = context;
        frameScreen = null;
        int count = Math.max(1, cameraIDs.size());
        IImageDrawer[] drawers = new IImageDrawer[count];
        for (int i = 0; i < count; i++) {
            drawers[i] = isFishDevice ? new GLImageDrawer(context) : new YUVImageDrawer(context);
        }
        IImageDrawers = drawers;
    }

    /**
     * Sends the pictures of slot 0 to screen, the frame-taking view of the panorama renderer, when
     * it is one of these drawers.
     */
    public synchronized void setOnFrameListener(View screen) {
        frameScreen = screen;
    }

    /**
     * Deletes the drawers and camera ids of the current screen and stops the sound. Called from a
     * screen's onDestroy: when an earlier screen is destroyed after the next one has already built
     * its drawers, the newer (still living) screen keeps them.
     */
    public synchronized void deleteAllDrawer() {
        if (owner instanceof Activity) {
            Activity activity = (Activity) owner;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                Llog.debug("ImageDrawerManager  当前界面仍在使用, 保留绘制器");
                return;
            }
        }
        releaseDrawers();
        IImageDrawers = new IImageDrawer[0];
        cameraIDs.clear();
        owner = null;
        frameScreen = null;
        releaseAudio();
    }

    private void releaseDrawers() {
        for (IImageDrawer drawer : IImageDrawers) {
            if (drawer != null) {
                drawer.Release();
            }
        }
    }

    @Override
    public void OnYUVData(Object sender, byte[] yuv, int width, int height, int userID) {
        IImageDrawer target;
        synchronized (this) {
            if (userID == 0 && frameScreen instanceof IImageDrawer) {
                target = (IImageDrawer) frameScreen;
            } else if (userID >= 0 && userID < IImageDrawers.length) {
                target = IImageDrawers[userID];
            } else {
                target = null;
            }
        }
        if (target != null) {
            target.DrawYUV(yuv, width, height);
        }
    }

    @Override
    public void OnAudioData(Object sender, byte[] data, int len, int userID) {
        AudioTrack track;
        synchronized (this) {
            if (audioTrack == null) {
                try {
                    int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, SAMPLE_RATE * 2 / 5), AudioTrack.MODE_STREAM);
                    audioTrack.play();
                } catch (Exception e) {
                    Llog.error("ImageDrawerManager  无法播放声音: " + e);
                    releaseAudio();
                    return;
                }
            }
            track = audioTrack;
        }
        track.write(data, 0, len);
    }

    private void releaseAudio() {
        if (audioTrack != null) {
            try {
                audioTrack.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * Turns a YUV picture into ARGB pixels, reusing pixels when it is large enough.
     */
    private static int[] toArgb(byte[] yuv, int width, int height, int[] pixels) {
        int[] out = pixels != null && pixels.length >= width * height ? pixels : new int[width * height];
        P2PCryJni.P2PYUV2RGB(yuv, out, width, height);
        return out;
    }

    /**
     * The latest picture of a drawer as a Bitmap, shared by both drawers. Its fields are guarded by
     * the lock given (the drawer), which the drawer also holds while it draws the bitmap.
     */
    private static final class Picture {
        private final Object lock;
        Bitmap bitmap;
        private int[] pixels;
        /** Set by each new picture; the OpenGL drawer clears it once it has uploaded the bitmap. */
        boolean isDirty = false;

        Picture(Object lock) {
            this.lock = lock;
        }

        /**
         * Puts a YUV 4:2:0 planar picture into the bitmap (a new one when the size changed), the
         * conversion running outside the lock; false, and nothing done, for an empty size.
         */
        boolean update(byte[] yuv, int width, int height) {
            if (width <= 0 || height <= 0) {
                return false;
            }
            int[] argb;
            synchronized (lock) {
                argb = pixels;
            }
            argb = toArgb(yuv, width, height, argb);
            synchronized (lock) {
                pixels = argb;
                if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
                bitmap.setPixels(argb, 0, width, 0, 0, width, height);
                isDirty = true;
            }
            return true;
        }

        /** Drops the picture; call with the lock held. */
        void clear() {
            bitmap = null;
            pixels = null;
            isDirty = false;
        }
    }

    /**
     * Tap and drag handling shared by both drawers: a confirmed single tap goes to the tap
     * listener; a drag longer than a tenth of the view goes to the drag listener when the finger
     * is lifted.
     */
    private static final class TouchHelper extends GestureDetector.SimpleOnGestureListener {
        private static final int MAX_SPEED = 100;
        private final View view;
        private final GestureDetector detector;
        OnSingleTapListener singleTapListener;
        OnDragEdgeListener dragEdgeListener;
        private float downX;
        private float downY;
        private long downTime;

        TouchHelper(View view) {
            this.view = view;
            this.detector = new GestureDetector(view.getContext(), this);
        }

        boolean onTouch(MotionEvent event) {
            detector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    downTime = event.getEventTime();
                    break;
                case MotionEvent.ACTION_UP: {
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    int w = Math.max(1, view.getWidth());
                    int h = Math.max(1, view.getHeight());
                    if (dragEdgeListener != null && (Math.abs(dx) > w / 10f || Math.abs(dy) > h / 10f)) {
                        // pulling the picture one way turns the camera the other way
                        int xSpeed = clamp(Math.round(-dx / w * 2 * MAX_SPEED));
                        int ySpeed = clamp(Math.round(dy / h * 2 * MAX_SPEED));
                        dragEdgeListener.onDragEdge(xSpeed, ySpeed, event.getEventTime() - downTime);
                    }
                    break;
                }
                default:
                    break;
            }
            return true;
        }

        private static int clamp(int speed) {
            return Math.max(-MAX_SPEED, Math.min(MAX_SPEED, speed));
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (singleTapListener != null) {
                singleTapListener.onSingleTap(view);
            }
            return true;
        }
    }

    /**
     * A plain view that shows each picture scaled to fit, centred on black.
     */
    static class YUVImageDrawer extends View implements IImageDrawer {
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Rect dst = new Rect();
        private final TouchHelper touchHelper;
        private final Picture picture = new Picture(this);

        YUVImageDrawer(Context context) {
            super(context);
            touchHelper = new TouchHelper(this);
            setBackgroundColor(Color.BLACK);
        }

        @Override
        public View GetView() {
            return this;
        }

        @Override
        public void DrawYUV(byte[] yuv, int width, int height) {
            if (picture.update(yuv, width, height)) {
                postInvalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            synchronized (this) {
                Bitmap bitmap = picture.bitmap;
                if (bitmap == null) {
                    return;
                }
                int vw = getWidth();
                int vh = getHeight();
                int bw = bitmap.getWidth();
                int bh = bitmap.getHeight();
                float scale = Math.min(vw / (float) bw, vh / (float) bh);
                int w = Math.round(bw * scale);
                int h = Math.round(bh * scale);
                dst.set((vw - w) / 2, (vh - h) / 2, (vw + w) / 2, (vh + h) / 2);
                canvas.drawBitmap(bitmap, null, dst, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return touchHelper.onTouch(event);
        }

        @Override
        public void setSingleTapListener(OnSingleTapListener listener) {
            touchHelper.singleTapListener = listener;
        }

        @Override
        public void setDragEdgeListener(OnDragEdgeListener listener) {
            touchHelper.dragEdgeListener = listener;
        }

        @Override
        public synchronized void Release() {
            picture.clear();
            postInvalidate();
        }
    }

    /**
     * An OpenGL ES 2 view for fisheye cameras: each picture is uploaded as a texture and drawn on
     * a full-view quad. The panorama renderer wraps this view.
     */
    static class GLImageDrawer extends GLSurfaceView implements IImageDrawer, GLSurfaceView.Renderer {
        private static final String VERTEX_SHADER =
                "attribute vec4 aPosition;\n"
                        + "attribute vec2 aTexCoord;\n"
                        + "varying vec2 vTexCoord;\n"
                        + "void main() {\n"
                        + "  gl_Position = aPosition;\n"
                        + "  vTexCoord = aTexCoord;\n"
                        + "}\n";
        private static final String FRAGMENT_SHADER =
                "precision mediump float;\n"
                        + "varying vec2 vTexCoord;\n"
                        + "uniform sampler2D uTexture;\n"
                        + "void main() {\n"
                        + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
                        + "}\n";
        private static final float[] QUAD = {
                // x, y, u, v
                -1f, -1f, 0f, 1f,
                1f, -1f, 1f, 1f,
                -1f, 1f, 0f, 0f,
                1f, 1f, 1f, 0f,
        };

        private final TouchHelper touchHelper;
        private final FloatBuffer quad;
        private final Picture picture = new Picture(this);
        private int program = 0;
        private int texture = 0;

        GLImageDrawer(Context context) {
            super(context);
            touchHelper = new TouchHelper(this);
            quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            quad.put(QUAD).position(0);
            setEGLContextClientVersion(2);
            setRenderer(this);
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        @Override
        public View GetView() {
            return this;
        }

        @Override
        public void DrawYUV(byte[] yuv, int width, int height) {
            if (picture.update(yuv, width, height)) {
                requestRender();
            }
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            program = createProgram();
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            texture = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            synchronized (this) {
                picture.isDirty = picture.bitmap != null;
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            boolean hasPicture;
            synchronized (this) {
                hasPicture = picture.bitmap != null;
                if (hasPicture && picture.isDirty) {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, picture.bitmap, 0);
                    picture.isDirty = false;
                }
            }
            if (!hasPicture || program == 0) {
                return;
            }
            GLES20.glUseProgram(program);
            int position = GLES20.glGetAttribLocation(program, "aPosition");
            int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
            quad.position(0);
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
            GLES20.glEnableVertexAttribArray(position);
            quad.position(2);
            GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
            GLES20.glEnableVertexAttribArray(texCoord);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(position);
            GLES20.glDisableVertexAttribArray(texCoord);
        }

        private static int loadShader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] status = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == 0) {
                Llog.error("GLImageDrawer  shader: " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                return 0;
            }
            return shader;
        }

        private static int createProgram() {
            int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
            int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
            if (vertex == 0 || fragment == 0) {
                return 0;
            }
            int prog = GLES20.glCreateProgram();
            GLES20.glAttachShader(prog, vertex);
            GLES20.glAttachShader(prog, fragment);
            GLES20.glLinkProgram(prog);
            int[] status = new int[1];
            GLES20.glGetProgramiv(prog, GLES20.GL_LINK_STATUS, status, 0);
            if (status[0] == 0) {
                Llog.error("GLImageDrawer  program: " + GLES20.glGetProgramInfoLog(prog));
                GLES20.glDeleteProgram(prog);
                return 0;
            }
            return prog;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return touchHelper.onTouch(event);
        }

        @Override
        public void setSingleTapListener(OnSingleTapListener listener) {
            touchHelper.singleTapListener = listener;
        }

        @Override
        public void setDragEdgeListener(OnDragEdgeListener listener) {
            touchHelper.dragEdgeListener = listener;
        }

        @Override
        public synchronized void Release() {
            picture.clear();
        }
    }
}
