/*
 * Checks the arithmetic, comparison and logic folds of DFNOperator.doOp on small input lists.
 */
package modules.dataflow;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import utils.Symbol;

public class DFNOperatorTest {
    /**
     * Wraps the inputs in a Vector and applies the operator once; the id and port are the same for
     * every case.
     */
    static Object op (Symbol op, Object... in) {
	return new DFNOperator (1, op, new DFNPort ("io", 2, 3)).doOp (new Vector (Arrays.asList (in)));
    }

    @Test
    public void operatorsFoldTheirInputs () {
	assertEquals (7.0, op (DFNOperator.plus, 3, 4));
	assertEquals (2.0, op (DFNOperator.minus, 5, 3));
	// With one input, minus negates it and divide gives its reciprocal: 4 gives -4 and 0.25.
	assertEquals (-4.0, op (DFNOperator.minus, 4));
	assertEquals (12.0, op (DFNOperator.times, 3, 4));
	assertEquals (2.0, op (DFNOperator.divide, 12, 3, 2));
	assertEquals (0.25, op (DFNOperator.divide, 4));
	assertEquals (Boolean.TRUE, op (DFNOperator.greaterthan, 4, 3));
	assertEquals (Boolean.FALSE, op (DFNOperator.lessthan, 4, 3));
	// A comparison with one input gives null, as does an unknown operator below.
	assertNull (op (DFNOperator.lessthan, 4));
	// 1.0 and an Integer 1 are not equal, and "and" with a non-Boolean input gives false.
	assertEquals (Boolean.FALSE, op (DFNOperator.equal, 1.0, 1));
	assertEquals (Boolean.FALSE, op (DFNOperator.and, true, 1));
	assertEquals (Boolean.TRUE, op (DFNOperator.or, false, true));
	assertEquals (Boolean.TRUE, op (DFNOperator.not, false));
	assertNull (op (Symbol.GetSymbol ("mod"), 1, 2));
    }
}
