// Stand-in for the maker's enter-animation library (not served): one enter animation. Over the
// given time, progress 0..1 grows a clip shape of its type on the EnterAnimLayout, revealing its child.
package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.zaldelia.enteranimation.EnterAnimLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Anim {
    private static final int LINES = 20, CELLS = 12;
    private static final Path.Direction CW = Path.Direction.CW;
    private final AnimBuilder.AnimType type;
    private final EnterAnimLayout view;
    private final Path path = new Path();
    /** The random rank of each band or cell, for the random types. */
    private final int[] order;
    private ValueAnimator animator;
    private float t;
    private boolean finished;

    Anim(AnimBuilder.AnimType type, EnterAnimLayout view) {
        this.type = type;
        this.view = view;
        int n = type == AnimBuilder.AnimType.SuiJiXianTiao ? LINES
                : type == AnimBuilder.AnimType.XiangNeiRongJie ? CELLS * CELLS : 0;
        List<Integer> ranks = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ranks.add(i);
        }
        Collections.shuffle(ranks);
        order = new int[n];
        for (int i = 0; i < n; i++) {
            order[i] = ranks.get(i);
        }
    }

    public void startAnimation(long ms) {
        view.setAnim(this);
        t = 0;
        finished = false;
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(ms);
        animator.addUpdateListener(a -> {
            t = (float) a.getAnimatedValue();
            view.invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                finished = true;
                view.invalidate();
            }
        });
        view.invalidate();
        animator.start();
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /** Clips the canvas to this type's shape at the current progress. */
    public void applyTo(Canvas canvas, int w, int h) {
        path.reset();
        float cx = w / 2f, cy = h / 2f;
        switch (type) {
            case BaiYeChuang: // blinds: ten bands, each growing downwards
                for (int i = 0; i < 10; i++) {
                    path.addRect(0, i * h / 10f, w, (i + t) * h / 10f, CW);
                }
                break;
            case CaChu: // wipe from the left
                path.addRect(0, 0, w * t, h, CW);
                break;
            case HeZhuang: // box growing from the centre
                path.addRect(cx * (1 - t), cy * (1 - t), cx * (1 + t), cy * (1 + t), CW);
                break;
            case JieTi: // steps: rows grow from the left, each behind the one above
                for (int i = 0; i < 8; i++) {
                    path.addRect(0, i * h / 8f, w * clamp(2 * t - i / 8f), (i + 1) * h / 8f, CW);
                }
                break;
            case LingXing: // diamond
                path.moveTo(cx, cy - h * t);
                path.lineTo(cx + w * t, cy);
                path.lineTo(cx, cy + h * t);
                path.lineTo(cx - w * t, cy);
                path.close();
                break;
            case LunZi: // wheel: a sector sweeping round the centre
                sector(cx, cy, -90, 360 * t, w, h);
                break;
            case PiLie: // split: two halves opening from the middle
                path.addRect(cx * (1 - t), 0, cx * (1 + t), h, CW);
                break;
            case QieRu: // cut-in: the child slides up from the bottom edge
                canvas.translate(0, h * (1 - t));
                path.addRect(0, 0, w, h * t, CW);
                break;
            case QiPan: // checkerboard: cells grow from their left side, the odd ones after the even
                for (int r = 0; r < 8; r++) {
                    for (int c = 0; c < 8; c++) {
                        float f = clamp(2 * t - (r + c) % 2);
                        path.addRect(c * w / 8f, r * h / 8f, (c + f) * w / 8f, (r + 1) * h / 8f, CW);
                    }
                }
                break;
            case ShanXingZhanKai: // fan opening upwards from the bottom centre
                sector(cx, h, -90 - 90 * t, 180 * t, w, h);
                break;
            case ShiZiXingKuoZhan: // cross growing from the centre
                path.addRect(cx * (1 - t), 0, cx * (1 + t), h, CW);
                path.addRect(0, cy * (1 - t), w, cy * (1 + t), CW);
                break;
            case SuiJiXianTiao: // random lines: bands shown in random order
                for (int i = 0; i < LINES; i++) {
                    if (order[i] < t * LINES) {
                        path.addRect(0, i * h / (float) LINES, w, (i + 1) * h / (float) LINES, CW);
                    }
                }
                break;
            case XiangNeiRongJie: // dissolve: cells shown in random order
                for (int i = 0; i < CELLS * CELLS; i++) {
                    if (order[i] < t * CELLS * CELLS) {
                        float x = i % CELLS * w / (float) CELLS, y = i / CELLS * h / (float) CELLS;
                        path.addRect(x, y, x + w / (float) CELLS, y + h / (float) CELLS, CW);
                    }
                }
                break;
            case YuanXingKuoZhan: // circle growing from the centre
                path.addCircle(cx, cy, t * (float) Math.hypot(cx, cy), CW);
                break;
        }
        canvas.clipPath(path);
    }

    /** A sector around (x, y), wide enough to reach every corner. */
    private void sector(float x, float y, float start, float sweep, int w, int h) {
        float r = (float) Math.hypot(w, h);
        path.moveTo(x, y);
        // An arc of 360 degrees would count as none.
        path.arcTo(new RectF(x - r, y - r, x + r, y + r), start, Math.min(sweep, 359.9f));
        path.close();
    }

    private static float clamp(float v) {
        return Math.max(0, Math.min(1, v));
    }
}
