/*
 * Picks an output video size from a source size, an optional maximum and a list of candidate
 * sizes, keeping the source aspect ratio. configure stores the candidates and a per-axis limit.
 * select runs findLargest and then passes each side, with the matching limit value, to
 * AlignmentUtil.align. selectCandidate skips that alignment step. fitSize does the
 * aspect-preserving fit that the other methods rely on.
 */
package com.galsario.media.video;

import android.graphics.Point;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Calculator for Video Size Selection
 */
public final class SizeCalculator {
    /**
     * Filled by configure. An empty list means no candidate narrows the result.
     */
    private final List<Point> candidates = new ArrayList<>();

    /**
     * Per-axis values passed to AlignmentUtil.align. It stays 2x2 until configure supplies a
     * different limit.
     */
    private final Point limit = new Point(2, 2);

    public SizeCalculator() {
    }

    @SuppressWarnings("UnusedReturnValue")
    public SizeCalculator configure(@Nullable List<Point> candidates, @Nullable Point limit) {
        // Candidates are replaced, and null clears them. A null limit keeps the previous one.
        this.candidates.clear();
        if (candidates != null) {
            this.candidates.addAll(candidates);
        }
        if (limit != null) {
            this.limit.x = limit.x;
            this.limit.y = limit.y;
        }
        return this;
    }

    public Point select(Point originSize, Point maxSize) {
        return calcWithScale(originSize, maxSize, candidates, limit);
    }

    private Point calcWithScale(Point inputSize, Point maxSize, List<Point> candidates, Point scale) {
        final Point result = findLargest(inputSize, maxSize, candidates);
        return scale != null ? scale(result, scale) : result;
    }

    public Point selectCandidate(Point originSize, Point maxSize) {
        return findLargest(originSize, maxSize, candidates);
    }

    private Point scale(Point origin, Point multiple) {
        return new Point(
                AlignmentUtil.align(origin.x, multiple.x),
                AlignmentUtil.align(origin.y, multiple.y)
        );
    }

    public Point findLargest(Point originSize, Point maxSize, List<Point> candidates) {
        int x = originSize.x;
        int y = originSize.y;
        if (maxSize != null) {
            final Point suitable = fitSize(x, y, maxSize.x, maxSize.y);
            // Takes the fitted size only when both sides got smaller. fitSize returns the origin
            // unchanged when the maximum is larger on both sides.
            if (x > suitable.x && y > suitable.y) {
                x = suitable.x;
                y = suitable.y;
            }
        }

        int maxArea = 0;
        List<Point> maxCandidates = new ArrayList<>();
        // Fits the original size, not the maximum-limited one, into each candidate, and keeps
        // every candidate tied for the largest fitted area.
        for (Point candidate : candidates) {
            final Point fit = fitSize(originSize.x, originSize.y, candidate.x, candidate.y);
            final int area = fit.x * fit.y;
            if (maxArea < area) {
                maxArea = area;
                maxCandidates.clear();
                maxCandidates.add(candidate);
            } else if (maxArea == area) {
                maxCandidates.add(candidate);
            }
        }

        // final check
        for (Point candidate : maxCandidates) {
            final Point suitable = fitSize(originSize.x, originSize.y, candidate.x, candidate.y);
            if (x > suitable.x || y > suitable.y) {
                x = suitable.x;
                y = suitable.y;
            }
        }

        // With no candidates, the result is the origin, reduced by the maximum when one was given.
        return new Point(x, y);
    }

    /**
     * Returns the origin when the box is larger on both sides. Otherwise the tighter side of the
     * box decides. For example, 1280x720 into 640x640 has box ratio 1, below the source ratio
     * 1.78, so width is 640 and height is round(640/1.78) = 360.
     */
    public Point fitSize(int originWidth, int originHeight, int maxWidth, int maxHeight) {
        int finalWidth;
        int finalHeight;
        if (maxWidth > originWidth && maxHeight > originHeight) {
            finalWidth = originWidth;
            finalHeight = originHeight;
        } else {
            final float originRatio = ((float) originWidth / (float) originHeight);
            final float maxRatio = ((float) maxWidth / (float) maxHeight);
            // A box wider than the source is limited by height. For example, 1280x720 into
            // 1280x480 gives height 480 and width round(480*1.78) = 853.
            if (maxRatio > originRatio) {
                finalHeight = Math.min(originHeight, maxHeight);
                finalWidth = Math.round(finalHeight * originRatio);
            } else {
                finalWidth = Math.min(originWidth, maxWidth);
                finalHeight = Math.round((float) finalWidth / originRatio);
            }
        }
        return new Point(finalWidth, finalHeight);
    }
}
