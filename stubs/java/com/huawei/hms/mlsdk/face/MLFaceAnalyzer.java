// Stand-in for HMS ML Kit's com.huawei.hms.mlsdk.face.MLFaceAnalyzer (not the real library). It
// finds faces from the picture's content: each large patch of skin tone on the person (off the
// plain background) with a dark spot in each half of its eye band (the eyes) is a face. The box
// runs from the top of the patch down to the chin, where the patch narrows into the neck.
package com.huawei.hms.mlsdk.face;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.FrameAnalysis;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.common.MLPosition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MLFaceAnalyzer {

    /** Points on each side of the face contour, top to chin (the contour holds twice as many). */
    private static final int CONTOUR_SIDE_POINTS = 18;

    private final MLFaceAnalyzerSetting setting;

    public MLFaceAnalyzer(MLFaceAnalyzerSetting setting) {
        this.setting = setting;
    }

    public Task<List<MLFace>> asyncAnalyseFrame(final MLFrame frame) {
        return Task.callInBackground(() -> detect(new FrameAnalysis(frame)));
    }

    /**
     * Releases nothing in this stub, unlike the real analyzer, which frees its resources in
     * stop().
     */
    public void stop() throws IOException {
    }

    private List<MLFace> detect(FrameAnalysis f) {
        int n = f.pixels.length;
        boolean[] skin = new boolean[n];
        for (int i = 0; i < n; i++) {
            skin[i] = !f.background[i] && FrameAnalysis.isSkin(f.pixels[i]);
        }
        List<MLFace> faces = new ArrayList<>();
        int minArea = Math.max(64, n / 400);
        boolean[] seen = new boolean[n];
        int[] queue = new int[n];
        for (int start = 0; start < n; start++) {
            if (!skin[start] || seen[start]) {
                continue;
            }
            // One 4-connected patch of skin; its pixels end up in queue[0..tail).
            int tail = 0;
            seen[start] = true;
            queue[tail++] = start;
            for (int head = 0; head < tail; head++) {
                int i = queue[head];
                int x = i % f.width;
                int[] next = {x > 0 ? i - 1 : -1, x < f.width - 1 ? i + 1 : -1, i - f.width, i + f.width};
                for (int j : next) {
                    if (j >= 0 && j < n && skin[j] && !seen[j]) {
                        seen[j] = true;
                        queue[tail++] = j;
                    }
                }
            }
            if (tail >= minArea) {
                MLFace face = faceOf(f, skin, queue, tail);
                if (face != null) {
                    faces.add(face);
                }
            }
        }
        return faces;
    }

    private MLFace faceOf(FrameAnalysis f, boolean[] skin, int[] patch, int size) {
        int top = Integer.MAX_VALUE, bottom = -1;
        long lumSum = 0;
        for (int k = 0; k < size; k++) {
            int y = patch[k] / f.width;
            top = Math.min(top, y);
            bottom = Math.max(bottom, y);
            lumSum += FrameAnalysis.luminance(f.pixels[patch[k]]);
        }
        // A connected patch covers every row between its top and bottom.
        int rows = bottom - top + 1;
        int[] rowMin = new int[rows], rowMax = new int[rows];
        Arrays.fill(rowMin, Integer.MAX_VALUE);
        Arrays.fill(rowMax, -1);
        for (int k = 0; k < size; k++) {
            int r = patch[k] / f.width - top, x = patch[k] % f.width;
            rowMin[r] = Math.min(rowMin[r], x);
            rowMax[r] = Math.max(rowMax[r], x);
        }
        int widest = 0;
        for (int r = 1; r < rows; r++) {
            if (rowMax[r] - rowMin[r] > rowMax[widest] - rowMin[widest]) {
                widest = r;
            }
        }
        int maxWidth = rowMax[widest] - rowMin[widest] + 1;
        int minWidth = maxWidth;
        for (int r = widest; r < rows; r++) {
            minWidth = Math.min(minWidth, rowMax[r] - rowMin[r] + 1);
        }
        // The chin: the first row below the widest one that is about as narrow as the neck.
        int chin = rows - 1;
        for (int r = widest; r < rows; r++) {
            if (rowMax[r] - rowMin[r] + 1 <= minWidth + Math.max(2, maxWidth / 20)) {
                chin = r;
                break;
            }
        }
        int left = Integer.MAX_VALUE, right = -1;
        for (int r = 0; r <= chin; r++) {
            left = Math.min(left, rowMin[r]);
            right = Math.max(right, rowMax[r]);
        }
        int w = right - left + 1, h = chin + 1;
        if (w < 16 || h < 0.7f * w || h > 2f * w) {
            return null;
        }
        // The eyes: pixels clearly darker than the skin in the band from 20% to 60% of the face
        // height, one spot in each half.
        int darkLimit = (int) (lumSum / size * 0.65f);
        int mid = left + w / 2;
        float[] eyeL = darkBox(f, skin, left + w * 12 / 100, mid, top + h / 5, top + h * 3 / 5, darkLimit);
        float[] eyeR = darkBox(f, skin, mid, right - w * 12 / 100, top + h / 5, top + h * 3 / 5, darkLimit);
        if (eyeL == null || eyeR == null) {
            return null;
        }
        List<MLFaceShape> shapes = null;
        if (setting == null || setting.shapes) {
            List<MLPosition> contour = new ArrayList<>();
            for (int side = 0; side < 2; side++) {
                for (int k = 0; k < CONTOUR_SIDE_POINTS; k++) {
                    int r = k * chin / (CONTOUR_SIDE_POINTS - 1);
                    contour.add(new MLPosition((float) (side == 0 ? rowMin[r] : rowMax[r]), (float) (top + r)));
                }
            }
            shapes = new ArrayList<>();
            shapes.add(new MLFaceShape(1, contour));
            shapes.add(new MLFaceShape(2, ellipse(eyeL)));
            shapes.add(new MLFaceShape(3, ellipse(eyeR)));
        }
        return new MLFace(left, top, w, h, shapes);
    }

    // Bounding box {left, top, right, bottom} of the dark, non-skin person pixels in the area.
    private static float[] darkBox(FrameAnalysis f, boolean[] skin, int x0, int x1, int y0, int y1, int darkLimit) {
        float[] box = null;
        int count = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int i = y * f.width + x;
                if (!skin[i] && !f.background[i] && FrameAnalysis.luminance(f.pixels[i]) < darkLimit) {
                    if (box == null) {
                        box = new float[]{x, y, x, y};
                    }
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                    count++;
                }
            }
        }
        return count >= 3 ? box : null;
    }

    // Eight points around the ellipse inside the box.
    private static List<MLPosition> ellipse(float[] box) {
        List<MLPosition> points = new ArrayList<>();
        float cx = (box[0] + box[2]) / 2, cy = (box[1] + box[3]) / 2;
        for (int k = 0; k < 8; k++) {
            double a = Math.PI * k / 4;
            points.add(new MLPosition((float) (cx + (box[2] - box[0]) / 2 * Math.cos(a)),
                    (float) (cy + (box[3] - box[1]) / 2 * Math.sin(a))));
        }
        return points;
    }
}
