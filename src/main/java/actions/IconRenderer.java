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

    /** Parses SVG path data: M L H V C S Q T A Z, absolute and relative. */
    private Path parse(String data) {
        Path path = new Path();
        source = data;
        index = 0;
        char command = 0;
        float x = 0f, y = 0f, startX = 0f, startY = 0f, controlX = 0f, controlY = 0f;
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
            char upper = Character.toUpperCase(command);
            // Curve commands keep their last control point for the smooth forms; the rest reset it.
            float lastControlX = controlX, lastControlY = controlY;
            controlX = Float.NaN;
            controlY = Float.NaN;
            switch (upper) {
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
                case 'H':
                    x = ox + number();
                    path.lineTo(x, y);
                    break;
                case 'V':
                    y = oy + number();
                    path.lineTo(x, y);
                    break;
                case 'C':
                case 'S': {
                    float x1;
                    float y1;
                    if (upper == 'C') {
                        x1 = ox + number();
                        y1 = oy + number();
                    } else if (Float.isNaN(lastControlX)) {
                        x1 = x;
                        y1 = y;
                    } else {
                        x1 = 2f * x - lastControlX;
                        y1 = 2f * y - lastControlY;
                    }
                    float x2 = ox + number(), y2 = oy + number();
                    x = ox + number();
                    y = oy + number();
                    path.cubicTo(x1, y1, x2, y2, x, y);
                    controlX = x2;
                    controlY = y2;
                    break;
                }
                case 'Q':
                case 'T': {
                    float x1;
                    float y1;
                    if (upper == 'Q') {
                        x1 = ox + number();
                        y1 = oy + number();
                    } else if (Float.isNaN(lastControlX)) {
                        x1 = x;
                        y1 = y;
                    } else {
                        x1 = 2f * x - lastControlX;
                        y1 = 2f * y - lastControlY;
                    }
                    x = ox + number();
                    y = oy + number();
                    path.quadTo(x1, y1, x, y);
                    controlX = x1;
                    controlY = y1;
                    break;
                }
                case 'A': {
                    float rx = number(), ry = number(), rotation = number();
                    boolean large = flag(), sweep = flag();
                    float endX = ox + number(), endY = oy + number();
                    arcTo(path, x, y, rx, ry, rotation, large, sweep, endX, endY);
                    x = endX;
                    y = endY;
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

    /** Arc flags are single digits and may be written without separators ("a1 1 0 011 1"). */
    private boolean flag() {
        skipSeparators();
        char c = source.charAt(index++);
        return c == '1';
    }

    /** Endpoint arc to centre form (SVG implementation notes F.6.5), drawn as cubic segments. */
    private static void arcTo(Path path, float x0, float y0, float rx, float ry, float rotation,
                              boolean large, boolean sweep, float x, float y) {
        if (x0 == x && y0 == y) {
            return;
        }
        if (rx == 0f || ry == 0f) {
            path.lineTo(x, y);
            return;
        }
        double radiusX = Math.abs(rx), radiusY = Math.abs(ry);
        double phi = Math.toRadians(rotation), cos = Math.cos(phi), sin = Math.sin(phi);
        double halfX = (x0 - x) / 2.0, halfY = (y0 - y) / 2.0;
        double x1 = cos * halfX + sin * halfY, y1 = -sin * halfX + cos * halfY;
        double lambda = x1 * x1 / (radiusX * radiusX) + y1 * y1 / (radiusY * radiusY);
        if (lambda > 1.0) {
            radiusX *= Math.sqrt(lambda);
            radiusY *= Math.sqrt(lambda);
        }
        double rx2 = radiusX * radiusX, ry2 = radiusY * radiusY;
        double numerator = rx2 * ry2 - rx2 * y1 * y1 - ry2 * x1 * x1;
        double denominator = rx2 * y1 * y1 + ry2 * x1 * x1;
        double coefficient = (large == sweep ? -1.0 : 1.0) * Math.sqrt(Math.max(0.0, numerator / denominator));
        double cx1 = coefficient * radiusX * y1 / radiusY, cy1 = -coefficient * radiusY * x1 / radiusX;
        double cx = cos * cx1 - sin * cy1 + (x0 + x) / 2.0, cy = sin * cx1 + cos * cy1 + (y0 + y) / 2.0;
        double ux = (x1 - cx1) / radiusX, uy = (y1 - cy1) / radiusY;
        double vx = (-x1 - cx1) / radiusX, vy = (-y1 - cy1) / radiusY;
        double theta = Math.atan2(uy, ux);
        double delta = Math.atan2(ux * vy - uy * vx, ux * vx + uy * vy);
        if (!sweep && delta > 0) {
            delta -= 2 * Math.PI;
        } else if (sweep && delta < 0) {
            delta += 2 * Math.PI;
        }
        int segments = (int) Math.ceil(Math.abs(delta) / (Math.PI / 2) - 1e-9);
        double step = delta / segments;
        double t = 4.0 / 3.0 * Math.tan(step / 4);
        for (int i = 0; i < segments; i++) {
            double a1 = theta + i * step, a2 = a1 + step;
            double c1 = Math.cos(a1), s1 = Math.sin(a1), c2 = Math.cos(a2), s2 = Math.sin(a2);
            double p1x = c1 - t * s1, p1y = s1 + t * c1;
            double p2x = c2 + t * s2, p2y = s2 - t * c2;
            path.cubicTo(
                    (float) (cx + radiusX * p1x * cos - radiusY * p1y * sin),
                    (float) (cy + radiusX * p1x * sin + radiusY * p1y * cos),
                    (float) (cx + radiusX * p2x * cos - radiusY * p2y * sin),
                    (float) (cy + radiusX * p2x * sin + radiusY * p2y * cos),
                    (float) (cx + radiusX * c2 * cos - radiusY * s2 * sin),
                    (float) (cy + radiusX * c2 * sin + radiusY * s2 * cos));
        }
    }
}
