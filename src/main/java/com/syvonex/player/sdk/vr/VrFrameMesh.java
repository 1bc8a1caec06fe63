/*
 * Draws a texture region as a rectangle with a wedge cut out. The wedge starts at the bottom
 * center, the 270° start held in angle, and runs counterclockwise (y up) to the ray at 270° plus
 * the value given to setAngle. updateSector rebuilds up to three quads only when that value or the
 * layout changed, and drawSector sends sectorMode quads to a SpriteBatch. Texture coordinates for
 * each vertex follow from that vertex's place inside the rectangle.
 */
package com.syvonex.player.sdk.vr;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;

class LoadingRing {

    /**
     * Holds twelve vertices of five floats each (x, y, packed color, u, v), enough for three
     * quads; the color slots are written only by setPackedColor.
     */
    private final float[] vertices = new float[60];

    /**
     * Starts true so the first draw builds the vertices.
     */
    private boolean dirty = true;
    /**
     * Number of quads written by the last updateSector, from 1 to 3.
     */
    private int sectorMode = 0;

    private Texture texture;
    /**
     * Fixed start direction in degrees that is added to the swept value; 270 points straight down,
     * so the cut begins at the bottom center.
     */
    private float angle = 270f;

    private float regionTextureWidth;
    private float regionTextureHeight;

    /**
     * drawSector sets this to -1 when given a negative size, and writeVertex then mirrors
     * positions about the origin.
     */
    private float flipX = 1;
    private float flipY = 1;

    private float regionLeft;
    private float regionTop;
    private float regionRight;
    private float regionBottom;

    private float regionWidth;
    private float regionHeight;

    private float originX;
    private float originY;

    /**
     * Holds the swept value in degrees set by setAngle; draw passes it on as the angle.
     */
    private float radius;
    private float offsetX;
    private float offsetY;

    private float reservedU;
    private float reservedV;
    private float reservedW;
    private float reservedX;
    private float reservedY;
    private float reservedZ;

    LoadingRing(TextureRegion region) {
        texture = region.getTexture();
        regionLeft = region.getU();
        regionTop = region.getV();
        regionRight = region.getU2();
        regionBottom = region.getV2();

        regionWidth = regionRight - regionLeft;
        regionHeight = regionBottom - regionTop;

        // The region's pixel size also serves as the drawn width and height in drawSectorAt.
        regionTextureWidth = region.getRegionWidth();
        regionTextureHeight = region.getRegionHeight();

        // Fills every color slot so the vertices are complete before the first draw.
        setColor(Color.WHITE);
    }

    /**
     * Requires a SpriteBatch, since the cast throws otherwise; the drawn size comes from the
     * region's pixel size and the angle from setAngle.
     */
    public void draw(Batch spriteBatch, float x, float y, float w, float h) {
        drawSectorAt((SpriteBatch) spriteBatch, x, y, radius);
    }

    void setAngle(float radius) {
        // Skipping an unchanged value leaves dirty alone, so updateSector can reuse the existing
        // vertices.
        if (this.radius == radius) {
            return;
        }
        this.radius = radius;
        dirty = true;
    }

    public void setPackedColor(float packedColor) {
        // Writes the color into slot 2 of each of the 12 vertices (offsets 2 to 57), leaving
        // positions and UVs untouched.
        int last = 12;
        for (int i = 0; i < last; i++) {
            vertices[i * 5 + 2] = packedColor;
        }
    }

    public void setColor(Color tint) {
        setPackedColor(tint.toFloatBits());
    }

    private void updateSector(float x, float y, float width, float height, float angle, float u, float v, float u2, float v2) {
        // Any change in position, size, angle or region forces a rebuild; otherwise the last
        // vertices are kept. The fields are stored before any vertex is written, because
        // writeVertexAt reads originX, originY and the region values from them.
        if (dirty || this.originX != x || this.originY != y || this.radius != angle
                || this.regionTextureWidth != width || this.regionTextureHeight != height
                || this.regionLeft != u || this.regionBottom != v2 || this.regionRight != u2
                || this.regionBottom != v2) {

            this.originX = x;
            this.originY = y;

            this.regionTextureWidth = width;
            this.regionTextureHeight = height;
            this.radius = angle;

            this.regionLeft = u;
            this.regionTop = v;
            this.regionRight = u2;
            this.regionBottom = v2;
        } else {
            return;
        }

        float halfW = width * 0.5f;
        float halfH = height * 0.5f;

        float x2 = x + width;
        float y2 = y + height;

        float xmid = x + halfW;
        float ymid = y + halfH;

        float cx = MathUtils.cosDeg(this.angle + angle);
        float cy = MathUtils.sinDeg(angle + this.angle);

        // These are the distances from the center along the ray to the vertical and to the
        // horizontal edges; when a component is zero, 1e8 keeps that side from being the nearer
        // one.
        float s1 = (float) (cx != 0f ? Math.abs(halfW / cx) : 1e8);
        float s2 = (float) (cy != 0f ? Math.abs(halfH / cy) : 1e8);

        // The nearer hit is where the ray leaves the rectangle, and (cx2, cy2) is that point
        // relative to the center. Example: a 100×100 region at angle 30 gives direction 300°, cx
        // 0.5 and cy about -0.866, so s1 is 100, s2 is about 57.7, and the exit lands near (xmid +
        // 28.9, y).
        float s = Math.min(s1, s2);

        float cx2 = s * cx;
        float cy2 = s * cy;

        // The bottom center, where the cut starts, is the second vertex in every layout.
        writeVertexAt(vertices, 5, xmid, y);

        // When the ray points right of center, the left half is kept whole as the first quad and
        // the right side is built from the exit point.
        if (cx >= 0) {
            writeVertexAt(vertices, 15, x, y2);
            writeVertexAt(vertices, 0, x + halfW, y2);
            writeVertexAt(vertices, 10, x, y);

            writeVertexAt(vertices, 30, xmid, ymid);

            writeVertexAt(vertices, 35, xmid, y2);

            // Exit on the right edge: the second quad runs from that point up to the top middle,
            // making two quads.
            if (s1 < s2) {
                writeVertexAt(vertices, 20, x2, y2);
                writeVertexAt(vertices, 25, x2, ymid + cy2);

                this.sectorMode = 2;
            } else {
                // Exit on the top edge: the second quad spans from the center to the top between
                // the middle and the exit point, with vertex 20 placed halfway as the fourth
                // corner.
                if (cy > 0) {
                    writeVertexAt(vertices, 25, xmid + cx2, y2);
                    writeVertexAt(vertices, 20, xmid + cx2 * 0.5f, y2);

                    this.sectorMode = 2;
                } else {
                    // Exit on the bottom edge, as in the 30° example: the second quad reaches from
                    // the top middle to the bottom-right corner, and a third covers the bottom
                    // from that corner back to the exit point.
                    writeVertexAt(vertices, 20, x2, y2);
                    writeVertexAt(vertices, 25, x2, y);

                    writeVertexAt(vertices, 55, xmid, ymid);

                    writeVertexAt(vertices, 40, x2, y);
                    writeVertexAt(vertices, 50, xmid + cx2, y);
                    writeVertexAt(vertices, 45, xmid + cx2 * 0.5f, y);

                    this.sectorMode = 3;
                }
            }
        } else {
            // When the ray points left, only the part from the ray around to the bottom center is
            // kept, so the left half is not filled whole.
            writeVertexAt(vertices, 0, xmid, ymid);

            // Exit on the left edge: one quad runs from the center through the bottom center and
            // the bottom-left corner up to the exit point.
            if (s1 < s2) {
                writeVertexAt(vertices, 10, x, y);
                writeVertexAt(vertices, 15, x, ymid + cy2);

                this.sectorMode = 1;
            } else {
                // Exit on the bottom edge left of the middle: a single quad spans the center, the
                // bottom center and the exit point.
                if (cy < 0) {
                    writeVertexAt(vertices, 15, xmid + cx2, y);
                    writeVertexAt(vertices, 10, xmid + cx2 * 0.5f, y);

                    this.sectorMode = 1;
                } else {
                    // Exit on the top edge: the first quad covers the left side up to the top-left
                    // corner, and the second runs along the top from that corner to the exit
                    // point.
                    writeVertexAt(vertices, 15, x, y2);
                    writeVertexAt(vertices, 10, x, y);

                    writeVertexAt(vertices, 25, xmid, ymid);

                    writeVertexAt(vertices, 30, x, y2);

                    writeVertexAt(vertices, 35, xmid + cx2 * 0.5f, y2);
                    writeVertexAt(vertices, 20, xmid + cx2, y2);

                    this.sectorMode = 2;
                }
            }
        }
        dirty = false;
    }

    private void drawSector(SpriteBatch spriteBatch, float x, float y, float originX, float originY, float angle) {
        // A negative size flips drawing on that axis and is then used as its absolute value.
        if (originX < 0) {
            this.flipX = -1;
            originX = -originX;
        }
        if (originY < 0) {
            this.flipY = -1;
            originY = -originY;
        }
        updateSector(x, y, originX, originY, angle, this.regionLeft, this.regionTop, this.regionRight, this.regionBottom);

        // The count is in floats: each quad is 4 vertices of 5 floats, so 20 floats per quad.
        spriteBatch.draw(this.texture, this.vertices, 0, sectorMode * 20);
    }

    private void drawSectorAt(SpriteBatch spriteBatch, float x, float y, float angle) {
        drawSector(spriteBatch, x, y, regionTextureWidth, regionTextureHeight, angle);
    }

    private final void writeVertex(final float[] vertices, final int index,
                                   final float originX, final float originY, final float u, final float v) {
        // Mirrors the position about the origin plus offset when flip is -1 and leaves it
        // unchanged when flip is 1; slot 2 (color) is not touched.
        vertices[index + 0] = this.originX + this.offsetX + (originX - this.originX - this.offsetX) * flipX;
        vertices[index + 1] = this.originY + this.offsetY + (originY - this.originY - this.offsetY) * flipY;
        vertices[index + 3] = u;
        vertices[index + 4] = v;
    }

    private final void writeVertexAt(final float[] vertices, final int index, final float x, final float y) {
        // UVs follow the position's fraction across the rectangle. v is inverted because y rises
        // upward while v rises downward, so the corner (x, y) maps to (regionLeft, regionBottom).
        writeVertex(vertices, index, x, y,
                regionLeft + regionWidth * ((x - this.originX) / this.regionTextureWidth),
                regionTop + regionHeight * (1 - (y - this.originY) / this.regionTextureHeight));
    }
}
