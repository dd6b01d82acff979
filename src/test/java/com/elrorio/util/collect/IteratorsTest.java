/*
 * Checks that retainMatching keeps the items of one list that a predicate pairs with some element
 * of a second list.
 */
package com.elrorio.util.collect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elrorio.util.functional.BiPredicate;
import java.util.List;
import org.junit.jupiter.api.Test;

class IteratorsTest {

    @Test
    void retainMatchingKeepsTheItemsThatMatchAnOtherElement() {
        BiPredicate<String, Integer> sameLength = new BiPredicate<String, Integer>() {
            @Override
            public boolean test(String first, Integer second) {
                return first.length() == second;
            }
        };
        // Lengths 1, 2, 2 and 3 are tested against 2 and 4. Only "ab" and "cd" match, and they
        // keep their original order.
        assertEquals(List.of("ab", "cd"), Iterators.retainMatching(List.of("a", "ab", "cd", "efg"), List.of(2, 4), sameLength));
    }
}
