package actions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import app.keyboard.spec.IconLayer;
import app.keyboard.spec.IconSpec;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the named icons of icons.json. Each layer is an SVG-style path; the icon's ink box is
 * centred in the target rect and scaled so its longer side fills inkRatio of the rect's shorter
 * side, times the icon's own scale. Stroke widths are in path units and scale with the icon.
 */
public final class IconRenderer {
    public final Map<String, IconSpec> icons;
    public final float inkRatio;
    private final HashMap<String, Path> paths = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String source;
    private int index;

    public IconRenderer(Map icons, float inkRatio) {
        this.icons = icons;
        this.inkRatio = inkRatio;
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Unknown names draw nothing. Layers whose tone is "secondary" take the secondary colour,
     * others the primary one; active draws every layer in the primary colour (a lit shift key).
     */
    public final void drawIcon(Canvas canvas, String name, RectF bounds, int primary, int secondary, boolean active) {
        IconSpec icon = icons.get(name);
        if (icon == null || icon.inkW <= 0f || icon.inkH <= 0f) {
            return;
        }
        float size = Math.min(bounds.width(), bounds.height()) * inkRatio * icon.scale;
        float scale = size / Math.max(icon.inkW, icon.inkH);
        canvas.save();
        canvas.translate(bounds.centerX(), bounds.centerY());
        canvas.scale(scale, scale);
        canvas.translate(-(icon.inkX + icon.inkW / 2f), -(icon.inkY + icon.inkH / 2f));
        for (Object item : icon.layers) {
            IconLayer layer = (IconLayer) item;
            Path path = paths.get(layer.path);
            if (path == null) {
                path = parse(layer.path);
                paths.put(layer.path, path);
            }
            path.setFillType(layer.evenOdd ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
            paint.setColor(!active && "secondary".equals(layer.tone) ? secondary : primary);
            if ("fill".equals(layer.draw)) {
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(icon.strokeWidth);
            }
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    /** Parses SVG path data: M L C Z, absolute and relative. */
    private Path parse(String data) {
        Path path = new Path();
        source = data;
        index = 0;
        char command = 0;
        float x = 0f, y = 0f, startX = 0f, startY = 0f;
        while (true) {
            skipSeparators();
            if (index >= source.length()) {
                break;
            }
            char c = source.charAt(index);
            if (Character.isLetter(c) && c != 'e' && c != 'E') {
                command = c;
                index++;
            } else if (command == 0 || command == 'Z' || command == 'z') {
                // Numbers with no command before them, or after a close, end the path.
                break;
            }
            boolean relative = Character.isLowerCase(command);
            float ox = relative ? x : 0f, oy = relative ? y : 0f;
            switch (Character.toUpperCase(command)) {
                case 'M':
                    x = ox + number();
                    y = oy + number();
                    path.moveTo(x, y);
                    startX = x;
                    startY = y;
                    // Further pairs after a move are lines.
                    command = relative ? 'l' : 'L';
                    break;
                case 'L':
                    x = ox + number();
                    y = oy + number();
                    path.lineTo(x, y);
                    break;
                case 'C': {
                    float x1 = ox + number(), y1 = oy + number();
                    float x2 = ox + number(), y2 = oy + number();
                    x = ox + number();
                    y = oy + number();
                    path.cubicTo(x1, y1, x2, y2, x, y);
                    break;
                }
                case 'Z':
                    path.close();
                    x = startX;
                    y = startY;
                    break;
                default:
                    // An unknown command ends the path.
                    index = source.length();
                    break;
            }
        }
        return path;
    }

    private void skipSeparators() {
        while (index < source.length()) {
            char c = source.charAt(index);
            if (c != ',' && !Character.isWhitespace(c)) {
                return;
            }
            index++;
        }
    }

    private float number() {
        skipSeparators();
        int start = index;
        int length = source.length();
        if (index < length && (source.charAt(index) == '-' || source.charAt(index) == '+')) {
            index++;
        }
        boolean dot = false;
        while (index < length) {
            char c = source.charAt(index);
            if (c >= '0' && c <= '9') {
                index++;
            } else if (c == '.' && !dot) {
                // A second dot starts the next number, as in "0.5.5".
                dot = true;
                index++;
            } else if ((c == 'e' || c == 'E') && index > start) {
                index++;
                if (index < length && (source.charAt(index) == '-' || source.charAt(index) == '+')) {
                    index++;
                }
            } else {
                break;
            }
        }
        if (start == index) {
            throw new IllegalArgumentException("图标路径缺少数字: " + source);
        }
        return Float.parseFloat(source.substring(start, index));
    }
}
