/*
 * Axis-aligned rectangle with mutable public fields and inclusive edges, whose main work is
 * intersect. intersect first handles full containment, then looks for the overlap's top-left
 * corner and its bottom-right corner separately, each from a fixed series of corner and edge
 * tests, and returns null when no case matches. The result can be written into a caller's
 * Rectangle to avoid allocation, and intersection is the allocating form. The extraX and extraY
 * fields are not read or copied by any method here.
 */
package app.display;

public class Rectangle {
    public float x;
    public float y;
    public float width;
    public float height;
    public float extraX;
    public float extraY;

    public Rectangle() {
        this.x = 0.0F;
        this.y = 0.0F;
        this.width = 0.0F;
        this.height = 0.0F;
        this.extraX = 0.0F;
        this.extraY = 0.0F;
        this.x = 0.0F;
        this.y = 0.0F;
        this.width = 0.0F;
        this.height = 0.0F;
    }

    /**
     * Returns result, a new Rectangle when result is null, or null when no overlap is found. For
     * this (0,0,10,10) and other (5,5,10,10), the top-left becomes (5,5) because this contains
     * other's origin, and the bottom-right tests give width and height of 5.
     */
    public Rectangle intersect(Rectangle other, Rectangle result) {
        if (result == null) {
            result = new Rectangle(0.0F, 0.0F, 0.0F, 0.0F);
        }

        if (this.containsRect(other)) {
            result.copyFrom(other);
            return result;
        } else if (other.containsRect(this)) {
            result.copyFrom(this);
            return result;
        } else {
            // Find the top-left corner of the overlap
            if (other.contains(this.x, this.y)) {
                // This rectangle's origin lies inside other, so it is the overlap's top-left.
                result.x = this.x;
                result.y = this.y;
            } else if (this.contains(other.x, other.y)) {
                result.x = other.x;
                result.y = other.y;
            } else {
                // Other's left edge falls within this horizontally while this's top falls within
                // other vertically, so the corner mixes other.x with this.y.
                if (this.x <= other.x && other.x <= this.x + this.width && other.y <= this.y && this.y <= other.y + other.height) {
                    result.x = other.x;
                    result.y = this.y;
                } else {
                    // Only the mirrored case remains, this's left edge within other and other's
                    // top within this; anything else means no overlap.
                    if (this.y > other.y || other.y > this.y + this.height || other.x > this.x || this.x > other.x + other.width) {
                        return null;
                    }

                    result.x = this.x;
                    result.y = other.y;
                }
            }

            // Find the bottom-right corner of the overlap; sizes are clamped to at least 1
            if (other.contains(this.x + this.width, this.y + this.height)) {
                result.width = this.x + this.width - result.x;
                result.height = this.y + this.height - result.y;
                result.width = result.width > 0.0F ? result.width : 1.0F;
                result.height = result.height > 0.0F ? result.height : 1.0F;
                return result;
            } else if (this.contains(other.x + other.width, other.y + other.height)) {
                result.width = other.x + other.width - result.x;
                result.height = other.y + other.height - result.y;
                result.width = result.width > 0.0F ? result.width : 1.0F;
                result.height = result.height > 0.0F ? result.height : 1.0F;
                return result;
            } else if (this.x <= other.x + other.width && other.x + other.width <= this.x + this.width && other.y <= this.y + this.height && this.y + this.height <= other.y + other.height) {
                result.width = other.x + other.width - result.x;
                result.height = this.y + this.height - result.y;
                result.width = result.width > 0.0F ? result.width : 1.0F;
                result.height = result.height > 0.0F ? result.height : 1.0F;
                return result;
            } else if (this.y <= other.y + other.height && other.y + other.height <= this.y + this.height && other.x <= this.x + this.width && this.x + this.width <= other.x + other.width) {
                result.width = this.x + this.width - result.x;
                result.height = other.y + other.height - result.y;
                result.width = result.width > 0.0F ? result.width : 1.0F;
                result.height = result.height > 0.0F ? result.height : 1.0F;
                return result;
            } else {
                return null;
            }
        }
    }

    /**
     * Copies only position and size, leaving extraX and extraY unchanged.
     */
    public void copyFrom(Rectangle other) {
        this.x = other.x;
        this.y = other.y;
        this.width = other.width;
        this.height = other.height;
    }

    public boolean almostEquals(Rectangle other) {
        // Each of the four values must differ by no more than about 0.001.
        if (Math.abs(this.x - other.x) > 0.001) {
            return false;
        } else if (Math.abs(this.y - other.y) > 0.001) {
            return false;
        } else if (Math.abs(this.width - other.width) > 0.001) {
            return false;
        } else {
            return Math.abs(this.height - other.height) < 0.001;
        }
    }

    public Rectangle intersection(Rectangle other) {
        return this.intersect(other, new Rectangle(0.0F, 0.0F, 0.0F, 0.0F));
    }

    public float getY() {
        return this.y;
    }

    @Override
    public String toString() {
        return "x=" + this.x + ", y=" + this.y + ", width=" + this.width + ", height=" + this.height;
    }

    public float getRight() {
        return this.x + this.width;
    }

    public float getBottom() {
        return this.y + this.height;
    }

    public float getX() {
        return this.x;
    }

    public Rectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * All four edges count as inside, so a point on the border is contained.
     */
    public boolean contains(float px, float py) {
        return this.x <= px
                && this.y <= py
                && px <= this.x + this.width
                && py <= this.y + this.height;
    }

    /**
     * Shared edges count, so a rectangle contains itself.
     */
    public boolean containsRect(Rectangle other) {
        return this.x <= other.x
                && this.y <= other.y
                && other.x + other.width <= this.x + this.width
                && other.y + other.height <= this.y + this.height;
    }

    public void setBounds(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getArea() {
        return this.width * this.height;
    }
}
