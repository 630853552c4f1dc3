/*
 * Holds two values of possibly different types, with equality and hashing taken from both parts.
 */
package gov.zenleza.velmautils;

import java.util.Objects;

/** An immutable pair of values. */
public class Pair<L, R> {

    private final L left;
    private final R right;

    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public L getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }

    @Override
    public boolean equals(Object obj) {
        // Any Pair matches whatever its type arguments are. Null parts are equal only to null,
        // through Objects.equals.
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        return Objects.equals(left, other.left) && Objects.equals(right, other.right);
    }

    @Override
    public int hashCode() {
        // Built from the same two parts as equals, so equal pairs hash alike.
        return Objects.hash(left, right);
    }

    @Override
    public String toString() {
        return "{Pair left=" + left + " right=" + right + "}";
    }
}
