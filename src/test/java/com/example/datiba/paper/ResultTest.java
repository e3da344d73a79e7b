/*
 * Checks Result.getResultDictionary, which pairs each bracketed name in ResultFields with the
 * value at the same position in ResultValues.
 */
package com.example.datiba.paper;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

/** Reading a saved sample's fields and values back into the map that Paper.setQuestionValue takes. */
public class ResultTest {

    @Test
    public void valuesLoseTheirQuotesAndKeepTheirCommas() {
        Result result = new Result();
        result.ResultFields = "[Q1],[Q1_Open],[Q2],[Q4_QPic],[Q5]";
        // Values are single-quoted, with '' standing for a quote. A comma inside quotes stays part
        // of the value, and the unquoted 3 is taken as it is.
        result.ResultValues = "'2','it''s, fine','-1','[d0!@sd@a.png=d1!camera_default]',3";
        Map<String, String> map = result.getResultDictionary();
        assertEquals(5, map.size());
        assertEquals("2", map.get("Q1"));
        assertEquals("it's, fine", map.get("Q1_Open"));
        assertEquals("-1", map.get("Q2"));
        assertEquals("[d0!@sd@a.png=d1!camera_default]", map.get("Q4_QPic"));
        assertEquals("3", map.get("Q5"));
    }

    @Test
    public void missingValuesAreEmpty() {
        Result result = new Result();
        result.ResultFields = "[Q1],[Q2]";
        result.ResultValues = "'1'";
        // With fewer values than fields, the fields left over map to "".
        assertEquals("", result.getResultDictionary().get("Q2"));
        result.ResultFields = null;
        // Null fields give an empty map instead of an exception.
        assertEquals(0, result.getResultDictionary().size());
    }
}
