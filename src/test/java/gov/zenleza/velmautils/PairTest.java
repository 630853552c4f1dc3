/*
 * Unit tests that fix Pair's observable behaviour: the constructor stores left and right as given,
 * equality compares both components by value and by position, and toString renders nested pairs
 * and lists through the components' own toString.
 */
package gov.zenleza.velmautils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hamcrest.CoreMatchers;
import org.junit.Assert;
import org.junit.Test;

/**
 * gov.zenleza.velmautils.PairTest
 *
 * Unit test class for Pair<L,R> class.
 */
public class PairTest {

    public PairTest() {
    }

    @Test
    public void testPairCtor() {

        Pair<Integer, Integer> p1 = new Pair<>(1, 2);

        Assert.assertThat("Left Value Set Correctly", p1.getLeft(), CoreMatchers.equalTo(1));
        Assert.assertThat("Right Value Set Correctly", p1.getRight(), CoreMatchers.equalTo(2));

    }

    @Test
    public void testEquals() {

        Pair<Integer, Integer> p1 = new Pair<>(1, 2);
        Pair<Integer, Integer> p2 = new Pair<>(1, 2);

        Assert.assertThat("Equal Values", p2.equals(p1), CoreMatchers.equalTo(true));

        // p2 is replaced by a fresh Pair holding the same values, so equality must again hold
        // between two distinct instances.
        p2 = new Pair<>(1, 2);
        Assert.assertThat("Unequal Values", p2.equals(p1), CoreMatchers.equalTo(true));

        Pair<Integer, Double> p3 = new Pair<>(1, 2d);
        // Integer 2 and Double 2.0 are not equal under equals, so a pair whose right side differs
        // only in boxed type must not equal p1.
        Assert.assertThat("Unequal Types", p3.equals(p1), CoreMatchers.equalTo(false));
    }

    @Test
    public void testToString() {

        Pair<Integer, Double> p1 = new Pair<>(42, Math.PI);
        // Double.toString(Math.PI) gives 3.141592653589793, the value embedded in the expected
        // text.
        String expect = "{Pair left=42 right=3.141592653589793}";
        String actual = p1.toString();

        Assert.assertThat("Pair<Integer, Double>", actual, CoreMatchers.equalTo(expect));

        Pair<Integer, Pair<String, Integer>> p2 = new Pair<>(113, new Pair<>("Much wow!", 3));
        // The inner Pair appears in full in the outer pair's right slot, in the same brace format.
        expect = "{Pair left=113 right={Pair left=Much wow! right=3}}";
        actual = p2.toString();

        Assert.assertThat("Pair<Integer, Pair<String, Integer>>", actual, CoreMatchers.equalTo(expect));

    }

    @Test
    public void testPairOfLists() {

        List<Integer> a = Arrays.asList(1, 2, 3);
        List<Integer> b = Arrays.asList(4, 5, 6, 7);

        Pair<List<Integer>, List<Integer>> p4 = new Pair<>(a, b);
        Pair<List<Integer>, List<Integer>> p5 = new Pair<>(b, a);
        // Copying into ArrayList gives new List objects whose equals still matches the
        // Arrays.asList originals element by element.
        Pair<List<Integer>, List<Integer>> p6 = new Pair<>(new ArrayList<>(a), new ArrayList<>(b));

        // Same lists in swapped positions must not be equal.
        Assert.assertThat("Not-equal Pairs", p4.equals(p5), CoreMatchers.equalTo(false));

        // p4 and p6 hold different List instances with equal contents, so
        // p4.equals(p6) must be true. The reference checks below confirm the
        // Lists really are different instances.
        Assert.assertThat("Equal Pairs", p4.equals(p6), CoreMatchers.equalTo(true));

        Assert.assertThat("Equal Pairs Left, different refs", p4.getLeft() == p6.getLeft(), CoreMatchers.equalTo(false));
        Assert.assertThat("Equal Pairs Right, different refs", p4.getRight() == p6.getRight(), CoreMatchers.equalTo(false));

        // List.toString renders the elements as "[1, 2, 3]" inside the Pair format.
        String expect = "{Pair left=[1, 2, 3] right=[4, 5, 6, 7]}";
        Assert.assertThat("Pair of Lists toString", p4.toString(), CoreMatchers.equalTo(expect));

    }

}
